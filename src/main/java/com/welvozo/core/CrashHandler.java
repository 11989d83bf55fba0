package com.welvozo.core;

import android.app.Activity;

/**
 * Reports an uncaught exception, closes the window, then hands the exception to the handler that
 * was in place before (on a device, the platform's, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        // Each window installs its own handler, so an earlier CrashHandler is skipped over.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        WelvozoApplication application = WelvozoApplication.getInstance();
        application.logError(thread.getName(), error);
        application.reportException(error instanceof Exception ? (Exception) error : new Exception(error));

        activity.finish();

        if (previous != null) previous.uncaughtException(thread, error);
    }
}
