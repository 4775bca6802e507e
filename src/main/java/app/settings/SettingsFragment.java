/*
 * Builds the main settings page. Link buttons open web pages in a browser, and an exit button ends
 * the process. A switch toggles the night mode and saves it under "theme" in the "settings" shared
 * preferences, which onCreateView reads back. A dialog edits the nickname kept in the client
 * section of the game's settings.ini. A start button deletes the game folder, checks free space
 * and then launches the loading screen.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;

import app.common.AppConstants;
import app.ini.IniEditor;
import app.storage.FreeSpaceChecker;

import androidx.appcompat.app.AppCompatDelegate;
import com.afollestad.materialdialogs.MaterialDialog;
import es.dmoral.toasty.Toasty;

import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.activity.LoadActivity;

public class SettingsFragment extends Fragment {

    /**
     * Set by showDialog(); saveNickname() dismisses it, so it must be assigned before the dialog's
     * Next button can be pressed.
     */
    public AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_one_page, container, false);

        // Get views based on fragment_settings_one_page.xml layout
        Button buttonFirstLink = view.findViewById(R.id.imageButton8);
        Button buttonSecondLink = view.findViewById(R.id.button4);
        Button buttonThirdLink = view.findViewById(R.id.button5);
        Button buttonStart = view.findViewById(R.id.button3);
        EditText editTextNickname = view.findViewById(R.id.nickname);
        Button buttonNickname = view.findViewById(R.id.save_nick);
        Button exitButton = view.findViewById(R.id.exit);

        // Each handler receives its own button so it can play the click animation on it before
        // acting.
        buttonNickname.setOnClickListener(v -> openNicknameDialog(buttonNickname,
                editTextNickname, v));
        buttonSecondLink.setOnClickListener(v -> openUrlFirst(buttonSecondLink, v));
        buttonThirdLink.setOnClickListener(v -> openUrlSecond(buttonThirdLink, v));
        exitButton.setOnClickListener(v -> exitApp(exitButton, v));
        buttonFirstLink.setOnClickListener(v -> openUrlThird(buttonFirstLink, v));
        buttonStart.setOnClickListener(v -> startGame(buttonStart, v));

        // Getting the views from the layout
        final Switch switch_dark = view.findViewById(R.id.switch1);
        if ( switch_dark != null ) {
            // The listener is attached before the saved state is restored below, so restoring a
            // checked state fires onThemeToggled, which reapplies night mode and writes the same
            // value back.
            switch_dark.setOnCheckedChangeListener(this::onThemeToggled);
        }

        // Getting current theme from shared preferences
        SharedPreferences theme_prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A stored 0 means dark (switch on) and 1 means light; any other value leaves the switch
        // unchanged, and no stored value counts as light.
        if ( theme_prefs.contains("theme") ) {
            int themeId = theme_prefs.getInt("theme", 0);
            switch ( themeId ) {
                case 0: {
                    switch_dark.setChecked(true);
                    break;
                }
                case 1: {
                    switch_dark.setChecked(false);
                    break;
                }
                default:
                    break;
            }
        } else {
            switch_dark.setChecked(false);
        }

        // Restoring nickname from INI file
        try {
            // The path is the external storage root plus Flame/SAMP/settings.ini; any exception is
            // only printed, and the field keeps its layout text.
            IniEditor ini = new IniEditor(new File(Environment.getExternalStorageDirectory() +
                    "/Flame/SAMP/settings.ini"));
            String nick = ini.get("client", "name", String.class);
            editTextNickname.setText(nick);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getContext() != null) {
            // Shown each time the view is created; it cannot be cancelled, so only the OK button
            // closes it.
            new MaterialDialog.Builder(getContext())
                    .title("")
                    .content("Если у вас включена тёмная тема ксяоми, просьба выключить её для работоспособности лаунчера")
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> dialog.dismiss())
                    .show();
        }

        return view;
    }

    /**
     * Checked maps to night mode 2 with stored value 0, and unchecked to mode 1 with stored value
     * 1, matching the values read back in onCreateView.
     */
    public void onThemeToggled(CompoundButton buttonView, boolean isChecked) {
        if ( isChecked ) {
            applyTheme(2, 0);
        } else {
            applyTheme(1, 1);
        }
    }

    public void saveTheme(int theme) {
        SharedPreferences theme_prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = theme_prefs.edit();
        editor.putInt("theme", theme);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void applyTheme(int theme_mode, int theme) {
        AppCompatDelegate.setDefaultNightMode(theme_mode);
        saveTheme(theme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static flag in AppConstants once this fragment is destroyed.
        AppConstants.settingsOpened = false;
    }

    private void openUrlFirst(final Button button, final View view) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));

        // ACTION_VIEW with a web URI lets the system pick an app to show the page.
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConstants.urlSite));
        startActivity(browser);
    }

    private void openUrlSecond(final Button button, final View view) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));

        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConstants.urlDonate));
        startActivity(browser);
    }

    private void exitApp(final Button button, final View view) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));
        // System.exit ends the whole process immediately, without finishing activities, so the
        // animation just started has no time to play.
        System.exit(0);
    }

    private void openUrlThird(final Button button, final View view) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));

        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConstants.urlVk));
        startActivity(browser);
    }

    private void openNicknameDialog(final Button button, final EditText editTextNickname,
                                    final View view) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));

        showNicknameDialog(editTextNickname);
    }

    private void startGame(Button button, final View view) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));

        // The flag is cleared before the folder it describes is removed.
        AppConstants.hasGameFiles = false;

        // Удалить старые файлы
        File tmpdir = new File(Environment.getExternalStorageDirectory() + "/Flame/");
        // Deletes the whole Flame folder, including settings.ini with the saved nickname, before
        // the free-space check; nothing is restored when the check fails.
        deleteRecursive(tmpdir);

        FreeSpaceChecker checker = new FreeSpaceChecker();

        // Проверка на свободное место
        final float requiredSpace = 2000.0f;

        // Both values are in megabytes. Example: with 1500.7 MB free, 1500.7 < 2000, so the dialog
        // shows %n% as 2000 and %a% as 1500, each truncated to int.
        float freeSpace = checker.getFreeSpaceMb();

        if (freeSpace < requiredSpace) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.space_title)
                    .content(getString(R.string.space_body)
                            .replace("%n%", String.valueOf((int) requiredSpace))
                            .replace("%a%", String.valueOf((int) freeSpace))
                    )
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            // launchMode is set before LoadActivity starts, and the host activity is finished so
            // going back does not return here.
            AppConstants.launchMode = 1;
            Intent intent = new Intent(getActivity(), LoadActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    // Сохранение никнейма, вызывается при нажатии
    // на кнопку в диалоге ввода ника.
    private void saveNickname(EditText name, EditText surname,
                              EditText editTextNickname, final View view) {

        // An empty name or surname shows an error toast and leaves the dialog open; the check uses
        // equals(""), so a value of only spaces passes.
        if ( name.getText().toString().equals("") ) {
            if (getContext() != null) {
                Toasty.error(getContext(), "Вы не ввели имя", Toast.LENGTH_LONG).show();
            }
            return;
        }

        if ( surname.getText().toString().equals("") ) {
            if (getContext() != null) {
                Toasty.error(getContext(), "Вы не ввели фамилию", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // The dialog closes only after both fields are non-empty.
        dialog.dismiss();

        AppConstants.playerName = name.getText().toString();
        AppConstants.playerSurname = surname.getText().toString();

        // Записываем в ini файл ник-нейм
        try {
            IniEditor ini = new IniEditor(new File(Environment.getExternalStorageDirectory() +
                    "/Flame/SAMP/settings.ini"));
            // The nickname is stored as name, underscore, surname; for example "ab" and "cd" give
            // "ab_cd".
            ini.put("client",
                    "name",
                    AppConstants.playerName + "_" + AppConstants.playerSurname);
            // The static name fields are already set at this point, so they hold the new values
            // even if storing fails.
            ini.store();
            editTextNickname.setText(AppConstants.playerName + "_" + AppConstants.playerSurname);
            if (getContext() != null)
                Toasty.success(getContext(), "Ник-нейм сохранён!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                Toasty.error(getContext(), "Ошибка сохранения!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The transparent window background lets the custom layout's own background show.
     * setCancelable(false) blocks closing by back press or outside touch, so only a successful
     * save closes the dialog.
     */
    private void showDialog(AlertDialog.Builder builder, View vie) {
        builder.setView(vie);

        // Create the AlertDialog.
        dialog = builder.create();

        // Make the dialog window background transparent
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        dialog.setCancelable(false);
        dialog.show();
    }

    public void showNicknameDialog(final EditText editTextNickname) {
        // Creating AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Creating Dialog View
        View vie = getLayoutInflater().inflate(R.layout.dialog_nickname, null);
        EditText editTextName = vie.findViewById(R.id.editTextTextPersonName3);
        EditText editTextSurname = vie.findViewById(R.id.editTextTextPersonName4);

        Button buttonNext = vie.findViewById(R.id.bt_next);

        buttonNext.setOnClickListener(v -> saveNickname(editTextName, editTextSurname,
                editTextNickname, v));

        if (getActivity() != null) {
            // Showing the dialog is posted to the UI thread of the host activity; it is skipped
            // when the fragment is not attached.
            getActivity().runOnUiThread(() -> showDialog(builder, vie));
        }
    }

    /**
     * Depth-first: children are removed before their directory, since File.delete() removes only
     * empty directories; results of delete() are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if ( !fileOrDirectory.exists() ) {
            return;
        }
        if ( fileOrDirectory.isDirectory() ) {
            for ( File child : fileOrDirectory.listFiles() )
                deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }
}
