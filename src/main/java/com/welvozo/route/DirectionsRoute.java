/*
 * Builds one route from a directions-style JSON object. Each leg becomes a RouteLeg, and the
 * route-level distance text, duration text, summary, start and end points and bounds are read when
 * present. Addresses and the numeric duration come from the first leg only. After that, all the
 * steps' points across every leg are joined into one polyline for drawing. Parsing stops at the
 * first JSONException and keeps whatever was filled before it.
 */
package com.welvozo.route;

import android.util.Log;

import com.welvozo.api.renderer.GoogleMapRenderer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsRoute {
    private String distanceText;
    private long durationValue;
    private String durationText;
    private LatLng startLocation;
    private LatLng endLocation;
    private LatLngBounds bounds;
    private String endAddress;
    private String startAddress;
    /**
     * Holds the points of each step, leg by leg in JSON order. It stays empty if parsing failed
     * before the final loop.
     */
    private ArrayList<LatLng> polyline = new ArrayList();
    private ArrayList<RouteLeg> legs = new ArrayList();
    private String summary;
    JSONObject json;

    public DirectionsRoute(JSONObject jsnObjRoute) {
        parseRoute(jsnObjRoute);
        // Stored after parsing, so it is set even when parsing stopped partway.
        this.json = jsnObjRoute;
    }

    private void parseRoute(JSONObject jsnObjRoute) {
        try {
            if (!jsnObjRoute.isNull("legs")) {
                JSONArray jsArrLegs = jsnObjRoute.getJSONArray("legs");
                for (int i = 0; i < jsArrLegs.length(); i++) {
                    JSONObject jsnObjLeg = jsArrLegs.getJSONObject(i);

                    // Only leg 0 supplies the addresses and the duration value, e.g. legs with
                    // duration values 600 and 300 give durationValue 600, not 900.
                    if (i == 0) {
                        if (!jsnObjLeg.isNull("start_address")) {
                            startAddress = jsnObjLeg.getString("start_address");
                        }
                        if (!jsnObjLeg.isNull("end_address")) {
                            endAddress = jsnObjLeg.getString("end_address");
                        }
                        if (!jsnObjLeg.isNull("duration")) {
                            JSONObject duration = jsnObjLeg.getJSONObject("duration");
                            // getLong throws when value is absent, which aborts the rest of the
                            // parse, including this leg and all later ones.
                            durationValue = duration.getLong("value");
                        }
                    }
                    legs.add(new RouteLeg(jsnObjLeg));
                }
            }

            if (!jsnObjRoute.isNull("distance")) {
                JSONObject distance = jsnObjRoute.getJSONObject("distance");
                // optString with a null fallback leaves the text null, not empty, when it is
                // missing.
                distanceText = distance.optString("text", null);
            }
            if (!jsnObjRoute.isNull("summary")) {
                summary = jsnObjRoute.getString("summary");

            }
            if (!jsnObjRoute.isNull("duration")) {
                JSONObject duration = jsnObjRoute.getJSONObject("duration");
                durationText = duration.optString("text", null);
            }
            if (!jsnObjRoute.isNull("start_location")) {
                JSONObject item = jsnObjRoute.getJSONObject("start_location");
                startLocation = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
            }
            if (!jsnObjRoute.isNull("end_location")) {
                JSONObject item = jsnObjRoute.getJSONObject("end_location");
                endLocation = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
            }



            if (!jsnObjRoute.isNull("bounds")) {
                JSONObject bounds = jsnObjRoute.getJSONObject("bounds");
                LatLng sw = null, ne = null;
                if (!bounds.isNull("southwest")) {
                    JSONObject item = bounds.getJSONObject("southwest");
                    sw = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                }
                if (!bounds.isNull("northeast")) {
                    JSONObject item = bounds.getJSONObject("northeast");
                    ne = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                }
                // With only one corner present, bounds stays null.
                if (sw != null && ne != null)
                    this.bounds = new LatLngBounds(sw, ne);
            }

            // Runs last, so the polyline stays empty when any earlier read throws.
            for (RouteLeg leg : legs) {
                for (RouteStep s : leg.getSteps()) {
                    polyline.addAll(GoogleMapRenderer.toLatLngList(s.getLocations()));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The exception is logged and swallowed, so callers get a partly filled object rather
            // than an error.
            Log.e("ARSA", "JSONException: " + e.getMessage());
        }
    }

    public ArrayList<LatLng> getPolyline() {
        return polyline;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<RouteLeg> getLegs() {
        return legs;
    }

    public long getDurationValue() {
        return durationValue;
    }

    public String getSummary() {
        return summary;
    }
}
