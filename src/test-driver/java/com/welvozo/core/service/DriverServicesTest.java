package com.welvozo.core.service;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiBase;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.PassengerDetail;
import com.welvozo.api.cloud.contracts.data.ServiceSummary;
import com.welvozo.api.cloud.contracts.data.VerificationResult;
import com.welvozo.core.AppState;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver app's service classes take a ride ordered by a passenger (who talks to the stand-in
 * server over plain HTTP) from confirmation to completion.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverServicesTest {
    private static final long DRIVER_PHONE = 9351234567L;
    private static final long PASSENGER_PHONE = 9121112233L;
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for all the driver tests: the app reads its address once.
        server = CloudStandIn.get();
    }

    @Test
    public void driverConfirmsPicksUpAndCompletesAnOrderedRide() throws Exception {
        int requestId = passengerOrders();

        Reply<Object> phoneSaved = new Reply<>();
        AccountService.savePhoneNumber(DRIVER_PHONE, phoneSaved);
        ok(phoneSaved);
        Reply<VerificationResult> verified = new Reply<>();
        AccountService.verifyPhone(server.getVerificationCode("driver", DRIVER_PHONE), verified);
        ok(verified);
        AccountService.saveAuthToken(verified.value.getToken());
        Reply<Object> registered = new Reply<>();
        AccountService.completeDriverRegistration("Reza", "Ahmadi", "male", "reza@example.com", "09351234567", "Street 1",
                "Tehran", "Iran", "1234567890", "0012345678", "D-1", "Sedan", "white", 2015, "12B345", "L-1", 5, "IR01", registered);
        ok(registered);

        AppState.setRequestId(requestId);
        Reply<PassengerDetail> confirmed = new Reply<>();
        DriverService.confirmService(confirmed);
        ok(confirmed);
        assertEquals("Sara Amini", confirmed.value.toString());

        Reply<Object> pickedUp = new Reply<>();
        DriverService.pickupPassenger(pickedUp);
        ok(pickedUp);
        Reply<ServiceSummary> summary = new Reply<>();
        DriverService.completeService(summary);
        ok(summary);
        assertEquals(requestId, summary.value.getRequestId());
        assertTrue(summary.value.isCompleted());
        // No tracks were kept, so the distance is the straight line between the two points.
        assertEquals(9030, summary.value.getTotalDistance(), 30);
        assertTrue(summary.value.getTotalPrice() > 0);
    }

    private static int passengerOrders() throws Exception {
        call("POST", "/passenger/register_phone", null, "{\"PhoneNumber\":" + PASSENGER_PHONE + "}");
        String token = call("PUT", "/passenger/verify_phone", null, "{\"PhoneNumber\":" + PASSENGER_PHONE
                + ",\"VerificationCode\":" + server.getVerificationCode("passenger", PASSENGER_PHONE) + "}").get("Token").getAsString();
        call("PUT", "/passenger/complete_registration", token, "{\"FirstName\":\"Sara\",\"LastName\":\"Amini\"}");
        return call("POST", "/passenger/order_new_request", token, "{\"SourceLatitude\":35.70,\"SourceLongitude\":51.40,"
                + "\"DestinationLatitude\":35.70,\"DestinationLongitude\":51.50}").get("RequestId").getAsInt();
    }

    private static JsonObject call(String verb, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getEndpoint() + path).openConnection();
        connection.setRequestMethod(verb);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Authorization", "Basic "
                + java.util.Base64.getEncoder().encodeToString(("passenger:" + token).getBytes("ASCII")));
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; )
            reply.write(buffer, 0, read);
        JsonObject envelope = new JsonParser().parse(reply.toString("UTF-8")).getAsJsonObject();
        assertTrue(envelope.toString(), envelope.get("Success").getAsBoolean());
        return envelope.has("Response") ? envelope.getAsJsonObject("Response") : null;
    }

    private static void ok(Reply<?> reply) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no reply", reply.done);
        assertEquals("failed: " + reply.message, 0, reply.code);
    }

    static class Reply<T> implements ApiAction, ApiCallback<T> {
        boolean done;
        T value;
        int code;
        String message;

        @Override
        public void success() {
            done = true;
        }

        @Override
        public void success(T object) {
            value = object;
            done = true;
        }

        @Override
        public void fail(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }
    }
}
