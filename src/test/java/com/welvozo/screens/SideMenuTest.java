/*
 * Checks that each row of the side menu acts as expected once tapped in a running Window under
 * Robolectric. Each test opens the window on a screen given by its intent extra, opens the drawer
 * and clicks a row by position, idling the main looper after every step. The outcome is read from
 * the support fragment in the main frame, from framework dialog fragments looked up by tag, from
 * the map's traffic and satellite flags, or from the next activity the window started. Row 0 is
 * the header, so the rows under test start at position 1.
 */
package com.welvozo.screens;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.dialogs.TrafficDisclaimerDialog;
import com.welvozo.screens.extra.MessagingCenterFragment;
import com.welvozo.screens.registration.PhoneNumberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each side-menu row, tapped in the running window, does its job.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    private WelvozoApplication app;
    private Window window;

    @Before
    public void setUp() {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        // commit() writes both flags before any window in the test is built.
        app.getPreferences().putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
    }

    private void open(Intent intent) {
        window = Robolectric.buildActivity(Window.class, intent).setup().get();
        idle();
    }

    private void openMap() {
        open(new Intent(app, Window.class).putExtra("arg_current_screen", Screen.Map.getCode()));
    }

    private static void idle() {
        // One second is enough for the drawer and fragment transactions between taps to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int row) {
        // The drawer is opened first so that its list is laid out before the click.
        window.findViewById(R.id.side_menu).performClick();
        idle();
        ListView menu = (ListView) window.findViewById(R.id.list_slidermenu);
        // The click is made with no row view, and the position doubles as the item id.
        menu.performItemClick(null, row, row);
        idle();
    }

    private Fragment shown() {
        return window.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * The dialogs live in the framework fragment manager, not the support one used for screens.
     */
    private android.app.Fragment dialog(String tag) {
        return window.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void trafficTogglesWithItsDisclaimerOnlyTheFirstTime() {
        openMap();
        // The map comes up with traffic shown.
        tap(1);
        assertFalse(app.getMap().isTrafficEnabled());
        assertNull(dialog("traffic"));

        tap(1);
        assertTrue(app.getMap().isTrafficEnabled());
        TrafficDisclaimerDialog disclaimer = (TrafficDisclaimerDialog) dialog("traffic");
        assertNotNull(disclaimer);
        ((android.app.AlertDialog) disclaimer.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(dialog("traffic"));

        tap(1);
        tap(1);
        assertTrue(app.getMap().isTrafficEnabled());
        assertNull(dialog("traffic"));
    }

    @Test
    public void satelliteToggles() {
        openMap();
        // The check is made against the current value, so it holds whichever view the map starts
        // in.
        boolean before = app.getMap().isSatelliteView();
        tap(2);
        assertEquals(!before, app.getMap().isSatelliteView());
    }

    @Test
    public void trafficAndSatelliteRowsDoNothingBeforeAnyMap() {
        // A screen opened by its extra comes up with no map view behind it.
        open(new Intent(app, Window.class).putExtra("arg_current_screen", Screen.Details.getCode()));
        tap(1);
        tap(2);
        assertFalse(app.getMap().isTrafficEnabled());
        assertFalse(app.getMap().isSatelliteView());
        assertTrue(shown() instanceof DetailsFragment);
    }

    @Test
    public void favoritesOpenDetails() {
        openMap();
        tap(3);
        assertTrue(shown() instanceof DetailsFragment);
        // Opening a screen from the menu also closes the drawer.
        assertFalse(window.isDrawerOpen());
    }

    @Test
    public void sendAppSharesTheAppLink() {
        openMap();
        tap(4);
        // The share row starts a chooser that wraps an ACTION_SEND intent whose text carries the
        // site link.
        Intent chooser = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.welvozo_site_link)));
    }

    @Test
    public void settingsOpenNarratorSettings() {
        openMap();
        tap(5);
        assertTrue(shown() instanceof NarratorSettingsScreen);
    }

    @Test
    public void feedbackOpensPhoneEntryWhenSignedOutAndMessagingCentreWhenSignedIn() {
        openMap();
        // The same rendered menu row must route by sign-in state at tap time, so the token is
        // changed between taps with no reopening.
        AccountService.saveAuthToken(null);
        tap(6);
        assertTrue(shown() instanceof PhoneNumberFragment);

        AccountService.saveAuthToken("token");
        tap(6);
        assertTrue(shown() instanceof MessagingCenterFragment);
        // AccountService keeps the process's first application, so later tests would see the token.
        AccountService.saveAuthToken(null);
    }

    @Test
    public void helpOpensTheTutorialAgainAfterLeavingIt() {
        openMap();
        tap(7);
        assertTrue(shown() instanceof TutorialFragment);
        // Leaving the tutorial must return to the map, and tapping help again must rebuild the
        // tutorial with its image.
        window.findViewById(R.id.exit_tutorial).performClick();
        idle();
        assertTrue(shown() instanceof MapFragment);

        tap(7);
        assertTrue(shown() instanceof TutorialFragment);
        assertNotNull(window.findViewById(R.id.help_image));
    }

    @Test
    public void faqOpensTheBrowserOnTheFaqLink() {
        openMap();
        tap(8);
        assertTrue(shown() instanceof BrowserFragment);
        WebView web = (WebView) window.findViewById(R.id.internalWebView);
        // Robolectric's WebView records the URL it was asked to load without loading it, so the
        // page events are sent to the client by hand.
        assertEquals(app.getString(R.string.faq_link), shadowOf(web).getLastLoadedUrl());

        // The loading indicator shows while the page loads and goes when it is done.
        shadowOf(web).getWebViewClient().onPageStarted(web, app.getString(R.string.faq_link), null);
        assertEquals(View.VISIBLE, window.findViewById(R.id.loading_indicator).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, app.getString(R.string.faq_link));
        assertEquals(View.GONE, window.findViewById(R.id.loading_indicator).getVisibility());
    }

    @Test
    public void exitShowsTheExitPrompt() {
        openMap();
        tap(9);
        assertNotNull(dialog("exitPrompt"));
    }

    @Test
    // In landscape the menu is longer than the screen, so scrolling recycles its rows.
    @Config(qualifiers = "+land")
    public void rowsAndHeaderShowRightAfterScrollingTheMenuDownAndUp() {
        openMap();
        window.findViewById(R.id.side_menu).performClick();
        idle();
        ListView menu = (ListView) window.findViewById(R.id.list_slidermenu);
        // Scrolling by the list's own height moves a full screen down, so the last visible row
        // should be the exit row.
        menu.scrollListBy(menu.getHeight());
        idle();
        TextView last = (TextView) menu.getChildAt(menu.getChildCount() - 1).findViewById(R.id.title);
        assertEquals(app.getString(R.string.exit_tag), last.getText().toString());

        menu.scrollListBy(-menu.getHeight());
        idle();
        // Scrolling back must restore the header at position 0 with its link view, not a recycled
        // plain row.
        assertEquals(0, menu.getFirstVisiblePosition());
        assertNotNull(menu.getChildAt(0).findViewById(R.id.welvozo_link));
    }
}
