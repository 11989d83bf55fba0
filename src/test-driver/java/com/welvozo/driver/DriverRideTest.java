/*
 * Robolectric tests of the driver app's ride flow against the CloudServer from CloudStandIn.get().
 * setUp registers a passenger and a driver there, marks the driver confirmed both on the server
 * and in local preferences, saves the driver's token and launches Window from the launcher intent,
 * so each test starts on the driver's map. Passengers act through OtherSide.send calls to the
 * server, while the driver acts by clicking views. The main looper is advanced with idle so the
 * app's timed polling runs, and request statuses are read back from the server to check what each
 * driver action did there.
 */
package com.welvozo.driver;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvozo.R;
import com.welvozo.core.AppState;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.DefaultScreenFragment;
import com.welvozo.screens.EndOfServiceFragment;
import com.welvozo.screens.NewServiceFragment;
import com.welvozo.screens.PassengerDetailFragment;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;
import com.welvozo.testing.OtherSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver build: an offer from its arrival to the end of the ride; the passenger's steps are
 * sent to the stand-in server as Api.Passenger sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRideTest {
    /**
     * Phone numbers start from a base plus a time-derived offset and step by one per registration,
     * so each run registers fresh numbers on a server that may outlive one test. The offset is a
     * multiple of 100: for example, nanoTime % 1000000 = 123456 gives 9360000000 + 12345600 =
     * 9372345600.
     */
    private static long nextPhone = 9360000000L + System.nanoTime() % 1000000 * 100;
    private WelvozoApplication app;
    private CloudServer server;
    private OtherSide passenger;
    private Window window;

    @Before
    public void setUp() throws Exception {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        // The run must use the driver build, since the whole flow expects driver screens.
        assertTrue(app.isDriver());
        server = CloudStandIn.get();
        passenger = OtherSide.register(server, "passenger", nextPhone++, OtherSide.fields("FirstName", "Sara", "LastName", "Amini"));
        long phone = nextPhone++;
        OtherSide driver = OtherSide.register(server, "driver", phone, OtherSide.fields("FirstName", "Reza", "LastName", "Ahmadi",
                "CarModel", "Pride", "CarColor", "white", "Plate", "12B345"));
        // Confirmed by the office, and the status screen stored it on this device.
        server.decideDriver(phone, 2, null, null, null);
        AccountService.saveAuthToken(driver.token);
        // registered_status 2 matches the server decision above; help and terms are marked as
        // already shown.
        app.getPreferences().putInt("registered_status", 2).putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
        // From the launcher: after the splash a confirmed driver starts on the map.
        window = Robolectric.buildActivity(Window.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Three seconds of main-looper time let the splash hand over to the map before a test
        // begins.
        idle(3);
    }

    @Test
    public void offerGoesFromArrivalToFinish() throws Exception {
        assertTrue(shown() instanceof DefaultScreenFragment);
        // The passenger's controls, the search row with "مکان من" among them, are not on the driver's map.
        for (int id : new int[]{R.id.search_lay, R.id.services_lay, R.id.source_lay, R.id.dest_lay})
            assertEquals(View.GONE, window.findViewById(id).getVisibility());
        // The order goes only to the server; the app learns of it through its own polling.
        int requestId = order(passenger);
        // The driver's map checks for new requests every 5 s.
        idle(5);
        await(NewServiceFragment.class);
        // AppState holds the id of the request on offer, which must be the one just ordered.
        assertEquals(requestId, AppState.getRequestId());
        window.findViewById(R.id.button).performClick();
        await(PassengerDetailFragment.class);
        assertEquals("Sara Amini", ((TextView) window.findViewById(R.id.text_view_name)).getText().toString());
        // The passenger's confirmation goes straight to the server, as that side of the ride is
        // not driven through the UI.
        passenger.send("PUT", "/request/" + requestId + "/confirm_by_passenger", null);

        // The details screen leads to the map.
        window.getWindow().getDecorView().findViewWithTag(app.getString(R.string.action_map)).performClick();
        await(DefaultScreenFragment.class);
        assertEquals(View.VISIBLE, window.findViewById(R.id.button_pickup).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.button_finish).getVisibility());
        window.findViewById(R.id.button_pickup).performClick();
        // Pickup is answered through the server, so the test advances the looper until the map
        // shows the finish button rather than waiting a fixed time.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown() instanceof DefaultScreenFragment && window.findViewById(R.id.button_finish).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, window.findViewById(R.id.button_pickup).getVisibility());
        // Status 5 is what the server reports after the pickup.
        assertEquals(5, status(requestId));

        // A second passenger orders during the ride: it is not offered while the ride goes on.
        OtherSide second = OtherSide.register(server, "passenger", nextPhone++, OtherSide.fields("FirstName", "Mina", "LastName", "Karimi"));
        int secondId = order(second);
        // Three rounds of the 5 s poll; the real sleep between looper advances gives background
        // work time to finish before idle(0) runs what it posted.
        for (int tick = 0; tick < 3; tick++) {
            idle(5);
            Thread.sleep(300);
            idle(0);
        }
        assertTrue(shown() instanceof DefaultScreenFragment);
        // The current request is unchanged, so the second order did not replace the ride in
        // progress.
        assertEquals(requestId, AppState.getRequestId());

        window.findViewById(R.id.button_finish).performClick();
        await(EndOfServiceFragment.class);
        assertTrue(((TextView) window.findViewById(R.id.text_view_price)).getText().toString().endsWith("تومان"));
        // check_completion confirms that the finish reached the server, not only the screen.
        assertTrue(passenger.send("GET", "/request/" + requestId + "/check_completion", null).getAsJsonObject().get("Completed").getAsBoolean());

        // The review leads back to the map, where the second order is offered now.
        window.findViewById(R.id.button).performClick();
        await(DefaultScreenFragment.class);
        // One poll after returning to the map brings the waiting second order.
        idle(5);
        await(NewServiceFragment.class);
        assertEquals(secondId, AppState.getRequestId());
    }

    @Test
    public void expiryCancelsTheOfferAndAcceptDoesNot() throws Exception {
        // This offer is left unanswered: 5 s for the poll to bring it, then 22 s with no click,
        // after which it is gone from the screen.
        int expired = order(passenger);
        idle(5);
        await(NewServiceFragment.class);
        idle(22);
        await(DefaultScreenFragment.class);
        // Passed on to another driver: still open, but no longer offered to this one.
        assertEquals(2, status(expired));
        // Cancelled so it cannot come back while the next order is tested.
        passenger.send("PUT", "/request/" + expired + "/cancel_by_passenger", null);

        int accepted = order(passenger);
        idle(5);
        await(NewServiceFragment.class);
        window.findViewById(R.id.button).performClick();
        await(PassengerDetailFragment.class);
        // The same 22 s after accepting must not move the driver off the details screen.
        idle(22);
        assertTrue(shown() instanceof PassengerDetailFragment);
        // Status 3 on the server shows the acceptance stood after the time ran out.
        assertEquals(3, status(accepted));
    }

    /**
     * Orders a ride as the given passenger, between fixed points 0.05 degrees of longitude apart,
     * and returns the server's RequestId.
     */
    private static int order(OtherSide passenger) throws Exception {
        JsonObject points = new JsonObject();
        points.addProperty("SourceLatitude", 35.70);
        points.addProperty("SourceLongitude", 51.40);
        points.addProperty("DestinationLatitude", 35.70);
        points.addProperty("DestinationLongitude", 51.45);
        return passenger.send("POST", "/passenger/order_new_request", points).getAsJsonObject().get("RequestId").getAsInt();
    }

    private int status(int requestId) throws Exception {
        return passenger.send("GET", "/request/" + requestId + "/status", null).getAsJsonObject().get("Status").getAsInt();
    }

    private Fragment shown() {
        return CloudStandIn.shown(window);
    }

    /**
     * Waits through CloudStandIn.awaitScreen until the window shows a fragment of the given class.
     */
    private void await(final Class<?> screen) throws Exception {
        CloudStandIn.awaitScreen(window, screen);
    }

    /**
     * Advances the main looper's clock and runs every task due within that time, so the app's
     * delayed polls and timeouts fire without real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
