/*
 * Robolectric tests of driver registration against the CloudServer from CloudStandIn.get(). The
 * main test starts from the launcher, enters a phone number and the code the server generated for
 * it, and fills each text step of the wizard from ANSWERS. It then feeds a picture file to each
 * remaining photo step through the gallery's activity result, submits, and follows the server's
 * decisions as the status screen shows them and stores them in registered_status. launch()
 * restarts Window from the launcher every time, so reopenStatus reads each new status afresh, and
 * wizard pages are reached by reflection on the pager adapter's stepViews array.
 */
package com.welvozo.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.DefaultScreenFragment;
import com.welvozo.screens.ProfileEditScreen;
import com.welvozo.screens.media.GalleryPickerFragment;
import com.welvozo.screens.registration.BeginnerSignUpFragment;
import com.welvozo.screens.registration.FinalSignUpConfirmFragment;
import com.welvozo.screens.registration.PhoneNumberFragment;
import com.welvozo.screens.registration.SignUpStatusFragment;
import com.welvozo.screens.registration.StepRegisterFragment;
import com.welvozo.screens.registration.VerificationScreen;
import com.welvozo.screens.registration.steps.RegistrationSteps;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;
import com.welvozo.testing.OtherSide;
import com.utility.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's sign-up: number and code, the step wizard with its photos, the summary and the
 * registration status.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverSignUpTest {
    /**
     * One answer per text step, in pager order; null marks the step answered with the male gender
     * radio button instead of a text field. The array's length is also the index of the first
     * photo step.
     */
    private static final String[] ANSWERS = {"Reza", "Ahmadi", null, "reza@example.com", "Azadi 1",
            "Tehran", "Iran", "1234567890", "0012345678", "98765", "Peugeot 405", "white", "1395",
            "12 B 345", "5566", "7", "6037991234567890"};

    private WelvozoApplication app;
    private CloudServer server;
    /**
     * Kept so launch() can tear down the previous activity before starting the next one.
     */
    private ActivityController<Window> launched;
    private Window window;

    @Before
    public void setUp() {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        server = CloudStandIn.get();
    }

    @Test
    public void driverGoesThroughTheWizardToTheStatusScreen() throws Exception {
        assertTrue(app.isDriver());
        // From the launcher: the splash hands a driver who is not registered to the sign-up
        launch();
        // Read from the frame without waiting, since launch already idled past the splash.
        assertTrue(window.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof BeginnerSignUpFragment);

        click(R.id.start_btn);
        waitFor(PhoneNumberFragment.class);
        ((EditText) window.findViewById(R.id.edit_text_phone)).setText("09127654321");
        click(R.id.button);
        waitFor(VerificationScreen.class);
        ((EditText) window.findViewById(R.id.edit_text_code)).setText(
                String.valueOf(server.getVerificationCode("driver", 9127654321L)));
        click(R.id.button);
        waitFor(StepRegisterFragment.class);

        // An empty step is refused: the wizard stays on it.
        click(R.id.next_btn);
        // Next on an empty first step leaves the pager at index 0.
        assertEquals(0, pager().getCurrentItem());

        for (int step = 0; step < ANSWERS.length; step++) {
            View page = stepView(step);
            if (ANSWERS[step] == null)
                ((RadioButton) page.findViewById(R.id.gender_male)).setChecked(true);
            else
                ((EditText) page.findViewById(R.id.simple_text_info_edit)).setText(ANSWERS[step]);
            click(R.id.next_btn);
            // Each accepted step moves the pager forward by exactly one page.
            assertEquals(step + 1, pager().getCurrentItem());
        }

        // Each photo comes from the gallery; the wizard comes back on the same step.
        int steps = pager().getAdapter().getCount();
        for (int step = ANSWERS.length; step < steps; step++) {
            stepView(step).findViewById(R.id.step_photo_image).performClick();
            idle(Duration.ZERO);
            // Item 1 of the dialog opened by the photo leads to GalleryPickerFragment.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            waitFor(GalleryPickerFragment.class);
            // The gallery starts an activity for a result; answering that same intent with
            // RESULT_OK and a file URI hands the picture back.
            Intent pick = shadowOf(window).getNextStartedActivityForResult().intent;
            shadowOf(window).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture("photo" + step + ".png"))));
            waitFor(StepRegisterFragment.class);
            assertEquals(step, pager().getCurrentItem());
            click(R.id.next_btn);
        }

        // The last step sends the photos, then the summary shows what was entered.
        waitFor(FinalSignUpConfirmFragment.class);
        // The last completed step, counted from 0, is the wizard's final page.
        assertEquals(steps - 1, RegistrationSteps.getLastCompletedStep());
        click(R.id.submit_btn);
        waitFor(SignUpStatusFragment.class);

        // The server has the details and the 7 photos; the office has not decided yet.
        assertEquals(0, app.getPreferences().getInt("registered_status", -1));

        // Initially confirmed: the interview's date and the office's address are shown.
        server.decideDriver(9127654321L, 1, "Valiasr St. 12", 1500000007.0, null);
        reopenStatus("تایید اولیه");
        String info = text(R.id.bottom_info);
        // The time is formatted with the same DateUtil pattern, so the expected text is built the
        // way the screen is checked to show it.
        assertTrue(info.contains(DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", 1500000007.0)) && info.contains("Valiasr St. 12"));
        assertEquals(1, app.getPreferences().getInt("registered_status", -1));

        // Completely confirmed: from then on the launcher opens the map.
        server.decideDriver(9127654321L, 2, null, null, null);
        reopenStatus("فعال سازی");
        assertEquals(2, app.getPreferences().getInt("registered_status", -1));
        // Help and terms are marked as shown before the next launch.
        app.getPreferences().putBoolean("help_shown", true).putBoolean("terms_condition_shown", true).commit();
        launch();
        assertTrue(shown() instanceof DefaultScreenFragment);

        // Each detail was kept in its own field: the profile's edit screen shows them back.
        app.openScreen(Screen.ProfileUpdate);
        waitFor(ProfileEditScreen.class);
        // The fields are read only after the edit screen's button becomes enabled.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return window.findViewById(R.id.button).isEnabled();
            }
        });
        assertEquals("Reza", text(R.id.edit_text_first_name));
        assertEquals("Ahmadi", text(R.id.edit_text_last_name));
        assertEquals("reza@example.com", text(R.id.edit_text_email));
    }

    @Test
    public void statusScreenShowsTheRejectionReason() throws Exception {
        long phone = 9121234567L;
        OtherSide driver = OtherSide.register(server, "driver", phone, OtherSide.fields("FirstName", "Ali", "LastName", "Rahimi"));
        // Decision 3 with a reason text is stored on the server before the device asks.
        server.decideDriver(phone, 3, null, null, "The car is too old.");
        // This device sent its papers earlier.
        AccountService.saveAuthToken(driver.token);
        // Local status 0 makes the sign-up start lead to the status screen, which then fetches the
        // decision.
        app.getPreferences().putInt("registered_status", 0).commit();
        reopenStatus("رد مدارک");
        assertEquals("The car is too old.", ((TextView) window.findViewById(R.id.dynamic_reasons)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.dynamic_reasons).getVisibility());
        // The screen stores the server's 3 over the local 0.
        assertEquals(3, app.getPreferences().getInt("registered_status", -1));
    }

    /**
     * Starts the app from the launcher (closing the window before), past the splash.
     */
    private void launch() {
        // The previous activity is paused, stopped and destroyed first, so only one Window stays
        // alive.
        if (launched != null)
            launched.pause().stop().destroy();
        launched = Robolectric.buildActivity(Window.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        window = launched.get();
        // Three seconds of looper time carry the app past the splash.
        idle(Duration.ofSeconds(3));
    }

    /**
     * From the launcher through the sign-up's start to the status screen, until it shows this state.
     */
    private void reopenStatus(final String state) throws Exception {
        launch();
        waitFor(BeginnerSignUpFragment.class);
        click(R.id.start_btn);
        waitFor(SignUpStatusFragment.class);
        // The label is polled until it shows the expected state, since the status arrives from the
        // server.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return state.equals(((TextView) window.findViewById(R.id.middle_state_tv)).getText().toString());
            }
        });
    }

    /**
     * The page of the wizard for a step, as its pager adapter holds it.
     */
    private View stepView(int step) throws Exception {
        // stepViews is a private array field declared on the adapter's own class; getDeclaredField
        // does not search superclasses and throws NoSuchFieldException when the field is absent.
        Field views = pager().getAdapter().getClass().getDeclaredField("stepViews");
        views.setAccessible(true);
        return ((View[]) views.get(pager().getAdapter()))[step];
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private ViewPager pager() {
        return (ViewPager) window.findViewById(R.id.view_pager);
    }

    private Fragment shown() {
        return CloudStandIn.shown(window);
    }

    /**
     * After the screen appears, pending main-looper tasks are run so its views are ready for use.
     */
    private void waitFor(final Class<? extends Fragment> screen) throws Exception {
        CloudStandIn.awaitScreen(window, screen);
        idle(Duration.ZERO);
    }

    /**
     * Clicks, then runs whatever the click posted to the main looper.
     */
    private void click(int id) {
        window.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Writes a 40x30 PNG into the cache directory and returns the file for the gallery result; PNG
     * ignores the quality of 100.
     */
    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
