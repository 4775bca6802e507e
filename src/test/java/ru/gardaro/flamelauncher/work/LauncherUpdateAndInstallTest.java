/*
 * Covers both ends of an install: a launcher update that downloads launcher.apk, and
 * InstallApkActivity handing a downloaded APK to the system installer. The first test runs the
 * whole start and load through LoadFullTest.loadUntilInstall in launch mode 3. The second writes
 * one-byte files straight into the downloads folder and opens InstallApkActivity with type 1. It
 * then drives the activity's buttons and the package-added broadcast.
 */
package ru.gardaro.flamelauncher.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.common.AppConstants;
import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.activity.InstallApkActivity;
import ru.gardaro.flamelauncher.activity.SplashActivity;
import stub.backend.Backend;
import stub.host.LauncherHost;

@RunWith(RobolectricTestRunner.class)
public class LauncherUpdateAndInstallTest {

    @Test
    public void launcherUpdateDownloadsTheLauncherAndOpensItsInstall() throws Exception {
        try (Backend backend = new Backend(Collections.emptyMap())) {
            // Launch mode 3 ends on InstallApkActivity with type 2, and only launcher.apk is
            // downloaded; client.apk must not appear beside it.
            Activity install = LoadFullTest.loadUntilInstall(backend, 3);
            assertEquals(2, install.getIntent().getIntExtra("type", 0));
            File launcher = new File(install.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "launcher.apk");
            assertTrue(Files.readAllBytes(launcher.toPath()).length > 0);
            assertFalse(new File(launcher.getParentFile(), "client.apk").exists());
        }
    }

    @Test
    public void installButtonHandsTheApkToTheInstallerAndOkRestartsSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Both files exist beforehand so that the deletion of both by button4 can be checked.
        Files.write(new File(downloads, "client.apk").toPath(), new byte[]{1});
        Files.write(new File(downloads, "samp-extras.7z.temp").toPath(), new byte[]{1});
        Activity install = LauncherHost.open(new Intent(app, InstallApkActivity.class).putExtra("type", 1));
        LauncherHost.answerPermissions(install);

        // button3 starts ACTION_INSTALL_PACKAGE with a content URI for client.apk from the app's
        // file provider, and it grants the installer read access to that URI.
        install.findViewById(R.id.button3).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("ru.example.flamelauncher.provider", installer.getData().getAuthority());
        assertTrue(installer.getData().getPath().endsWith("/client.apk"));
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // hasGameFiles is cleared first, so a true value afterwards shows that the receiver
        // handling the client's PACKAGE_ADDED broadcast set it.
        AppConstants.hasGameFiles = false;
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AppConstants.clientPackage)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConstants.hasGameFiles);

        // button4 removes client.apk and samp-extras.7z.temp, stores 0 under install in the
        // install preferences and starts again from SplashActivity.
        install.findViewById(R.id.button4).performClick();
        assertFalse(new File(downloads, "client.apk").exists() || new File(downloads, "samp-extras.7z.temp").exists());
        assertEquals(0, app.getSharedPreferences("install", Context.MODE_PRIVATE).getInt("install", -1));
        assertEquals(SplashActivity.class.getName(), shadowOf(install).getNextStartedActivity().getComponent().getClassName());
    }
}
