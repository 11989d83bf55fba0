// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services location):
// hands on to android.location.LocationManager (GPS and network providers), so fixes fed there reach the
// listeners on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<Object, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void register(final GoogleApiClient client, LocationRequest request, final Object key, android.location.LocationListener listener) {
        // The client's connection state is never checked here, while Play services throws
        // IllegalStateException when the client is not connected.
        removeLocationUpdates(client, key);
        client.addDisconnectAction(new Runnable() {
            @Override
            public void run() {
                removeLocationUpdates(client, key);
            }
        });
        LocationManager manager = manager(client);
        for (String provider : PROVIDERS) {
            if (manager.getProvider(provider) != null) {
                // Priority is ignored and fixes always arrive on the main looper, whatever looper
                // the caller passes, unlike Play services.
                manager.requestLocationUpdates(provider, request.interval, 0f, listener, Looper.getMainLooper());
            }
        }
        registered.put(key, listener);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        register(client, request, listener, new Relay() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    /**
     * The availability (GPS or network switched on) is reported first, then each fix.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationCallback callback, Looper looper) {
        final LocationManager manager = manager(client);
        register(client, request, callback, new Relay() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }
        });
        // Availability is reported once after registering, not again when providers change as Play
        // services does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registered.containsKey(callback)) {
                    boolean available = false;
                    for (String provider : PROVIDERS) {
                        available |= manager.isProviderEnabled(provider);
                    }
                    callback.onLocationAvailability(new LocationAvailability(available));
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, Object listenerOrCallback) {
        android.location.LocationListener listener = registered.remove(listenerOrCallback);
        if (listener != null) manager(client).removeUpdates(listener);
    }

    /**
     * The newest fix of the providers, or null when there is none.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getProvider(provider) != null ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (last == null || location.getElapsedRealtimeNanos() > last.getElapsedRealtimeNanos())) {
                last = location;
            }
        }
        return last;
    }

    private abstract static class Relay implements android.location.LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
