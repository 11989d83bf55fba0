/*
 * Checks the application's update flow against a CloudServer started for each test. A first
 * checkForUpdate finds a version one above the installed code, downloads it and records its path,
 * version and description in preferences; a second check with a stored file starts the install
 * screen. A full APK is stored as downloaded, while a patch is applied with bsdiff to the APK at
 * publicSourceDir.
 */
package com.welvozo.core.update;

import android.content.Intent;

import com.welvozo.api.cloud.ApiBase;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.stub.server.CloudServer;
import com.welvozo.testing.CloudStandIn;

import io.sigpipe.jbsdiff.Diff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private WelvozoApplication app;
    private CloudServer server;
    private int installed;

    @Before
    public void setUp() throws Exception {
        app = (WelvozoApplication) RuntimeEnvironment.getApplication();
        // A server of its own, so that no version published by another test is offered here
        server = CloudServer.start(0);
        // The endpoint property routes the app's update requests to this test's server.
        System.setProperty(ApiBase.CLOUD_ENDPOINT_SETTING, server.getEndpoint());
        // The installed version code is the baseline that published updates are compared with.
        installed = app.getDeviceInfo().versionCode;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String storedPath() {
        // An empty string means no downloaded file has been recorded.
        return app.getPreferences().getString("new_apk_file_path", "");
    }

    private void checkUntilStored() throws Exception {
        app.checkForUpdate();
        // Waits until a path is stored, then checks that the recorded version is the one
        // published.
        CloudStandIn.idleUntil(() -> !storedPath().isEmpty());
        assertEquals(installed + 1, app.getPreferences().getInt("new_apk_version_code", 0));
    }

    private void assertNextCheckInstalls(byte[] expected) throws Exception {
        // The stored file must hold exactly the expected APK bytes.
        assertArrayEquals(expected, Files.readAllBytes(new File(storedPath()).toPath()));
        app.checkForUpdate();
        // With a file already stored, this check starts an ACTION_VIEW intent with the package
        // archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aNewerFullApkIsRecordedDownloadedAndThenInstalled() throws Exception {
        byte[] apk = "new apk".getBytes("UTF-8");
        server.publishUpdate(installed + 1, "fixes", "Welvozo-new.apk", apk);

        checkUntilStored();
        assertEquals("fixes", app.getPreferences().getString("new_apk_file_description", ""));
        assertNextCheckInstalls(apk);
    }

    @Test
    public void aPatchIsAppliedToTheInstalledApk() throws Exception {
        byte[] old = "the installed apk, version one".getBytes("UTF-8");
        byte[] apk = "the installed apk, version two".getBytes("UTF-8");
        File oldApk = new File(app.getCacheDir(), "installed.apk");
        FileOutputStream out = new FileOutputStream(oldApk);
        out.write(old);
        out.close();
        // The patch is applied to the file at publicSourceDir, so it must hold the old bytes the
        // patch was built from.
        app.getApplicationInfo().publicSourceDir = oldApk.getPath();
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // Builds a bsdiff patch that turns old into apk.
        Diff.diff(old, apk, patch);
        server.publishUpdate(installed + 1, "delta", "Welvozo-new.patch", patch.toByteArray());

        checkUntilStored();
        assertNextCheckInstalls(apk);
    }

    @Test
    public void withNoNewerVersionNothingIsRecordedOrStarted() throws Exception {
        // Publishing the installed code itself offers nothing newer.
        server.publishUpdate(installed, "same", "Welvozo-same.apk", new byte[]{1});
        app.checkForUpdate();
        // With no event to wait for, this gives 50 rounds of 20 ms of looper time and 5 ms of real
        // time for background work.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The default of 0 shows that no version was recorded.
        assertEquals(0, app.getPreferences().getInt("new_apk_version_code", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
