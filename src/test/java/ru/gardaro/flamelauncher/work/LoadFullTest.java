/*
 * Runs a real load. The launcher starts against a local Backend, LoadActivity takes a first and a
 * last name in its dialog, and LoadWork downloads and unpacks the game and then opens
 * InstallApkActivity. The static helpers are shared with the other tests in this package, which
 * call them with other launch modes or with the backend closed.
 */
package ru.gardaro.flamelauncher.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.common.AppConstants;
import app.ini.IniEditor;
import app.storage.GameFilesChecker;
import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.activity.InstallApkActivity;
import ru.gardaro.flamelauncher.activity.LoadActivity;
import stub.backend.Backend;
import stub.host.LauncherHost;

/** LoadActivity runs LoadWork, which downloads and unpacks the game, then opens the installer screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadFullTest {

    /** Starts the launcher up to its home page, then loads in the given mode up to InstallApkActivity. */
    public static Activity loadUntilInstall(Backend backend, int launchMode) throws Exception {
        // The 60_000 limit leaves time for downloading and unpacking.
        startLauncher(backend);
        return LauncherHost.follow(confirmName(launchMode), screen -> screen instanceof InstallApkActivity, 60_000);
    }

    public static void startLauncher(Backend backend) throws Exception {
        // BASE_URL must point at the backend before the launch, because the start reads the config
        // from it.
        AppConstants.BASE_URL = backend.url();
        LauncherHost.follow(LauncherHost.launch(), LauncherHost::isHomeShown, 30_000);
    }

    /** Opens LoadActivity in the given mode and confirms the player's name, which starts LoadWork. */
    public static LoadActivity confirmName(int launchMode) {
        // The mode is set before the activity opens, as the select and update screens set it in
        // the other tests.
        AppConstants.launchMode = launchMode;
        LoadActivity load = (LoadActivity) LauncherHost.open(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        ((EditText) load.dialog.findViewById(R.id.editTextTextPersonName3)).setText("Ivan");
        ((EditText) load.dialog.findViewById(R.id.editTextTextPersonName4)).setText("Petrov");
        // The click returns without waiting for the work, and callers poll or follow the screens
        // afterwards.
        load.dialog.findViewById(R.id.bt_next).performClick();
        return load;
    }

    @Test
    public void fullDownloadUnpacksTheGameAndOpensClientInstall() throws Exception {
        try (Backend backend = new Backend(Collections.emptyMap())) {
            // Mode 1 downloads full.7z. The vehicles-hd file is kept in that archive but dropped
            // from lite.7z, so its presence shows that the full archive was unpacked. The name in
            // SAMP/settings.ini joins the two dialog fields with an underscore.
            Activity install = loadUntilInstall(backend, 1);
            assertEquals(1, install.getIntent().getIntExtra("type", 0));
            File downloads = install.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            assertEquals(backend.apk("client.apk").length, new File(downloads, "client.apk").length());
            assertTrue(new GameFilesChecker().hasFlameFolders());
            File flame = new File(Environment.getExternalStorageDirectory(), "Flame");
            assertTrue(new File(flame, "models/vehicles-hd.txt").exists() && new File(flame, "data/update.txt").exists());
            assertEquals("Ivan_Petrov", new IniEditor(new File(flame, "SAMP/settings.ini")).get("client", "name", String.class));
        }
    }

    @Test
    public void emptyNameIsRefused() {
        // Only the last name is filled, so bt_next refuses with a toast, keeps the dialog open and
        // starts nothing.
        LoadActivity load = (LoadActivity) LauncherHost.open(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        AlertDialog dialog = load.dialog;
        ((EditText) dialog.findViewById(R.id.editTextTextPersonName4)).setText("Petrov");
        dialog.findViewById(R.id.bt_next).performClick();
        assertEquals("Вы не ввели имя", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(null, LauncherHost.nextStarted(load));
    }
}
