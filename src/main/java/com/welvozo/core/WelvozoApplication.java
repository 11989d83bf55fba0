/*
 * Acts as the application-wide controller: onCreate stores the singleton instance, fetches the
 * audio and notification services, and wires the database, fonts, presenter, router, preferences,
 * serializer, map and narrator, then starts analytics and a device date check. UI requests go to
 * the window handler when one is registered; without one, most of them either post a system
 * notification through notifyUser or do nothing or return null. The log helpers join their
 * arguments with spaces into tagged Logcat lines, and analytics goes through AnalyticsTrackers.
 * Repeating timers are kept in a map keyed by the UUID token that startTimer returns and stopTimer
 * consumes. checkForUpdate keeps its update state in three preference keys across runs.
 */
package com.welvozo.core;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welvozo.api.NavigationController;
import com.welvozo.api.client.AnalyticsTrackers;
import com.welvozo.api.map.interfaces.IMap;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.app.AppEvent;
import com.welvozo.core.interfaces.ActivityStateListener;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.interfaces.ConfirmCallback;
import com.welvozo.core.interfaces.ClientHandler;
import com.welvozo.core.interfaces.EventDispatcher;
import com.welvozo.core.interfaces.Formatter;
import com.welvozo.core.interfaces.InputCallback;
import com.welvozo.core.interfaces.Narrator;
import com.welvozo.core.interfaces.Preferences;
import com.welvozo.core.interfaces.Presenter;
import com.welvozo.core.interfaces.ProgressCallback;
import com.welvozo.core.interfaces.ReportHandler;
import com.welvozo.core.interfaces.ScreenListener;
import com.welvozo.core.interfaces.TypefaceSource;
import com.welvozo.core.interfaces.timer.TimerCallback;
import com.welvozo.core.interfaces.location.LocationListener;
import com.welvozo.R;
import com.welvozo.data.Database;
import com.welvozo.screens.BaseScreenFragment;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class WelvozoApplication
        extends Application
        implements AppController {
    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static WelvozoApplication instance;
    com.utility.DeviceInfo
            deviceInfo;
    private Presenter
            presenter;
    private Database
            database;
    private Narrator
            narrator;
    private ActivityStateListener
            windowHandler;
    private Preferences
            preferences;
    private ClientHandler clientHandler;
    private boolean
            online = false,
            debug = false;
    /**
     * Holds running timers only: startTimer adds an entry and stopTimer removes it.
     */
    private HashMap<UUID, RepeatingTimer>
            timers = new HashMap<UUID, RepeatingTimer>();
    private ActionRouter
            actionRouter;
    private ScreenListener
            errorListener;
    private EventDispatcher
            eventDispatcher;
    private Formatter
            serializer;
    private ReportHandler
            reportHandler;
    private TypefaceSource
            typefaceSource;
    private IMap
            map;
    private NotificationManager
            notificationManager;
    private AudioManager
            audioManager;
    private LocationListener
            eventTracker;

    public static WelvozoApplication getInstance() {
        return instance;
    }

    public AlertDialog.Builder createDialog(String title, String positiveText, String negativeText, ConfirmCallback callback) {
        // Stays null when there is no window handler, so callers must check the result.
        AlertDialog.Builder dialog = null;

        if (windowHandler == null)
            notifyUser("The application has no window handler.");
        else {
            dialog = windowHandler.createDialogBuilder(
                    title,
                    positiveText,
                    negativeText,
                    callback
            );
        }

        return dialog;
    }

    @Override
    public DialogFragment createDialogFragment(DialogType dialogType) {
        return windowHandler != null ?
                windowHandler.showDialog(dialogType) :
                null;
    }

    @Override
    public UUID startTimer(int interval, int repeat, TimerCallback callback) {
        RepeatingTimer timer = RepeatingTimer.create(
                interval,
                repeat,
                callback
        );

        // The timer is stored under its token before it starts, so the returned token can always
        // be found by stopTimer.
        timers.put(timer.getToken(), timer);

        timer.start();

        return timer.getToken();
    }

    @Override
    public void showError(int errorCode) {
        // The code is turned into text through AppError; a code with no table entry passes null,
        // which logTrace writes as "null ".
        reportError(AppError.fromCode(errorCode).getMessage());
    }

    public void setMap(IMap map) {
        this.map = map;
    }

    @Override
    public void openScreen(Screen screen) {
        // With no live window, this starts the Window activity and passes the screen code as an
        // extra instead of switching screens in place.
        if (windowHandler == null) {
            Intent intent = new Intent(this, Window.class);

            intent.putExtra("arg_current_screen", screen.getCode());
            // NEW_TASK is required when an activity is started from an Application context, and
            // SINGLE_TOP reuses a Window that is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        } else windowHandler.showScreen(screen);

        // The screen's enum name is reported to analytics as a screen view, whichever branch ran.
        logMessage(screen.name());
    }

    public void runOnUiThread(final ProgressCallback callback) {
        // The callback is posted to the main looper's queue, so it runs later even when this is
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        });
    }

    public void setEventTracker(LocationListener tracker) {
        this.eventTracker = tracker;
    }

    public void setNarrator(Narrator narrator) {
        this.narrator = narrator;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setErrorListener(ScreenListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setTypefaceSource(TypefaceSource typefaceSource) {
        this.typefaceSource = typefaceSource;
    }

    @Override
    public void setClientHandler(ClientHandler clientHandler) {
        this.clientHandler = clientHandler;
    }

    public void setSerializer(Formatter serializer) {
        this.serializer = serializer;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void addEventListener(EventDispatcher.EventListener listener) {
        // Delegates with Integer.MIN_VALUE as the priority.
        addEventListener(listener, Integer.MIN_VALUE);
    }

    @Override
    public void addEventListener(EventDispatcher.EventListener listener, int priority) {
        // No dispatcher is set up in this app, so listeners are only kept by one that is set.
        if (eventDispatcher != null) this.eventDispatcher.addListener(listener, priority);
    }

    @Override
    public void setWindowHandler(ActivityStateListener windowHandler) {
        this.windowHandler = windowHandler;
    }

    public void setActionRouter(ActionRouter actionRouter) {
        this.actionRouter = actionRouter;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    @Override
    public void reportException(Exception error) {
        AnalyticsTrackers.getInstance().logException(error);
    }

    @Override
    public void launch(Object target) {
        // A String is used as an intent action, an Integer as a string resource id whose text
        // becomes the action, and an Intent is passed on unchanged; any other type is ignored.
        // actionRouter is created in onCreate, so this needs onCreate to have run.
        if (target instanceof String)
            actionRouter.handleIntent(new Intent((String) target));
        else if (target instanceof Integer)
            actionRouter.handleIntent(new Intent(getString((Integer) target)));
        else if (target instanceof Intent)
            actionRouter.handleIntent((Intent) target);
    }

    public void logMessage(String message) {
        AnalyticsTrackers.getInstance().trackScreen(message);
    }

    public void showAlert(String message, ConfirmCallback callback) {
        if (windowHandler == null) notifyUser("The application has no window handler.");
        else windowHandler.showConfirmDialog(message, callback);
    }

    @Override
    public void showInputDialog(String hint, InputCallback callback) {
        if (windowHandler == null)
            notifyUser("The application has no window handler.");
        else
            windowHandler.showInputDialog(hint, callback);
    }

    public void logEvent(String category, String action, String label) {
        AnalyticsTrackers.getInstance().trackEvent(category, action, label);
    }

    @Override
    public void stopTimer(UUID token) {
        // An unknown or already stopped token only produces a toast, which itself appears only
        // when a window handler exists.
        if (!timers.containsKey(token))
            showToast("SystemTimer doesn't exist.");
        else {
            // The timer is stopped before its entry is removed.
            timers.get(token).stop();
            timers.remove(token);
        }
    }

    @Override
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void notifyUser(Object... args) {
        // Every argument is followed by a space, so ("a", 1) gives "a 1 ".
        StringBuilder builder = new StringBuilder();
        for (Object arg : args)
            builder.append(arg).append(" ");

        logDebug(builder.toString());

        // Build notification view
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);

        remoteViews.setTextViewText(R.id.tv, builder.toString());

        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("WELVOZO", "WELVOZO", NotificationManager.IMPORTANCE_HIGH));

        // The channel id here must match the one created above for the notification to show on
        // Android 8 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "WELVOZO")
                .setTicker(builder.toString())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("WELVOZO")
                .setSmallIcon(R.drawable.ic_visibility_white_24dp)
                .setSubText(builder.toString()).setContentText(builder.toString())
                .setContent(remoteViews);

        // The fixed id 1001001 makes each call replace the previous notification instead of adding
        // another one.
        notificationManager.notify(1001001, notificationBuilder.build());

        // Both system services are fetched in onCreate, so notifyUser must not run before it.
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
    }

    @Override
    public String serialize(Object target) {
        // Returns null and notifies the user when no serializer is set.
        String result = null;

        if (serializer == null) notifyUser("The application has no serializer.");
        else result = serializer.asString(target);

        return result;
    }

    public void clearTracker(LocationListener tracker) {
        // The argument is not compared with the stored tracker; any call clears it, and the same
        // holds for the other clear methods below.
        this.eventTracker = null;
    }

    @Override
    public void clearErrorListener(ScreenListener errorListener) {
        this.errorListener = null;
    }

    @Override
    public void clearClientHandler(ClientHandler clientHandler) {
        this.clientHandler = null;
    }

    @Override
    public void clearWindowHandler(ActivityStateListener windowHandler) {
        this.windowHandler = null;
    }

    public void reportExceptionMessage(Exception error) {
        // getMessage may be null, which reaches reportError as null.
        reportError(error.getMessage());
    }

    @Override
    public void reportError(String message) {
        // Every error is traced first; the error listener is told only when one is registered.
        logTrace(message);

        if (getErrorListener() != null) getErrorListener().onError(message);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void logDebug(Object... args) {
        StringBuilder builder = new StringBuilder();

        for (Object object : args)
            builder.append(object).append(" ");

        Log.d("WELVOZO_DEBUG", builder.toString());
    }

    @Override
    public com.utility.DeviceInfo getDeviceInfo() {
        // Created lazily on first request and reused afterwards.
        if (deviceInfo == null)
            deviceInfo = new com.utility.DeviceInfo(this);

        return deviceInfo;
    }

    public <T> T deserialize(String json) {
        Object result = null;

        if (serializer == null) notifyUser("The application has no serializer.");
        else result = serializer.get(json);

        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) result;
    }

    @Override
    public String serializeDirect(Object object) {
        // Unlike serialize, this has no null check and needs the serializer set by onCreate.
        return serializer.toDisplayString(object);
    }

    @Override
    public void logWarning(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object object : args)
            builder.append(object).append(" ");

        Log.w("WELVOZO_WARN", builder.toString());
    }

    @Override
    public Toast showToast(Object message) {
        // Returns null when no window handler is registered; showErrorToast below behaves the same
        // way.
        return windowHandler != null ? windowHandler.showToast(message) : null;
    }

    @Override
    public IMap getMap() {
        return map;
    }

    @Override
    public void openUrl(String url) {
        if (windowHandler != null) windowHandler.openUrl(url);
    }

    @Override
    public void logTrace(Object... args) {
        StringBuilder builder = new StringBuilder();

        for (Object object : args)
            builder.append(object).append(" ");

        Log.i("WELVOZO_TRACE", builder.toString());
    }

    @Override
    public Toast showErrorToast(Object message) {
        return windowHandler != null ? windowHandler.showErrorToast(message) : null;
    }

    @Override
    public TypefaceSource getTypefaceSource() {
        return typefaceSource;
    }

    public void shareText(String text) {
        if (windowHandler != null) windowHandler.shareText(text);
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    @Override
    public ActivityStateListener getWindowHandler() {
        return windowHandler;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public Narrator getNarrator() {
        return narrator;
    }

    @Override
    public ReportHandler getReportHandler() {
        return reportHandler;
    }

    @Override
    public Preferences getPreferences() {
        return preferences;
    }

    public ScreenListener getErrorListener() {
        return errorListener;
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    @Override
    public void checkForUpdate() {
        // Install a newer apk if it has already been downloaded
        int apkVersion = getPreferences().getInt("new_apk_version_code", 0);
        // For example, a stored version of 42 against an installed versionCode of 41 tries the
        // saved file; a stored 0 (nothing saved) or 41 goes straight to the server check.
        if (apkVersion > getDeviceInfo().versionCode) {
            String filePath = getPreferences().getString("new_apk_file_path", "");

            if (filePath == null || filePath.isEmpty()) {/*Update is not downloaded yet*/}
            else {
                File apkFile = new File(filePath);
                // Installing returns early, so the server is not queried while a newer downloaded
                // apk exists.
                if (apkFile != null && apkFile.exists()) {
                    new com.welvozo.core.update.ApkInstaller(instance).install(Uri.fromFile(apkFile));
                    return;
                }
            }
        }

        // Check server for new version
        new com.welvozo.core.update.UpdateChecker(new com.welvozo.core.update.UpdateListener() {
            @Override
            public void onFailed(com.welvozo.core.update.DownloadResult.Failure failure,
                                 int responseCode,
                                 String description) {
                // Offer a retry
                showRetry();
            }

            @Override
            public void onNewVersion(com.welvozo.core.update.UpdateListener.Result result,
                                     int newApkVersionCode,
                                     String newApkVersionDescription) {
                // Store new apk version (apk is not downloaded yet)
                getPreferences().putInt("new_apk_version_code", newApkVersionCode).commit();
                getPreferences().putString("new_apk_file_path", "").commit();
                getPreferences().putString("new_apk_file_description", newApkVersionDescription).commit();

                // Hides the loading view only in this branch; the failure branch shows the retry
                // view instead.
                hideLoading();
            }

            @Override
            public void onDownloaded(String filePath, String fileName) {
                // filePath is joined directly with file names, so it must end with a separator. A
                // patch is applied to the installed apk (publicSourceDir) to produce Welvozo.apk in
                // that directory.
                if (fileName.endsWith("patch")) {
                    // Build the new apk from the installed one and the patch
                    new com.welvozo.core.update.ApkPatcher().patch(
                            filePath + "Welvozo.apk",
                            instance.getApplicationInfo().publicSourceDir,
                            filePath + fileName, true,
                            new com.welvozo.core.update.PatchTask.Callback() {
                                @Override
                                public void onError(String message) {
                                    // Offer a retry
                                    logError(message);
                                    showRetry();
                                }

                                @Override
                                public void onPatched(File file) {
                                    // Remember where the new apk is
                                    showRetry();
                                    // The patched file's own absolute path is saved, which the
                                    // next checkForUpdate installs if its stored version is newer.
                                    getPreferences().putString("new_apk_file_path", file.getAbsolutePath()).commit();
                                }
                            });
                } else {
                    // Remember where the new apk is
                    showRetry();
                    // The full apk's path is saved for the next checkForUpdate.
                    getPreferences().putString("new_apk_file_path", filePath + fileName).commit();
                }
            }
        }, instance)
                .check();
    }

    @Override
    public void exitApp() {
        if (getWindowHandler() != null)
            getWindowHandler().close();

        // Ends the whole process with status 0 after the window, if any, has been asked to close.
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because the components below are built with the instance and
        // AppError's static initializer reads getInstance.
        instance = this;

        // Make system services accessible
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // notifyUser depends on these two services, so they are fetched before any component that
        // could trigger it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Set up the app's components
        setDatabase(Database.createFor(instance));
        setTypefaceSource(com.utility.ui.FontProvider.create(instance));
        setPresenter(PassengerPresenter.create(instance));
        // Must follow setPresenter, because it receives getPresenter().
        setActionRouter(ActionRouter.create(instance, getPresenter()));
        // Must precede setNarrator, because the NarratorManager constructor reads the preferences
        // through loadSettings.
        setPreferences(PreferenceStore.create(instance));
        setSerializer(ValueFormatter.create(instance));
        setMap(NavigationController.create(instance));
        setNarrator(NarratorManager.create(instance));

        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);

        // Report when the device's date is wrong
        new com.utility.DateTimeChecker()
                .check(TimeUnit.DAYS.toMillis(2L),
                        new com.utility.DateTimeChecker.Callback() {
                            @Override
                            public void onResult(boolean dateIsWrong) {
                                // A correct date causes no reaction.
                                if (!dateIsWrong) return;

                                // The same message is shown as a toast, when a window exists, and
                                // as a notification, then logged to analytics with the device's
                                // current date as the label.
                                getInstance().showToast(AppError.fromCode(AppError.DATE_TIME_ERROR).getMessage());
                                getInstance().notifyUser(AppError.fromCode(AppError.DATE_TIME_ERROR).getMessage());
                                logEvent(
                                        "Date Mistake",
                                        "Date of the device is not correct",
                                        new Date().toString()
                                );
                            }
                        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        logWarning("Low Memory");

        // The device info is serialized as the event label; this is null when no serializer is
        // set.
        logEvent("Low Memory", "none", serialize(getDeviceInfo()));
    }

    public void dismissDialog() {
        if (windowHandler != null) windowHandler.dismissDialog();
    }

    @Override
    public void showLoading() {
        if (windowHandler != null) windowHandler.showLoading();
    }

    @Override
    public void hideLoading() {
        if (windowHandler != null) windowHandler.hideLoading();
    }

    @Override
    public void showRetry() {
        if (windowHandler != null) windowHandler.showRetry();
    }

    @Override
    public boolean isDriver() {
        // Read from a bool resource, so the result is fixed by the build's resources rather than
        // by runtime state.
        return getResources().getBoolean(R.bool.driver_build);
    }

    @Override
    public void logError(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object object : args)
            builder.append(object).append(" ");

        Log.e("WELVOZO_ERROR", builder.toString());
    }

    @Override
    public void trackEvent(AppEvent.Type type) {
        // The enum name becomes the analytics category, with "none" as action and label; the
        // overload below puts the value in the label, so 3 becomes "3".
        logEvent(type.name(), "none", "none");
    }

    @Override
    public void trackEvent(AppEvent.Type type, int value) {
        logEvent(type.name(), "none", String.valueOf(value));
    }

    @Override
    public void onScreenPaused(BaseScreenFragment screen) {
        // Only the fragment's simple class name is traced, for example "Paused HomeScreen ".
        logTrace("Paused", screen.getClass().getSimpleName());
    }

    @Override
    public void onScreenResumed(BaseScreenFragment screen) {
        logTrace("Resumed", screen.getClass().getSimpleName());
    }

    @Override
    public void clearAppData() {
        // clearApplicationUserData exists from KitKat on; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
        }
    }
}
