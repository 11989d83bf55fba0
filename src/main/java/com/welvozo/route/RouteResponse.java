/*
 * Turns a directions response body into a list of DirectionsRoute objects, one per entry of its
 * routes array, and keeps the raw string for getJson.
 */
package com.welvozo.route;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a directions JSON body into DirectionsRoute objects. A null body gives an empty list.
 */
public class RouteResponse {

    private ArrayList<DirectionsRoute> routes = new ArrayList();
    private String json;

    public RouteResponse(String json) {
        this.json = json;
        if (json != null)
            parseRoutes();
    }

    private void parseRoutes() {
        try {
            // Malformed JSON or a non-object entry is printed and swallowed. Routes parsed before
            // the failure stay in the list.
            JSONObject jsnobject = new JSONObject(json);

            if (!jsnobject.isNull("routes")) {
                JSONArray jsonArray = jsnobject.getJSONArray("routes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsnObjRoute = jsonArray.getJSONObject(i);
                    routes.add(new DirectionsRoute(jsnObjRoute));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJson() {
        return json;
    }

    public ArrayList<DirectionsRoute> getRoutes() {
        // Returns the live list, which is empty when the body was null, had no routes, or failed
        // at the first entry.
        return routes;
    }
}
