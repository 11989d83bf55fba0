/*
 * Drives the Details screen, the favourites sync and the ride and payment history lists under
 * Robolectric. The server side is the CloudServer returned by CloudStandIn.get(). Most tests first
 * sign in with a fresh random phone number, then seed data locally through the DAO or remotely
 * through AccountService and the server. They open a Window activity on one Screen and run the
 * paused main looper until asynchronous replies have landed. The history tests attach their
 * adapters to detached RecyclerViews and lay them out by hand so rows exist to click.
 * serverFavourites reads back what the server holds, so each sync is checked on both sides.
 */
package com.welvozo.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.ChargeResponse;
import com.welvozo.api.cloud.contracts.data.FavoriteLocation;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationHistory;
import com.welvozo.api.cloud.contracts.data.FavoriteLocationResult;
import com.welvozo.api.cloud.contracts.data.VerificationResult;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.data.LocalLocationsManager;
import com.welvozo.data.OrderedHistories;
import com.welvozo.data.poco.Location;
import com.welvozo.data.poco.LocationType;
import com.welvozo.screens.extra.FavoriteListAdapter;
import com.welvozo.screens.extra.TravelHistoryAdapter;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Details screen: received places and favourites in tabs, the row buttons, the favourites sync
 * with the stand-in server; the ride history and its details.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsScreenTest {
    private WelvozoApplication app;

    @Before
    public void setUp() {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void theTabsShowReceivedPlacesAndFavouritesWithFavouritesSelected() {
        LocalLocationsManager.addReceivedLocation(LogicLocation.create(35.7, 51.4), "Azadi Square", "Azadi St");
        LocalLocationsManager.addReceivedLocation(LogicLocation.create(35.6, 51.3), "Milad Tower", "Hemmat Hwy");
        insertFavourite("Home");

        // Details opens with two tabs and the favourites tab, position 1, already selected.
        Window window = open(Screen.Details);
        TabLayout tabs = (TabLayout) window.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.received_locations), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.label_favorite_locations), tabs.getTabAt(1).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        // Page 1 is the favourites list, which holds the single favourite inserted above.
        assertEquals(1, list(window, 1).getAdapter().getItemCount());

        ((ViewPager) window.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Switching pages posts work to the looper, so the looper is run before the received list
        // is read.
        idle();
        RecyclerView received = list(window, 0);
        assertEquals(2, received.getAdapter().getItemCount());
        View row = received.findViewHolderForAdapterPosition(0).itemView;
        // The expected text is read from the manager's first received place rather than a fixed
        // name, so the test holds whatever order the manager returns.
        assertEquals(LocalLocationsManager.getReceivedLocations().get(0).getName(), ((TextView) row.findViewById(R.id.location_text_view)).getText().toString());
        // Clicking a row reveals its button strip.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.btns_lay).getVisibility());
    }

    @Test
    public void favouritesSyncBothWaysAndADeleteIsAskedFirst() throws Exception {
        final CloudServer server = CloudStandIn.get();
        signIn(server);
        // One favourite made on another device, one made here and not sent yet.
        final boolean[] sent = {false};
        // This favourite is sent straight to the server, so at first it exists only remotely. Any
        // error fails the test inside the callback, and the one-element array works as a flag the
        // anonymous class can set.
        AccountService.sendFavoriteLocation(new FavoriteLocation(35.75, 51.45, "Office", null, "Enghelab St", ""),
                new ApiCallback<FavoriteLocationResult>() {
                    public void success(FavoriteLocationResult result) {
                        sent[0] = true;
                    }

                    public void fail(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
        // The local favourite is inserted only after the server has acknowledged the remote one,
        // so "Home" is the only local row without a server id.
        idleUntil(sent);
        final Location home = insertFavourite("Home");

        final Window window = open(Screen.Details);
        ((FavoriteListAdapter) list(window, 1).getAdapter()).onRefresh();
        // Both directions must have finished: "Office" pulled down (2 local rows), "Home" pushed
        // up (its server id set on this same instance) and the adapter redrawn with 2 rows.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return LocalLocationsManager.getFavoriteLocations().size() == 2 && home.getServerId() != null
                        && list(window, 1).getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(2, serverFavourites().size());

        // Cancelled, then confirmed.
        clickDelete(window, 0);
        // The negative button cancels, so both favourites remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, LocalLocationsManager.getFavoriteLocations().size());

        clickDelete(window, 0);
        // Confirming deletes the row locally and on the server; the wait covers the local list and
        // the adapter dropping to 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return LocalLocationsManager.getFavoriteLocations().size() == 1 && list(window, 1).getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(1, serverFavourites().size());
        // The favourite left locally and the one left on the server must share an id, so both
        // sides dropped the same entry.
        assertEquals(LocalLocationsManager.getFavoriteLocations().get(0).getServerId(), serverFavourites().get(0).Id);
    }

    @Test
    public void addToFavouritesStoresThePointAndSyncsIt() throws Exception {
        signIn(CloudStandIn.get());
        open(Screen.Map);
        // The presenter's saveFavorite is expected to use the point stored under this preference
        // key.
        app.getPreferences().putObject("more_details", LogicLocation.create(35.72, 51.42));

        app.getPresenter().saveFavorite();
        idle();
        // The title dialog's content view is the EditText that receives the name; confirming saves
        // the favourite and starts its upload.
        AlertDialog titleDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(titleDialog).getView()).setText("Gym");
        titleDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The favourite counts as synced once the server id has come back.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<Location> favourites = LocalLocationsManager.getFavoriteLocations();
                return favourites.size() == 1 && favourites.get(0).getServerId() != null;
            }
        });
        assertEquals("Gym", LocalLocationsManager.getFavoriteLocations().get(0).getName());
        assertEquals("Gym", serverFavourites().get(0).Name);
    }

    @Test
    public void theRideHistoryIsPulledItsOpenRidesRefreshedAndARideOpensItsDetails() throws Exception {
        CloudServer server = CloudStandIn.get();
        long phone = signIn(server);
        // One finished ride and one still open, both tied to the signed-in phone number.
        server.completeRide(server.addRide(phone, "Azadi St", "Valiasr St"));
        int open = server.addRide(phone, "Enghelab St", "Tajrish Sq");

        Window window = open(Screen.Map);
        final RecyclerView history = recyclerIn(window);
        // The adapter starts from whatever history is stored locally and needs a
        // SwipeRefreshLayout to drive. No refresh is called before the wait, so the test expects
        // the adapter to pull the history on its own.
        final TravelHistoryAdapter adapter = new TravelHistoryAdapter(OrderedHistories.getAll(), R.layout.order_history_item,
                new SwipeRefreshLayout(window));
        history.setAdapter(adapter);
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 2;
            }
        });
        // The ride left open on the server is stored locally as not finished.
        assertEquals(1, OrderedHistories.getTotalNotFinished());

        // The ride is completed on the server first; the refresh then has to update the local open
        // ride.
        server.completeRide(open);
        adapter.onRefresh();
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return OrderedHistories.getTotalNotFinished() == 0;
            }
        });

        // The list is not attached to the window, so it must be measured and laid out before any
        // view holder exists.
        layOut(history);
        // Clicking the newest ride opens OrderHistoryDetailsScreen with the MoreDetails screen
        // code, showing that ride's destination address.
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Fragment shown = window.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(shown instanceof OrderHistoryDetailsScreen);
        assertEquals(Screen.MoreDetails, ((OrderHistoryDetailsScreen) shown).getScreen());
        assertEquals(OrderedHistories.getAll().get(0).getDestinationAddress(), ((TextView) window.findViewById(R.id.destination_address_text_view)).getText().toString());
    }

    @Test
    public void thePaymentHistoryIsPulledAndListed() throws Exception {
        signIn(CloudStandIn.get());
        final boolean[] charged = {false};
        // Charging the account creates a payment on the server that the list must later pull.
        Api.Passenger.chargeAccount(50000, new ApiCallback<ChargeResponse>() {
            public void success(ChargeResponse result) {
                charged[0] = true;
            }

            public void fail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        idleUntil(charged);

        Window window = open(Screen.Map);
        RecyclerView list = recyclerIn(window);
        // The adapter starts from the local payments, which are empty here; onRefresh pulls the
        // server's one payment.
        final PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(app.getDatabase().getPaymentDao().loadAll(),
                R.layout.payment_item, new SwipeRefreshLayout(window));
        list.setAdapter(adapter);
        adapter.onRefresh();
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 1;
            }
        });
        layOut(list);
        // The row shows the charged amount as plain digits.
        assertEquals("50000", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.payment_text_view)).getText().toString());
    }

    /**
     * A detached RecyclerView with a vertical linear layout manager, enough to host an adapter
     * outside the screen's own layout.
     */
    private static RecyclerView recyclerIn(Window window) {
        RecyclerView list = new RecyclerView(window);
        list.setLayoutManager(new LinearLayoutManager(window));
        return list;
    }

    /**
     * Fixed exact sizes of 480 by 800 pixels give the RecyclerView room to create and bind its
     * first rows.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Deleting takes two clicks on the favourites page, the row to reveal its buttons and then
     * delete, and the delete must open a confirmation dialog.
     */
    private void clickDelete(Window window, int position) {
        View row = list(window, 1).findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        row.findViewById(R.id.delete).performClick();
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Fetches the server's current favourites and blocks on the looper until the reply arrives.
     * Any failure fails the test.
     */
    private List<FavoriteLocationHistory.FavoriteLocations> serverFavourites() throws Exception {
        final List<FavoriteLocationHistory.FavoriteLocations> result = new ArrayList<>();
        final boolean[] done = {false};
        AccountService.fetchFavoriteLocations(0, new ApiCallback<FavoriteLocationHistory>() {
            public void success(FavoriteLocationHistory history) {
                for (FavoriteLocationHistory.FavoriteLocations item : history.getFavoriteLocations())
                    result.add(item);
                done[0] = true;
            }

            public void fail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        idleUntil(done);
        return result;
    }

    /**
     * Inserts an unsynced favourite, with null in the first two fields, and returns the inserted
     * entity. The sync test later polls this instance's server id.
     */
    private Location insertFavourite(String name) {
        Location location = new Location(null, null, LocationType.FavoriteLocation.ordinal(), name, 35.8, 51.5, 1000d, "", name + " St");
        app.getDatabase().getLocationDao().insert(location);
        return location;
    }

    /**
     * The pager's children are page roots. Page 0's root is itself the recycler_view, while page
     * 1's root is places_refresh_container wrapping one. findViewById also matches the view it is
     * called on, so one lookup serves both pages. Throws when the page has not been created.
     */
    private static RecyclerView list(Window window, int page) {
        ViewPager pager = (ViewPager) window.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getId() == (page == 0 ? R.id.recycler_view : R.id.places_refresh_container))
                return (RecyclerView) child.findViewById(R.id.recycler_view);
        }
        throw new AssertionError("page " + page + " is not shown");
    }

    private long signIn(final CloudServer server) throws Exception {
        // nextInt(999999999) yields 0 to 999999998, so the number falls between 9000000000 and
        // 9999999998. Each call then gets a fresh account on the server.
        final long phone = 9000000000L + new Random().nextInt(999999999);
        final boolean[] done = {false};
        // Sign-in is chained: the number is saved, the code the server issued for a "passenger" is
        // verified, and the token it returns is stored. The flag is set only after the token is
        // saved.
        AccountService.savePhoneNumber(phone, new ApiAction() {
            public void success() {
                AccountService.verifyPhone(server.getVerificationCode("passenger", phone), new ApiCallback<VerificationResult>() {
                    public void success(VerificationResult result) {
                        AccountService.saveAuthToken(result.getToken());
                        done[0] = true;
                    }

                    public void fail(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
            }

            public void fail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        idleUntil(done);
        return phone;
    }

    /**
     * Wraps a one-element flag as a condition for CloudStandIn.idleUntil.
     */
    private static void idleUntil(final boolean[] flag) throws Exception {
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return flag[0];
            }
        });
    }

    /**
     * The screen is passed as its code in the arg_current_screen extra; setup takes the activity
     * through create, start and resume.
     */
    private Window open(Screen screen) {
        Window window = Robolectric.buildActivity(Window.class,
                new Intent(app, Window.class).putExtra("arg_current_screen", screen.getCode())).setup().get();
        idle();
        return window;
    }

    /**
     * Advances the paused main looper by 500 ms and runs every task that falls due in that span.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
