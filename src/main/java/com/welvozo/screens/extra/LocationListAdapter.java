/*
 * Lists saved locations in a RecyclerView, with each row showing a name, a fixed symbol and an
 * address, plus a hidden button row that a tap on the row reveals. The buttons start navigation to
 * the location on the map screen, share it through FavoriteLocationSync, or delete it from
 * LocalLocationsManager and from the list after a confirmation dialog. The edit button is always
 * hidden. Row views are looked up once per holder into LocationViews, and bind casts each item to
 * Location, so T must be Location.
 */
package com.welvozo.screens.extra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.impl.FavoriteLocationSync;
import com.welvozo.data.LocalLocationsManager;
import com.welvozo.data.poco.Location;
import com.welvozo.screens.navigation.controller.NavigationController;
import com.app.resources.AppResources;

import java.util.List;

public class LocationListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;
    private int layoutRes;
    /**
     * Static so the static holder class can read strings through it; each new adapter assigns it
     * again.
     */
    public static WelvozoApplication app;

    public LocationListAdapter(List<T> items, int layoutRes) {
        app = WelvozoApplication.getInstance();
        this.items = items;
        this.layoutRes = layoutRes;
    }

    /**
     * Removes the entry from storage first, then from the list, so items must be a mutable list.
     * Rebinding every row refreshes the positions captured by the delete buttons: after position 2
     * is removed, the old item 3 is bound again as 2.
     */
    public void deleteItem(int position) {
        LocalLocationsManager.remove((Location) items.get(position));
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LocationViewHolder) holder).bind(position, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return LocationViewHolder.create(view, this);
    }

    /**
     * Static nested holder that keeps the adapter for deletion and the current Location for the
     * buttons.
     */
    public static class LocationViewHolder<T> extends RecyclerView.ViewHolder {

        private final View itemView;
        private final LocationListAdapter adapter;
        private Location location;
        LocationViews views;

        public LocationViewHolder(LocationListAdapter adapter, View itemView, LocationViews views) {

            super(itemView);

            this.adapter = adapter;
            this.itemView = itemView;
            this.views = views;
        }

        public static LocationViewHolder create(View view, LocationListAdapter adapter) {


            // findViewById is generic, so each result takes the type of its constructor parameter.
            // The layout must hold views of those classes under these ids, or a cast fails at
            // runtime.
            LocationViews locationViews = new LocationViews(
                    view.findViewById(AppResources.Ids.location_text_view),
                    view.findViewById(AppResources.Ids.location_symbol),
                    view.findViewById(AppResources.Ids.location_address),
                    view.findViewById(AppResources.Ids.btns_lay),
                    view.findViewById(AppResources.Ids.delete),
                    view.findViewById(AppResources.Ids.edit),
                    view.findViewById(AppResources.Ids.share),
                    view.findViewById(AppResources.Ids.nav)
            );

            return new LocationViewHolder(adapter, view, locationViews);
        }


        public void bind(final int position, T location) {

            this.location = (Location) location;

            views.addressText.setText(this.location.getAddress());
            // Every row shows the same symbol string.
            views.symbolText.setText(app.getString(AppResources.StringIds.fav_institution_symbol));
            views.nameText.setText(this.location.getName());
            views.editButton.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row switches the button row between gone and visible.
                    if (views.buttonsLayout.getVisibility() == View.GONE)
                        views.buttonsLayout.setVisibility(View.VISIBLE);
                    else views.buttonsLayout.setVisibility(View.GONE);
                }
            });

            views.navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map screen is opened and loading is hidden before navigation to the
                    // location is requested.
                    WelvozoApplication.getInstance().openScreen(Screen.Map);
                    WelvozoApplication.getInstance().hideLoading();
                    // Reads the holder's location field when the click happens, so the click uses
                    // the item from the latest bind, converted for the navigation controller.
                    NavigationController.getInstance().navigateTo(LocalLocationsManager.ConvertDaoLocationToILocation(LocationViewHolder.this.location));
                }
            });
            views.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new FavoriteLocationSync().shareLocationSimple(LocalLocationsManager.ConvertDaoLocationToILocation(LocationViewHolder.this.location));
                }
            });

            views.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion waits for the positive button; the negative button has no listener
                    // and only closes the dialog.
                    new AlertDialog.Builder(view.getContext())
                            .setMessage("آیا مطمئن هستید؟")
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    adapter.deleteItem(position);
                                }
                            })
                            .setNegativeButton("انصراف", null)
                            .show();

                }
            });
        }

        /**
         * Plain container for one row's views, filled once in create.
         */
        public static class LocationViews {

            TextView nameText, symbolText, addressText;
            LinearLayout buttonsLayout;
            Button deleteButton, editButton, shareButton, navButton;

            public LocationViews(TextView nameText, TextView symbolText, TextView addressText, LinearLayout buttonsLayout
                    , Button deleteButton, Button editButton, Button shareButton, Button navButton) {

                this.nameText = nameText;
                this.symbolText = symbolText;
                this.addressText = addressText;
                this.buttonsLayout = buttonsLayout;
                this.deleteButton = deleteButton;
                this.editButton = editButton;
                this.shareButton = shareButton;
                this.navButton = navButton;
            }
        }
    }
}
