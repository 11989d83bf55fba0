/*
 * Runs a minimal HTTP server on loopback whose Date header is three days ahead of the device,
 * points the cloud endpoint system property at it and waits for the date-time error notification.
 * The server thread accepts requests until the class hook closes the socket, and that hook also
 * puts back the property's earlier value.
 */
package com.welvozo.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.welvozo.api.cloud.ApiBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's clock is three days ahead of the device's, so the start reports a wrong date.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongDateTest {
    private static ServerSocket server;
    /**
     * Holds the property's earlier value as returned by setProperty, or null if it was unset.
     */
    private static String endpoint;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port; the backlog is 5 and the socket listens on loopback only.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The HTTP date form, with US locale so day and month names are English and a GMT
                // zone to match the literal suffix.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Once the socket is closed, accept throws, the catch swallows it and this check
                // ends the loop.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String line;
                        // Reads and drops request headers up to the blank line; any request body
                        // is not read.
                        while ((line = reader.readLine()) != null && !line.isEmpty()) {
                        }
                        String date = format.format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)));
                        OutputStream out = socket.getOutputStream();
                        // Content-Length 0 and Connection: close let the client finish the
                        // response at once instead of waiting for more bytes.
                        out.write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                        out.flush();
                    } catch (Exception e) {
                        // closed
                    }
                }
            }
        });
        // A daemon thread does not keep the JVM running after the tests.
        thread.setDaemon(true);
        thread.start();
        endpoint = System.setProperty(ApiBase.CLOUD_ENDPOINT_SETTING, "http://127.0.0.1:" + server.getLocalPort());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Puts the property back exactly as it was, cleared if it had no value.
        if (endpoint == null) System.clearProperty(ApiBase.CLOUD_ENDPOINT_SETTING);
        else System.setProperty(ApiBase.CLOUD_ENDPOINT_SETTING, endpoint);
        server.close();
    }

    @Test
    public void wrongDeviceDateIsNotified() throws Exception {
        WelvozoApplication app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        Notification notification = null;
        // Polls up to 100 times at 50 ms, about five seconds in all; the sleep gives the network
        // thread time and idle runs what it posted to the main looper.
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(manager).getNotification(1001001);
        }

        assertNotNull(notification);
        assertEquals(AppError.fromCode(AppError.DATE_TIME_ERROR).getMessage() + " ",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
