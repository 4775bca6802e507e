/*
 * Final install screen. Once storage access is settled, it writes the player's name into the
 * game's settings.ini and then lets the user start the system installer for a downloaded APK
 * chosen by the "type" intent extra. The finish button removes downloaded archives and temporary
 * files and returns to SplashActivity. The name comes from AppConstants.playerName and
 * playerSurname, which LoadActivity fills in. Package broadcasts reach InstallReceiver for as long
 * as the activity exists.
 */
package ru.gardaro.flamelauncher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.common.AppConstants;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Objects;

import app.ini.IniEditor;

import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.receiver.InstallReceiver;

public class InstallApkActivity extends AppCompatActivity {
    public AlertDialog dialog;
    /** Registered in onCreate and unregistered in onDestroy. */
    private final InstallReceiver installReceiver = new InstallReceiver();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_apk);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of the three actions.
        filter.addDataScheme("package");

        registerReceiver(installReceiver, filter);

        // From Android 6.0 storage access is a runtime permission, so view setup waits for
        // onRequestPermissionsResult; older versions continue at once. Request code 200 must match
        // the check there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            AppConstants.hasStoragePermission = true;
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(installReceiver);
    }

    /**
     * Reached only from the pre-6.0 branch of onCreate or after a grant, because it writes to
     * shared external storage before wiring the two buttons.
     */
    public void setupViews() {
        Button downloadBt = findViewById(R.id.button3);
        Button okButton = findViewById(R.id.button4);

        try {
            IniEditor editor = new IniEditor(new File(Environment.getExternalStorageDirectory() + "/Flame/SAMP/settings.ini"));
            // The value written is the name and surname joined by an underscore, e.g. Foo and Bar
            // give Foo_Bar. Any exception from the editor shows an error toast, but the buttons
            // are wired either way.
            editor.put("client", "name", AppConstants.playerName + "_" + AppConstants.playerSurname);
            editor.store();

            Toasty.success(this, "Ник-нейм сохранён!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();

            Toasty.error(this, "Ошибка сохранения ника!", Toast.LENGTH_LONG).show();
        }

        // The value is 0 when the extra is absent, and then the install button does nothing. A
        // value of 1 selects client.apk and 2 selects launcher.apk, both in the app's external
        // downloads folder.
        int type = getIntent().getIntExtra("type", 0);

        downloadBt.setOnClickListener(view -> onInstallButtonClick(downloadBt, type, okButton, view));
        okButton.setOnClickListener(view -> onFinishClick(okButton, view));
    }

    private void onInstallButtonClick(Button downloadBt, int type, Button okButton, View view) {
        downloadBt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        switch (type) {
            case 0:
                break;
            case 1:
                // The finish button is shown before the installer is launched; startInstallIntent
                // hides it again if launching throws.
                okButton.setVisibility(View.VISIBLE);
                installDownloadedApk("/client.apk");
                break;
            case 2:
                okButton.setVisibility(View.VISIBLE);
                installDownloadedApk("/launcher.apk");
                break;
        }
    }

    private void onFinishClick(Button okButton, View view) {
        okButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));

        // Clears the downloaded 7z archives, their .temp partial files and the client APK;
        // deleteRecursive skips names that do not exist.
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z.temp"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z.temp"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z.temp"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk.temp"));

        Toasty.success(this, "Игра установлена!", Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = getSharedPreferences("install", MODE_PRIVATE).edit();
        // The "install" preference is reset to 0 before leaving, and finish() removes this screen
        // from the back stack.
        editor.putInt("install", 0);
        editor.apply();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    public void installDownloadedApk(String fileName) {
        startInstallIntent(fileName);
    }

    /**
     * Deletes children before the parent because File.delete fails on a non-empty directory. A
     * missing path returns at once, and delete results are not checked.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public void startInstallIntent(String fileName) {
        try {
            Context context = getApplicationContext();
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + fileName);
            Intent install;
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(getApplicationContext(), "ru.example.flamelauncher.provider", file);
                install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setData(data);
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                data = Uri.fromFile(file);
                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(data, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The intent is started from the application context, which requires the
            // FLAG_ACTIVITY_NEW_TASK set in both branches.
            context.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
            // The installer did not start, so the game is not installed and the finish button
            // hides again.
            findViewById(R.id.button4).setVisibility(View.INVISIBLE);
            Toasty.error(this, "Ошибка установки!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Proceeds only when request 200 returned a grant for its single permission. An empty
        // result array, which the platform gives when the request is interrupted, goes to the else
        // branch.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppConstants.hasStoragePermission = true;
            setupViews();
        } else {
            // If access was already recorded, a later refusal leaves the screen as it is.
            // Otherwise a non-cancellable dialog built from the no_storage layout blocks further
            // use.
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
