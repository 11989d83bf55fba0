/*
 * Runs the map's place search for a typed query and lists each found place's description; tapping
 * a row switches to the map screen and hands that place's location to the NavigationController
 * singleton. The places list and the adapter are refilled together, in the same order, on each
 * finished search, so a row's position indexes its IPlace. On creation, a query stored under
 * "location_search_query" in the preferences is put back in the box and searched at once. Back
 * always leads to the map.
 */
package com.welvozo.screens.search.location;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.screens.BaseScreenFragment;
import com.welvozo.screens.navigation.controller.NavigationController;

import java.util.ArrayList;
import java.util.List;

/**
 * A query box and the places the map's search finds for it. A picked place is shown on the map.
 */
public class LocationSearchScreen extends BaseScreenFragment {
    /**
     * Results of the last finished search, kept in the same order as the adapter's rows so
     * onItemClick can look a place up by row position; empty until a search returns.
     */
    private final List<IPlace> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText queryBox;

    public static LocationSearchScreen newInstance() {
        return new LocationSearchScreen();
    }

    public Screen getScreen() {
        return Screen.LocationSearch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_search, container, false);
        queryBox = findView(view, R.id.location_search_box);
        ListView list = findView(view, R.id.location_search_list);
        // The backing list starts empty; rows are added only in onPostExecute.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position maps straight onto places because both lists are refilled together
                // in onPostExecute.
                IPlace place = places.get(position);
                navigateTo(Screen.Map);
                NavigationController.getInstance().showLocation(place.getLocation());
            }
        });
        queryBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for the keyboard's search action or for an Enter key event; event is null
                // for plain editor actions, hence the null check before its key code is read. Any
                // other action returns false and is left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // A null value means no query was stored, and the screen starts empty without searching.
        String query = WelvozoApplication.getInstance().getPreferences().getValue("location_search_query");
        if (query != null) {
            queryBox.setText(query);
            search(query);
        }
        return view;
    }

    private void search(final String query) {
        // The map search runs off the main thread, while onPostExecute runs back on it, where the
        // adapter may be changed.
        new AsyncTask<Void, Void, List<IPlace>>() {
            @Override
            protected List<IPlace> doInBackground(Void... params) {
                return WelvozoApplication.getInstance().getMap().search(query);
            }

            @Override
            protected void onPostExecute(List<IPlace> result) {
                // Clearing before adding drops the previous results and keeps places and rows
                // index-aligned; the search must return a list, possibly empty, because addAll and
                // the loop both read it.
                places.clear();
                places.addAll(result);
                adapter.clear();
                for (IPlace place : result) {
                    adapter.add(place.getDescription());
                }
                // The not-found message is shown only for an empty result and only while context
                // is set.
                if (result.isEmpty() && context != null) {
                    showMessage(context.getString(R.string.address_not_found));
                }
            }
        }.execute();
    }

    @Override
    public boolean isBackHandled() {
        // Back always leads to the map and reports the key as handled.
        navigateTo(Screen.Map);
        return true;
    }
}
