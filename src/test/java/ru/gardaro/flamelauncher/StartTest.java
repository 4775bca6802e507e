/*
 * Starts the launcher as a new process would, through LauncherHost, against a local Backend that
 * serves the config and the server info. newProcess() gives each test its own backend with the
 * default data, points BASE_URL at it and clears ApiClient's static fields. stopBackend() shuts
 * the server down afterwards. Each test then changes the backend's versions, installs a client or
 * denies storage, and checks which screen the start reaches and what it shows.
 */
package ru.gardaro.flamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.common.AppConstants;
import app.network.ApiClient;
import ru.gardaro.flamelauncher.activity.LoadActivity;
import ru.gardaro.flamelauncher.activity.UpdateActivity;
import stub.backend.Backend;
import stub.host.LauncherHost;

/** The start: SplashActivity loads the config and server info from the backend and routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Backend backend;

    @Before
    public void newProcess() throws Exception {
        // An empty override map keeps every value from the backend's server.properties.
        backend = new Backend(Collections.emptyMap());
        AppConstants.BASE_URL = backend.url();
        // These static fields survive from one test to the next in the same JVM, so they are
        // cleared here.
        ApiClient.instance = null;
        ApiClient.configService = null;
        ApiClient.onlineService = null;
        AppConstants.hasStoragePermission = false;
        // deniedStorageShowsNoStorageDialog sets this to false; every other test starts with it
        // true.
        LauncherHost.grant = true;
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    @Test
    public void loadsConfigAndServerInfoThenShowsHome() throws Exception {
        // The expected values come from the backend: url_full is its url plus files/full.7z, and
        // the version, server name and player numbers (shown as "Игроков: 12/1000") come from
        // server.properties.
        Activity main = LauncherHost.follow(LauncherHost.launch(), LauncherHost::isHomeShown, 30_000);
        assertEquals(backend.url() + "files/full.7z", AppConstants.urlFull);
        assertEquals(4, AppConstants.versionLauncher);
        assertEquals("Test Server", ((TextView) main.findViewById(R.id.textView17)).getText().toString());
        assertEquals("Игроков: 12/1000", ((TextView) main.findViewById(R.id.textView18)).getText().toString());
    }

    @Test
    public void newerLauncherRoutesToLauncherUpdate() throws Exception {
        // 5 is above the version_launcher of 4 that the home test reads, so the start routes to
        // the launcher update with type 1 and launch mode 3.
        backend.set("version_launcher", 5);
        assertUpdate(1, "Обновление лаунчера", 3);
    }

    @Test
    public void newerClientRoutesToGameUpdate() throws Exception {
        // A client with version code 1 is installed in the shadow package manager while the
        // backend offers 2. The start therefore routes to the game update with type 2 and launch
        // mode 4.
        PackageInfo client = new PackageInfo();
        client.packageName = AppConstants.clientPackage;
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = AppConstants.clientPackage;
        client.setLongVersionCode(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        backend.set("version_client", 2);
        assertUpdate(2, "Обновление игры", 4);
    }

    /**
     * Follows the start to UpdateActivity and checks its type extra and title. It then presses
     * button2, which must open LoadActivity and leave the given launch mode set.
     */
    void assertUpdate(int type, String title, int launchMode) throws Exception {
        Activity update = LauncherHost.follow(LauncherHost.launch(), screen -> screen instanceof UpdateActivity, 30_000);
        assertEquals(type, update.getIntent().getIntExtra("type", 0));
        assertEquals(title, ((TextView) update.findViewById(R.id.textView5)).getText().toString());
        update.findViewById(R.id.button2).performClick();
        assertEquals(LoadActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertEquals(launchMode, AppConstants.launchMode);
    }

    @Test
    public void deniedStorageShowsNoStorageDialog() throws Exception {
        // With storage refused, the splash screen shows a dialog that cannot be cancelled and
        // starts no other screen.
        LauncherHost.grant = false;
        Activity splash = LauncherHost.launch();
        LauncherHost.answerPermissions(splash);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertNull(LauncherHost.nextStarted(splash));
    }
}
