/*
 * Opens the Window activity on a chosen screen and checks its dialogs and settings. The cases are
 * the terms that only acceptance dismisses, the tip on the third splash start, the narrator choice
 * stored on back, the action-button routing when signed out, the permission request, the Play
 * services dialog and the picture chooser. Dialogs are looked up by tag among the platform
 * DialogFragments, and screens as the support fragment in frame_layout. Preferences are written
 * and committed before the activity starts so its first checks see them.
 */
package com.welvozo.screens;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.google.android.gms.common.ConnectionResult;
import com.welvozo.R;
import com.welvozo.api.BaseMapController;
import com.welvozo.api.renderer.GoogleMapRenderer;
import com.welvozo.core.NarratorManager.NarratorSound;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.media.GalleryPickerFragment;
import com.welvozo.screens.registration.PhoneNumberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndSettingsTest {
    private WelvozoApplication app;

    @Before
    public void setUp() {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * A zero-length idle runs only the tasks already due after setup, without moving the clock.
     */
    private Window start(Screen screen) {
        Window window = Robolectric.buildActivity(Window.class,
                new Intent(app, Window.class).putExtra("arg_current_screen", screen.getCode())).setup().get();
        idle(Duration.ZERO);
        return window;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Returns null when no fragment holds the tag; the tests read null as "not shown".
     */
    private static DialogFragment dialog(Window window, String tag) {
        return (DialogFragment) window.getFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment shown(Window window) {
        return window.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void termsShowOnceAndOnlyAcceptingDismissesThem() {
        // Help is marked seen and the terms are not, so the terms dialog is what the map screen is
        // expected to show.
        app.getPreferences().putBoolean("help_shown", true).commit();
        Window window = start(Screen.Map);
        DialogFragment terms = dialog(window, "termsConditions");
        assertNotNull(terms);

        // Back does not dismiss it: the dialog is still showing after the looper runs.
        terms.getDialog().onBackPressed();
        idle(Duration.ZERO);
        assertTrue(terms.getDialog().isShowing());

        ((AlertDialog) terms.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertNull(dialog(window, "termsConditions"));

        // Showing the map again must not bring the terms back, so the acceptance has been stored.
        window.showScreen(Screen.Map);
        idle(Duration.ZERO);
        assertNull(dialog(window, "termsConditions"));
    }

    @Test
    public void tipShowsOnTheThirdStartOnly() {
        // With one start already counted, the test expects no tip on the next splash start and the
        // tip on the one after. Three seconds of idling let the splash screen's delayed work run.
        app.getPreferences().putInt("tip_shown", 1).commit();
        Window second = start(Screen.SplashScreen);
        idle(Duration.ofSeconds(3));
        assertNull(dialog(second, "tip"));

        Window third = start(Screen.SplashScreen);
        idle(Duration.ofSeconds(3));
        assertNotNull(dialog(third, "tip"));
    }

    @Test
    public void narratorChoiceIsSavedOnBack() {
        Window window = start(Screen.Settings);
        ((CheckBox) window.findViewById(R.id.g1_checkbox)).performClick();
        window.onBackPressed();
        assertEquals(NarratorSound.golestani, app.getNarrator().getSound());
        // The narrator is stored as its enum ordinal under NARRATOR_SOUND.
        assertEquals(NarratorSound.golestani.ordinal(), app.getPreferences().getInt("NARRATOR_SOUND"));
    }

    @Test
    public void restoredNarratorKeepsTheSoundOn() {
        app.getNarrator().setSound(NarratorSound.dehghani);
        Window window = start(Screen.Settings);
        // With a narrator already set, the sound box opens checked, and leaving keeps that
        // narrator.
        assertTrue(((CheckBox) window.findViewById(R.id.sound_checkBox)).isChecked());
        window.onBackPressed();
        assertEquals(NarratorSound.dehghani, app.getNarrator().getSound());
    }

    @Test
    public void actionButtonRoutesThroughActionRouter() {
        app.getPreferences().putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
        // A null token signs the user out.
        AccountService.saveAuthToken(null);
        Window window = start(Screen.Map);
        // order_cab_lay carries android:onClick="action" and the order-cab action as its tag;
        // signed out, ordering leads to the phone entry.
        window.findViewById(R.id.order_cab_lay).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(String.valueOf(shown(window)), shown(window) instanceof PhoneNumberFragment);
    }

    @Test
    public void permissionsDialogLeadsToTheRuntimeRequest() {
        Window window = start(Screen.Help);
        DialogFragment permissions = dialog(window, "permissions");
        assertNotNull(permissions);
        ((AlertDialog) permissions.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // The permissions dialog's positive button is expected to issue the runtime request with
        // request code 50.
        assertEquals(50, shadowOf(window).getLastRequestedPermission().requestCode);
    }

    @Test
    public void failedLocationClientShowsThePlayServicesDialog() {
        app.getPreferences().putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
        Window window = start(Screen.Map);
        ((GoogleMapRenderer) rendererOf(app)).onConnectionFailed(new ConnectionResult(2));
        idle(Duration.ZERO);
        assertNotNull(dialog(window, "GoogleServicesVersionCheck"));
    }

    @Test
    public void pictureChooserOpensTheGalleryScreen() {
        Window window = start(Screen.Registration);
        window.findViewById(R.id.take_picture).performClick();
        idle(Duration.ZERO);
        AlertDialog chooser = (AlertDialog) dialog(window, "CameraGalleryChooser").getDialog();
        // Position 1 is the second choice in the list, which is expected to open
        // GalleryPickerFragment.
        chooser.getListView().performItemClick(null, 1, 1);
        idle(Duration.ofSeconds(1));
        assertTrue(shown(window) instanceof GalleryPickerFragment);
    }

    /**
     * Reads the private renderer field of the application's map controller. Reflection failures
     * are rethrown unchecked so the test fails at once.
     */
    private static Object rendererOf(WelvozoApplication app) {
        try {
            java.lang.reflect.Field field = BaseMapController.class.getDeclaredField("renderer");
            field.setAccessible(true);
            return field.get(app.getMap());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
