package com.welvozo.testing;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welvozo.R;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiBase;
import com.welvozo.stub.server.CloudServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in cloud server for tests: each get() starts a fresh one (empty state) on a free
 * loopback port, stops the one before, and points the app's endpoint settings at it.
 */
public final class CloudStandIn {
    private static CloudServer server;

    private CloudStandIn() {
    }

    public static synchronized CloudServer get() {
        try {
            if (server != null)
                server.stop();
            server = CloudServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ApiBase.CLOUD_ENDPOINT_SETTING, server.getEndpoint());
        System.setProperty(Api.UPLOAD_ENDPOINT_SETTING, server.getEndpoint());
        return server;
    }

    /**
     * Idles the main looper until the condition holds: the HTTP replies arrive on other threads
     * and their callbacks are posted to the main thread.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no reply in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The screen the window shows.
     */
    public static Fragment shown(FragmentActivity window) {
        return window.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * Idles until the window shows a resumed screen of this class.
     */
    public static void awaitScreen(final FragmentActivity window, final Class<?> screen) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(shown(window)) && shown(window).isResumed();
            }
        });
    }
}
