package com.welvozo.screens.extra;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Feedback;
import com.welvozo.api.cloud.contracts.data.SendFeedbackResult;
import com.welvozo.api.cloud.contracts.data.VerificationResult;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.Window;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.core.sync.impl.FeedbackSync;
import com.welvozo.core.sync.impl.NotificationSync;
import com.welvozo.data.poco.ProCon;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages and feedback against the stand-in server: the splash's and the messaging centre's
 * syncs, the message viewer, the feedback form.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The application Robolectric created for this test, used here for strings and preferences.
     */
    private WelvozoApplication app;
    /**
     * The server of this test only: CloudStandIn.get() in setUp stops the previous one and starts
     * an empty one.
     */
    private CloudServer server;
    /**
     * Read by the seeding helper and by signIn's inner callback, so it must be set before either
     * runs.
     */
    private long phone;

    /**
     * Runs before each test, so every test starts signed in with a saved auth token on an empty
     * server, and the seeding and the screens act for this test's own number.
     */
    @Before
    public void setUp() throws Exception {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        server = CloudStandIn.get();
        // nextInt(999999999) gives 0 to 999999998, so the number lies between 9000000000 and
        // 9999999998.
        phone = 9000000000L + new Random().nextInt(999999999);
        signIn(phone);
    }

    /**
     * The first splash start only syncs; the second start reports the unread total, 2
     * notifications + 1 feedback = 3, in a toast.
     */
    @Test
    public void theSplashSyncsAndTellsHowManyAreNewOnTheNextStart() throws Exception {
        serverHoldsTwoNotificationsAndAnAnsweredFeedback();

        open(Screen.SplashScreen);
        // The condition reads the local stores through new sync objects, so it is the stores, not
        // the screen, that must reach 2 and 1 before the second start.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new NotificationSync().getUnreadNotifications().size() == 2
                        && new FeedbackSync().getUnreadFeedback().size() == 1;
            }
        });

        open(Screen.SplashScreen);
        // The toast text doubles as the failure message, so a failing run shows what was said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("3"));
    }

    @Test
    public void theMessagingCentreCountsUnreadAndTheViewerMarksThemRead() throws Exception {
        serverHoldsTwoNotificationsAndAnAnsweredFeedback();
        // The messaging centre runs its own sync here; the wait is on the two counters it shows
        // rather than on the stores.
        final Window window = open(Screen.MessagingCenter);
        final TextView notifications = (TextView) window.findViewById(R.id.welvozo_notifications_total);
        final TextView feedback = (TextView) window.findViewById(R.id.feedback_total);
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(notifications.getText().toString()) && "1".equals(feedback.getText().toString());
            }
        });

        // The notifications row opens the viewer with one child per notification, and viewing them
        // leaves no notification unread in the store.
        window.findViewById(R.id.welvozo_messages_lay).performClick();
        idle();
        assertTrue(shown(window) instanceof MessageViewerFragment);
        assertEquals(2, ((LinearLayout) window.findViewById(R.id.top_message_viewer_lay)).getChildCount());
        assertEquals(0, new NotificationSync().getUnreadNotifications().size());

        // Back returns to the messaging centre, so the feedback row can be clicked in the same
        // window.
        window.onBackPressed();
        idle();
        window.findViewById(R.id.feeds_lay).performClick();
        idle();
        // The user's comment, without the device details, and the answer.
        LinearLayout bubbles = (LinearLayout) window.findViewById(R.id.top_message_viewer_lay);
        assertEquals(2, bubbles.getChildCount());
        assertEquals("The map is slow", ((TextView) bubbles.getChildAt(0).findViewById(R.id.message_tv)).getText().toString());
        assertEquals("It is fixed", ((TextView) bubbles.getChildAt(1).findViewById(R.id.message_tv)).getText().toString());
        // Viewing the conversation also marks the answered feedback read.
        assertEquals(0, new FeedbackSync().getUnreadFeedback().size());
    }

    @Test
    public void theFeedbackFormRefusesAnEmptyFormAndSendsAFilledOne() throws Exception {
        // First only the subject is filled: the send must answer with the validation toast and
        // store nothing.
        Window window = open(Screen.SendFeedback);
        final EditText subject = (EditText) window.findViewById(R.id.txtFeedbackSubject);
        EditText message = (EditText) window.findViewById(R.id.txtFeedbackMessage);

        subject.setText("Map");
        window.findViewById(R.id.btnSendFeedback).performClick();
        idle();
        assertEquals(app.getString(R.string.feedback_validate), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new FeedbackSync().getFeedback().size());

        // With the message added the send reaches the server; the store gains its row only after
        // the reply, which is what the wait checks.
        message.setText("The map is slow");
        window.findViewById(R.id.btnSendFeedback).performClick();
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new FeedbackSync().getFeedback().size() == 1;
            }
        });
        // Success is reported by toast.
        assertEquals(app.getString(R.string.response_feedback), ShadowToast.getTextOfLatestToast());
        ProCon sent = new FeedbackSync().getFeedback().get(0);
        // The stored comment is the typed message followed by three line breaks; what the form
        // appends after them is not checked.
        assertTrue(sent.getComment().startsWith("The map is slow\n\n\n"));
        // After success the form is cleared and the send button can be used again.
        assertEquals("", subject.getText().toString());
        assertTrue(window.findViewById(R.id.btnSendFeedback).isEnabled());
    }

    @Test
    public void feedbackSentFromAFormTheUserLeftIsStillSynced() throws Exception {
        // Built here rather than with open() so the test keeps the controller and can end the
        // activity's lifecycle itself.
        ActivityController<Window> controller = Robolectric.buildActivity(Window.class,
                new Intent(app, Window.class).putExtra("arg_current_screen", Screen.SendFeedback.getCode())).setup();
        idle();
        Window window = controller.get();
        ((EditText) window.findViewById(R.id.txtFeedbackSubject)).setText("Map");
        ((EditText) window.findViewById(R.id.txtFeedbackMessage)).setText("The map is slow");
        window.findViewById(R.id.btnSendFeedback).performClick();
        // The user leaves before the reply arrives.
        controller.pause().stop().destroy();
        // The reply is still handled: the feedback is synced into the store.
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new FeedbackSync().getFeedback().size() == 1;
            }
        });
    }

    @Test
    public void aFeedbackRowOpensItsDetailsUnderItsOwnKeyAndTheContactsScreenShows() throws Exception {
        serverHoldsTwoNotificationsAndAnAnsweredFeedback();
        // The Map window only gives the adapter a context and the details screen a frame to appear
        // in.
        Window window = open(Screen.Map);
        // The adapter is built at once from the store's list and a refresh layout of its own; the
        // wait below needs its count to reach one while the feedback is still unread.
        final FeedbackListAdapter adapter = new FeedbackListAdapter(new FeedbackSync().getFeedback(),
                R.layout.feedback_history_item, new SwipeRefreshLayout(window));
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 1 && new FeedbackSync().getUnreadFeedback().size() == 1;
            }
        });

        // Opening row 0 shows the details screen with comment and answer, and marks the feedback
        // read.
        adapter.openDetails(0);
        idle();
        assertTrue(shown(window) instanceof FeedbackDetailsScreen);
        assertEquals("The map is slow", ((TextView) window.findViewById(R.id.comment_text_view)).getText().toString());
        assertEquals("It is fixed", ((TextView) window.findViewById(R.id.response_text_view)).getText().toString());
        assertEquals(0, new FeedbackSync().getUnreadFeedback().size());
        // "add to favourites" reads a pending place under "more_details".
        assertNull(app.getPreferences().getObject("more_details"));

        // Last, a new window on the Contacts screen must show the contacts fragment.
        assertTrue(shown(open(Screen.Contacts)) instanceof ContactsScreen);
    }

    /**
     * Seeds the server for this test's number with two passenger notifications and one feedback
     * that has an answer. The feedback goes through the app's own service, and the wait for its
     * success comes before answerFeedback, so the server already holds it when the answer is
     * added. The text after the three line breaks is what the viewer must leave out.
     */
    private void serverHoldsTwoNotificationsAndAnAnsweredFeedback() throws Exception {
        server.notifyPassenger(phone, "Your driver is on the way.");
        server.notifyPassenger(phone, "Your ride is complete.");
        final boolean[] sent = {false};
        AccountService.sendFeedback(new Feedback("The map is slow\n\n\n{device}", 3), new ApiCallback<SendFeedbackResult>() {
            public void success(SendFeedbackResult result) {
                sent[0] = true;
            }

            public void fail(int code, String message) {
                // Thrown while idleUntil idles the main looper on the test thread, so a failed
                // send ends the test.
                throw new AssertionError(message);
            }
        });
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0];
            }
        });
        server.answerFeedback("passenger", phone, "It is fixed");
    }

    /**
     * Signs in as the app does: save the number, then, inside that success, verify with the code
     * the server issued for the passenger number, since that code exists only once the number is
     * saved. The wait ends when the token is set, and the token is saved on the test thread
     * afterwards.
     */
    private void signIn(long phone) throws Exception {
        final String[] token = {null};
        AccountService.savePhoneNumber(phone, new ApiAction() {
            public void success() {
                // Reads the field, which setUp set to the same number as the argument.
                AccountService.verifyPhone(server.getVerificationCode("passenger", MessagesTest.this.phone), new ApiCallback<VerificationResult>() {
                    public void success(VerificationResult result) {
                        token[0] = result.getToken();
                    }

                    public void fail(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
            }

            public void fail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return token[0] != null;
            }
        });
        AccountService.saveAuthToken(token[0]);
    }

    /**
     * Starts a new Window on the given screen through the arg_current_screen extra; setup() runs
     * create, start and resume, and the 500 ms idle lets posted work run before views are read.
     */
    private Window open(Screen screen) {
        Window window = Robolectric.buildActivity(Window.class,
                new Intent(app, Window.class).putExtra("arg_current_screen", screen.getCode())).setup().get();
        idle();
        return window;
    }

    /**
     * The fragment currently in frame_layout, the container the screens are shown in.
     */
    private static Fragment shown(Window window) {
        return window.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * Advances the paused main looper's clock by 500 ms and runs what falls due; it does not wait
     * for server replies from other threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
