/*
 * Drives the launcher's settings pages in Robolectric through their views, as a user would, and
 * checks the effects. These include the game's settings.ini under external storage, the theme and
 * modpack preferences, the AppConstants fields that LoadWork reads, toasts, dialogs and started
 * activities. Each test opens MainActivity's settings tab through page() and finds the page
 * fragment it needs. The storage tests fake free space with ShadowStatFs.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.view.View;
import android.net.Uri;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.common.AppConstants;
import app.ini.IniEditor;
import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.activity.LoadActivity;
import ru.gardaro.flamelauncher.activity.MainActivity;

/** The settings tab's two pages: links, theme, reinstall, modpacks, and the game's settings.ini. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    static File settingsIni(String text) throws Exception {
        // Writes into the same Flame folder that LoadWork unpacks into, which is where the
        // settings pages read this file from.
        File file = new File(Environment.getExternalStorageDirectory() + "/Flame/SAMP/settings.ini");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Opens the main screen's settings tab, as a user does, and returns one of its pages. */
    static <T extends Fragment> T page(Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Grants the storage permission through the activity's result callback, as if the user had
        // allowed request 200.
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        main.findViewById(R.id.imageButton3).performClick();
        // Runs the pending fragment transaction so that the tab and its pages exist before they
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        // The pages are children of the tab fragment placed in fragment_place, not of the activity
        // itself.
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void nicknameDialogRefusesAnEmptySurnameAndSavesNameSurname() throws Exception {
        File file = settingsIni("; client\n[client]\nname=Old_Name\nfps=60\n\n[gui]\nChatMaxMessages=8\n");
        SettingsFragment page = page(SettingsFragment.class);
        EditText nickname = page.getView().findViewById(R.id.nickname);
        // The nickname field shows the name already stored in settings.ini.
        assertEquals("Old_Name", nickname.getText().toString());

        page.getView().findViewById(R.id.save_nick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = page.dialog;
        ((EditText) dialog.findViewById(R.id.editTextTextPersonName3)).setText("Ivan");
        dialog.findViewById(R.id.bt_next).performClick();
        // A first name without a surname gives a toast and leaves the dialog open.
        assertEquals("Вы не ввели фамилию", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextTextPersonName4)).setText("Petrov");
        dialog.findViewById(R.id.bt_next).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Ivan_Petrov", nickname.getText().toString());
        assertEquals("Ivan_Petrov", new IniEditor(file).get("client", "name", String.class));
        // Saving the name leaves other sections as they were, such as ChatMaxMessages in [gui].
        assertEquals(Integer.valueOf(8), new IniEditor(file).get("gui", "ChatMaxMessages", int.class));
    }

    @Test
    public void fpsBarShowsAndSavesFpsFromThirty() throws Exception {
        SettingsFragment2 missing = page(SettingsFragment2.class);
        // Before settings.ini is written, the FPS bar shows 30 and the chat bar shows 0.
        assertEquals(30, ((SeekBar) missing.getView().findViewById(R.id.seekBarFps)).getProgress());
        assertEquals(0, ((SeekBar) missing.getView().findViewById(R.id.seekBarFps2)).getProgress());

        File file = settingsIni("[client]\nname=A_B\nfps=45\n\n[gui]\nChatMaxMessages=12\n");
        SettingsFragment2 page = page(SettingsFragment2.class);
        SeekBar fps = page.getView().findViewById(R.id.seekBarFps);
        // The bar holds the FPS minus 30: fps=45 shows 15, and moving the bar to 60 writes fps=90
        // at once, with no separate save.
        assertEquals(15, fps.getProgress());
        assertEquals(12, ((SeekBar) page.getView().findViewById(R.id.seekBarFps2)).getProgress());
        fps.setProgress(60);
        assertEquals(Integer.valueOf(90), new IniEditor(file).get("client", "fps", int.class));
        assertEquals("A_B", new IniEditor(file).get("client", "name", String.class));
    }

    @Test
    public void settingsPageOpensLinksSwitchesThemeAndReinstalls() throws Exception {
        AppConstants.urlSite = "http://127.0.0.1/site";
        AppConstants.urlDonate = "http://127.0.0.1/donate";
        AppConstants.urlVk = "http://127.0.0.1/vk";
        SettingsFragment page = page(SettingsFragment.class);
        View view = page.getView();
        int[] links = {R.id.button4, R.id.button5, R.id.imageButton8};
        String[] urls = {AppConstants.urlSite, AppConstants.urlDonate, AppConstants.urlVk};
        for (int i = 0; i < links.length; i++) {
            view.findViewById(links[i]).performClick();
            // Each link button starts an activity whose data is the matching AppConstants link.
            assertEquals(Uri.parse(urls[i]), shadowOf(page.getActivity()).getNextStartedActivity().getData());
        }

        ((Switch) view.findViewById(R.id.switch1)).setChecked(true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The dark theme is stored as 0 under "theme", the light one as 1.
        assertEquals(0, page.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme", -1));
        ((Switch) view.findViewById(R.id.switch1)).setChecked(false);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, page.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme", -1));

        // ShadowStatFs counts 4096-byte blocks, so 256 blocks are one megabyte. 256 * 1000
        // therefore gives 1000 MB, short of the 2000 MB the message asks for, and the dialog
        // states both numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256 * 1000, 256 * 1000, 256 * 1000);
        view.findViewById(R.id.button3).performClick();
        assertEquals("Для загрузки игры нужно 2000 МБ свободного места, а доступно 1000 МБ.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        File flame = settingsIni("[client]\nname=A_B\n").getParentFile().getParentFile();
        AppConstants.hasGameFiles = true;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256 * 3000, 256 * 3000, 256 * 3000);
        view.findViewById(R.id.button3).performClick();
        // With 3000 MB free, the reinstall deletes the Flame folder, clears hasGameFiles, picks
        // mode 1 (the full game) and opens LoadActivity.
        assertFalse(AppConstants.hasGameFiles || flame.exists());
        assertEquals(1, AppConstants.launchMode);
        assertEquals(LoadActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modpackButtonsMarkAndStoreTheChoiceThatStartLoads() {
        SettingsFragment2 page = page(SettingsFragment2.class);
        page.getView().findViewById(R.id.button9).performClick();
        // Starting the load before any modpack is chosen only shows a toast.
        assertEquals("Выберите тип мод-пака!", ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.button6).performClick();
        page.getView().findViewById(R.id.button7).performClick();
        // Choosing the second button unmarks the first, and the choice is stored as 2 under
        // modpack_type.
        assertEquals(R.drawable.no_select_modpack, shadowOf(page.getView().findViewById(R.id.button6).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.enter_modpack, shadowOf(page.getView().findViewById(R.id.button7).getBackground()).getCreatedFromResId());
        assertEquals(2, page.getActivity().getSharedPreferences("modpack_type", Context.MODE_PRIVATE).getInt("modpack_type", 0));

        page.getView().findViewById(R.id.button9).performClick();
        // The start button sets mode 5 and the choice, which LoadWork.modpackUrl turns into
        // urlModpackMid.
        assertEquals(5, AppConstants.launchMode);
        assertEquals(AppConstants.MODPACK_TWO, AppConstants.selectedModpack);
        assertEquals(LoadActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
