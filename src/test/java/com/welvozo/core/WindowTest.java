/*
 * Robolectric tests drive the Window activity through its launch paths and through the application
 * calls that reach it. Each test builds the activity with start and then reads which fragment
 * fills frame_layout through shown. The main looper only moves when idle advances it, so splash
 * delays and posted work run when the test chooses. The class hook gets CloudStandIn before any
 * activity exists, so the splash screen's syncs reach that server.
 */
package com.welvozo.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvozo.R;
import com.welvozo.core.navigation.Screen;
import com.welvozo.screens.DetailsFragment;
import com.welvozo.screens.NarratorSettingsScreen;
import com.welvozo.screens.NavigationFragment;
import com.welvozo.screens.SplashScreen;
import com.welvozo.screens.TutorialFragment;
import com.welvozo.testing.CloudStandIn;
import com.welvozo.testing.Gps;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    /**
     * Set again before each test, so no test reuses another's reference.
     */
    private WelvozoApplication app;

    /**
     * The splash screen's syncs reach the REST client, which keeps the endpoint it first sees.
     */
    @BeforeClass
    public static void startServer() {
        CloudStandIn.get();
    }

    @Before
    public void setUp() {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
    }

    private Window start(Intent intent) {
        // setup() takes the activity through create, start and resume; idle(Duration.ZERO) then
        // runs only work that is already due, so delayed steps such as the splash wait for later
        // idle calls.
        Window window = Robolectric.buildActivity(Window.class, intent).setup().get();
        idle(Duration.ZERO);
        return window;
    }

    /**
     * Moves the main looper's clock forward by duration and runs each task that falls due within
     * it.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The drawer slides on draw frames, which do not come here, so the frames are stepped by hand.
     */
    private static void slide(Window window) {
        // Ten steps of 100 ms give the drawer one second of looper time, and each computeScroll
        // moves the slide on by the time that has passed.
        for (int i = 0; i < 10; i++) {
            idle(Duration.ofMillis(100));
            window.drawerLayout.computeScroll();
        }
    }

    private static Fragment shown(Window window) {
        // Returns null when no fragment sits in frame_layout.
        return window.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void launcherShowsSplashThenTutorialOnFirstStart() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must resolve to Window itself.
        assertEquals(Window.class.getName(), launcher.getComponent().getClassName());

        Window window = start(launcher);
        assertTrue(shown(window) instanceof SplashScreen);

        // Three seconds takes the app past the splash delay. With help_shown unset it shows the
        // tutorial, hides the top bar and sets help_shown so that later starts skip the tutorial.
        idle(Duration.ofSeconds(3));
        assertTrue(shown(window) instanceof TutorialFragment);
        assertEquals(View.GONE, window.findViewById(R.id.master_top_bar).getVisibility());
        assertTrue(app.getPreferences().getBoolean("help_shown", false));
    }

    @Test
    public void laterStartsShowTheMapAfterSplash() {
        // commit writes the flag before the activity starts, so the splash moves on to the map
        // instead of the tutorial.
        app.getPreferences().putBoolean("help_shown", true).commit();

        Window window = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idle(Duration.ofSeconds(3));

        assertTrue(shown(window) instanceof NavigationFragment);
        assertEquals(View.VISIBLE, window.findViewById(R.id.master_top_bar).getVisibility());

        // The my-location button moves the camera to the GPS fix.
        Gps.fix(app, 35.72, 51.43, 0);
        // The button is found by its tag, which is the action_my_location string.
        window.getWindow().getDecorView().findViewWithTag(app.getString(R.string.action_my_location)).performClick();
        idle(Duration.ofSeconds(1));
        // The 1e-4 degree tolerance covers rounding in the map's stored location.
        assertEquals(35.72, app.getMap().getCurrentLocation().getLatitude(), 1e-4);
        assertEquals(51.43, app.getMap().getCurrentLocation().getLongitude(), 1e-4);
    }

    @Test
    public void openScreenWithoutWindowStartsWindowOnThatScreen() {
        // No Window is running here, so openScreen starts one and records the screen's code under
        // arg_current_screen.
        app.openScreen(Screen.Settings);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Window.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(Screen.Settings.getCode(), started.getIntExtra("arg_current_screen", -1));

        assertTrue(shown(start(started)) instanceof NarratorSettingsScreen);
    }

    @Test
    public void backClosesDrawerBeforeExitPrompt() {
        // Starting with the Help code opens the tutorial straight away, without the splash.
        Window window = start(new Intent(app, Window.class).putExtra("arg_current_screen", Screen.Help.getCode()));

        window.toggleDrawer();
        slide(window);
        assertTrue(window.isDrawerOpen());

        // While the drawer is open, back closes it and is consumed, so no exit prompt appears yet.
        window.onBackPressed();
        slide(window);
        assertFalse(window.isDrawerOpen());
        // The prompt is looked up through the framework fragment manager, not the support one that
        // holds the screens.
        assertNull(window.getFragmentManager().findFragmentByTag("exitPrompt"));

        // The tutorial does not consume back, so the exit prompt shows.
        window.onBackPressed();
        // Lets the prompt's fragment transaction commit before it is looked up.
        idle(Duration.ZERO);
        assertNotNull(window.getFragmentManager().findFragmentByTag("exitPrompt"));
    }

    @Test
    public void toggleFavoritesActionOpensTheFavorites() {
        Window window = start(new Intent(app, Window.class).putExtra("arg_current_screen", Screen.Help.getCode()));

        app.launch(app.getString(R.string.action_toggle_favorites));
        idle(Duration.ofSeconds(1));
        assertTrue(shown(window) instanceof DetailsFragment);
    }

    @Test
    public void reportedErrorReachesTheWindow() {
        start(new Intent(app, Window.class));

        // While a Window is running, the reported text appears as a toast.
        app.reportError("no route");

        assertEquals("no route", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifyUserPostsItsNotification() {
        app.notifyUser("date", 2);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001001);
        assertNotNull(notification);
        // The text expected is the message, the number and a trailing space.
        assertEquals("date 2 ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void uncaughtExceptionGoesToCrashHandler() {
        Window window = start(new Intent(app, Window.class));

        // Starting Window installs CrashHandler as the process-wide default handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // The handler is called directly on the test thread rather than by throwing, and it must
        // finish the window.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        assertTrue(window.isFinishing());
    }
}
