package com.welvozo.route;

import android.text.Html;

import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.interfaces.ILocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a route leg: its length, the points of its polyline in travel order, and the
 * maneuver that ends it with its instruction text. A directions step names the maneuver it starts
 * with, so those two come from the next step; the last step ends at the destination (Unknown).
 */
public class RouteStep {
    private int index;
    private long distance;
    private String instruction;
    private Maneuver maneuver = Maneuver.Unknown;
    private ArrayList<ILocation> points = new ArrayList<>();

    public RouteStep(int index, JSONObject step, JSONObject nextStep) throws JSONException {
        this.index = index;
        distance = step.getJSONObject("distance").getLong("value");
        JSONObject turn = nextStep != null ? nextStep : new JSONObject();
        instruction = Html.fromHtml(turn.optString("html_instructions", "")).toString();
        // "turn-sharp-left" matches TurnSharpLeft once the dashes are dropped.
        String name = turn.optString("maneuver", "").replace("-", "");
        for (Maneuver value : Maneuver.values()) {
            if (value.name().equalsIgnoreCase(name)) {
                maneuver = value;
            }
        }
        maneuver = maneuver.withRoundaboutExit(instruction);
        for (LatLng latLng : PolyUtil.decode(step.getJSONObject("polyline").getString("points"))) {
            points.add(LogicLocation.create(latLng.latitude, latLng.longitude));
        }
    }

    public long getDistance() {
        return distance;
    }

    public String getInstruction() {
        return instruction;
    }

    public Maneuver getManeuver() {
        return maneuver;
    }

    public ArrayList<ILocation> getPoints() {
        return points;
    }

    public List<ILocation> getLocations() {
        return points;
    }
}
