/*
 * Robolectric tests that drive MainActivity and the screens it opens by clicking views, then check
 * fragments, started intents, dialogs and toasts. The static AppConstants fields that device()
 * sets are shared by every test in the JVM, so they are set again before each test: no game files,
 * local link addresses and 4000 MB free on external storage. main() builds the activity and
 * answers its storage request as granted, then idles the main looper so the home fragment is in
 * place before a test clicks anything.
 */
package ru.gardaro.flamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.common.AppConstants;
import app.settings.DonateFragment;
import app.settings.HomeFragment;
import app.settings.SettingsTabsFragment;
import ru.gardaro.flamelauncher.activity.LoadActivity;
import ru.gardaro.flamelauncher.activity.MainActivity;
import ru.gardaro.flamelauncher.activity.SelectActivity;
import ru.gardaro.flamelauncher.activity.WebActivity;

/** The main screen, its play button, and the select, donate and web screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Application that Robolectric creates for the test;
     * playOpensSelectWhenTheGameIsMissingAndStartsItWhenPresent uses its shadow to make
     * unresolvable activity starts fail.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // playOpensSelectWhenTheGameIsMissingAndStartsItWhenPresent sets this static to true, so
        // it is reset before every test.
        AppConstants.hasGameFiles = false;
        // selectPicksFullOrLiteAndOpensLoadOrLinks compares the data of the intents the select
        // screen starts with these two addresses.
        AppConstants.urlSupport = "http://127.0.0.1/support";
        AppConstants.urlRychnaya = "http://127.0.0.1/rychnaya";
        // 4000 MB is above the space the play button requires; tooLittleSpaceShowsTheSpaceDialog
        // lowers it to 1500.
        freeMegabytes(4000);
    }

    /**
     * ShadowStatFs counts in 4096-byte blocks, so 256 blocks make one MiB; 4000 MB registers
     * 1,024,000 total, free and available blocks.
     */
    void freeMegabytes(int megabytes) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), megabytes * 256, megabytes * 256, megabytes * 256);
    }

    /**
     * Setup runs the activity through create, start and resume. The permission answer is then
     * passed by hand, as the system dialog would pass it, and idling the main looper runs the work
     * posted in response.
     */
    MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Takes the next intent off the activity shadow's queue and returns its class name. It throws
     * NullPointerException if nothing was started or if the intent has no component.
     */
    String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenAppliesThemeShowsHomeAndSwitchesTabs() {
        // These are set before the activity is built, and the home fragment shows them in the
        // format "Игроков: min/max", which here gives 3/50.
        AppConstants.serversName = "Flame";
        AppConstants.serversMin = 3;
        AppConstants.serversMax = 50;
        MainActivity main = main();
        // A first start is expected to leave day mode on and to store theme value 1 in the
        // settings preferences.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, main.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme", -1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);
        assertEquals("Игроков: 3/50", ((TextView) main.findViewById(R.id.textView18)).getText().toString());

        // The second image button swaps the donate page into the fragment place; the looper idle
        // lets that fragment transaction commit.
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof DonateFragment);
        // imageView14 is visible only while the donate page is shown and imageView15 only while
        // settings is, so both are checked after each switch.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView14).getVisibility());
        main.findViewById(R.id.imageButton3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof SettingsTabsFragment);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView14).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView15).getVisibility());
    }

    @Test
    public void playOpensSelectWhenTheGameIsMissingAndStartsItWhenPresent() {
        MainActivity main = main();
        // With no game files, play opens the select screen and sets launch mode 1.
        main.findViewById(R.id.imageButton).performClick();
        assertEquals(SelectActivity.class.getName(), started(main));
        assertEquals(1, AppConstants.launchMode);

        // A new MainActivity is built after the change so that it reads hasGameFiles as true.
        AppConstants.hasGameFiles = true;
        main = main();
        main.findViewById(R.id.imageButton).performClick();
        // The game is started by an explicit class name inside the client package.
        assertEquals(AppConstants.clientPackage + ".GTASA", started(main));

        // From here on Robolectric throws ActivityNotFoundException for any intent that nothing
        // resolves. The client is not installed, so the launcher catches the failure and shows the
        // toast about the missing client.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.imageButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("У вас не установлен сам клиент игры"));
    }

    @Test
    public void tooLittleSpaceShowsTheSpaceDialog() {
        // With 1500 MB free, the dialog names 2000 MB as required. That puts 1500 under the limit,
        // while the default 4000 is over it.
        freeMegabytes(1500);
        MainActivity main = main();
        main.findViewById(R.id.imageButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Для загрузки игры нужно 2000 МБ свободного места, а доступно 1500 МБ.", dialog.getContentView().getText().toString());
        // nextStarted is expected to give null, because the dialog is shown instead of another
        // screen.
        assertEquals(null, stub.host.LauncherHost.nextStarted(main));
    }

    @Test
    public void selectPicksFullOrLiteAndOpensLoadOrLinks() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // Granting storage leads the select screen to queue an uninstall request for the client
        // package among other intents. The loop drops intents until it reaches that request, and
        // fails with NullPointerException if the queue runs out first.
        select.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent uninstall = shadowOf(select).getNextStartedActivity();
        while (!Intent.ACTION_UNINSTALL_PACKAGE.equals(uninstall.getAction())) {
            uninstall = shadowOf(select).getNextStartedActivity();
        }
        assertEquals("package:" + AppConstants.clientPackage, uninstall.getDataString());
        // Launch mode 1 is the default, marked by imageView13; imageView12 marks mode 2.
        assertEquals(1, AppConstants.launchMode);
        assertEquals(View.VISIBLE, select.findViewById(R.id.imageView13).getVisibility());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.imageView12).getVisibility());

        // imageView3 selects mode 2 and imageView4 returns to mode 1, and each click moves the
        // mark.
        select.findViewById(R.id.imageView3).performClick();
        assertEquals(2, AppConstants.launchMode);
        assertEquals(View.VISIBLE, select.findViewById(R.id.imageView12).getVisibility());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.imageView13).getVisibility());
        select.findViewById(R.id.imageView4).performClick();
        assertEquals(1, AppConstants.launchMode);

        // The two link buttons start intents whose data are the addresses set in device().
        select.findViewById(R.id.imageButton6).performClick();
        assertEquals(Uri.parse(AppConstants.urlSupport), shadowOf(select).getNextStartedActivity().getData());
        select.findViewById(R.id.imageButton7).performClick();
        assertEquals(Uri.parse(AppConstants.urlRychnaya), shadowOf(select).getNextStartedActivity().getData());
        // button2 goes on to loading in the chosen mode.
        select.findViewById(R.id.button2).performClick();
        assertEquals(LoadActivity.class.getName(), started(select));
    }

    @Test
    public void donateOpensTheShopInWebActivityWhichKeepsLinksAndGoesBack() {
        MainActivity main = main();
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The donate page's button opens WebActivity with the shop address in the url extra, and
        // it finishes MainActivity.
        main.findViewById(R.id.button).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // WebActivity is built from the same intent MainActivity started, so the url extra it
        // reads is the one checked against the loaded address.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shop).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals(shop.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        // Its WebViewClient handles the tapped link itself: it returns true and loads the address
        // in the same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://launcher.example/item"));
        assertEquals("https://launcher.example/item", shadowOf(view).getLastLoadedUrl());
        // The back button starts MainActivity again.
        web.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), started(web));
    }
}
