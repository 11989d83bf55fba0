/*
 * Declares what the rest of the app reaches through one controller: shared components such as
 * preferences, the map, the database and the narrator; UI calls that mirror ActivityStateListener;
 * logging and event tracking; timers; JSON serialization; and app lifecycle actions. Several
 * members come in set/clear pairs that register a window, an error listener, a client handler or a
 * tracker and later drop it. Each clear call takes the object being dropped.
 */
package com.welvozo.core.interfaces;

import android.app.DialogFragment;
import android.widget.Toast;

import com.utility.DeviceInfo;
import com.welvozo.api.map.interfaces.IMap;
import com.welvozo.core.app.AppEvent;
import com.welvozo.core.interfaces.location.LocationListener;
import com.welvozo.core.interfaces.timer.TimerCallback;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.data.Database;
import com.welvozo.screens.BaseScreenFragment;

import java.util.UUID;

/**
 * The process-wide controller: components, UI forwarded to the window, logging, timers and
 * serialization.
 */
public interface AppController {
    Preferences getPreferences();

    IMap getMap();

    Database getDatabase();

    ActivityStateListener getWindowHandler();

    Narrator getNarrator();

    DeviceInfo getDeviceInfo();

    TypefaceSource getTypefaceSource();

    EventDispatcher getEventDispatcher();

    ReportHandler getReportHandler();

    /**
     * The one role question: true in the driver build.
     */
    boolean isDriver();

    String getString(int resId);

    void openScreen(Screen screen);

    DialogFragment createDialogFragment(DialogType dialogType);

    Toast showToast(Object message);

    Toast showErrorToast(Object message);

    void openUrl(String url);

    void showInputDialog(String hint, InputCallback callback);

    void showLoading();

    void hideLoading();

    void showRetry();

    void dismissDialog();

    void shareText(String text);

    void showError(int errorCode);

    void reportError(String message);

    void reportException(Exception error);

    void logTrace(Object... args);

    void logDebug(Object... args);

    void logWarning(Object... args);

    void logError(Object... args);

    void logEvent(String category, String action, String label);

    void trackEvent(AppEvent.Type type);

    void trackEvent(AppEvent.Type type, int value);

    void notifyUser(Object... args);

    /**
     * Returns a token naming the new timer; passing that token to stopTimer ends it.
     */
    UUID startTimer(int interval, int repeat, TimerCallback callback);

    void stopTimer(UUID token);

    /**
     * Pairs with deserialize, whose result type is inferred from the assignment, so a wrong target
     * type fails only with a ClassCastException where the value is used.
     */
    String serialize(Object target);

    <T> T deserialize(String json);

    String serializeDirect(Object object);

    void launch(Object target);

    void checkForUpdate();

    void exitApp();

    void clearAppData();

    /**
     * The callback is a ProgressCallback, whose run method does the work.
     */
    void runOnUiThread(ProgressCallback callback);

    void setOnline(boolean online);

    void setWindowHandler(ActivityStateListener windowHandler);

    void clearWindowHandler(ActivityStateListener windowHandler);

    void setErrorListener(ScreenListener errorListener);

    void clearErrorListener(ScreenListener errorListener);

    void setClientHandler(ClientHandler clientHandler);

    void clearClientHandler(ClientHandler clientHandler);

    void addEventListener(EventDispatcher.EventListener listener);

    void addEventListener(EventDispatcher.EventListener listener, int priority);

    void setEventTracker(LocationListener tracker);

    void clearTracker(LocationListener tracker);

    void setDebug(boolean debug);

    void onScreenPaused(BaseScreenFragment screen);

    void onScreenResumed(BaseScreenFragment screen);
}
