/*
 * Drives the passenger map screen end to end under Robolectric. It covers picking an origin and
 * destination under the pin, switching routes, guided driving with voice prompts, address search
 * and speech input, saving and sharing the point under the pin, and opening map links. A
 * MapsServer started once per class answers directions and place-details requests, and its
 * endpoints reach DirectionFinder and GeocoderMapApi through system properties. Positions come
 * from Gps.fix. Replies come from other threads, so tests wait with idleUntil. ShadowMediaPlayer
 * hooks record every player as it is created, so prompts can be checked by state and data source.
 */
package com.welvozo.screens;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvozo.R;
import com.welvozo.api.client.GeocoderMapApi;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMap;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.audio.VoiceRecognizer;
import com.welvozo.core.Window;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.impl.FavoriteLocationSync;
import com.welvozo.data.LocalLocationsManager;
import com.welvozo.data.poco.Location;
import com.welvozo.data.poco.LocationType;
import com.welvozo.route.DirectionFinder;
import com.welvozo.screens.search.location.LocationSearchScreen;
import com.welvozo.stub.server.MapsServer;
import com.welvozo.testing.CloudStandIn;
import com.welvozo.testing.Gps;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The passenger map screen as the user drives it, over the stand-in map, directions and cloud
 * servers.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationScreenTest {
    /**
     * The two points lie 0.01 degrees of latitude and 0.015 degrees of longitude apart, far enough
     * to need a route.
     */
    private static final ILocation ORIGIN = LogicLocation.create(35.70, 51.40);
    private static final ILocation DESTINATION = LogicLocation.create(35.71, 51.415);

    private WelvozoApplication app;
    /**
     * The application's single map, shared by every screen the tests open.
     */
    private IMap map;
    /**
     * Set by openMap; view, click and screen read from it, so openMap must run first.
     */
    private Window window;
    /**
     * The players of the voice prompts, as the sound player creates them.
     */
    private final List<ShadowMediaPlayer> prompts = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets the system pick a free port, and the server reports the endpoints that use
        // it.
        MapsServer server = MapsServer.start(0);
        System.setProperty(DirectionFinder.DIRECTIONS_ENDPOINT_SETTING, server.getDirectionsEndpoint());
        System.setProperty(GeocoderMapApi.PLACE_DETAILS_ENDPOINT_SETTING, server.getPlaceDetailsEndpoint());
    }

    @Before
    public void setUp() {
        CloudStandIn.get();
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        map = app.getMap();
        // Help and terms are marked seen so no dialog covers the map when it opens.
        app.getPreferences().putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
        // Each prompt plays for half a second; an asset is known by its place in the app's package.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Every new player's shadow is appended in creation order, so the last element is the
        // latest prompt.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> prompts.add(shadow));
        // A file descriptor's source becomes "asset@" plus its offset, so the same asset opened
        // twice yields equal data sources.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    /**
     * Builds the data source the app should have used for a prompt, from the current narrator's
     * sound folder and the same transform.
     */
    private DataSource voice(String name) throws Exception {
        AssetFileDescriptor file = app.getAssets().openFd("sounds/navigation/" + app.getNarrator().getSound().name() + "/" + name + ".mp3");
        return DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
    }

    private void drive(ILocation to) {
        Gps.fix(app, to.getLatitude(), to.getLongitude(), 100);
        // The fix is delivered, then the tasks it posts on the main looper are run.
        idle(Duration.ZERO);
    }

    private void openMap(Intent intent) throws Exception {
        window = Robolectric.buildActivity(Window.class, intent).setup().get();
        // The map is ready once the navigation fragment is showing and the map reports it has
        // initialized. A further 100 ms lets its follow-up work run.
        idleUntil(() -> screen() instanceof NavigationFragment && map.getMapInitialize() != null && map.isMapInitialized());
        idle(Duration.ofMillis(100));
    }

    private void openMap() throws Exception {
        openMap(new Intent(app, Window.class).putExtra("arg_current_screen", Screen.Map.getCode()));
    }

    private Object screen() {
        return window.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private View view(int id) {
        return window.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view(id).performClick());
        idle(Duration.ZERO);
    }

    /**
     * Lets the main looper's clock run until the condition holds: replies come from other threads.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. Each round advances the looper clock by 50 ms and sleeps 5 ms
        // of real time so work on other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not in time");
            idle(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * 1e-4 degrees is about 11 m of latitude, loose enough for coordinates that passed through
     * storage and formatting.
     */
    private static void assertAt(ILocation expected, ILocation actual) {
        assertNotNull(actual);
        assertEquals(expected.getLatitude(), actual.getLatitude(), 1e-4);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 1e-4);
    }

    /**
     * After the move, a second of looper time lets the map handle the new position under its pin.
     */
    private void panTo(ILocation location) {
        map.moveTo(location);
        idle(Duration.ofSeconds(1));
    }

    /**
     * The navigation button opens the origin panel; the origin is confirmed under the pin, then
     * the destination. The directions reply arrives from the server, so the wait covers
     * routing_lay appearing.
     */
    private void pickOriginAndDestination() throws Exception {
        click(R.id.navigation_btn);
        assertEquals(View.VISIBLE, view(R.id.source_lay).getVisibility());
        panTo(ORIGIN);
        click(R.id.ok_btn);
        assertEquals(View.VISIBLE, view(R.id.dest_lay).getVisibility());
        panTo(DESTINATION);
        click(R.id.ok_btn2);
        idleUntil(() -> view(R.id.routing_lay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void originAndDestinationUnderThePinGiveRoutesThatCanBeSwitched() throws Exception {
        openMap();
        pickOriginAndDestination();

        // The picked points are stored in preferences under source_location and
        // destination_location.
        assertAt(ORIGIN, (ILocation) app.getPreferences().getValue("source_location"));
        assertAt(DESTINATION, (ILocation) app.getPreferences().getValue("destination_location"));
        String addresses = ((TextView) view(R.id.seeker_status_tv2)).getText().toString();
        assertTrue(addresses, addresses.contains(((ILocation) app.getPreferences().getValue("source_location")).getAddress()));
        List<IRoute> routes = map.getCurrentDirection().getRoutes();
        // The directions server answers with more than one route, which route switching needs.
        assertTrue(routes.size() > 1);

        IRoute first = map.getSelectedRoute();
        // The switch control is found by its tag, the string of the switch-route action.
        assertTrue(view(R.id.routing_lay).findViewWithTag(app.getString(R.string.action_switch_route)).performClick());
        idle(Duration.ZERO);
        assertNotSame(first, map.getSelectedRoute());

        // Back leaves the routes; the next back takes the map away, and the one after asks to exit.
        window.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.services_lay).getVisibility());
        assertEquals(View.GONE, view(R.id.routing_lay).getVisibility());
        window.onBackPressed();
        // Hiding the map takes delayed work, hence a second of looper time before the check.
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, view(R.id.fragContainer).getVisibility());
        assertNull(window.getFragmentManager().findFragmentByTag("exitPrompt"));
        window.onBackPressed();
        idle(Duration.ZERO);
        assertNotNull(window.getFragmentManager().findFragmentByTag("exitPrompt"));
    }

    @Test
    public void goShowsTheDisclaimerOnceAndGuidesInTheNavigationPanel() throws Exception {
        openMap();
        panTo(ORIGIN);
        pickOriginAndDestination();

        click(R.id.go_nav_btn);
        DialogFragment disclaimer = (DialogFragment) window.getFragmentManager().findFragmentByTag("startNav");
        assertNotNull(disclaimer);
        // Drive mode and the navigation panel start as soon as go is pressed, before the
        // disclaimer is accepted.
        assertEquals(MapMode.Drive, map.getMode());
        assertEquals(View.VISIBLE, view(R.id.nav_lay).getVisibility());
        ((AlertDialog) disclaimer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);

        // A fix on the route after a second fills the panel with the distance to the next turn.
        Thread.sleep(1100);
        // The second point of the selected route lies on the route.
        ILocation onRoute = map.getSelectedRoute().getLocations().get(1);
        drive(onRoute);
        assertTrue(((TextView) view(R.id.distance_to_end_of_step)).getText().length() > 0);

        // Back ends the guidance. "Navigate" on a saved place routes there from the last fix, and
        // this "go" starts without the disclaimer. The place is 120 m away, so the shortest route
        // is two short steps straight on.
        assertTrue(((NavigationFragment) screen()).isBackHandled());
        assertEquals(MapMode.Normal, map.getMode());
        // 0.001 degrees of latitude is about 111 m, and 0.0005 degrees of longitude at this
        // latitude about 41 m. Together that is roughly 118 m, the 120 m the comment above relies
        // on.
        ILocation office = LogicLocation.create(onRoute.getLatitude() + 0.001, onRoute.getLongitude() + 0.0005);
        saveFavorite("Naqsh-e Jahan gate", office);
        app.openScreen(Screen.Details);
        // The favourites page and its rows appear only after the Details screen loads, so the wait
        // covers both.
        idleUntil(() -> view(R.id.places_refresh_container) != null
                && ((RecyclerView) view(R.id.places_refresh_container).findViewById(R.id.recycler_view)).getChildCount() > 0);
        RecyclerView places = view(R.id.places_refresh_container).findViewById(R.id.recycler_view);
        assertTrue(places.getChildAt(0).findViewById(R.id.nav).performClick());
        idleUntil(() -> screen() instanceof NavigationFragment && view(R.id.routing_lay).getVisibility() == View.VISIBLE);
        // The origin is the last GPS fix, not the point under the pin.
        assertAt(onRoute, (ILocation) app.getPreferences().getValue("source_location"));
        assertAt(office, (ILocation) app.getPreferences().getValue("destination_location"));
        // The status names the origin as the user's location and the destination by the
        // favourite's title.
        assertEquals("از: مکان شما\nبه: Naqsh-e Jahan gate", ((TextView) view(R.id.seeker_status_tv2)).getText().toString());
        click(R.id.go_nav_btn);
        // The disclaimer has already been accepted once, so this go shows no dialog.
        assertNull(window.getFragmentManager().findFragmentByTag("startNav"));
        assertEquals(View.VISIBLE, view(R.id.nav_lay).getVisibility());

        // Halfway, "straight on" is announced alone: the last step is short but has no maneuver.
        Thread.sleep(1100);
        // The midpoint is the mean of each coordinate between the last fix and the place.
        drive(LogicLocation.create((onRoute.getLatitude() + office.getLatitude()) / 2, (onRoute.getLongitude() + office.getLongitude()) / 2));
        ShadowMediaPlayer prompt = prompts.get(prompts.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, prompt.getState());
        assertEquals(voice("straight"), prompt.getDataSource());

        // The place is reached while it plays: it plays out, and the arrival is heard to its end.
        idle(Duration.ofMillis(300));
        drive(office);
        ShadowMediaPlayer arrival = prompts.get(prompts.size() - 1);
        assertEquals(voice("destination"), arrival.getDataSource());
        idle(Duration.ofMillis(300));
        assertEquals(ShadowMediaPlayer.State.STARTED, arrival.getState());
        assertEquals(ShadowMediaPlayer.State.END, prompt.getState());
    }

    /**
     * Inserts a favourite straight through the DAO, with an empty address and a zero in the field
     * before it.
     */
    private void saveFavorite(String title, ILocation location) {
        app.getDatabase().getLocationDao().insert(new Location(null, null, LocationType.FavoriteLocation.ordinal(), title,
                location.getLatitude(), location.getLongitude(), 0.0, "", ""));
    }

    private void search(TextView box, String query) {
        box.setText(query);
        // Fires the search action as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void typedAddressMovesTheMapOrOffersTheMatchesOnTheSearchScreen() throws Exception {
        // "Azadi" matches one favourite and "Park" matches two, which selects the two search
        // outcomes below.
        saveFavorite("Azadi Square", ORIGIN);
        saveFavorite("Park North", DESTINATION);
        final ILocation south = LogicLocation.create(35.60, 51.30);
        saveFavorite("Park South", south);
        openMap();

        search((TextView) view(R.id.autocomplete_text_view), "Azadi");
        // A single match moves the map straight to that place.
        idleUntil(() -> map.getCurrentLocation() != null && Math.abs(map.getCurrentLocation().getLatitude() - ORIGIN.getLatitude()) < 1e-4);
        assertAt(ORIGIN, map.getCurrentLocation());

        search((TextView) view(R.id.autocomplete_text_view), "Park");
        // Two matches open the search screen instead, with the query carried into its box.
        idleUntil(() -> screen() instanceof LocationSearchScreen);
        final ListView results = (ListView) view(R.id.location_search_list);
        idleUntil(() -> results.getCount() == 2);
        assertEquals("Park", ((EditText) view(R.id.location_search_box)).getText().toString());

        // The row order is not fixed, so the test finds whichever row holds "Park South".
        int southRow = "Park South".equals(results.getItemAtPosition(0)) ? 0 : 1;
        assertEquals("Park South", results.getItemAtPosition(southRow));
        results.performItemClick(null, southRow, southRow);
        idleUntil(() -> screen() instanceof NavigationFragment
                && Math.abs(map.getCurrentLocation().getLatitude() - south.getLatitude()) < 1e-4);
        assertAt(south, map.getCurrentLocation());

        // What is heard is searched as if typed.
        click(R.id.mic_tv1);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer is started for Persian as spoken in Iran.
        assertEquals("fa-IR", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // The red microphone shows while listening and hides once results arrive.
        assertEquals(View.VISIBLE, view(R.id.mic_red1).getVisibility());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("Azadi")));
        recognizer.triggerOnResults(heard);
        assertEquals(View.GONE, view(R.id.mic_red1).getVisibility());
        assertEquals("Azadi", ((TextView) view(R.id.autocomplete_text_view)).getText().toString());
        // The heard text is searched as typed: one match, so the map moves to the origin.
        idleUntil(() -> Math.abs(map.getCurrentLocation().getLatitude() - ORIGIN.getLatitude()) < 1e-4);

        // Leaving the map lets the recognizer go.
        app.openScreen(Screen.Details);
        idleUntil(() -> !(screen() instanceof NavigationFragment));
        assertTrue(recognizer.isDestroyed());
    }

    @Test
    public void aRecognizerWithoutListenerHearsAndIsDestroyedWhenRenewed() {
        // A recognizer without a listener must take the ready, level and empty-result callbacks
        // without failing.
        VoiceRecognizer voice = new VoiceRecognizer(app, null);
        voice.listen();
        ShadowSpeechRecognizer first = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        first.triggerOnReadyForSpeech(new Bundle());
        first.triggerOnRmsChanged(4);
        first.triggerOnResults(new Bundle());

        // Initializing again destroys the previous platform recognizer.
        voice.initRecognizer();
        assertTrue(first.isDestroyed());
    }

    @Test
    public void starSavesTheCurrentPointAsFavourite() throws Exception {
        openMap();
        panTo(DESTINATION);

        click(R.id.star_btn);
        // The star asks first; confirming opens a second dialog whose EditText takes the title.
        DialogFragment dialog = (DialogFragment) window.getFragmentManager().findFragmentByTag("saveFavorite");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        AlertDialog titleDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(titleDialog).getView()).setText("Work");
        titleDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);

        List<Location> favorites = LocalLocationsManager.getFavoriteLocations();
        assertEquals(1, favorites.size());
        assertEquals("Work", favorites.get(0).getName());
        // The favourite is stored at the point under the pin when the star was pressed.
        assertAt(DESTINATION, LocalLocationsManager.ConvertDaoLocationToILocation(favorites.get(0)));
    }

    @Test
    public void sendLocationSharesALinkToTheCurrentPoint() throws Exception {
        openMap();
        panTo(DESTINATION);

        click(R.id.send_location_btn);
        // The share goes out as a chooser; the link is inside its wrapped intent.
        idleUntil(() -> shadowOf(window).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(window).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Coordinates are written with six decimals, so 35.71 appears as 35.710000 and 51.415 as
        // 51.415000.
        assertTrue(text, text.startsWith("https://welvozo.com/location?lat=35.710000&long=51.415000"));

        // A geocoder that does not answer holds neither the map nor the share: after 5 s the point goes out as it is.
        final CountDownLatch lookup = new CountDownLatch(1);
        // The geocoder's result list blocks in size() for up to 3 seconds of real time and then
        // reports no addresses.
        shadowOf(FavoriteLocationSync.getGeocoder()).setFromLocation(new AbstractList<Address>() {
            public int size() {
                try {
                    lookup.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return 0;
            }

            public Address get(int index) {
                throw new IndexOutOfBoundsException();
            }
        });
        try {
            click(R.id.send_location_btn);
            // No chooser starts at once: the share waits on the lookup.
            assertNull(shadowOf(window).peekNextStartedActivity());
            // After 5 seconds of looper time the point is shared without an address, with the same
            // link as before.
            idle(Duration.ofSeconds(5));
            chooser = shadowOf(window).getNextStartedActivity();
            text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith("https://welvozo.com/location?lat=35.710000&long=51.415000"));
        } finally {
            // Releasing the latch and restoring an empty result list keep the slow geocoder from
            // reaching other tests.
            lookup.countDown();
            shadowOf(FavoriteLocationSync.getGeocoder()).setFromLocation(Collections.<Address>emptyList());
        }
    }

    /**
     * Opens the map through a VIEW intent for the link and waits for exactly one more received
     * place. Any entry may match, since earlier links stay stored. Two seconds later the map must
     * be centred on the point.
     */
    private void openLink(String link, final ILocation expected) throws Exception {
        final int before = LocalLocationsManager.getReceivedLocations().size();
        openMap(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, Window.class));
        idleUntil(() -> LocalLocationsManager.getReceivedLocations().size() == before + 1);
        boolean stored = false;
        for (Location received : LocalLocationsManager.getReceivedLocations())
            stored |= Math.abs(received.getLatitude() - expected.getLatitude()) < 1e-4
                    && Math.abs(received.getLongitude() - expected.getLongitude()) < 1e-4;
        assertTrue(stored);
        idle(Duration.ofSeconds(2));
        assertAt(expected, map.getCurrentLocation());
    }

    @Test
    public void mapLinksAreStoredAsReceivedLocationsAndShown() throws Exception {
        for (String link : new String[]{"https://www.google.com/maps?q=35.72,51.43", "https://goo.gl/maps/x1",
                "https://welvozo.com/location?lat=35.74&long=51.45"}) {
            // The manifest's intent filters must send each link form to Window.
            ResolveInfo opener = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0);
            assertEquals(link, Window.class.getName(), opener.activityInfo.name);
        }
        // Three link shapes: a q parameter, an @latitude,longitude,zoom path, and the app's own
        // lat and long parameters.
        openLink("https://www.google.com/maps?q=35.72,51.43&z=15", LogicLocation.create(35.72, 51.43));
        openLink("https://www.google.com/maps/@35.73,51.44,15z", LogicLocation.create(35.73, 51.44));
        openLink("https://welvozo.com/location?lat=35.74&long=51.45", LogicLocation.create(35.74, 51.45));
        // A link of the app without its longitude is refused with a message.
        openMap(new Intent(Intent.ACTION_VIEW, Uri.parse("https://welvozo.com/location?lat=35.74")).setClass(app, Window.class));
        // Without a longitude nothing is stored, and a toast says the coordinates cannot be used.
        assertEquals(app.getString(R.string.coords_not_compatible), ShadowToast.getTextOfLatestToast());

        // A short link is read from its redirect, not followed.
        final HttpServer shortener = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://127.0.0.1:" + shortener.getAddress().getPort();
        // The short path answers 301 with a Location header that carries the coordinates. A length
        // of -1 sends no body.
        shortener.createContext("/goo.gl/", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/maps?q=35.75,51.46");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        // The redirect target answers with an empty 200, without coordinates.
        shortener.createContext("/maps", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        shortener.start();
        try {
            // The place must come from the redirect's Location header.
            openLink(base + "/goo.gl/maps/x1", LogicLocation.create(35.75, 51.46));
        } finally {
            // A delay of 0 stops the server at once.
            shortener.stop(0);
        }
    }
}
