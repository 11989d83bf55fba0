/*
 * Parses one leg of a directions route: its ordered steps, distance text and value, duration text
 * and via waypoint. Each step is built from its own JSON plus the following step's JSON, and
 * optJSONObject gives null for the last one. A JSONException stops parsing but keeps what was
 * already read, so steps survive a broken distance block.
 */
package com.welvozo.route;

import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.interfaces.ILocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteLeg {

    private ArrayList<RouteStep> steps;
    private String durationText;
    private String distanceText;
    private long distanceValue;
    JSONObject json;
    /**
     * Holds only the last via waypoint that has a location, since each one overwrites the
     * previous; e.g. two waypoints leave the second.
     */
    private ILocation viaLocation;

    /**
     * Leaves steps null, so getSteps returns null for a leg made this way.
     */
    public RouteLeg() {
    }

    public RouteLeg(JSONObject jsnObjLeg) {
        steps = new ArrayList();
        parseLeg(jsnObjLeg);
        this.json = jsnObjLeg;
    }

    private void parseLeg(JSONObject jsnObjLeg) {
        try {

            if (!jsnObjLeg.isNull("steps")) {
                JSONArray jsonArray = jsnObjLeg.getJSONArray("steps");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsnObjStep = jsonArray.getJSONObject(i);
                    // Each step gets its position in the leg as its index, starting at 0. The next
                    // step begins with the maneuver that ends this one.
                    steps.add(new RouteStep(i, jsnObjStep, jsonArray.optJSONObject(i + 1)));
                }
            }

            if (!jsnObjLeg.isNull("distance")) {
                JSONObject jsnObjDistance = jsnObjLeg.getJSONObject("distance");
                distanceText = jsnObjDistance.getString("text");
                // getString and getLong throw when text or value is missing, which also skips the
                // duration and via waypoints.
                distanceValue = jsnObjDistance.getLong("value");
            }

            if (!jsnObjLeg.isNull("duration")) {
                JSONObject jsnObjDuration = jsnObjLeg.getJSONObject("duration");
                durationText = jsnObjDuration.getString("text");
            }

            if(!jsnObjLeg.isNull("via_waypoint")){
                JSONArray jsonArray = jsnObjLeg.getJSONArray("via_waypoint");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsnViaWayPoint = jsonArray.getJSONObject(i);

                    if(!jsnViaWayPoint.isNull("location")){
                        JSONObject jsnLocation = jsnViaWayPoint.getJSONObject("location");
                        double la = jsnLocation.getDouble("lat");
                        double lo = jsnLocation.getDouble("lng");
                        viaLocation= LogicLocation.create(la,lo);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getDistanceValue() {
        return distanceValue;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<RouteStep> getSteps() {
        return steps;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getDurationText() {
        return durationText;
    }
}
