/*
 * Main menu. On Android 6.0 and later it asks for storage permission and builds the views only
 * after a grant. It then applies the saved night mode, shows HomeFragment and swaps fragments from
 * two tab buttons. The play button sends a user without game files to SelectActivity, after
 * checking that at least 2000 MB are free, and otherwise launches the installed client directly.
 * Permission, game-file and launch-mode state live in AppConstants.
 */
package ru.gardaro.flamelauncher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppConstants;

import app.settings.DonateFragment;
import app.settings.HomeFragment;
import app.settings.SettingsTabsFragment;

import app.storage.FreeSpaceChecker;

import androidx.appcompat.app.AppCompatDelegate;

import com.afollestad.materialdialogs.MaterialDialog;

import es.dmoral.toasty.Toasty;

import java.util.Objects;

import ru.gardaro.flamelauncher.R;

public class MainActivity extends AppCompatActivity {
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            AppConstants.hasStoragePermission = true;
            setupViews();
        }
    }

    public void setupViews() {
        ImageButton play = findViewById(R.id.imageButton);
        ImageButton home = findViewById(R.id.imageButton2);
        ImageButton settings = findViewById(R.id.imageButton3);

        ImageView selector1 = findViewById(R.id.imageView14);
        ImageView selector2 = findViewById(R.id.imageView15);

        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // Stored values map to AppCompatDelegate modes. A missing key or 1 turns night mode off
        // (MODE_NIGHT_NO is 1) and saves 1; a stored 0 turns it on (MODE_NIGHT_YES is 2) and saves
        // 0. Any other stored value leaves the mode unchanged.
        if (!prefs.contains("theme") || prefs.getInt("theme", 0) == 1) {
            applyTheme(1, 1);
        } else {
            switch (prefs.getInt("theme", 0)) {
                case 0:
                    applyTheme(2, 0);
                    break;
            }
        }

        // The initial fragment is placed here, and both tab handlers replace the same container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new HomeFragment()).commit();

        home.setOnClickListener(view -> showFirstTab(home, selector1, selector2, view));
        settings.setOnClickListener(view -> showSecondTab(settings, selector1, selector2, view));
        play.setOnClickListener(view -> onPlayClick(play, view));
    }

    private void showFirstTab(ImageButton home, ImageView selector1, ImageView selector2, View view) {
        home.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        selector1.setVisibility(View.VISIBLE);
        selector2.setVisibility(View.INVISIBLE);
        // Shows DonateFragment in the shared container and moves the selector marker to the first
        // tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new DonateFragment()).commit();
    }

    private void showSecondTab(ImageButton settings, ImageView selector1, ImageView selector2, View view) {
        settings.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        selector1.setVisibility(View.INVISIBLE);
        selector2.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new SettingsTabsFragment()).commit();
    }

    private void onPlayClick(ImageButton play, View view) {
        play.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        if (!AppConstants.hasGameFiles) {
            float freeSpaceMb = new FreeSpaceChecker().getFreeSpaceMb();
            // 2000 MB is the required free space. The dialog fills %n% with 2000 and %a% with the
            // free amount truncated to int, e.g. 1534.7 MB shows as 1534, and then returns without
            // leaving the menu.
            if (freeSpaceMb < 2000) {
                new MaterialDialog.Builder(this)
                        .title(R.string.space_title)
                        .content(getString(R.string.space_body).replace("%n%", String.valueOf(2000)).replace("%a%", String.valueOf((int)(freeSpaceMb))))
                        .cancelable(false)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> dialog.dismiss())
                        .show();
                return;
            }
            // launchMode 1 is set before SelectActivity opens, and finish() drops this menu from
            // the back stack.
            AppConstants.launchMode = 1;
            startActivity(new Intent(this, SelectActivity.class));
            finish();
        } else {
            try {
                Intent i = new Intent(AppConstants.clientPackage);
                // unflattenFromString expands the leading dot, giving the component
                // <clientPackage>/<clientPackage>.GTASA, while the intent's action is the package
                // name itself.
                ComponentName cn = ComponentName.unflattenFromString(AppConstants.clientPackage + "/.GTASA");
                i.setComponent(cn);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            } catch (Exception e) {
                Toasty.error(this, "У вас не установлен сам клиент игры. Воспользуйтесь кнопкой 'Переустановить компоненты игры' в настройках", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void saveTheme(int theme) {
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putInt("theme", theme);
        editor.apply();
    }

    /**
     * theme is the AppCompatDelegate night mode applied now. type is the separate value saved
     * under "theme" in the "settings" preferences, which setupViews reads back.
     */
    public void applyTheme(int theme, int type) {
        AppCompatDelegate.setDefaultNightMode(theme);
        saveTheme(type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same request code 200 and outcome as in InstallApkActivity: a grant builds the views,
        // and a refusal shows the blocking no_storage dialog unless access was recorded earlier.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppConstants.hasStoragePermission = true;
            setupViews();
        } else {
            if (AppConstants.hasStoragePermission) {
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.no_storage, null);
            dialogBuilder.setView(dialogView);
            dialog = dialogBuilder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
