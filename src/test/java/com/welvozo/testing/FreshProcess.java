package com.welvozo.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric creates a new Application for every test in one JVM, while the app's singletons
 * expect one Application per process. Before each Application is created, this clears the
 * analytics singleton that WelvozoApplication.onCreate initializes once per process, and the file
 * provider's cached roots.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> trackers = Class.forName("com.welvozo.api.client.AnalyticsTrackers", false,
                    Thread.currentThread().getContextClassLoader());
            Field instance = trackers.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // The file provider keeps the roots of the first Application's data folder
            Field roots = Class.forName("android.support.v4.content.FileProvider", false,
                    Thread.currentThread().getContextClassLoader()).getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
