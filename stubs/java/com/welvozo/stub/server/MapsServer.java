/*
 * A loopback HTTP server that answers Directions and Place Details requests with JSON built only
 * from the latitude,longitude pairs in the query. It does no geocoding, checks no API key and uses
 * no road data.
 */
package com.welvozo.stub.server;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for Google's Directions and Place Details web services (maps.googleapis.com), which
 * cannot be had: a small HTTP server on a loopback port answering
 * {@code /maps/api/directions/json?origin=lat,lng&destination=lat,lng&alternatives=true|false&language=..}
 * and {@code /maps/api/place/details/json?placeid=..} in Google's JSON formats.
 * <p>
 * Directions are computed from the two points: a route turning at the corner (destination latitude,
 * origin longitude), one turning at the other corner, and, with alternatives, a straight one; each
 * step's polyline has a point about every 10 m. Travel is taken at 10 m/s. The place ids of the
 * points (geocoded_waypoints) carry their coordinates, which is all place details can know of them.
 * <p>
 * Standalone: {@code java ... com.welvozo.stub.server.MapsServer [port]}; in tests: {@link #start(int)}
 * with port 0, then point the app at {@link #getDirectionsEndpoint()} and {@link #getPlaceDetailsEndpoint()}.
 */
public class MapsServer {
    private static final double SPEED = 10;
    private static final double POINT_SPACING = 10;

    private final HttpServer server;

    private MapsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public static MapsServer start(int port) throws IOException {
        return new MapsServer(port);
    }

    public static void main(String[] args) throws IOException {
        MapsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Maps stand-in: " + server.getDirectionsEndpoint() + " " + server.getPlaceDetailsEndpoint());
    }

    public String getDirectionsEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/json";
    }

    public String getPlaceDetailsEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/place/details/json";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        int code = 200;
        // Any key parameter is ignored here, whereas the public web services refuse a request
        // without a valid API key with REQUEST_DENIED.
        if (path.equals("/maps/api/directions/json")) {
            reply = directions(query);
        } else if (path.equals("/maps/api/place/details/json")) {
            reply = placeDetails(query.get("placeid"));
        } else {
            reply = new JsonObject();
            reply.addProperty("status", "NOT_FOUND");
            code = 404;
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static LatLng parsePoint(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String placeId(LatLng point) {
        return "ll:" + point.latitude + "," + point.longitude;
    }

    private JsonObject placeDetails(String id) {
        JsonObject reply = new JsonObject();
        LatLng point = id != null && id.startsWith("ll:") ? parsePoint(id.substring(3)) : null;
        if (point == null) {
            reply.addProperty("status", id == null ? "INVALID_REQUEST" : "NOT_FOUND");
            return reply;
        }
        // Only place_id and geometry.location are filled in; a public Place Details result also
        // carries fields such as name and formatted_address.
        JsonObject result = new JsonObject();
        result.addProperty("place_id", id);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(point));
        result.add("geometry", geometry);
        reply.add("result", result);
        reply.addProperty("status", "OK");
        return reply;
    }

    private JsonObject directions(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        JsonArray routes = new JsonArray();
        LatLng origin = parsePoint(query.get("origin"));
        LatLng destination = parsePoint(query.get("destination"));
        // An address or place id given as origin or destination ends up here as INVALID_REQUEST,
        // because only a literal latitude,longitude pair parses; the public Directions service
        // would geocode it instead.
        if (origin == null || destination == null) {
            reply.add("routes", routes);
            reply.addProperty("status", "INVALID_REQUEST");
            return reply;
        }
        // Any language other than fa gives English text, and the mode parameter is never read, so
        // every step says DRIVING; the public service honours both parameters.
        boolean persian = "fa".equals(query.get("language"));
        List<List<LatLng>> candidates = new ArrayList<>();
        LatLng[] corners = {new LatLng(destination.latitude, origin.longitude), new LatLng(origin.latitude, destination.longitude)};
        for (LatLng corner : corners) {
            if (distance(origin, corner) > 1 && distance(corner, destination) > 1) {
                List<LatLng> turns = new ArrayList<>();
                turns.add(origin);
                turns.add(corner);
                turns.add(destination);
                candidates.add(turns);
            }
        }
        if (candidates.isEmpty() || "true".equals(query.get("alternatives"))) {
            List<LatLng> straight = new ArrayList<>();
            straight.add(origin);
            straight.add(new LatLng((origin.latitude + destination.latitude) / 2, (origin.longitude + destination.longitude) / 2));
            straight.add(destination);
            candidates.add(straight);
        }
        if (!"true".equals(query.get("alternatives"))) {
            candidates = candidates.subList(0, 1);
        }
        for (List<LatLng> turns : candidates) {
            routes.add(route(turns, persian));
        }
        JsonArray waypoints = new JsonArray();
        for (LatLng point : new LatLng[]{origin, destination}) {
            JsonObject waypoint = new JsonObject();
            waypoint.addProperty("geocoder_status", "OK");
            waypoint.addProperty("place_id", placeId(point));
            waypoints.add(waypoint);
        }
        reply.add("geocoded_waypoints", waypoints);
        reply.add("routes", routes);
        reply.addProperty("status", "OK");
        return reply;
    }

    /**
     * One leg through the given points, a step between each two.
     */
    private JsonObject route(List<LatLng> turns, boolean persian) {
        JsonArray steps = new JsonArray();
        List<LatLng> all = new ArrayList<>();
        double total = 0;
        double previousBearing = Double.NaN;
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i + 1 < turns.size(); i++) {
            LatLng from = turns.get(i), to = turns.get(i + 1);
            double length = distance(from, to);
            double bearing = bearing(from, to);
            List<LatLng> points = new ArrayList<>();
            int parts = Math.max(1, (int) Math.ceil(length / POINT_SPACING));
            for (int p = 0; p <= parts; p++) {
                points.add(new LatLng(from.latitude + (to.latitude - from.latitude) * p / parts, from.longitude + (to.longitude - from.longitude) * p / parts));
            }
            all.addAll(points);
            String heading = headingName(bearing, persian);
            JsonObject step = new JsonObject();
            step.add("distance", value(Math.round(length), distanceText(length, persian)));
            step.add("duration", value(Math.round(length / SPEED), durationText(length / SPEED, persian)));
            step.add("start_location", location(from));
            step.add("end_location", location(to));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", PolyUtil.encode(points));
            step.add("polyline", polyline);
            step.addProperty("travel_mode", "DRIVING");
            if (Double.isNaN(previousBearing)) {
                step.addProperty("html_instructions", (persian ? "به سمت <b>" + heading + "</b> بروید" : "Head <b>" + heading + "</b>"));
            } else {
                double turn = (bearing - previousBearing + 360) % 360;
                String maneuver = turn < 10 || turn > 350 ? "straight" : turn < 180 ? "turn-right" : "turn-left";
                step.addProperty("maneuver", maneuver);
                step.addProperty("html_instructions", instruction(maneuver, persian));
            }
            steps.add(step);
            summary.append(summary.length() > 0 ? (persian ? "، " : ", ") : "").append(heading);
            previousBearing = bearing;
            total += length;
        }
        LatLng origin = turns.get(0), destination = turns.get(turns.size() - 1);
        JsonObject leg = new JsonObject();
        leg.add("distance", value(Math.round(total), distanceText(total, persian)));
        leg.add("duration", value(Math.round(total / SPEED), durationText(total / SPEED, persian)));
        // The addresses are the raw coordinates joined by a comma, where the public service gives
        // formatted street addresses.
        leg.addProperty("start_address", origin.latitude + "," + origin.longitude);
        leg.addProperty("end_address", destination.latitude + "," + destination.longitude);
        leg.add("start_location", location(origin));
        leg.add("end_location", location(destination));
        leg.add("steps", steps);
        leg.add("via_waypoint", new JsonArray());
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(new LatLng(Math.max(origin.latitude, destination.latitude), Math.max(origin.longitude, destination.longitude))));
        bounds.add("southwest", location(new LatLng(Math.min(origin.latitude, destination.latitude), Math.min(origin.longitude, destination.longitude))));
        JsonObject overview = new JsonObject();
        overview.addProperty("points", PolyUtil.encode(all));
        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.addProperty("summary", summary.toString());
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        return route;
    }

    private static String instruction(String maneuver, boolean persian) {
        if (maneuver.equals("straight")) {
            return persian ? "مستقیم ادامه دهید" : "Continue straight";
        }
        boolean right = maneuver.equals("turn-right");
        return persian ? "به <b>" + (right ? "راست" : "چپ") + "</b> بپیچید" : "Turn <b>" + (right ? "right" : "left") + "</b>";
    }

    private static String headingName(double bearing, boolean persian) {
        String[] fa = {"شمال", "شمال شرق", "شرق", "جنوب شرق", "جنوب", "جنوب غرب", "غرب", "شمال غرب"};
        String[] en = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        int sector = (int) Math.round(((bearing % 360 + 360) % 360) / 45) % 8;
        return persian ? fa[sector] : en[sector];
    }

    private static String distanceText(double meters, boolean persian) {
        if (meters < 1000) {
            return Math.round(meters) + (persian ? " متر" : " m");
        }
        return String.format(Locale.US, "%.1f", meters / 1000) + (persian ? " کیلومتر" : " km");
    }

    private static String durationText(double seconds, boolean persian) {
        // Durations are whole minutes, at least 1, always with the plural mins; the public service
        // writes 1 min and adds hours for longer trips.
        return Math.max(1, Math.round(seconds / 60)) + (persian ? " دقیقه" : " mins");
    }

    private static JsonObject value(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        object.addProperty("value", value);
        return object;
    }

    private static JsonObject location(LatLng point) {
        JsonObject object = new JsonObject();
        object.addProperty("lat", point.latitude);
        object.addProperty("lng", point.longitude);
        return object;
    }

    /**
     * Great-circle distance in meters.
     */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(h));
    }

    /**
     * Initial bearing in degrees clockwise from north.
     */
    private static double bearing(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
