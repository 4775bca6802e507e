/*
 * Lets the user choose between the Lite and Full client, storing the choice in the shared static
 * AppConstants.launchMode before the button opens LoadActivity. Setup waits on storage access:
 * onCreate requests WRITE_EXTERNAL_STORAGE with code 200, and initViews runs only below API 23 or
 * after a grant arrives in onRequestPermissionsResult. initViews also asks the system to uninstall
 * AppConstants.clientPackage and applies the saved day/night theme. It also wires two image
 * buttons to URLs that SplashActivity.loadConfig fills in from the server config.
 */
package ru.gardaro.flamelauncher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppConstants;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Objects;

import ru.gardaro.flamelauncher.R;

public class SelectActivity extends AppCompatActivity {

    /**
     * The no-storage dialog shown by this screen.
     */
    public AlertDialog dialog;

    /**
     * Plays the click animation, starts LoadActivity and finishes this screen, so Back does not
     * return to the selection.
     */
    private void openLoadActivity(Button b, View v) {
        b.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        startActivity(new Intent(this, LoadActivity.class));
        finish();
    }

    /**
     * Hands AppConstants.urlSupport to whatever app handles ACTION_VIEW; this screen stays open
     * underneath.
     */
    private void openFirstLink(ImageButton vk, View v) {
        vk.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.urlSupport)));
    }

    /**
     * Same as openFirstLink but with AppConstants.urlRychnaya, which also comes from the server
     * config.
     */
    private void openSecondLink(ImageButton site, View v) {
        site.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.urlRychnaya)));
    }

    /**
     * Runs on every grant, so each call asks again to remove AppConstants.clientPackage and resets
     * the choice to Full.
     */
    public void initViews() {
        ImageView lite = findViewById(R.id.imageView3);
        ImageView full = findViewById(R.id.imageView4);
        ImageView liteMark = findViewById(R.id.imageView12);
        ImageView fullMark = findViewById(R.id.imageView13);
        ImageButton vk = findViewById(R.id.imageButton6);
        ImageButton site = findViewById(R.id.imageButton7);
        Button b = findViewById(R.id.button2);

        // Запрос на удаление пакета
        Uri packageURI = Uri.parse("package:" + AppConstants.clientPackage);
        // The system uninstall screen opens on top of this activity, and the rest of initViews
        // carries on without waiting for the user's answer.
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        startActivity(uninstallIntent);

        // Темы
        SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
        // A stored theme of 1, or no stored value, gives applyTheme(1, 1), which is MODE_NIGHT_NO.
        // A stored 0 gives applyTheme(2, 0), which is MODE_NIGHT_YES. Any other stored int applies
        // nothing. For example, a fresh install has no key, so it switches to light and writes 1.
        if (pref.contains("theme")) {
            if (pref.getInt("theme", 0) != 1) {
                if (pref.getInt("theme", 0) == 0) {
                    applyTheme(2, 0);
                }
            } else {
                applyTheme(1, 1);
            }
        }
        else {
            applyTheme(1, 1);
        }

        // Сделать Full версию по дефолту
        liteMark.setVisibility(View.INVISIBLE);
        fullMark.setVisibility(View.VISIBLE);
        // launchMode is a static shared with other screens, so this default replaces whatever
        // value an earlier screen left there.
        AppConstants.launchMode = 1;

        // Включаем клики
        lite.setOnClickListener(v -> {
            // Only one mark shows at a time. Each image also sets launchMode: 2 for Lite here, 1
            // for Full below.
            liteMark.setVisibility(View.VISIBLE);
            fullMark.setVisibility(View.INVISIBLE);
            AppConstants.launchMode = 2;
        });
        full.setOnClickListener(v -> {
            liteMark.setVisibility(View.INVISIBLE);
            fullMark.setVisibility(View.VISIBLE);
            AppConstants.launchMode = 1;
        });
        b.setOnClickListener(v -> openLoadActivity(b, v));
        vk.setOnClickListener(v -> openFirstLink(vk, v));
        site.setOnClickListener(v -> openSecondLink(site, v));
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     * The "theme" key is the one initViews reads on the next run.
     */
    public void saveTheme(int index) {
        SharedPreferences.Editor prefEditor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        prefEditor.putInt("theme", index);
        prefEditor.apply();
    }

    /**
     * nightMode goes only to setDefaultNightMode and value only to preferences, so the two numbers may differ,
     * as in (2, 0).
     */
    public void applyTheme(int nightMode, int value) {
        // Применяем режим темы и сохраняем выбор
        AppCompatDelegate.setDefaultNightMode(nightMode);
        saveTheme(value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        // Runtime permission requests exist only from API 23. Below that the permission is granted
        // at install, so the flag is set and the views are built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        else {
            AppConstants.hasStoragePermission = true;
            initViews();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Views are built only when the request code is 200 and the first result is a grant. A
        // denial shows the dialog only while hasStoragePermission is still false; otherwise
        // nothing happens here.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppConstants.hasStoragePermission = true;
            initViews();
        }
        else if (!AppConstants.hasStoragePermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.no_storage, null);

            builder.setView(view);
            dialog = builder.create();
            // The transparent window background leaves only the no_storage layout visible. Because
            // the dialog cannot be cancelled, it stays up.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
