package com.welvozo.screens;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvozo.R;
import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.AssignedDriver;
import com.welvozo.api.cloud.contracts.data.ServiceResponse;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.core.AppState;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;
import com.welvozo.testing.OtherSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The passenger's ride through the screens; the driver's steps are sent to the stand-in server as
 * Api.Driver sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * The start varies from run to run by a multiple of 100: (nanoTime % 1000000) * 100 lies in
     * 0..99999900. For example, a remainder of 123456 gives 9362345600, and each setUp then takes
     * the next two numbers.
     */
    private static long nextPhone = 9350000000L + System.nanoTime() % 1000000 * 100;
    private WelvozoApplication app;
    private CloudServer server;
    private OtherSide passenger;
    private OtherSide driver;
    private Window window;

    @Before
    public void setUp() throws Exception {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        server = CloudStandIn.get();
        // The passenger and driver are registered on the server itself, so they hold real tokens
        // for direct calls.
        passenger = OtherSide.register(server, "passenger", nextPhone++, OtherSide.fields("FirstName", "Sara", "LastName", "Amini"));
        driver = OtherSide.register(server, "driver", nextPhone++, OtherSide.fields("FirstName", "Reza", "LastName", "Ahmadi",
                "CarModel", "Pride", "CarColor", "white", "Plate", "12B345"));
        // The app calls the server as the passenger; the driver is only ever reached through
        // driver.send.
        AccountService.saveAuthToken(passenger.token);
        // commit() writes both flags before any window in the test is built.
        app.getPreferences().putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
        // AppState keeps the Application of the first test that used it; the presenter writes the
        // request id through this test's one, so both must share this test's preferences.
        Field store = AppState.class.getDeclaredField("store");
        // store is read with a null target, so it is a static field; setAccessible opens it
        // whatever its access modifier.
        store.setAccessible(true);
        ((WelvozoApplication) store.get(null)).setPreferences(app.getPreferences());
    }

    @Test
    public void oneRideFromOrderToReview() throws Exception {
        orderFromMap();
        await(ServiceConfirmationScreen.class);
        assertTrue(text(R.id.text_view_price).endsWith("تومان"));
        int requestId = AppState.getRequestId();
        // The driver's poll must see the very id the screen stored, which ties the app's order to
        // the server's request.
        assertEquals(requestId, driver.send("GET", "/driver/check_new_request", null).getAsJsonObject().get("RequestId").getAsInt());
        driver.send("PUT", "/request/" + requestId + "/confirm_by_driver", null);

        // The wait for a driver is checked every 5 s.
        idle(5);
        await(DriverConfirmationFragment.class);
        assertEquals("Reza Ahmadi", text(R.id.text_view_driver));
        assertEquals("Pride white 12B345", text(R.id.text_view_car));
        // Leaving the driver confirmation must switch the map to Drive mode and leave the server
        // reporting status 4 for the request.
        window.findViewById(R.id.button).performClick();
        await(NavigationFragment.class);
        assertEquals(MapMode.Drive, app.getMap().getMode());
        assertEquals(4, status(requestId));

        driver.send("PUT", "/request/" + requestId + "/pickup_by_driver", null);
        // The driver skips nothing the server needs: it picks up, then completes with an empty
        // body.
        driver.send("PUT", "/request/" + requestId + "/complete_by_driver", new JsonObject());
        idle(5);
        await(EndOfServiceFragment.class);
        assertTrue(text(R.id.text_view_price).endsWith("تومان"));
        assertTrue(text(R.id.text_view_distance).contains("کیلومتر"));
        // Reaching the end of service clears the stored request id back to 0.
        assertEquals(0, AppState.getRequestId());

        ((RatingBar) window.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) window.findViewById(R.id.edit_text)).setText("Good driver");
        window.findViewById(R.id.button).performClick();
        await(NavigationFragment.class);
        // Reading the request back as the driver checks that the rating and comment reached the
        // server.
        JsonObject details = driver.send("GET", "/request/" + requestId + "/details", null).getAsJsonObject();
        assertEquals(4, details.get("PassengerRate").getAsInt());
        assertEquals("Good driver", details.get("PassengerComment").getAsString());
    }

    @Test
    public void estimateScreenCancelsTheRequest() throws Exception {
        orderFromMap();
        await(ServiceConfirmationScreen.class);
        int requestId = AppState.getRequestId();
        // Pressing the estimate screen's button must return to the map and leave the server
        // reporting status 7.
        window.findViewById(R.id.button).performClick();
        await(NavigationFragment.class);
        assertEquals(7, status(requestId));
    }

    @Test
    public void notEnoughCreditOpensDepositWhichSendsTheCharge() throws Exception {
        // A finished ride leaves the passenger in debt.
        JsonObject points = new JsonObject();
        points.addProperty("SourceLatitude", 35.70);
        points.addProperty("SourceLongitude", 51.40);
        points.addProperty("DestinationLatitude", 35.70);
        points.addProperty("DestinationLongitude", 51.41);
        // The earlier ride is ordered through the passenger's raw API and never picked up, so it
        // needs no screen.
        int earlier = passenger.send("POST", "/passenger/order_new_request", points).getAsJsonObject().get("RequestId").getAsInt();
        driver.send("PUT", "/request/" + earlier + "/confirm_by_driver", null);
        driver.send("PUT", "/request/" + earlier + "/complete_by_driver", new JsonObject());

        orderFromMap();
        // With the debt in place, ordering from the map opens the deposit screen instead of the
        // estimate.
        await(DepositFragment.class);
        ((Spinner) window.findViewById(R.id.spinner)).setSelection(0);
        window.findViewById(R.id.button).performClick();
        await(NavigationFragment.class);
        // TimeStamp=0 asks for the history from the start, so the one payment must come from the
        // deposit just made.
        JsonArray payments = passenger.send("GET", "/passenger/payment_history?TimeStamp=0", null).getAsJsonObject().getAsJsonArray("PaymentHistories");
        assertEquals(1, payments.size());
        assertEquals(100000, payments.get(0).getAsJsonObject().get("Amount").getAsInt());
    }

    @Test
    public void driverConfirmationTimeoutCancelsTheRequest() throws Exception {
        final Reply<ServiceResponse> order = new Reply<>();
        Api.Passenger.orderService(LogicLocation.create(35.70, 51.40), LogicLocation.create(35.71, 51.41), order);
        // The order runs without any screen; idleUntil drives the looper until the Reply records
        // success.
        CloudStandIn.idleUntil(order);
        int requestId = order.value.getRequestId();
        // The DriverConfirmation screen is started directly, so the request id and assigned driver
        // are set up first as the ordering flow would leave them.
        AppState.setRequestId(requestId);
        driver.send("PUT", "/request/" + requestId + "/confirm_by_driver", null);
        Reply<AssignedDriver> assigned = new Reply<>();
        Api.Passenger.checkAssignedDriver(requestId, assigned);
        CloudStandIn.idleUntil(assigned);
        app.getPreferences().putObject("state_assigned_driver", assigned.value);

        start(Screen.DriverConfirmation);
        assertTrue(shown() instanceof DriverConfirmationFragment);
        // 32 seconds are advanced with no user action; the screen must then give up, return to
        // navigation and have the server report status 7, which is polled for.
        idle(32);
        await(NavigationFragment.class);
        CloudStandIn.idleUntil(statusIs(requestId, 7));
    }

    private void orderFromMap() throws Exception {
        // The map screen is started first, and the points are written afterwards, so the order
        // button reads them when clicked.
        start(Screen.Map);
        app.getPreferences().putObject("source_location", LogicLocation.create(35.70, 51.40))
                .putObject("destination_location", LogicLocation.create(35.70, 51.45));
        window.findViewById(R.id.order_cab_lay).performClick();
    }

    private void start(Screen screen) {
        Intent intent = new Intent(app, Window.class).putExtra("arg_current_screen", screen.getCode());
        // setup() takes the activity through create, start and resume; idle(0) then runs the tasks
        // queued on the main looper without moving its clock.
        window = Robolectric.buildActivity(Window.class, intent).setup().get();
        idle(0);
    }

    private Fragment shown() {
        return CloudStandIn.shown(window);
    }

    private void await(final Class<?> screen) throws Exception {
        CloudStandIn.awaitScreen(window, screen);
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private int status(int requestId) throws Exception {
        return passenger.send("GET", "/request/" + requestId + "/status", null).getAsJsonObject().get("Status").getAsInt();
    }

    /**
     * Lets idleUntil poll the server until the request reaches the expected status.
     */
    private Callable<Boolean> statusIs(final int requestId, final int expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return status(requestId) == expected;
            }
        };
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, running each delayed task that falls due, such as the
        // screens' 5-second polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Serves both as the API callback and as the completion check that idleUntil polls; value is
     * only valid once done is true.
     */
    static class Reply<T> implements ApiCallback<T>, Callable<Boolean> {
        T value;
        boolean done;

        @Override
        public void success(T object) {
            value = object;
            done = true;
        }

        @Override
        public void fail(int errorCode, String errorMessage) {
            // A failed call throws with the server's code and message instead of recording a
            // value.
            throw new AssertionError(errorCode + " " + errorMessage);
        }

        @Override
        public Boolean call() {
            return done;
        }
    }
}
