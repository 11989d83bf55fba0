/*
 * Checks the local SQLite store that the Robolectric application builds at start: that its tables
 * exist, and that locations, payments, feedback, ride history and routes are written and read
 * back. Each test gets the application's Database in setUp. It then uses either the DAOs directly
 * or the static managers LocalLocationsManager, OrderedHistories and Routes, and the tests expect
 * both paths to see the same rows. The tests count rows from zero, so each one relies on starting
 * with empty tables. The route test ends with a DAO write after Routes has removed a row, to check
 * the DAO still works afterwards.
 */
package com.welvozo.data;

import android.database.Cursor;

import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.base.Route;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IOrderedHistory;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.data.poco.Location;
import com.welvozo.data.poco.LocationType;
import com.welvozo.data.poco.Payment;
import com.welvozo.data.poco.ProCon;
import com.welvozo.data.poco.OrderedHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local stores, through the Database the application creates at start.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Database database;

    @Before
    public void setUp() {
        // getDatabase is declared on the application class, so the generic Application from
        // Robolectric has to be cast first.
        database = ((WelvozoApplication) RuntimeEnvironment.getApplication()).getDatabase();
    }

    @Test
    public void everyTableIsCreatedAtStart() {
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every schema object, and the type filter keeps only tables; column 0
        // is the name selected.
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext())
            tables.add(cursor.getString(0));
        // The cursor is closed before the assertion so a failure does not leave it open.
        cursor.close();
        // containsAll rather than equality, so tables the platform adds on its own do not fail the
        // check; the message prints the set that was found.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(
                "LOCATION", "NOTIFICATION", "PAYMENT", "PRO_CON", Routes.NAME, OrderedHistories.NAME)));
    }

    @Test
    public void placesAreStoredAndListedByType() {
        // The received place goes through the manager, while the favourite is inserted straight
        // through the DAO with the FavoriteLocation ordinal as its type; the lists below must
        // split the two by that type.
        LocalLocationsManager.addReceivedLocation(LogicLocation.create(35.7, 51.4), "Azadi Square", "Azadi St");
        database.getLocationDao().insert(new Location(null, null, LocationType.FavoriteLocation.ordinal(),
                "Home", 35.8, 51.5, 1000d, "", "Valiasr St"));

        // Only the one received place is expected here: the favourite inserted above must not show
        // in this list.
        List<Location> received = LocalLocationsManager.getReceivedLocations();
        assertEquals(1, received.size());
        assertEquals("Azadi Square", received.get(0).getName());
        assertEquals("Azadi St", received.get(0).getAddress());
        List<Location> favourites = LocalLocationsManager.getFavoriteLocations();
        assertEquals(1, favourites.size());
        // The conversion is expected to carry the stored name over as the title and keep the
        // address and coordinates.
        ILocation home = LocalLocationsManager.ConvertDaoLocationToILocation(favourites.get(0));
        assertEquals("Home", home.getTitle());
        assertEquals("Valiasr St", home.getAddress());
        assertEquals(35.8, home.getLatitude(), 1e-9);
        // getAll ignores the type, so it returns 1 received place plus 1 favourite, which is 2.
        assertEquals(2, LocalLocationsManager.getAll().size());

        // Removing by entity deletes only that row: the received list drops to 0 and getAll drops
        // from 2 to 1.
        LocalLocationsManager.remove(received.get(0));
        assertEquals(0, LocalLocationsManager.getReceivedLocations().size());
        assertEquals(1, LocalLocationsManager.getAll().size());
    }

    @Test
    public void paymentsAndFeedbackAreReadBack() {
        database.getPaymentDao().insert(new Payment(null, 50000, 1000d));
        database.getProConDao().insert(new ProCon(null, "Good app", 1, 7, true, false, "Thanks", 2000d, 3000d));

        // get(0) works because this test inserted the only payment and the only feedback row.
        Payment payment = database.getPaymentDao().loadAll().get(0);
        // getAmount returns an Integer, so the expected value is boxed to compare as objects.
        assertEquals(Integer.valueOf(50000), payment.getAmount());
        ProCon feedback = database.getProConDao().loadAll().get(0);
        assertEquals("Good app", feedback.getComment());
        assertEquals(Integer.valueOf(7), feedback.getServerId());
        assertEquals("Thanks", feedback.getResponse());
    }

    @Test
    public void rideHistoryIsAddedUpdatedAndListed() {
        // Ride 1 is created at 1000 and still open; ride 2 is created at 2000 and finalized.
        OrderedHistories.addUpdate(ride(1, 1000, false));
        OrderedHistories.addUpdate(ride(2, 2000, true));
        // The maximum timestamp is taken over the creation times: max(1000, 2000) = 2000.
        assertEquals(2000, OrderedHistories.getMaxTimeStamp(), 0);
        // Only ride 1 is unfinished, so the count is 1 and the single open entry has id 1.
        assertEquals(1, OrderedHistories.getTotalNotFinished());
        assertEquals(1, OrderedHistories.getNotFinished().get(0).getId());

        // addUpdate with an id that already exists replaces the row instead of adding one. Ride 1
        // becomes finished, the open count falls to 0 and the total stays 2.
        OrderedHistories.addUpdate(ride(1, 1000, true));
        assertEquals(0, OrderedHistories.getTotalNotFinished());
        List<IOrderedHistory> all = OrderedHistories.getAll();
        assertEquals(2, all.size());
        // The newer ride comes first: ride 2 (created 2000) comes before ride 1 (created 1000).
        assertEquals(2, all.get(0).getId());
        assertEquals("Source 1", all.get(1).getSourceAddress());
        // getAll hands back the stored OrderedHistory entities typed as IOrderedHistory.
        assertTrue(all.get(0) instanceof OrderedHistory);
    }

    @Test
    public void aRouteKeepsItsPointsAndTheDaosStillWorkAfterIt() {
        List<ILocation> points = new ArrayList<>();
        points.add(LogicLocation.create(35.70, 51.40));
        points.add(LogicLocation.create(35.71, 51.41));
        // The route goes in with id 0, and the returned route carries the id that remove and get
        // use below.
        IRoute saved = Routes.add(new Route(0, points, "To work"));

        List<IRoute> routes = Routes.getAll();
        assertEquals(1, routes.size());
        assertEquals("To work", routes.get(0).getTitle());
        assertEquals(2, routes.get(0).getLocations().size());
        // The points come back in insertion order: index 1 is the second point, with longitude
        // 51.41.
        assertEquals(51.41, routes.get(0).getLocations().get(1).getLongitude(), 1e-9);

        Routes.remove(saved);
        assertEquals(0, Routes.getAll().size());
        // After removal, a lookup by the saved id gives null rather than throwing.
        assertNull(Routes.get((int) saved.getId()));
        // Routes closes the helper's handle; the DAO session has its own.
        database.getPaymentDao().insert(new Payment(null, 1, 1d));
        // This test inserted no other payment, so exactly one row proves the DAO write went
        // through after Routes closed its handle.
        assertEquals(1, database.getPaymentDao().loadAll().size());
    }

    /**
     * Builds one ride with the given id, creation time and finished flag; every other field is
     * fixed. The addresses embed the id ("Source 1" for id 1) so the assertions can tell the rides
     * apart.
     */
    private static OrderedHistory ride(long id, double created, boolean finalized) {
        return new OrderedHistory(id, 35.7, 51.4, 35.8, 51.5, "Source " + id, "Destination " + id, 10, created, "6",
                30000, 1000, 2000, 33000, 2500, 600, "Sara", 5, "", null, "Ali", 5, "", null, finalized);
    }
}
