package com.welvozo.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own cloud service (ApiBase.CLOUD_ENDPOINT and the image-upload host of
 * Api.Driver.sendImageForm), which cannot be had: a small HTTP server on a loopback port serving the
 * paths of api/cloud/ApiContract with the reply envelope of ApiResult
 * ({"Success", "ErrorCode", "ErrorMessage", "Response"}). Its state lives in memory and every reply
 * is computed from the requests received. Users are known by the token handed out when their phone
 * is verified; the verification code is printed on the console.
 * <p>
 * Standalone: {@code java ... com.welvozo.stub.server.CloudServer [port]}; in tests: {@link #start(int)}
 * with port 0, then point the app at {@link #getEndpoint()}.
 * <p>
 * Endpoints are added in {@link #routes()}: {@code on(verb, path, handler)}, the path written as in
 * ApiContract; a handler returns the Response payload or throws {@link Failure}.
 */
public class CloudServer {

    /**
     * Request statuses (core/StatusNames).
     */
    static final int STANDBY = 2, WAITING = 3, IN_PROGRESS = 4, BUSY = 5, COMPLETED = 6, CANCELLED = 7;

    private static final Gson gson = new Gson();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();

    private final Map<String, Integer> verificationCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Integer, Ride> rides = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> updates = new ArrayList<>();
    private final List<JsonObject> anonymousFeedback = new ArrayList<>();
    private int lastId = 0;

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        routes();
        server.start();
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud stand-in listening on " + server.getEndpoint());
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The code last sent to a phone ("passenger" or "driver"), as printed on the console.
     */
    public synchronized Integer getVerificationCode(String role, long phone) {
        return verificationCodes.get(role + ":" + phone);
    }

    /**
     * Makes a newer app version known to check_update; the file is served under /files/.
     */
    public synchronized void publishUpdate(int versionCode, String description, String fileName, byte[] content) {
        files.put("/files/" + fileName, content);
        JsonObject update = new JsonObject();
        update.addProperty("VersionCode", versionCode);
        update.addProperty("Description", description);
        update.addProperty("FileUrl", getEndpoint() + "/files/" + fileName);
        updates.add(update);
    }

    /**
     * Answers every unanswered feedback of the user with this phone, as the support staff would.
     */
    public synchronized void answerFeedback(String role, long phone, String answer) {
        for (JsonObject feedback : users.get(role + ":" + phone).feedback)
            if (!feedback.has("Response")) {
                feedback.addProperty("Response", answer);
                feedback.addProperty("ResponseTimeStamp", now());
            }
    }

    /**
     * Records the office's decision on the papers of the driver with this phone, which
     * registration_status then reports: 1 initially confirmed (an interview at officeAddress on
     * followUpDate, in unix seconds), 2 completely confirmed, 3 rejected for rejectReason.
     */
    public synchronized void decideDriver(long phone, int status, String officeAddress, Double followUpDate, String rejectReason) {
        JsonObject decision = object("RegistrationStatus", status);
        decision.addProperty("OfficeAddress", officeAddress);
        decision.addProperty("FollowUpDate", followUpDate);
        decision.addProperty("RejectReason", rejectReason);
        users.get("driver:" + phone).decision = decision;
    }

    /**
     * Sends a notification to the passenger with this phone.
     */
    public synchronized void notifyPassenger(long phone, String body) {
        JsonObject item = object("Id", ++lastId);
        item.addProperty("TimeStamp", now());
        item.addProperty("NotificationBody", body);
        item.addProperty("NotificationType", 0);
        item.addProperty("NotificationPriority", 1);
        item.addProperty("Read", false);
        users.get("passenger:" + phone).notifications.add(item);
    }

    /**
     * Records a ride of the passenger with this phone, as if ordered on another device; returns its id.
     */
    public synchronized int addRide(long phone, String sourceAddress, String destinationAddress) {
        JsonObject points = object("SourceLatitude", 35.70);
        points.addProperty("SourceLongitude", 51.40);
        points.addProperty("DestinationLatitude", 35.75);
        points.addProperty("DestinationLongitude", 51.45);
        points.addProperty("SourceAddress", sourceAddress);
        points.addProperty("DestinationAddress", destinationAddress);
        Ride ride = new Ride(++lastId, users.get("passenger:" + phone), points);
        rides.put(ride.id, ride);
        return ride.id;
    }

    public synchronized void completeRide(int id) {
        rides.get(id).complete();
    }

    private void routes() {
        for (final String role : new String[]{"passenger", "driver"}) {
            final String base = "/" + role;

            on("POST", base + "/register_phone", new Handler() {
                public Object handle(Call c) {
                    return sendCode(role, c.body.get("PhoneNumber").getAsLong());
                }
            });
            on("POST", base + "/update_phone", new Handler() {
                public Object handle(Call c) throws Failure {
                    c.user();
                    return sendCode(role, c.body.get("PhoneNumber").getAsLong());
                }
            });
            Handler verify = new Handler() {
                public Object handle(Call c) throws Failure {
                    return verify(role, c);
                }
            };
            on("PUT", base + "/verify_phone", verify);
            on("PUT", base + "/verify_updated_phone", verify);
            Handler saveProfile = new Handler() {
                public Object handle(Call c) throws Failure {
                    User user = c.user();
                    for (Map.Entry<String, JsonElement> field : c.body.entrySet())
                        // A profile saved without a new picture sends Image "": the picture stays.
                        if (!field.getKey().equals("Image") || !field.getValue().getAsString().isEmpty())
                            user.profile.add(field.getKey(), field.getValue());
                    user.registered = true;
                    return null;
                }
            };
            on("PUT", base + "/complete_registration", saveProfile);
            on("PUT", base + "/update", saveProfile);
            on("GET", base + "/profile", new Handler() {
                public Object handle(Call c) throws Failure {
                    return profileOf(c.user());
                }
            });
            on("GET", base + "/status", new Handler() {
                public Object handle(Call c) throws Failure {
                    return status(c.user());
                }
            });
            on("GET", base + "/requests_history", new Handler() {
                public Object handle(Call c) throws Failure {
                    User user = c.user();
                    JsonArray requests = new JsonArray();
                    for (Ride ride : rides.values())
                        if ((ride.passenger == user || ride.driver == user) && ride.created > c.queryDouble("TimeStamp"))
                            requests.add(ride.toHistory());
                    return object("Requests", requests);
                }
            });
            on("POST", base + "/send_raw_track", new Handler() {
                public Object handle(Call c) throws Failure {
                    c.user().location = c.body;
                    return null;
                }
            });
            on("POST", base + "/send_feedback", new Handler() {
                public Object handle(Call c) throws Failure {
                    JsonObject feedback = c.body;
                    feedback.addProperty("Id", ++lastId);
                    feedback.addProperty("Created", now());
                    c.user().feedback.add(feedback);
                    return object("FeedbackId", lastId);
                }
            });
            on("GET", base + "/feedback_history", new Handler() {
                public Object handle(Call c) throws Failure {
                    return object("Feedbacks", since(c.user().feedback, "Created", c.queryDouble("TimeStamp")));
                }
            });
            on("GET", base + "/feedback_responses/{feedbackId}", new Handler() {
                public Object handle(Call c) throws Failure {
                    JsonArray responses = new JsonArray();
                    for (JsonObject feedback : c.user().feedback)
                        if (feedback.get("Id").getAsInt() == c.pathInt("feedbackId") && feedback.has("Response"))
                            responses.add(feedback);
                    return object("Responses", responses);
                }
            });
            on("GET", base + "/check_update", new Handler() {
                public Object handle(Call c) {
                    JsonObject newest = null;
                    for (JsonObject update : updates)
                        if (update.get("VersionCode").getAsInt() > c.queryDouble("AppVersionCode")
                                && (newest == null || update.get("VersionCode").getAsInt() > newest.get("VersionCode").getAsInt()))
                            newest = update;
                    return newest;
                }
            });
            on("GET", base + "/nearby_entities", new Handler() {
                public Object handle(Call c) {
                    JsonArray drivers = new JsonArray();
                    for (User user : users.values())
                        if (user.online && user.location != null
                                && distance(c.queryDouble("Latitude"), c.queryDouble("Longitude"),
                                user.location.get("Latitude").getAsDouble(), user.location.get("Longitude").getAsDouble()) < 5000)
                            drivers.add(user.location);
                    return object("Drivers", drivers);
                }
            });
            on("GET", base + "/check_favorite_locations", new Handler() {
                public Object handle(Call c) throws Failure {
                    return object("FavoriteLocations", since(c.user().favourites, "TimeStamp", c.queryDouble("TimeStamp")));
                }
            });
            on("POST", base + "/send_favorite_location", new Handler() {
                public Object handle(Call c) throws Failure {
                    JsonObject favourite = c.body;
                    favourite.addProperty("Id", ++lastId);
                    favourite.addProperty("TimeStamp", now());
                    c.user().favourites.add(favourite);
                    JsonObject result = object("FavoriteLocationId", lastId);
                    result.addProperty("TimeStamp", favourite.get("TimeStamp").getAsDouble());
                    return result;
                }
            });
            on("PUT", base + "/update_favorite_location/{favoriteLocationId}", new Handler() {
                public Object handle(Call c) throws Failure {
                    JsonObject favourite = c.favourite("favoriteLocationId");
                    for (Map.Entry<String, JsonElement> field : c.body.entrySet())
                        favourite.add(field.getKey(), field.getValue());
                    favourite.addProperty("TimeStamp", now());
                    return null;
                }
            });
            on("DELETE", base + "/remove_favorite_location/{favorite_location_id}", new Handler() {
                public Object handle(Call c) throws Failure {
                    c.user().favourites.remove(c.favourite("favorite_location_id"));
                    return null;
                }
            });
        }

        on("PUT", "/passenger/charge_account", new Handler() {
            public Object handle(Call c) throws Failure {
                User user = c.user();
                JsonObject payment = object("Amount", c.body.get("Amount").getAsInt());
                payment.addProperty("TimeStamp", now());
                user.payments.add(payment);
                user.balance += c.body.get("Amount").getAsInt();
                return object("Balance", user.balance);
            }
        });
        on("GET", "/passenger/payment_history", new Handler() {
            public Object handle(Call c) throws Failure {
                return object("PaymentHistories", since(c.user().payments, "TimeStamp", c.queryDouble("TimeStamp")));
            }
        });
        on("POST", "/passenger/send_anonymous_feedback", new Handler() {
            public Object handle(Call c) {
                anonymousFeedback.add(c.body);
                return object("FeedbackId", ++lastId);
            }
        });
        on("GET", "/passenger/check_new_notifications", new Handler() {
            public Object handle(Call c) throws Failure {
                JsonArray items = new JsonArray();
                for (JsonObject item : c.user().notifications)
                    if (item.get("TimeStamp").getAsDouble() > c.queryDouble("TimeStamp") && !(c.queryBoolean("OnlyUnread") && item.get("Read").getAsBoolean()))
                        items.add(item);
                return object("Notifications", items);
            }
        });
        on("GET", "/passenger/check_next_notification", new Handler() {
            public Object handle(Call c) throws Failure {
                for (JsonObject item : c.user().notifications)
                    if (item.get("Id").getAsInt() > c.queryDouble("LastNotificationId") && !(c.queryBoolean("OnlyUnread") && item.get("Read").getAsBoolean()))
                        return item;
                return null;
            }
        });
        on("PUT", "/passenger/mark_notification_as_read/{notificationId}", new Handler() {
            public Object handle(Call c) throws Failure {
                for (JsonObject item : c.user().notifications)
                    if (item.get("Id").getAsInt() == c.pathInt("notificationId"))
                        item.addProperty("Read", true);
                return null;
            }
        });

        on("POST", "/passenger/order_new_request", new Handler() {
            public Object handle(Call c) throws Failure {
                User passenger = c.user();
                if (!passenger.registered)
                    throw new Failure(5, "Passenger is not registered.");
                // Rides are paid from the balance; a passenger in debt must charge it first.
                if (passenger.balance < 0)
                    throw new Failure(9, "Not enough credit.");
                Ride ride = new Ride(++lastId, passenger, c.body);
                rides.put(ride.id, ride);
                return ride.estimate();
            }
        });
        on("PUT", "/request/{request_id}/cancel_by_passenger", new Handler() {
            public Object handle(Call c) throws Failure {
                c.ride().setStatus(CANCELLED, "The request was cancelled.");
                return null;
            }
        });
        on("GET", "/request/{request_id}/check_assigned_driver", new Handler() {
            public Object handle(Call c) throws Failure {
                Ride ride = c.ride();
                if (ride.status == CANCELLED)
                    throw new Failure(8, "The request was cancelled.");
                JsonObject result = object("Assigned", ride.driver != null);
                if (ride.driver != null) {
                    result.add("FirstName", ride.driver.profile.get("FirstName"));
                    result.add("LastName", ride.driver.profile.get("LastName"));
                    result.addProperty("Car", carOf(ride.driver));
                }
                return result;
            }
        });
        on("PUT", "/request/{request_id}/confirm_by_passenger", new Handler() {
            public Object handle(Call c) throws Failure {
                c.ride().setStatus(IN_PROGRESS, "Your ride is confirmed.");
                return null;
            }
        });
        on("GET", "/request/{request_id}/check_completion", new Handler() {
            public Object handle(Call c) throws Failure {
                return c.ride().summary();
            }
        });
        on("GET", "/request/{request_id}/status", new Handler() {
            public Object handle(Call c) throws Failure {
                return object("Status", c.ride().status);
            }
        });
        on("GET", "/request/{request_id}/details", new Handler() {
            public Object handle(Call c) throws Failure {
                return c.ride().toHistory();
            }
        });
        for (final String side : new String[]{"passenger", "driver"}) {
            on("POST", "/request/{request_id}/send_" + side + "_track", new Handler() {
                public Object handle(Call c) throws Failure {
                    c.user().location = c.body;
                    c.ride().tracks.add(c.body);
                    return null;
                }
            });
            on("POST", "/request/{request_id}/send_" + side + "_review", new Handler() {
                public Object handle(Call c) throws Failure {
                    String prefix = side.equals("passenger") ? "Passenger" : "Driver";
                    c.ride().reviews.addProperty(prefix + "Rate", c.body.get("Rate").getAsFloat());
                    c.ride().reviews.add(prefix + "Comment", c.body.get("Comment"));
                    return object("ReviewId", ++lastId);
                }
            });
        }

        on("PUT", "/driver/go_online", new Handler() {
            public Object handle(Call c) throws Failure {
                c.user().online = true;
                c.user().location = c.body;
                return object("CurrentServerTime", now());
            }
        });
        on("PUT", "/driver/go_offline", new Handler() {
            public Object handle(Call c) throws Failure {
                c.user().online = false;
                c.user().location = c.body;
                return null;
            }
        });
        on("PUT", "/driver/current_location", new Handler() {
            public Object handle(Call c) throws Failure {
                c.user().location = c.body;
                return null;
            }
        });
        on("GET", "/driver/registration_status", new Handler() {
            public Object handle(Call c) throws Failure {
                // RegisteredStatus: 0 Pending until the office decides (decideDriver).
                User driver = c.user();
                return driver.decision != null ? driver.decision : object("RegistrationStatus", 0);
            }
        });
        on("GET", "/driver/check_new_request", new Handler() {
            public Object handle(Call c) throws Failure {
                User driver = c.user();
                for (Ride ride : rides.values())
                    if (ride.status == STANDBY && !ride.declinedBy.contains(driver))
                        return object("RequestId", ride.id);
                return object("RequestId", 0);
            }
        });
        on("PUT", "/request/{request_id}/confirm_by_driver", new Handler() {
            public Object handle(Call c) throws Failure {
                Ride ride = c.ride();
                if (ride.status != STANDBY)
                    throw new Failure(ride.status == CANCELLED ? 8 : 10, "The request is no longer open.");
                ride.driver = c.user();
                ride.setStatus(WAITING, "A driver accepted your request.");
                JsonObject passenger = new JsonObject();
                passenger.add("FirstName", ride.passenger.profile.get("FirstName"));
                passenger.add("LastName", ride.passenger.profile.get("LastName"));
                return passenger;
            }
        });
        on("PUT", "/request/{request_id}/assign_to_another_driver", new Handler() {
            public Object handle(Call c) throws Failure {
                Ride ride = c.ride();
                ride.declinedBy.add(c.user());
                if (ride.driver == c.user()) {
                    ride.driver = null;
                    ride.status = STANDBY;
                }
                return null;
            }
        });
        on("GET", "/request/{request_id}/check_passenger_details", new Handler() {
            public Object handle(Call c) throws Failure {
                JsonObject passenger = new JsonObject();
                passenger.add("FirstName", c.ride().passenger.profile.get("FirstName"));
                passenger.add("LastName", c.ride().passenger.profile.get("LastName"));
                return passenger;
            }
        });
        on("GET", "/request/{request_id}/check_passenger_location", new Handler() {
            public Object handle(Call c) throws Failure {
                return c.ride().passenger.location;
            }
        });
        on("PUT", "/request/{request_id}/pickup_by_driver", new Handler() {
            public Object handle(Call c) throws Failure {
                Ride ride = c.ride();
                ride.pickedUp = now();
                ride.setStatus(BUSY, "You were picked up.");
                return null;
            }
        });
        on("PUT", "/request/{request_id}/complete_by_driver", new Handler() {
            public Object handle(Call c) throws Failure {
                Ride ride = c.ride();
                if (c.body != null && c.body.has("Tracks"))
                    for (JsonElement track : c.body.getAsJsonArray("Tracks"))
                        ride.tracks.add(track.getAsJsonObject());
                ride.complete();
                return ride.summary();
            }
        });
        on("POST", "/request/{request_id}/send_driver_message", new Handler() {
            public Object handle(Call c) throws Failure {
                JsonObject message = object("MessageId", ++lastId);
                message.add("Body", c.body.get("Body"));
                message.addProperty("TimeStamp", (int) now());
                c.ride().driverMessages.add(message);
                return object("MessageId", lastId);
            }
        });
        on("GET", "/request/{request_id}/check_new_passenger_messages", new Handler() {
            public Object handle(Call c) throws Failure {
                return c.ride().passengerMessages;
            }
        });
        on("GET", "/request/{request_id}/check_next_passenger_message", new Handler() {
            public Object handle(Call c) throws Failure {
                for (JsonObject message : c.ride().passengerMessages)
                    if (message.get("TimeStamp").getAsDouble() > c.queryDouble("TimeStamp"))
                        return message;
                return null;
            }
        });

        on("POST", "/image/upload_form", new Handler() {
            public Object handle(Call c) throws Failure {
                User user = c.user();
                Map<String, byte[]> parts = c.multipart();
                String name = "/image/" + user.token + "/" + new String(parts.get("FormType"));
                files.put(name, parts.get("Image"));
                user.images.put(new String(parts.get("FormType")), getEndpoint() + name);
                return object("ImageUrl", getEndpoint() + name);
            }
        });
    }

    // ---------------------------------------------------------------- accounts

    private Object sendCode(String role, long phone) {
        int code = 10000 + random.nextInt(90000);
        verificationCodes.put(role + ":" + phone, code);
        System.out.println("Verification code for " + role + " " + phone + ": " + code);
        return null;
    }

    private Object verify(String role, Call c) throws Failure {
        long phone = c.body.get("PhoneNumber").getAsLong();
        Integer code = verificationCodes.get(role + ":" + phone);
        if (code == null || code != c.body.get("VerificationCode").getAsInt())
            throw new Failure(2, "The verification code is wrong.");
        verificationCodes.remove(role + ":" + phone);

        // A changed number moves the signed-in user; a new one makes a user.
        User user = c.userOrNull();
        if (user == null || !user.role.equals(role))
            user = users.get(role + ":" + phone);
        if (user == null)
            user = new User(role);
        users.remove(role + ":" + user.phone);
        user.phone = phone;
        users.put(role + ":" + phone, user);

        usersByToken.remove(user.token);
        user.token = UUID.randomUUID().toString();
        usersByToken.put(user.token, user);

        JsonObject result = object("Token", user.token);
        result.addProperty("AlreadyRegistered", user.registered);
        return result;
    }

    private JsonObject profileOf(User user) {
        JsonObject profile = object("PhoneNumber", user.phone);
        for (String field : new String[]{"FirstName", "LastName", "Gender", "Email"})
            profile.add(field, user.profile.get(field));
        if (user.profile.has("Image")) {
            String name = "/image/" + user.token + "/profile";
            files.put(name, java.util.Base64.getMimeDecoder().decode(user.profile.get("Image").getAsString()));
            profile.addProperty("ImageUrl", getEndpoint() + name);
        } else if (user.images.containsKey("Profile")) {
            profile.addProperty("ImageUrl", user.images.get("Profile"));
        }
        profile.addProperty("Car", carOf(user));
        return profile;
    }

    private static String carOf(User user) {
        if (!user.profile.has("CarModel"))
            return null;
        return user.profile.get("CarModel").getAsString() + " " + user.profile.get("CarColor").getAsString()
                + " " + user.profile.get("Plate").getAsString();
    }

    /**
     * StatusNames: -1 Suspended, 0 Offline (driver), 1 Idle, else the status of the open ride.
     */
    private JsonObject status(User user) {
        int status = user.role.equals("driver") && !user.online ? 0 : 1;
        for (Ride ride : rides.values())
            if ((ride.passenger == user || ride.driver == user) && ride.status < COMPLETED)
                status = ride.status;
        return object("Status", status);
    }

    // ---------------------------------------------------------------- plumbing

    private void on(String verb, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\{([^}]+)\\}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (matcher.find()) {
            names.add(matcher.group(1));
            matcher.appendReplacement(regex, "([^/]+)");
        }
        matcher.appendTail(regex);
        routes.add(new Route(verb, Pattern.compile(regex.toString()), names, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int code = 200;
        synchronized (this) {
            Route route = null;
            Matcher matcher = null;
            for (Route candidate : routes) {
                matcher = candidate.pattern.matcher(path);
                if (candidate.verb.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    route = candidate;
                    break;
                }
            }
            if (route == null) {
                reply = files.get(path);
                if (reply == null || !exchange.getRequestMethod().equals("GET")) {
                    code = 404;
                    reply = ("No such endpoint: " + exchange.getRequestMethod() + " " + path).getBytes("UTF-8");
                }
            } else {
                Call call = new Call(exchange, route, matcher);
                JsonObject envelope = new JsonObject();
                try {
                    Object response = route.handler.handle(call);
                    envelope.addProperty("Success", true);
                    envelope.addProperty("ErrorCode", 0);
                    envelope.add("Response", response instanceof JsonElement ? (JsonElement) response : gson.toJsonTree(response));
                } catch (Failure failure) {
                    envelope.addProperty("Success", false);
                    envelope.addProperty("ErrorCode", failure.code);
                    envelope.addProperty("ErrorMessage", failure.getMessage());
                }
                reply = gson.toJson(envelope).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            }
        }
        exchange.sendResponseHeaders(code, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static JsonArray since(List<JsonObject> items, String timeField, double since) {
        JsonArray result = new JsonArray();
        for (JsonObject item : items)
            if (item.get(timeField).getAsDouble() > since)
                result.add(item);
        return result;
    }

    private static JsonObject object(String name, Object value) {
        JsonObject object = new JsonObject();
        object.add(name, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        return object;
    }

    private static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    /**
     * Metres between two points on the earth (haversine).
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Fare in rial: a base, a price per kilometre and a price per minute.
     */
    static int fare(double metres, double seconds) {
        return (int) Math.round(30000 + 8000 * metres / 1000 + 1000 * seconds / 60);
    }

    interface Handler {
        Object handle(Call call) throws Failure;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Route {
        final String verb;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String verb, Pattern pattern, List<String> names, Handler handler) {
            this.verb = verb;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    /**
     * One request: its path values, query, JSON body and caller.
     */
    class Call {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        final byte[] raw;
        final JsonObject body;
        final HttpExchange exchange;

        Call(HttpExchange exchange, Route route, Matcher matcher) throws IOException {
            this.exchange = exchange;
            for (int i = 0; i < route.names.size(); i++)
                path.put(route.names.get(i), matcher.group(i + 1));
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                }
            raw = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = raw.length > 0 && contentType != null && contentType.startsWith("application/json")
                    ? new JsonParser().parse(new String(raw, "UTF-8")).getAsJsonObject() : null;
        }

        User userOrNull() {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (header == null || !header.startsWith("Basic "))
                return null;
            String credentials = new String(java.util.Base64.getMimeDecoder().decode(header.substring(6)));
            String[] parts = credentials.split(":", 2);
            User user = parts.length == 2 ? usersByToken.get(parts[1]) : null;
            return user != null && user.role.equals(parts[0]) ? user : null;
        }

        User user() throws Failure {
            User user = userOrNull();
            if (user == null)
                throw new Failure(401, "Unauthorized.");
            return user;
        }

        Ride ride() throws Failure {
            Ride ride = rides.get(pathInt("request_id"));
            if (ride == null)
                throw new Failure(10, "No such request.");
            return ride;
        }

        JsonObject favourite(String name) throws Failure {
            for (JsonObject favourite : user().favourites)
                if (favourite.get("Id").getAsInt() == pathInt(name))
                    return favourite;
            throw new Failure(11, "No such favourite location.");
        }

        int pathInt(String name) {
            return Integer.parseInt(path.get(name));
        }

        double queryDouble(String name) {
            return query.containsKey(name) ? Double.parseDouble(query.get(name)) : 0;
        }

        boolean queryBoolean(String name) {
            return Boolean.parseBoolean(query.get(name));
        }

        /**
         * The parts of a multipart/form-data body by name.
         */
        Map<String, byte[]> multipart() throws Failure {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || !contentType.contains("boundary="))
                throw new Failure(12, "A multipart form is expected.");
            String text;
            try {
                text = new String(raw, "ISO-8859-1");
            } catch (IOException e) {
                throw new Failure(12, e.getMessage());
            }
            Map<String, byte[]> parts = new HashMap<>();
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : text.split(Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headerEnd < 0 || !name.find())
                    continue;
                String content = part.substring(headerEnd + 4, part.length() - 2);
                try {
                    parts.put(name.group(1), content.getBytes("ISO-8859-1"));
                } catch (IOException e) {
                    throw new Failure(12, e.getMessage());
                }
            }
            return parts;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        return bytes.toByteArray();
    }

    private static class User {
        final String role;
        long phone;
        String token;
        boolean registered;
        boolean online;
        int balance;
        JsonObject profile = new JsonObject();
        JsonObject location;
        JsonObject decision;
        final List<JsonObject> favourites = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();
        final List<JsonObject> payments = new ArrayList<>();
        final List<JsonObject> feedback = new ArrayList<>();
        final Map<String, String> images = new HashMap<>();

        User(String role) {
            this.role = role;
        }
    }

    private class Ride {
        final int id;
        final User passenger;
        final JsonObject points;
        final double created = now();
        final List<User> declinedBy = new ArrayList<>();
        final List<JsonObject> tracks = new ArrayList<>();
        final List<JsonObject> passengerMessages = new ArrayList<>();
        final List<JsonObject> driverMessages = new ArrayList<>();
        final JsonObject reviews = new JsonObject();
        User driver;
        int status = STANDBY;
        double pickedUp;
        double distance;
        int duration;

        Ride(int id, User passenger, JsonObject points) {
            this.id = id;
            this.passenger = passenger;
            this.points = points;
        }

        double straightDistance() {
            return distance(points.get("SourceLatitude").getAsDouble(), points.get("SourceLongitude").getAsDouble(),
                    points.get("DestinationLatitude").getAsDouble(), points.get("DestinationLongitude").getAsDouble());
        }

        /**
         * From the straight line between the two points: the shortest route at 40 km/h and a
         * route 1.4 times as long at 25 km/h.
         */
        JsonObject estimate() {
            double min = straightDistance(), max = min * 1.4;
            int minDuration = (int) Math.round(min / (40 / 3.6)), maxDuration = (int) Math.round(max / (25 / 3.6));
            JsonObject result = object("RequestId", id);
            result.addProperty("CurrentServerTime", created);
            result.addProperty("EstimatedMinPrice", fare(min, minDuration));
            result.addProperty("EstimatedMaxPrice", fare(max, maxDuration));
            result.addProperty("EstimatedMinDistance", Math.round(min));
            result.addProperty("EstimatedMaxDistance", Math.round(max));
            result.addProperty("EstimatedMinDuration", minDuration);
            result.addProperty("EstimatedMaxDuration", maxDuration);
            return result;
        }

        void setStatus(int status, String notice) {
            this.status = status;
            JsonObject item = object("Id", ++lastId);
            item.addProperty("TimeStamp", now());
            item.addProperty("NotificationBody", notice);
            item.addProperty("NotificationType", status);
            item.addProperty("NotificationPriority", 1);
            item.addProperty("Read", false);
            passenger.notifications.add(item);
        }

        /**
         * The distance along the tracks sent, else the straight line; the time since pickup.
         */
        void complete() {
            distance = 0;
            for (int i = 1; i < tracks.size(); i++)
                distance += CloudServer.distance(tracks.get(i - 1).get("Latitude").getAsDouble(), tracks.get(i - 1).get("Longitude").getAsDouble(),
                        tracks.get(i).get("Latitude").getAsDouble(), tracks.get(i).get("Longitude").getAsDouble());
            if (distance == 0)
                distance = straightDistance();
            duration = (int) Math.round(now() - (pickedUp > 0 ? pickedUp : created));
            passenger.balance -= fare(distance, duration);
            setStatus(COMPLETED, "Your ride is complete.");
        }

        JsonObject summary() {
            JsonObject result = object("RequestId", id);
            result.addProperty("TotalPrice", status == COMPLETED ? fare(distance, duration) : 0);
            result.addProperty("TotalDistance", distance);
            result.addProperty("TotalDuration", duration);
            result.addProperty("Completed", status == COMPLETED);
            return result;
        }

        JsonObject toHistory() {
            JsonObject history = object("Id", id);
            for (Map.Entry<String, JsonElement> point : points.entrySet())
                history.add(point.getKey(), point.getValue());
            history.addProperty("Created", created);
            history.addProperty("Status", String.valueOf(status));
            history.addProperty("AverageSpeed", duration > 0 ? distance / duration : 0);
            int total = status == COMPLETED ? fare(distance, duration) : 0;
            history.addProperty("BasePrice", status == COMPLETED ? fare(0, 0) : 0);
            history.addProperty("DistancePrice", status == COMPLETED ? fare(distance, 0) - fare(0, 0) : 0);
            history.addProperty("TimePrice", status == COMPLETED ? total - fare(distance, 0) : 0);
            history.addProperty("TotalPrice", total);
            history.addProperty("TotalDistance", distance);
            history.addProperty("TotalDuration", duration);
            history.addProperty("PassengerFullName", fullName(passenger));
            history.addProperty("DriverFullName", driver == null ? null : fullName(driver));
            for (Map.Entry<String, JsonElement> review : reviews.entrySet())
                history.add(review.getKey(), review.getValue());
            history.add("PassengerMessages", gson.toJsonTree(passengerMessages));
            history.add("DriverMessages", gson.toJsonTree(driverMessages));
            history.addProperty("IsFinalized", status == COMPLETED || status == CANCELLED);
            return history;
        }

        private String fullName(User user) {
            return (user.profile.has("FirstName") ? user.profile.get("FirstName").getAsString() : "") + " "
                    + (user.profile.has("LastName") ? user.profile.get("LastName").getAsString() : "");
        }
    }
}
