/*
 * Details screen with a toolbar and a two-tab pager: page 0 lists received locations and page 1
 * favourite places, each read from LocalLocationsManager when the page is built. The inner adapter
 * inflates each page's layout on demand, caches the view by position, fills its RecyclerView and
 * adds it to the container. It forgets the view again when the pager destroys the page. Tabs get
 * custom views built from tab_layout after the pager is attached, and the second tab is selected
 * at start.
 */
package com.welvozo.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.data.LocalLocationsManager;
import com.welvozo.data.OrderedHistories;
import com.welvozo.data.ProConDao;
import com.welvozo.data.Routes;
import com.welvozo.screens.extra.FavoriteListAdapter;
import com.welvozo.screens.extra.FeedbackListAdapter;
import com.welvozo.screens.extra.LocationListAdapter;
import com.welvozo.screens.extra.RoutesAdapter;
import com.welvozo.screens.extra.TravelHistoryAdapter;
import com.welvozo.R;
import com.utility.ui.RecyclerViewBuilder;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class DetailsFragment extends BaseScreenFragment {

    /**
     * Static field written by newInstance, so it refers to the most recently created instance,
     * whether or not that one is still shown.
     */
    static DetailsFragment instance;
    public static DetailsFragment newInstance() {
        instance = new DetailsFragment();
        return instance;
    }

    /**
     * Initialised at construction from the application singleton, independent of the coordinator
     * field the base class sets in onAttach. The page builders use it for the database, for
     * navigation and as a Context.
     */
    AppController session = WelvozoApplication.getInstance();

    @Override
    public Screen getScreen() {
        return Screen.Details;
    }

    ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_details, container, false);

        Toolbar toolbar = findView(v, R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        pager = findView(v, R.id.view_pager);
        pager.setAdapter(new DetailsPagerAdapter());
        // Item 1 is requested right after the adapter is set, so the pager opens on the favourites
        // page.
        pager.setCurrentItem(1);

        TabLayout tabLayout = findView(v, R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setupWithViewPager(pager);

        // setupWithViewPager creates one tab per page with getPageTitle as its text, and this loop
        // replaces each tab with a tab_layout view carrying the same text. It must run after that
        // setup, or there are no tabs to customise.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = getActivity().getLayoutInflater().inflate(R.layout.tab_layout, null);
            TextView tv = tab.findViewById(R.id.text_view);
            tv.setText(tabLayout.getTabAt(i).getText());
            tabLayout.getTabAt(i).setCustomView(tab);
        }

        // automatically set favorites
        tabLayout.getTabAt(1).select();

        return v;
    }

    /**
     * Pages are plain views rather than fragments: the view itself is returned as the page key,
     * which is why isViewFromObject compares identity.
     */
    class DetailsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Only positions 0 and 1 exist, and the pageViews array is sized from this count. A
            // larger count also needs a branch and a title for each new position.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        /**
         * Cache of built page views by position. A slot is filled in instantiateItem and set back
         * to null in destroyItem, so a page the pager destroys is inflated again next time.
         */
        View[] pageViews = new View[getCount()];

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            switch (position) {
                case 0:
                    // Inflated with a null parent because the container adds the view itself
                    // below. The list adapter is rebuilt on every call, so the locations are
                    // re-read each time the page is instantiated.
                    if (pageViews[position] == null)
                        pageViews[position] = getActivity().getLayoutInflater().inflate(R.layout.fragment_receieved_locations, null);

                    RecyclerViewBuilder.of(pageViews[position])
                            .setLayoutManager(new LinearLayoutManager(context))
                                    .findRecyclerView(R.id.recycler_view)
                                    .setItemAnimator(new SlideInLeftAnimator())
                                    .into(new LocationListAdapter(LocalLocationsManager.getReceivedLocations(), R.layout.recycler_item));


                    break;
                case 1:
                    if (pageViews[position] == null)
                        pageViews[position] = getActivity().getLayoutInflater().inflate(R.layout.fragment_favorites_places, null);

                    RecyclerViewBuilder.of(pageViews[position])
                            .setLayoutManager(new LinearLayoutManager(context))
                                    .findRecyclerView(R.id.recycler_view)
                                    .setItemAnimator(new SlideInLeftAnimator())
                        .into(new FavoriteListAdapter(
                                LocalLocationsManager.getFavoriteLocations(),
                                R.layout.recycler_item,
                                pageViews[position].findViewById(R.id.places_refresh_container)));


                    break;

                case 2:
                    if (pageViews[position] == null)
                        pageViews[position] = getActivity().getLayoutInflater().inflate(R.layout.fragment_travel_history, null);

                    RecyclerViewBuilder.of(pageViews[position])
                            .findRecyclerView(R.id.recycler_view)
                            .setItemAnimator(new SlideInLeftAnimator())
                            .setLayoutManager(new LinearLayoutManager((Context) session))
                            .into(new TravelHistoryAdapter(
                                    OrderedHistories.getAll(),
                                    R.layout.order_history_item,
                                    pageViews[position].findViewById(R.id.travel_refresh_container)));

                    break;

                case 3:
                    if (pageViews[position] == null)
                        pageViews[position] = getActivity().getLayoutInflater().inflate(R.layout.fragment_feedback_history, null);

                    pageViews[position].findViewById(R.id.feedback_list_add_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    session.openScreen(Screen.MessagingCenter);
                                }
                            });

                    RecyclerViewBuilder.of(pageViews[position])
                            .findRecyclerView(R.id.recycler_view)
                            .setItemAnimator(new SlideInLeftAnimator())
                            .setLayoutManager(new LinearLayoutManager((Context) session))
                            .into(new FeedbackListAdapter(
                                    session.getDatabase().getProConDao().queryBuilder().orderDesc(ProConDao.Properties.Created).list(),
                                    R.layout.feedback_history_item,
                                    pageViews[position].findViewById(R.id.refresh_container)));
                    break;

                case 4:
                    if (pageViews[position] == null)
                        pageViews[position] = getActivity().getLayoutInflater().inflate(R.layout.payment_history, null);

                    RecyclerViewBuilder.of(pageViews[position])
                            .findRecyclerView(R.id.payment_recycler_view)
                            .setItemAnimator(new SlideInLeftAnimator())
                            .setLayoutManager(new LinearLayoutManager((Context) session))
                            .into(new PaymentHistoryAdapter(
                                    session.getDatabase().getPaymentDao().loadAll(),
                                    R.layout.payment_item,
                                    pageViews[position].findViewById(R.id.payment_refresh_container)));
                    break;

                case 5:
                    if (pageViews[position] == null)
                        pageViews[position] = getActivity().getLayoutInflater().inflate(R.layout.fragment_favorites_routes, null);

                    RecyclerViewBuilder.of(pageViews[position])
                            .findRecyclerView(R.id.recycler_view)
                            .setItemAnimator(new SlideInLeftAnimator())
                            .into(new RoutesAdapter(
                                    Routes.getAll(),
                                    R.layout.routes_item));

                    break;

            }

            // A position with no branch leaves its slot null, so nothing is added and null is
            // returned as the page key.
            if (pageViews[position] != null)
                container.addView(pageViews[position]);

            return pageViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view and clears its slot, so the next instantiateItem for this
            // position inflates a fresh layout.
            container.removeView(pageViews[position]);
            pageViews[position] = null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions without a case return null, giving a tab with no text.
            String title = null;

            switch (position) {
                case 0:
                    title = getString(R.string.received_locations);
                    break;
                case 1:
                    title = getString(R.string.label_favorite_locations);
                    break;
                case 2:
                    title = getString(R.string.label_travel_history);
                    break;

                case 3:
                    title = getString(R.string.label_send_pros_cons);
                    break;

                case 4:
                    title = getString(R.string.pays_tag);
                    break;
            }

            return title;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // all pages are destroyed and rebuilt with fresh data.
            return POSITION_NONE;
        }
    }
}
