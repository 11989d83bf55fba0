/*
 * Smoke run of the launch path that asserts nothing. startServers puts the map endpoints into
 * system properties before the application starts. start then resolves the manifest's launcher
 * activity, builds it with Robolectric and advances the main looper past the splash. After each
 * stage, print names the fragment in R.id.frame_layout and walks the visible view tree, and any
 * dialog still showing, printing every non-empty text.
 */
package com.welvozo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.api.client.GeocoderMapApi;
import com.welvozo.route.DirectionFinder;
import com.welvozo.stub.server.MapsServer;
import com.welvozo.testing.CloudStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the manifest's launcher activity, lets the main looper run
 * through the splash screen and prints the visible texts of each screen that shows. The app talks
 * to the stand-in servers of stubs/ on loopback.
 * Run: mvn -B -Dtest=StartApp test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The stand-in servers on loopback, set before the application starts.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // Called for its side effect of bringing up the cloud server; the returned instance is not
        // kept.
        CloudStandIn.get();
        // Port 0 lets the system pick a free port, and the endpoints are read back from the
        // started server.
        MapsServer maps = MapsServer.start(0);
        System.setProperty(DirectionFinder.DIRECTIONS_ENDPOINT_SETTING, maps.getDirectionsEndpoint());
        System.setProperty(GeocoderMapApi.PLACE_DETAILS_ENDPOINT_SETTING, maps.getPlaceDetailsEndpoint());
    }

    @Test
    public void start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launcher.getComponent().getClassName());

        // setup() takes the activity through creation to resumed and visible before the looper is
        // advanced.
        Activity activity = Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();

        // 600 ms falls while the splash is still showing; the next 3 s carry it on to the
        // following screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        print("Splash", activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("Next screen", activity);

        // On the first start the tutorial shows; its skip label leads to the map.
        View skip = activity.findViewById(R.id.exit_tutorial);
        // findViewById gives null when the tutorial layout is absent, and isShown also needs every
        // ancestor to be visible.
        if (skip != null && skip.isShown()) {
            skip.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print("After skipping the tutorial", activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent launcher) {
        try {
            // The launcher component's class name is loaded so buildActivity gets the exact
            // activity type.
            return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked exception, which fails the test.
            throw new IllegalStateException(e);
        }
    }

    private static void print(String title, Activity activity) {
        // The cast to FragmentActivity is needed for the support fragment manager; any other
        // launcher type fails here with ClassCastException.
        Object screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        System.out.println("== " + title + ": " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        collect(activity.getWindow().getDecorView());
        // Only the most recent dialog is checked, and only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog on top:");
            collect(dialog.getWindow().getDecorView());
        }
    }

    private static void collect(View view) {
        // A hidden view is skipped along with all of its children.
        if (!view.isShown()) return;
        // Depth-first: a view's own text prints before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i));
    }
}
