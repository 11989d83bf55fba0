package com.welvozo.testing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvozo.stub.server.CloudServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

/**
 * The other role of a ride in a test: a user of the stand-in server that sends the requests the
 * other build's Api sends (verb, path, JSON body, Basic "role:token" header), over plain HTTP.
 */
public final class OtherSide {
    private final CloudServer server;
    private final String role;
    public final String token;

    private OtherSide(CloudServer server, String role, String token) {
        this.server = server;
        this.role = role;
        this.token = token;
    }

    /**
     * A new user of the role ("passenger" or "driver"): phone verified, then the profile saved.
     */
    public static OtherSide register(CloudServer server, String role, long phone, JsonObject profile) throws Exception {
        OtherSide anonymous = new OtherSide(server, role, null);
        JsonObject number = new JsonObject();
        number.addProperty("PhoneNumber", phone);
        anonymous.send("POST", "/" + role + "/register_phone", number);
        number.addProperty("VerificationCode", server.getVerificationCode(role, phone));
        String token = anonymous.send("PUT", "/" + role + "/verify_phone", number).getAsJsonObject().get("Token").getAsString();
        OtherSide user = new OtherSide(server, role, token);
        user.send("PUT", "/" + role + "/complete_registration", profile);
        return user;
    }

    /**
     * Sends one call and returns the reply's Response; a reply with Success false fails the test.
     */
    public JsonElement send(String verb, String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getEndpoint() + path).openConnection();
        connection.setRequestMethod(verb);
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((role + ":" + token).getBytes("ASCII")));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; )
            bytes.write(buffer, 0, read);
        JsonObject reply = new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
        if (!reply.get("Success").getAsBoolean())
            throw new AssertionError(verb + " " + path + ": " + reply);
        return reply.get("Response");
    }

    public static JsonObject fields(String... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2)
            object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        return object;
    }
}
