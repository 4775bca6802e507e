/*
 * Download screen. It clears leftover APKs, spins a gear animation and asks for a first name and
 * surname in a dialog that cannot be dismissed. Once both are filled, they go into AppConstants,
 * the system uninstall prompt for the current client opens, and a LoadWork job is queued through
 * WorkManager. Progress Data from that job drives the percentage, title and bar. An install flag
 * in that data hands over to InstallApkActivity with type 1 for the client or 2 for the launcher,
 * while AppConstants.downloading and installRequested record the current stage.
 */
package ru.gardaro.flamelauncher.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;

import app.common.AppConstants;

import es.dmoral.toasty.Toasty;

import java.io.File;

import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.receiver.InstallReceiver;
import ru.gardaro.flamelauncher.work.LoadWork;

public class LoadActivity extends AppCompatActivity {
    public AlertDialog dialog = null;
    /** Registered in onCreate and unregistered in onDestroy. */
    private final InstallReceiver installReceiver = new InstallReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");

        registerReceiver(installReceiver, filter);

        ImageButton firstLink = findViewById(R.id.imageButton6);
        ImageButton secondLink = findViewById(R.id.imageButton7);

        // Starts with no APK from an earlier run in the app's external downloads folder; missing
        // files are skipped.
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk"));
        deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk"));

        final ImageView gear = findViewById(R.id.imageView17);
        final Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);

        gear.startAnimation(startRotateAnimation);

        firstLink.setOnClickListener(view -> openFirstLink(firstLink, view));
        secondLink.setOnClickListener(view -> openSecondLink(secondLink, view));

        showNicknameDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(installReceiver);
    }

    private void openFirstLink(ImageButton bt, View view) {
        bt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        // Both links open an address from AppConstants in whatever app handles ACTION_VIEW;
        // startActivity throws ActivityNotFoundException if none does.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.urlSupport)));
    }

    private void openSecondLink(ImageButton bt, View view) {
        bt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.urlRychnaya)));
    }

    public void showNicknameDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_nickname, null);
        EditText nickname = dialogView.findViewById(R.id.editTextTextPersonName3);
        EditText surname = dialogView.findViewById(R.id.editTextTextPersonName4);
        Button okButton = dialogView.findViewById(R.id.bt_next);

        okButton.setOnClickListener(view -> saveNickname(nickname, surname, view));

        // The OK listener is attached before the dialog exists, and saveNickname later uses the
        // dialog field that showDialog assigns on the UI thread.
        runOnUiThread(() -> showDialog(dialogBuilder, dialogView));
    }

    private void showDialog(AlertDialog.Builder dialogBuilder, View dialogView) {
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // Since the dialog is not cancellable, back presses and outside taps cannot close it; only
        // a successful save calls dismiss.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void saveNickname(EditText nickname, EditText surname, View view) {
        // Checks the name first, then the surname, so at most one error toast appears per tap and
        // an empty field keeps the dialog open. Whitespace-only input counts as filled.
        if (nickname.getText().toString().equals("")) {
            Toasty.error(this, "Вы не ввели имя", Toast.LENGTH_LONG).show();
        }
        else if (surname.getText().toString().equals("")) {
            Toasty.error(this, "Вы не ввели фамилию", Toast.LENGTH_LONG).show();
        }
        else {
            dialog.dismiss();
            AppConstants.playerName = nickname.getText().toString();
            AppConstants.playerSurname = surname.getText().toString();
            startDownloadWork();
        }
    }

    /**
     * Called by the LiveData observer on every WorkInfo change; progress keys that are absent read
     * as 0 or null.
     */
    private void updateProgress(RoundCornerProgressBar progressBar, TextView progressTitleTv, TextView megabytesTv, WorkInfo info) {
        if (info != null) {
            Data progress = info.getProgress();
            int value = progress.getInt("progress", 0);
            String message = progress.getString("message");
            String megabyte = progress.getString("megabyte");
            int unzipProgress = progress.getInt("progress_unzip", 0);
            int callInstallFlagClient = progress.getInt("install_call_client", 0);
            int callInstallFlagLauncher = progress.getInt("install_call_launcher", 0);

            // While progress_unzip is non-zero, the percentage is blanked, the bar is hidden and
            // only the message is shown. Otherwise, for example progress 42 with message M and
            // megabyte X, the text reads 42% and the title M [X].
            megabytesTv.setText(unzipProgress != 0 ? "" : value + "%");
            if (unzipProgress != 0) {
                progressBar.setVisibility(View.INVISIBLE);
                progressTitleTv.setText(message);
            } else {
                progressBar.setProgress(value);
                progressTitleTv.setText(message + " [" + megabyte + "]");
            }
            // The client flag first deletes the three downloaded archives, then marks the install
            // as requested and the download as finished before switching screens on the UI thread.
            // The launcher flag does the same without deleting anything.
            if (callInstallFlagClient != 0) {
                deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z"));
                deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z"));
                deleteRecursive(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z"));

                AppConstants.installRequested = true;
                AppConstants.downloading = false;
                runOnUiThread(() -> openInstallForClient());
            }
            if (callInstallFlagLauncher != 0) {
                AppConstants.installRequested = true;
                AppConstants.downloading = false;
                runOnUiThread(() -> openInstallForLauncher());
            }
        }
    }

    public void startDownloadWork() {
        final TextView progressTitleTv = findViewById(R.id.textView6);
        final TextView megabytes = findViewById(R.id.textView7);
        final RoundCornerProgressBar progressBar = findViewById(R.id.progress);
        final IndeterminateCenteredRoundCornerProgressBar progressBarUnzip = findViewById(R.id.progressBarUnzip);

        Toasty.info(this, "Нажмите 'ок'", Toast.LENGTH_LONG).show();

        // Opens the system uninstall prompt for the existing client package, and the toast asks
        // the user to confirm. The download is queued without waiting for the answer.
        Uri packageURI = Uri.parse("package:" + AppConstants.clientPackage);
        Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        startActivity(uninstall);

        // downloading stays true and installRequested stays false until updateProgress sees an
        // install flag.
        AppConstants.downloading = true;
        AppConstants.installRequested = false;

        final OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(LoadWork.class).build();
        WorkManager.getInstance(this).enqueue(worker);
        // Bound to this activity's lifecycle, the observer gets updates only while the activity is
        // started and is removed when it is destroyed. The job itself stays queued in WorkManager.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(worker.getId()).observe(this, info -> updateProgress(progressBar, progressTitleTv, megabytes, info));
    }

    /**
     * Each install method passes the type that InstallApkActivity uses to choose client.apk (1) or
     * launcher.apk (2), then finishes this screen.
     */
    private void openInstallForClient() {
        Intent intent = new Intent(this, InstallApkActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        finish();
    }

    private void openInstallForLauncher() {
        Intent intent = new Intent(this, InstallApkActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
        finish();
    }

    /**
     * Same depth-first delete as in InstallApkActivity: children go first because File.delete
     * fails on a non-empty directory, and missing paths are skipped.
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
}
