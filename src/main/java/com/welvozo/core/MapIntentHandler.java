/*
 * Turns a map link delivered by an Intent into a shown location. handleIntent takes the coordinate
 * text out of a Google Maps URL, a goo.gl short link or a link on the app's own map host, and
 * passes latitude and longitude strings to showLocation. showLocation parses them, resolves an
 * address, stores the place as a received location and, after a delay, has the navigation
 * controller show it. Short links are resolved on a background thread, and their result comes back
 * on the UI thread.
 */
package com.welvozo.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.callbacks.IAddressCallback;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.core.interfaces.ProgressCallback;
import com.welvozo.core.sync.impl.FavoriteLocationSync;
import com.welvozo.data.LocalLocationsManager;
import com.welvozo.screens.navigation.controller.NavigationController;
import com.app.resources.AppResources;

import java.net.HttpURLConnection;
import java.net.URL;

public class MapIntentHandler {

    /**
     * Created eagerly when the class loads; every caller of getInstance shares this one handler.
     */
    private static MapIntentHandler instance = new MapIntentHandler();

    public static MapIntentHandler getInstance() {
        return instance;
    }

    WelvozoApplication app = WelvozoApplication.getInstance();

    /**
     * Latitude and longitude arrive as text. Float.valueOf throws on non-numeric or null text, and
     * the catch turns that into a fixed toast, so handleIntent counts a link as handled even when
     * its numbers then fail to parse here.
     */
    private void showLocation(String latitude, String longitude) {
        try {
            final ILocation location = LogicLocation.create(Float.valueOf(latitude), Float.valueOf(longitude));
            FavoriteLocationSync.resolveAddress(location, new IAddressCallback() {
                @Override
                public void onAddress(IPlace place) {
                    // When no place is found, the location's own toString fills both the
                    // description and the main address.
                    LocalLocationsManager.addReceivedLocation(
                            location,
                            place == null ? location.toString() : place.getDescription(),
                            place == null ? location.toString() : place.getMainAddress()
                    );
                    // The Handler binds to the looper of the thread that runs onAddress, and the
                    // 1500 ms delay starts after the location has been stored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NavigationController.getInstance().showLocation(location);
                        }
                    }, 1500);
                }
            });
        } catch (Exception ignored) {
            app.showToast("\u0641\u0631\u0645\u062a \u0645\u062e\u062a\u0635\u0627\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u06cc\u0633\u062a.");
        }
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            app.logTrace("null intent");
            return;
        }

        boolean handled = false;
        Uri data = intent.getData();
        // With no data or no path the method ends silently; the closing toast is reached only when
        // a path exists.
        if (data != null) {
            String path = data.getPath();
            final String url = data.toString();
            if (path != null) {
                if (url.contains("google.com")) {
                    String query = data.getQuery();
                    if (query != null) {
                        // The query must hold an '=' after at least one character, with a value
                        // after it. The value runs from the first '=' to the first '&':
                        // q=35.7,51.4&z=15 gives 35.7,51.4, which splits into exactly two parts.
                        if (query.indexOf('=') > 0 && !query.endsWith("=")) {
                            if (query.indexOf("&") > 0) {
                                query = query.substring(query.indexOf('=') + 1, query.indexOf("&"));
                            } else {
                                query = query.substring(query.indexOf('=') + 1);
                            }
                            String[] parts = query.split(",");
                            if (parts.length == 2) {
                                showLocation(parts[0], parts[1]);
                                handled = true;
                            }
                        }
                    } else {
                        // Without a query, a path such as /maps/@35.7,51.4,15z is read instead:
                        // the text after '@' splits into 35.7, 51.4 and 15z, and only the first
                        // two are used, so any count above one is accepted.
                        if (path.startsWith("/maps/@")) {
                            if (!path.endsWith("/maps/@")) {
                                String[] parts = path.substring(path.indexOf('@') + 1).split(",");
                                if (parts.length > 1) {
                                    showLocation(parts[0], parts[1]);
                                    handled = true;
                                }
                            }
                        }
                    }
                } else if (url.contains("goo.gl")) {
                    // The short link needs a network request, so it runs on a new thread. handled
                    // is set right away so the closing toast does not fire, and the outcome is
                    // reported later from the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String lat = null;
                            String lon = null;
                            try {
                                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                                // Redirects are not followed, so the 301 response's Location
                                // header can be read; any other status, including other redirect
                                // codes, leaves no coordinates.
                                con.setInstanceFollowRedirects(false);
                                if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                                    String location = con.getHeaderField("Location");
                                    con.disconnect();

                                    try {
                                        String query;

                                        // The target URL is cut the same way as a Google query,
                                        // from the first '=' to the first '&'. A missing Location
                                        // header throws here, and the inner catch handles it.
                                        if (location.indexOf("&") > 0) {
                                            query = location.substring(location.indexOf('=') + 1, location.indexOf("&"));
                                        } else {
                                            query = location.substring(location.indexOf('=') + 1);
                                        }

                                        String[] parts = query.split(",");
                                        // Text with no comma gives one part and is never geocoded.
                                        // With two or more parts, both are checked as numbers
                                        // before being kept as text.
                                        if (parts.length >= 2) {
                                            try {
                                                Float.valueOf(parts[0]);
                                                Float.valueOf(parts[1]);
                                                lat = parts[0];
                                                lon = parts[1];
                                            } catch (Exception e) {
                                                // Not numeric coordinates: geocode the query text instead
                                                double[] coords = FavoriteLocationSync.geocodeAddress(query);
                                                if (coords != null) {
                                                    lat = "" + coords[0];
                                                    lon = "" + coords[1];
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    con.disconnect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Any failure above leaves no coordinates, which the toast reports.
                            final String latitude = lat;
                            final String longitude = lon;

                            app.runOnUiThread(new ProgressCallback() {
                                @Override
                                public void run() {
                                    if (latitude == null || longitude == null) {
                                        app.showToast(app.getString(AppResources.StringIds.coords_not_compatible));
                                    } else {
                                        showLocation(latitude, longitude);
                                    }
                                }
                            });
                        }
                    }).start();
                    handled = true;
                } else if (url.contains(app.getString(AppResources.StringIds.mapHostIntent)) && path.contains(app.getString(AppResources.StringIds.mapPathIntent))
                        && url.indexOf("&long") > url.indexOf("lat=")) {
                    // "lat=" must come before "&long", else the link is not handled, and the
                    // longitude runs to the end of the URL.
                    String lat = url.substring(url.indexOf("lat=") + 4, url.indexOf("&long"));
                    // For a URL ending ?lat=35.7&long=51.4, the two cuts give 35.7 and 51.4.
                    String lon = url.substring(url.indexOf("long=") + 5);
                    showLocation(lat, lon);
                    handled = true;
                }

                // Reached for Google links whose query or path gave no usable pair, and for links
                // that match no branch; the goo.gl branch reports through its own callback
                // instead.
                if (!handled) {
                    app.showToast(app.getString(AppResources.StringIds.coords_not_compatible));
                }
            }
        }
    }
}
