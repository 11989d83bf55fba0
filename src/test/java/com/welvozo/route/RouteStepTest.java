/*
 * Checks how RouteStep builds one step of a route from directions-style JSON step objects: the
 * distance value, the decoded polyline points, the instruction text and the maneuver. The maneuver
 * is read from the following step, and a roundabout that names its exit in the instruction text
 * becomes a numbered roundabout maneuver.
 */
package com.welvozo.route;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A step ends with the maneuver its next step starts with; a roundabout takes its exit number from
 * the instruction text.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteStepTest {
    /**
     * Every step gets the same distance (value 120) and polyline. The maneuver key is added only
     * when one is given, so a null builds a step without that field.
     */
    private static JSONObject step(String maneuver, String instructions) throws Exception {
        JSONObject step = new JSONObject()
                .put("distance", new JSONObject().put("text", "0.1 km").put("value", 120))
                .put("polyline", new JSONObject().put("points", "_p~iF~ps|U_ulLnnqC"))
                .put("html_instructions", instructions);
        return maneuver == null ? step : step.put("maneuver", maneuver);
    }

    @Test
    public void theManeuverAndItsExitComeFromTheNextStep() throws Exception {
        // The own step has no maneuver. The maneuver comes from the next step, and the instruction
        // and 120 m distance are then expected to read back as asserted.
        RouteStep step = new RouteStep(0, step(null, "به سمت <b>شمال</b> بروید"),
                step("roundabout-right", "در میدان از خروجی دوم خارج شوید"));
        assertEquals(Maneuver.Roundabout2, step.getManeuver());
        assertEquals("در میدان از خروجی دوم خارج شوید", step.getInstruction());
        assertEquals(120, step.getDistance());
        assertEquals(2, step.getPoints().size());
        assertEquals(38.5, step.getPoints().get(0).getLatitude(), 1e-9);

        // With no exit number in the text, the plain roundabout-right maneuver is kept.
        assertEquals(Maneuver.RoundaboutRight, new RouteStep(0, step(null, ""), step("roundabout-right", "به میدان بروید، خروجی")).getManeuver());
        // Once an exit is named, the roundabout side stops mattering: roundabout-left still
        // becomes Roundabout3, and text in parentheses does not hide the ordinal.
        assertEquals(Maneuver.Roundabout3, new RouteStep(0, step(null, ""), step("roundabout-left", "در میدان (میدان ونک) از خروجی سوم خارج شوید")).getManeuver());
        assertEquals(Maneuver.TurnSharpLeft, new RouteStep(0, step(null, ""), step("turn-sharp-left", "")).getManeuver());
        // With no next step the maneuver is Unknown, even though the own step has turn-left.
        assertEquals(Maneuver.Unknown, new RouteStep(0, step("turn-left", ""), null).getManeuver());
    }
}
