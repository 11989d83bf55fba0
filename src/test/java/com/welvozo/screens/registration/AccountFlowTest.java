package com.welvozo.screens.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Profile;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.DepositFragment;
import com.welvozo.screens.ProfileEditScreen;
import com.welvozo.screens.ProfileFragment;
import com.welvozo.screens.media.CameraCaptureFragment;
import com.welvozo.screens.media.GalleryPickerFragment;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in by phone and SMS code, the passenger's registration with a photo, and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private WelvozoApplication app;
    private CloudServer server;
    /**
     * The activity under test; start returns it and the tests assign it, and every view helper and
     * waitFor read it, so it must be set before they are called.
     */
    private Window window;

    /**
     * No sign-in here: the first test signs in through the screens, the second through
     * signInAndRegister.
     */
    @Before
    public void setUp() {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        server = CloudStandIn.get();
    }

    @Test
    public void newPassengerSignsInAndRegistersWithGalleryPhoto() throws Exception {
        window = start(Screen.PhoneNumber);

        // A number that is not a mobile number is refused before anything is sent.
        type(R.id.edit_text_phone, "0912");
        click(R.id.button);
        // Still on the phone screen, and the unverified_phone_number preference still at its
        // default of -1, so nothing was saved.
        assertTrue(shown() instanceof PhoneNumberFragment);
        assertEquals(-1L, app.getPreferences().getLong("unverified_phone_number", -1L));

        // The leading zero is not part of the number the server knows: the code is looked up under
        // 9121234567.
        type(R.id.edit_text_phone, "09121234567");
        click(R.id.button);
        waitFor(VerificationScreen.class);
        // The wrong guess below is code + 1, or 10000 when the code is 99999, so it always differs
        // and stays five digits long for a five-digit code.
        int code = server.getVerificationCode("passenger", 9121234567L);

        // A wrong code is refused, and the user is still signed out.
        type(R.id.edit_text_code, String.valueOf(code == 99999 ? 10000 : code + 1));
        click(R.id.button);
        // The button being enabled again is taken as the wrong code's reply having been handled.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return window.findViewById(R.id.button).isEnabled();
            }
        });
        assertTrue(shown() instanceof VerificationScreen);
        assertFalse(AccountService.isLoggedIn());

        // Another SMS first, then the one with the code: the code fills the field.
        type(R.id.edit_text_code, "");
        // The message from another sender must leave the field alone; the second message's body
        // ends in the code after a colon.
        receiveSms("+989100000000", "Hello");
        receiveSms("+985550000000", "کد تایید اَبیش:" + code);
        // Three seconds of looper time for the received code to reach the field.
        idle(Duration.ofSeconds(3));
        assertEquals(String.valueOf(code), text(R.id.edit_text_code));

        // The right code signs in and leads to registration.
        click(R.id.button);
        waitFor(RegistrationFragment.class);
        assertTrue(AccountService.isLoggedIn());

        // The photo comes from the gallery, through the chooser.
        click(R.id.take_picture);
        // Item 1 of the chooser leads to the gallery; the other test uses item 0 for the camera.
        shadowOf(chooser()).clickOnItem(1);
        waitFor(GalleryPickerFragment.class);
        // The gallery screen asks for content with ACTION_GET_CONTENT, and the test answers that
        // request itself with a file URI of a generated PNG.
        Intent pick = shadowOf(window).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(window).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("gallery.png"))));
        waitFor(RegistrationFragment.class);

        // Both names are required.
        type(R.id.edit_text_first_name, "Sara");
        // Only the first name is filled, so the toast must be the required-names message and the
        // screen must stay.
        click(R.id.button);
        assertEquals("نام و نام خانوادگی ضروری است.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof RegistrationFragment);

        type(R.id.edit_text_last_name, "Karimi");
        click(R.id.button);
        // With both names the registration goes to the server; the wait ends when another screen
        // has replaced the form.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !(shown() instanceof RegistrationFragment);
            }
        });

        // The server keeps the profile with the picture.
        Profile profile = fetchProfile();
        assertEquals("Karimi", profile.getLastName());
        assertNotNull(profile.getImageUrl());

        // Opened through the application, which shows it in the same window.
        app.openScreen(Screen.Profile);
        waitFor(ProfileFragment.class);
        assertTrue(text(R.id.text_view_name).contains("Sara Karimi"));
        // The phone number is shown without its leading zero.
        assertEquals("9121234567", text(R.id.text_view_phone));
        // The photo, not the placeholder of the layout.
        assertTrue(shadowOf(((ImageView) window.findViewById(R.id.profile_image)).getDrawable())
                .getCreatedFromResId() != R.drawable.profile_placeholder);

        // The profile's buttons open the profile edit, the phone number change and the balance.
        assertEquals("ویرایش شماره", ((Button) profileButton(R.string.action_change_phone_number)).getText().toString());
        // Each button is pressed from a freshly opened profile, since each one replaces the
        // profile screen.
        profileButton(R.string.action_profile_edit).performClick();
        waitFor(ProfileEditScreen.class);
        // The edit screen fills its fields from the server, hence the wait for the last name.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.edit_text_last_name).equals("Karimi");
            }
        });
        app.openScreen(Screen.Profile);
        waitFor(ProfileFragment.class);
        profileButton(R.string.action_change_phone_number).performClick();
        waitFor(PhoneNumberFragment.class);
        app.openScreen(Screen.Profile);
        waitFor(ProfileFragment.class);
        profileButton(R.string.action_account_balance).performClick();
        waitFor(DepositFragment.class);
    }

    @Test
    public void profileEditSendsTheCameraPhotoInBase64() throws Exception {
        // The account is created straight through the service with last name Rahimi, so this test
        // starts on profile edit.
        signInAndRegister(9351112233L);
        window = start(Screen.ProfileUpdate);
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.edit_text_last_name).equals("Rahimi");
            }
        });

        click(R.id.take_picture);
        shadowOf(chooser()).clickOnItem(0);
        waitFor(CameraCaptureFragment.class);
        // The capture request must carry its output URI in EXTRA_OUTPUT, which the test writes to
        // below.
        Intent capture = shadowOf(window).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the picture where it was asked to.
        OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(pngBytes());
        out.close();
        // RESULT_OK comes with no data, so the screen has to read the picture from the URI it
        // gave.
        shadowOf(window).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(ProfileEditScreen.class);

        type(R.id.edit_text_last_name, "Rahimi-Nik");
        click(R.id.button);
        waitFor(ProfileFragment.class);

        // The imageBase64 preference holds what was sent; the default "" makes a missing value
        // fail the length check.
        String sent = app.getPreferences().getString("imageBase64", "");
        assertTrue(sent.length() > 0);
        // A picture in Base64, not the path of its file.
        assertTrue(java.util.Base64.getDecoder().decode(sent).length > 0);
        // The server has the new name as well.
        assertEquals("Rahimi-Nik", fetchProfile().getLastName());

        // Saved again from the profile's edit button without a new picture: the picture stays.
        profileButton(R.string.action_profile_edit).performClick();
        waitFor(ProfileEditScreen.class);
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.edit_text_last_name).equals("Rahimi-Nik");
            }
        });
        // Only the name changes this time.
        type(R.id.edit_text_last_name, "Nik");
        click(R.id.button);
        waitFor(ProfileFragment.class);
        Profile profile = fetchProfile();
        assertEquals("Nik", profile.getLastName());
        assertNotNull(profile.getImageUrl());
        // The picture is downloaded from its URL and counted byte by byte; a non-zero count shows
        // it is still stored.
        InputStream picture = new URL(profile.getImageUrl()).openStream();
        int size = 0;
        while (picture.read() != -1)
            size++;
        picture.close();
        assertTrue(size > 0);
    }

    /**
     * Searches the whole decor view for a view whose tag equals the text of the given string
     * resource, and fails the test at once when there is none.
     */
    private View profileButton(int action) {
        View button = window.getWindow().getDecorView().findViewWithTag(app.getString(action));
        assertNotNull(button);
        return button;
    }

    /**
     * Registers a passenger without the screens: save the number, verify with the server's code
     * and save the token, then complete the registration. Each step waits on the shared flag,
     * which is set back to false before the next call so the next wait cannot pass on the old
     * value.
     */
    private void signInAndRegister(long phone) throws Exception {
        final boolean[] done = {false};
        AccountService.savePhoneNumber(phone, new TestAction(done));
        CloudStandIn.idleUntil(flag(done));
        done[0] = false;
        AccountService.verifyPhone(server.getVerificationCode("passenger", phone),
                new ApiCallback<com.welvozo.api.cloud.contracts.data.VerificationResult>() {
                    public void success(com.welvozo.api.cloud.contracts.data.VerificationResult result) {
                        AccountService.saveAuthToken(result.getToken());
                        done[0] = true;
                    }

                    public void fail(int errorCode, String errorMessage) {
                        throw new AssertionError(errorMessage);
                    }
                });
        CloudStandIn.idleUntil(flag(done));
        done[0] = false;
        AccountService.completePassengerRegistration("female", "Mina", "Rahimi", "N/A", "", "", true, new TestAction(done));
        CloudStandIn.idleUntil(flag(done));
    }

    /**
     * Fetches the signed-in passenger's profile from the server; the one-element array carries the
     * result out of the anonymous callback, and a failure throws inside it.
     */
    private Profile fetchProfile() throws Exception {
        final Profile[] result = {null};
        AccountService.fetchProfile(new ApiCallback<Profile>() {
            public void success(Profile profile) {
                result[0] = profile;
            }

            public void fail(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /**
     * The condition reads the flag each time it is asked, so it sees the callbacks' later writes.
     */
    private static Callable<Boolean> flag(final boolean[] done) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        };
    }

    /**
     * Sets the flag on success and fails the test on error; its callbacks run on the test thread
     * while the looper is idled, so the error surfaces in the test.
     */
    private static class TestAction implements com.welvozo.api.cloud.ApiAction {
        private final boolean[] done;

        TestAction(boolean[] done) {
            this.done = done;
        }

        public void success() {
            done[0] = true;
        }

        public void fail(int errorCode, String errorMessage) {
            throw new AssertionError(errorMessage);
        }
    }

    /**
     * Starts a new Window on the screen; Duration.ZERO runs only tasks already due, so later work
     * is left to waitFor.
     */
    private Window start(Screen screen) {
        Window started = Robolectric.buildActivity(Window.class,
                new Intent(app, Window.class).putExtra("arg_current_screen", screen.getCode())).setup().get();
        idle(Duration.ZERO);
        return started;
    }

    /**
     * Advances the main looper's clock by the duration and runs what falls due in that span.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Fragment shown() {
        return CloudStandIn.shown(window);
    }

    /**
     * Waits, within CloudStandIn's time limit, for a shown and resumed fragment of the class.
     */
    private void waitFor(final Class<? extends Fragment> screen) throws Exception {
        CloudStandIn.awaitScreen(window, screen);
    }

    private void type(int id, String value) {
        ((EditText) window.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /**
     * Running due tasks right after the click makes its immediate effects, such as a validation
     * toast, visible at once.
     */
    private void click(int id) {
        window.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    /**
     * The dialog shown last, expected to be the photo source chooser opened by take_picture.
     */
    private static AlertDialog chooser() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Writes generated PNG bytes under the name in the cache folder, replacing any file already
     * there.
     */
    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(pngBytes());
        out.close();
        return file;
    }

    /**
     * A new 40 by 30 ARGB bitmap encoded as PNG, giving real image bytes that a decoder accepts.
     */
    private static byte[] pngBytes() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Delivers an SMS as the phone does: an SMS_RECEIVED broadcast with one GSM deliver PDU
     * (UCS-2 text).
     */
    private void receiveSms(String from, String body) {
        // The PDU is built in field order: service centre part, first octet, sender address,
        // protocol id, coding, timestamp, text length and text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // An empty service centre part, of length zero.
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender's digits without the plus; their count, not a byte count, is written as the
        // address length.
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        // 0x91 marks the address as an international number.
        pdu.write(0x91);
        // An odd count gets a trailing F filler so the digits come in pairs.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        // Protocol id 0, then coding 0x08 for UCS-2, matching the UTF-16BE bytes written below.
        pdu.write(0x00);
        pdu.write(0x08);
        // A fixed seven-byte timestamp field.
        byte[] timestamp = {0x62, 0x21, 0x71, 0x41, 0x20, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length is in bytes and written as one byte: "Hello" gives 10, so a body longer than
        // 127 UTF-16 units would not fit.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra holds the single PDU, and format 3gpp tells the platform how to parse it.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        // Receivers run on the main looper, so the due tasks are run right after the broadcast.
        app.sendBroadcast(sms);
        idle(Duration.ZERO);
    }
}
