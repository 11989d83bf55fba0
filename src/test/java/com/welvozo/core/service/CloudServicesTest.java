/*
 * Calls the passenger app's services against the CloudServer from CloudStandIn and checks what the
 * server returns. Each call gets a Reply that stores the value or the failure code and message and
 * then sets done; await waits for done through CloudStandIn.idleUntil, and ok also requires code
 * 0. The registration test runs in order: save the phone, verify it with the code the server
 * issued, save the token, then call the account and order services. The failure test points the
 * endpoint at a socket that closes every connection and restores the server's endpoint in finally.
 */
package com.welvozo.core.service;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiBase;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.PassengerDetail;
import com.welvozo.api.cloud.contracts.data.Profile;
import com.welvozo.api.cloud.contracts.data.RequestStatus;
import com.welvozo.api.cloud.contracts.data.ServiceResponse;
import com.welvozo.api.cloud.contracts.data.VerificationResult;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.core.AppError;
import com.welvozo.core.AppState;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The passenger app's service classes against the stand-in cloud server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    private static final long PHONE = 9121234567L;
    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudStandIn.get();
    }

    @Test
    public void passengerRegistersSavesProfileAndOrders() throws Exception {
        Reply<Object> phoneSaved = new Reply<>();
        AccountService.savePhoneNumber(PHONE, phoneSaved);
        ok(phoneSaved);
        Reply<VerificationResult> verified = new Reply<>();
        // The server issues the code for this passenger phone, so the test reads it back instead
        // of receiving a text message.
        AccountService.verifyPhone(server.getVerificationCode("passenger", PHONE), verified);
        ok(verified);
        // The token is saved before the registration, profile and order calls that follow.
        AccountService.saveAuthToken(verified.value.getToken());

        Reply<Object> registered = new Reply<>();
        AccountService.completePassengerRegistration("female", "Sara", "Amini", "", "sara@example.com", "", true, registered);
        ok(registered);
        Reply<Object> updated = new Reply<>();
        // Only the last name differs from registration, so the fetched profile shows that the
        // update took effect.
        AccountService.updateProfile("female", "Sara", "Karimi", "", "sara@example.com", "", updated);
        ok(updated);
        Reply<Profile> profile = new Reply<>();
        AccountService.fetchProfile(profile);
        ok(profile);
        assertEquals(PHONE, profile.value.getPhoneNumber());
        // Four fields are joined so that one assertion checks them all.
        assertEquals("Sara Karimi female sara@example.com", profile.value.getFirstName() + " " + profile.value.getLastName()
                + " " + profile.value.getGender() + " " + profile.value.getEmail());

        Reply<ServiceResponse> order = new Reply<>();
        Api.Passenger.orderService(LogicLocation.create(35.70, 51.40), LogicLocation.create(35.70, 51.50), order);
        ok(order);
        // About 9 km apart: the shortest estimate is the straight line.
        assertEquals(9030, order.value.getEstimatedMinDistance(), 30);
        assertTrue(order.value.getEstimatedMaxPrice() > order.value.getEstimatedMinPrice());

        AppState.setRequestId(order.value.getRequestId());
        // cancelService takes the request id from AppState, so it must be set just before.
        PassengerService.cancelService();
        // Polls the server until this request reports status 7.
        CloudStandIn.idleUntil(statusIs(order.value.getRequestId(), 7));
    }

    @Test
    public void driverCallIsRefusedInThePassengerApp() {
        Reply<PassengerDetail> refused = new Reply<>();
        DriverService.confirmService(refused);
        // The refusal comes back before any wait, so done is already true.
        assertTrue(refused.done);
        assertEquals(-65534, refused.code);
    }

    @Test
    public void networkFailureIsRetriedThenReportedAsInternetError() throws Exception {
        final AtomicInteger attempts = new AtomicInteger();
        final ServerSocket closing = new ServerSocket(0);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Counts each connection and closes it at once; the loop ends when
                    // closing.close makes accept throw.
                    while (true) {
                        Socket socket = closing.accept();
                        attempts.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
            }
        };
        thread.start();
        System.setProperty(ApiBase.CLOUD_ENDPOINT_SETTING, "http://127.0.0.1:" + closing.getLocalPort());
        try {
            Reply<Object> failed = new Reply<>();
            AccountService.savePhoneNumber(PHONE, failed);
            await(failed);
            // The failure reaches the callback as code -1 with the internet error message.
            assertEquals(-1, failed.code);
            assertEquals(AppError.messages.get(AppError.INTERNET_ERROR), failed.message);
            // The first send and three retries.
            assertEquals(4, attempts.get());
        } finally {
            closing.close();
            // Points later tests back at the shared server.
            System.setProperty(ApiBase.CLOUD_ENDPOINT_SETTING, server.getEndpoint());
        }
    }

    /**
     * Returns a condition for idleUntil; each poll sends a fresh status request and waits for it
     * through ok, so a failed status call fails the test instead of returning false.
     */
    private static Callable<Boolean> statusIs(final int requestId, final int expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Reply<RequestStatus> status = new Reply<>();
                Api.Request.checkRequestStatus(requestId, status);
                ok(status);
                return status.value.getStatus() == expected;
            }
        };
    }

    private static void ok(Reply<?> reply) throws Exception {
        await(reply);
        // The failure message goes into the assertion text, so a failed call shows the server's
        // reason.
        assertEquals("failed: " + reply.message, 0, reply.code);
    }

    private static void await(final Reply<?> reply) throws Exception {
        CloudStandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.done;
            }
        });
    }

    /**
     * Serves as both a no-value ApiAction and a typed ApiCallback; code stays 0 on either success,
     * and each callback sets done after storing its data.
     */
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
