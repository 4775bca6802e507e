/*
 * Smoke test that each launcher activity and each page of MainActivity builds and inflates a
 * layout under Robolectric. assertInflated builds the activities one by one and passes the extras
 * that InstallApkActivity, UpdateActivity and WebActivity read. MainActivity is then switched
 * through its home, donate and settings pages, and the fragment in the fragment place is checked
 * for a view each time. The settings page must hold both SettingsFragment and SettingsFragment2
 * with views, and a tab layout with two tabs.
 */
package ru.gardaro.flamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.DonateFragment;
import app.settings.HomeFragment;
import app.settings.SettingsFragment;
import app.settings.SettingsFragment2;
import app.settings.SettingsTabsFragment;
import ru.gardaro.flamelauncher.activity.InstallApkActivity;
import ru.gardaro.flamelauncher.activity.LoadActivity;
import ru.gardaro.flamelauncher.activity.MainActivity;
import ru.gardaro.flamelauncher.activity.SelectActivity;
import ru.gardaro.flamelauncher.activity.SplashActivity;
import ru.gardaro.flamelauncher.activity.UpdateActivity;
import ru.gardaro.flamelauncher.activity.WebActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Arguments for onRequestPermissionsResult that answer the storage request as granted.
     */
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void everyActivityAndFragmentInflatesItsLayout() {
        assertInflated(SplashActivity.class, null);
        assertInflated(MainActivity.class, null);
        assertInflated(SelectActivity.class, null);
        assertInflated(LoadActivity.class, null);
        // These three activities read extras when they start, so each gets a type or a url.
        assertInflated(InstallApkActivity.class, new Intent().putExtra("type", 1));
        assertInflated(UpdateActivity.class, new Intent().putExtra("type", 1));
        assertInflated(WebActivity.class, new Intent().putExtra("url", "about:blank"));

        // MainActivity shows its home page only after the storage answer and a looper idle, as in
        // MainScreenTest.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onRequestPermissionsResult(200, STORAGE, GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertFragment(main, HomeFragment.class);
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFragment(main, DonateFragment.class);
        main.findViewById(R.id.imageButton3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tabs = assertFragment(main, SettingsTabsFragment.class);
        // Each flag becomes true once any child page of that class has a view, so the order of the
        // pages does not matter.
        boolean one = false, two = false;
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            one |= page instanceof SettingsFragment && page.getView() != null;
            two |= page instanceof SettingsFragment2 && page.getView() != null;
        }
        assertTrue(one && two);
        assertEquals(2, ((TabLayout) tabs.getView().findViewById(R.id.tabLayout)).getTabCount());
    }

    /**
     * Builds the activity from an explicit intent that carries the given extras, or none when
     * intent is null, and runs it through setup. It then expects exactly one child under the
     * content frame, and the class's simple name labels a failure.
     */
    static void assertInflated(Class<? extends Activity> type, Intent intent) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), type);
        if (intent != null) start.putExtras(intent);
        Activity activity = Robolectric.buildActivity(type, start).setup().get();
        assertEquals(type.getSimpleName(), 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Returns the fragment so callers can look into its child fragments. A null fragment fails the
     * isInstance check before getView is reached.
     */
    static Fragment assertFragment(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        assertTrue(type.isInstance(fragment));
        assertNotNull(fragment.getView());
        return fragment;
    }
}
