/*
 * Robolectric tests of the map layer as the passenger map screen sets it up: a Window opened on
 * Screen.Map provides the application's IMap and, through reflection, its GoogleMapRenderer.
 * Routes come from MapsServer's directions endpoint through the presenter's drawRoute, and GPS
 * fixes are fed with Gps.fix while the main looper is advanced so that location updates, geocoder
 * lookups and guidance run. ShadowMediaPlayer hooks record every sound opened and every player
 * created, which the guidance test uses to check that prompts played and were released.
 */
package com.welvozo.api.renderer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvozo.api.BaseMapController;
import com.welvozo.api.NavigationController;
import com.welvozo.api.client.GeocoderMapApi;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.base.MapException;
import com.welvozo.api.map.handlers.IAddressChangeHandler;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.api.map.handlers.IRouteClickHandler;
import com.welvozo.api.map.interfaces.IDirection;
import com.welvozo.api.map.interfaces.IDistance;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMap;
import com.welvozo.api.map.interfaces.INavigationMessage;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.data.Routes;
import com.welvozo.route.DirectionFinder;
import com.welvozo.route.Maneuver;
import com.welvozo.route.RouteStep;
import com.welvozo.stub.server.MapsServer;
import com.welvozo.testing.CloudStandIn;
import com.welvozo.testing.Gps;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map as the passenger map screen hosts it, over the stand-ins of Google's map and location
 * services and the stand-in directions server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Fixed ends for every drawn route; the directions served between them are asserted to be
     * three routes, with the third one selected as the shortest.
     */
    private static final ILocation ORIGIN = LogicLocation.create(35.70, 51.40);
    private static final ILocation DESTINATION = LogicLocation.create(35.71, 51.415);
    /**
     * One MapsServer for the class; its endpoints go into system properties before any test builds
     * the map.
     */
    private static MapsServer server;

    private WelvozoApplication app;
    private IMap map;
    private GoogleMapRenderer renderer;
    private Window window;
    /**
     * Data sources of every media player opened, in order; a growing size shows that a prompt was
     * played.
     */
    private final List<String> soundsOpened = new ArrayList<>();
    private final List<ShadowMediaPlayer> prompts = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MapsServer.start(0);
        System.setProperty(DirectionFinder.DIRECTIONS_ENDPOINT_SETTING, server.getDirectionsEndpoint());
        System.setProperty(GeocoderMapApi.PLACE_DETAILS_ENDPOINT_SETTING, server.getPlaceDetailsEndpoint());
    }

    @Before
    public void openMapScreen() throws Exception {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        map = app.getMap();
        app.getPreferences().putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
        // Opens Window straight on the map screen by its code, bypassing the launcher path.
        Intent intent = new Intent(app, Window.class).putExtra("arg_current_screen", Screen.Map.getCode());
        window = Robolectric.buildActivity(Window.class, intent).setup().get();
        idle(Duration.ofMillis(100));
        // 100 ms of looper time lets the map finish initialising.
        assertTrue(map.isMapInitialized());
        // The renderer the map screen made over its map view.
        renderer = (GoogleMapRenderer) field(BaseMapController.class, "renderer").get(map);
        // Every sound is reported as 100 ms long with no preparation delay, so prompts finish
        // after a short looper advance.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            soundsOpened.add(dataSource.toString());
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> prompts.add(shadow));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void feedFix(double latitude, double longitude, float speed) {
        // Fixes closer together than the requested interval are dropped.
        idle(Duration.ofSeconds(1));
        Gps.fix(app, latitude, longitude, speed);
        // Runs the update that the fix posted.
        idle(Duration.ZERO);
    }

    private IDirection drawRoute(IRouteClickHandler clickHandler) throws Exception {
        // Holds either the IDirection or the failure message; the wait ends on either one, and the
        // assertion prints the message on failure.
        final Object[] outcome = new Object[1];
        app.getPresenter().drawRoute(ORIGIN, DESTINATION, clickHandler, new IBasicResult() {
            @Override
            public void succeed(Object result) {
                outcome[0] = result;
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                outcome[0] = errorMessage;
            }
        });
        CloudStandIn.idleUntil(() -> outcome[0] != null);
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof IDirection);
        return (IDirection) outcome[0];
    }

    @SuppressWarnings("unchecked")
    private static List<Polyline> lines(IRoute route) {
        // The route's tag holds the polylines drawn for it; the tests read index 1 for the points
        // and the colour.
        return (List<Polyline>) route.getTag();
    }

    private MapView mapView() {
        return find(window.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree for the first MapView, returning null if there is none.
     */
    private static MapView find(View view) {
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Projects the location to screen pixels and sends down and up there; one second of looper
     * time between them turns the tap into a long press.
     */
    private void touch(ILocation location, boolean longPress) {
        Point point = map.locationToPoint(location);
        long down = SystemClock.uptimeMillis();
        MapView view = mapView();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        if (longPress) idle(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
        idle(Duration.ZERO);
    }

    @Test
    public void showMyLocationMovesTheCameraToTheLastFix() throws Exception {
        try {
            // With no fix yet there is no own location, and MapException is expected.
            map.animateToMyLocation();
            fail("no fix yet");
        } catch (MapException expected) {
        }

        feedFix(35.7123, 51.4321, 0);
        app.getPresenter().showMyLocation();

        ILocation target = map.getCurrentView().getLocation();
        // A 1e-9 tolerance allows only floating-point noise: the camera is centred on the fix
        // itself.
        assertEquals(35.7123, target.getLatitude(), 1e-9);
        assertEquals(51.4321, target.getLongitude(), 1e-9);
    }

    @Test
    public void directionsAreDrawnWithTheShortestSelectedAndTheCameraFittingThem() throws Exception {
        IDirection direction = drawRoute(null);

        assertSame(direction, map.getCurrentDirection());
        List<IRoute> routes = direction.getRoutes();
        assertEquals(3, routes.size());
        // The straight route is the shortest: selected, coloured, above the grey others.
        assertSame(routes.get(2), map.getSelectedRoute());
        for (IRoute route : routes) {
            assertEquals(route == routes.get(2), route.isSelected());
            // Each route's line keeps one point per route location.
            assertEquals(route.getLocations().size(), lines(route).get(1).getPoints().size());
            assertEquals(route.isSelected() ? 0x50FF2979 : 0xFFB6B6B6, lines(route).get(1).getColor());
        }
        assertTrue(routes.get(0).getDistance(), routes.get(0).getDistance().endsWith("کیلومتر"));
        assertTrue(routes.get(0).getDuration(), routes.get(0).getDuration().endsWith("دقیقه"));

        for (ILocation end : new ILocation[]{ORIGIN, DESTINATION}) {
            Point point = map.locationToPoint(end);
            // Both ends project strictly inside the map view, so the camera fits the whole way.
            assertTrue(point.x > 0 && point.x < mapView().getWidth() && point.y > 0 && point.y < mapView().getHeight());
        }
    }

    @Test
    public void switchRouteSelectsTheNextOne() throws Exception {
        List<IRoute> routes = drawRoute(null).getRoutes();

        // From the third route, switching wraps round to the first.
        app.getPresenter().switchRoute();

        assertSame(routes.get(0), map.getSelectedRoute());
        assertTrue(routes.get(0).isSelected());
        assertFalse(routes.get(2).isSelected());
        // The route left behind loses the selected colour.
        assertEquals(0xFFB6B6B6, lines(routes.get(2)).get(1).getColor());
    }

    @Test
    public void tapSelectsARouteAndLongPressSavesItWithATitle() throws Exception {
        final IRoute[] clicked = new IRoute[1];
        List<IRoute> routes = drawRoute(new IRouteClickHandler() {
            @Override
            public void onClick(ILocation location, IRoute route) {
                clicked[0] = route;
            }
        }).getRoutes();

        // The corner of the route that goes east first.
        touch(LogicLocation.create(35.70, 51.415), false);
        // The tap both reaches the handler and changes the selection.
        assertSame(routes.get(1), clicked[0]);
        assertSame(routes.get(1), map.getSelectedRoute());
        assertFalse(routes.get(2).isSelected());

        // Count before the save; the long press must add exactly one route.
        int saved = Routes.getAll().size();
        touch(LogicLocation.create(35.70, 51.415), true);
        // The long press opens a dialog whose view is the title field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) shadowOf(dialog).getView()).setText("home");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);

        List<IRoute> all = Routes.getAll();
        assertEquals(saved + 1, all.size());
        IRoute last = all.get(all.size() - 1);
        assertEquals("home", last.getTitle());
        // The saved route has as many points as the selected route.
        assertEquals(map.getSelectedRoute().getLocations().size(), last.getLocations().size());
    }

    @Test
    public void theAddressUnderTheCentrePinIsFoundOrFallsBackToCoordinates() throws Exception {
        Address address = new Address(new Locale("fa"));
        address.setAddressLine(0, "تهران، خیابان آزادی");
        address.setLocality("تهران");
        // The renderer's private geocoder, taken by reflection so its shadow can serve fixed
        // results.
        Geocoder geocoder = (Geocoder) field(GoogleMapRenderer.class, "geocoder").get(renderer);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // Lookups the screen started are over after their 5 s limit.
        idle(Duration.ofSeconds(6));
        final IPlace[] place = new IPlace[1];
        map.setAddressChangeHandler(new IAddressChangeHandler() {
            @Override
            public void onAddressChange(IPlace found) {
                place[0] = found;
            }
        });

        // Each move starts a reverse lookup reported through the handler; place is reset to null
        // before every move so the wait sees the new result.
        map.moveTo(LogicLocation.create(35.70, 51.40));
        CloudStandIn.idleUntil(() -> place[0] != null);
        // The main address drops the leading city part of the address line.
        assertEquals("خیابان آزادی", place[0].getMainAddress());

        // Only the city part goes when the street bears the city's name.
        place[0] = null;
        address.setAddressLine(0, "تهران، خیابان تهران");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        map.moveTo(LogicLocation.create(35.71, 51.42));
        CloudStandIn.idleUntil(() -> place[0] != null);
        assertEquals("خیابان تهران", place[0].getMainAddress());

        place[0] = null;
        shadowOf(geocoder).setFromLocation(Collections.<Address>emptyList());
        map.moveTo(LogicLocation.create(35.72, 51.43));
        CloudStandIn.idleUntil(() -> place[0] != null);
        // With no address found, the description falls back to the formatted coordinates.
        assertEquals(LogicLocation.create(35.72, 51.43).toFormattedString(), place[0].getDescription());
    }

    /**
     * Records guidance callbacks: each distance to the next manoeuvre truncated to whole metres,
     * the number of deviations, the last recalculated path and whether the destination was
     * reached.
     */
    private static class Guidance implements INavigationMessage {
        final List<Long> distances = new ArrayList<>();
        int deviations;
        IDirection newPath;
        boolean reached;

        @Override
        public void onDistanceChange(IDistance maneuverDistance, float turnAngle, RouteStep routeStep) {
            distances.add((long) maneuverDistance.getLength());
        }

        @Override
        public void reachDestination() {
            reached = true;
        }

        @Override
        public void beforePivotPoint(String roadName, Maneuver maneuver) {
        }

        @Override
        public void deviation() {
            deviations++;
        }

        @Override
        public void DeviationNewPath(IDirection calculatedNewPath) {
            newPath = calculatedNewPath;
        }
    }

    /**
     * Fixes about a second apart (the guidance checks progress at most once a second at this speed).
     */
    private void drive(double latitude, double longitude) throws InterruptedException {
        // 1.1 s of real time between fixes, on top of the looper second in feedFix, keeps each fix
        // past the once-a-second check.
        Thread.sleep(1100);
        feedFix(latitude, longitude, 50);
    }

    @Test
    public void driveModeGuidesTurnByTurnToArrival() throws Exception {
        List<IRoute> routes = drawRoute(null).getRoutes();
        // Switches from the default third route to the first, the one that goes north.
        map.switchRoute();
        // North first, then right at the corner (35.71, 51.40).
        IRoute route = map.getSelectedRoute();
        assertSame(routes.get(0), route);
        // The first step ends in a right turn at the corner.
        assertEquals(Maneuver.TurnRight, route.getLegs().get(0).getSteps().get(0).getManeuver());

        Guidance guidance = new Guidance();
        NavigationController navigation = (NavigationController) map;
        navigation.setNavigationMessage(guidance);
        // Guidance starts from the beginning of the route; callbacks begin with the next fix.
        navigation.resetToDrive();

        drive(35.70, 51.40);
        assertEquals(1, guidance.distances.size());
        // 0.01 degrees of latitude is about 1112 m, allowed 5 m either way.
        assertEquals(1112, guidance.distances.get(0), 5);
        // 975 m before the corner: that distance, then the turn.
        drive(35.70123, 51.40);

        // 22 m before the corner: the turn is announced and its arrow drawn.
        int sounds = soundsOpened.size();
        // 0.0002 degrees short of 35.71 is about 22 m, where the prompt plays.
        drive(35.7098, 51.40);
        assertTrue(soundsOpened.size() > sounds);
        assertEquals(1, renderer.arrows.size());
        // The camera looks north along the way, tilted.
        assertEquals(0, map.getCurrentView().getBearing(), 0.1);
        assertEquals(65, map.getCurrentView().getTilt(), 0);

        // Past the corner on the last step, then off the route: a new route is asked for.
        drive(35.71, 51.4011);
        // About 0.005 degrees south and 0.009 east of the corner, away from both legs of the
        // route: counted as one deviation.
        drive(35.705, 51.41);
        assertEquals(1, guidance.deviations);
        CloudStandIn.idleUntil(() -> guidance.newPath != null);
        // The recalculated direction holds a single route.
        assertEquals(1, guidance.newPath.getRoutes().size());

        // A second arrow drawn by hand on the old route's 51st point, so the arrival can be seen
        // to clear all of them.
        map.drawArrow(route.getLocations().get(50), route);
        assertEquals(2, renderer.arrows.size());
        sounds = soundsOpened.size();
        // At the destination the arrival prompt plays, the map returns to Normal mode, and the
        // direction and arrows are cleared.
        drive(35.71, 51.415);
        assertTrue(guidance.reached);
        assertTrue(soundsOpened.size() > sounds);
        assertEquals(MapMode.Normal, map.getMode());
        assertNull(map.getCurrentDirection());
        assertTrue(renderer.arrows.isEmpty());
        // Each prompt's player is released once it and the prompts it leads to have played.
        idle(Duration.ofSeconds(1));
        // END is the state a player reaches once released.
        for (ShadowMediaPlayer prompt : prompts)
            assertEquals(ShadowMediaPlayer.State.END, prompt.getState());
    }
}
