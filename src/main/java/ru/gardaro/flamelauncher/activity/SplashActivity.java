/*
 * Startup screen. It sets up the downloader, stores the result of the native unzip_G call, and
 * then, once storage access is known, fetches the client config and the server list on a
 * background thread into static AppConstants fields. From those values it picks the next screen:
 * UpdateActivity type 1 when the server's launcher version exceeds 4, or UpdateActivity type 2
 * when the server's client version exceeds the installed AppConstants.clientPackage. Otherwise it
 * opens MainActivity. Permission handling matches SelectActivity. An empty response or an
 * exception starts the whole fetch again.
 */
package ru.gardaro.flamelauncher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppConstants;
import app.network.ApiClient;
import app.config.model.ClientConfig;
import app.config.model.ServerInfo;
import app.storage.GameFilesChecker;

import androidx.core.content.pm.PackageInfoCompat;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import es.dmoral.toasty.Toasty;

import java.util.Objects;

import retrofit2.Call;

import ru.gardaro.flamelauncher.R;

public class SplashActivity extends AppCompatActivity {

    public AlertDialog dialog = null;
    public ApiClient apiClient;

    static {
        // Runs once when the class initialises, before onCreate can call the native unzip_G; if
        // the library cannot be loaded, class initialisation fails.
        System.loadLibrary("analitics");
    }

    /**
     * Each call starts a new thread. A retry calls loadConfig again, which starts another thread,
     * while the current one returns.
     */
    public void loadConfig() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Call<ClientConfig> call1 = apiClient.getConfigService().getConfig();
                    // execute blocks this worker thread. body() is null for a non-2xx response,
                    // which here restarts from the config request.
                    ClientConfig config = call1.execute().body();
                    if(config == null) {
                        loadConfig();
                        return;
                    }
                    // These statics are what other screens use; for example, SelectActivity opens
                    // urlSupport and urlRychnaya.
                    AppConstants.urlApk = config.getUrlApk();
                    AppConstants.urlData = config.getUrlData();
                    AppConstants.urlFull = config.getUrlFull();
                    AppConstants.urlLite = config.getUrlLite();
                    AppConstants.urlLauncher = config.getUrlLauncher();
                    AppConstants.urlModpackLow = config.getUrlModpackLow();
                    AppConstants.urlModpackMid = config.getUrlModpackMid();
                    AppConstants.urlModpackHigh = config.getUrlModpackHigh();
                    AppConstants.urlDonate = config.getUrlDonate();
                    AppConstants.urlVk = config.getUrlVk();
                    AppConstants.urlSupport = config.getUrlSupport();
                    AppConstants.urlSite = config.getUrlSite();
                    AppConstants.urlRychnaya = config.getUrlRychnaya();
                    AppConstants.versionClient = config.getVersionClient();
                    AppConstants.versionLauncher = config.getVersionLauncher();

                    Call<ServerInfo> call2 = apiClient.getOnlineService().getOnline();
                    ServerInfo onlineInfo = call2.execute().body();
                    // A null server list restarts from the config request, so both calls are
                    // repeated, not only this one.
                    if (onlineInfo == null) {
                        loadConfig();
                        return;
                    }
                    AppConstants.serversName = onlineInfo.getServersName();
                    AppConstants.serversMin = onlineInfo.getServersMin();
                    AppConstants.serversMax = onlineInfo.getServersMax();
                    AppConstants.serversPing = onlineInfo.getServersPing();
                    AppConstants.serversRecord = onlineInfo.getServersRecord();

                    // Проверяем наличие файлов игры
                    GameFilesChecker checker = new GameFilesChecker();
                    // Either the folders or the OBB files are enough to count the game files as
                    // present.
                    if(checker.hasFlameFolders() || checker.hasObbFiles()){
                        AppConstants.hasGameFiles = true;
                    }else{
                        AppConstants.hasGameFiles = false;
                    }

                    // 4 - текущая версия лаунчера
                    if (AppConstants.versionLauncher > 4) {
                        // Inside the anonymous Thread, this refers to the Thread, so the
                        // application context is the Intent source. For example, a server launcher
                        // version of 5 lands here. Type 1 makes UpdateActivity show the launcher
                        // text and later set launchMode 3.
                        Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        try {
                            // getPackageInfo throws when AppConstants.clientPackage is not
                            // installed. The catch below then goes straight to MainActivity.
                            int version = (int) PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(AppConstants.clientPackage, 0));

                            // The installed long version code is cast to int before the
                            // comparison. For example, a server client version of 12 against an
                            // installed 11 opens UpdateActivity type 2, while an equal or lower
                            // value goes to MainActivity.
                            if (AppConstants.versionClient > version) {
                                Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
                                intent.putExtra("type", 2);
                                startActivity(intent);
                                finish();
                            } else {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }
                        } catch (Exception err) {
                            // Any other exception from the version lookup or from startActivity
                            // also lands here and still opens MainActivity.
                            err.printStackTrace();
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    // The toast is posted to the main thread with runOnUiThread, and the retry
                    // starts right away with no delay.
                    runOnUiThread(() -> Toasty.error(getApplicationContext(), "Ошибка запуска лаунчера, ошибка: " + err.toString(), Toast.LENGTH_LONG).show());
                    loadConfig();
                }
            }
        }.start();
    }

    /**
     * Registers FileDownloader with the application and a URL-connection factory. Both timeouts
     * are in milliseconds, so each is 15 seconds.
     */
    public final void initNetwork() {
        FileDownloadUrlConnection.Configuration configBuilder = new FileDownloadUrlConnection.Configuration()
                .connectTimeout(15_000)
                .readTimeout(15_000);

        FileDownloader.setupOnApplicationOnCreate(getApplication())
                .connectionCreator(new FileDownloadUrlConnection.Creator(configBuilder))
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Network Client
        initNetwork();

        // Распаковываем данные
        AppConstants.unzipResult = unzip_G();

        //Создаём api client
        apiClient = ApiClient.getInstance(this);

        // apiClient is already assigned here, which matters because both branches can lead to
        // loadConfig, and it dereferences apiClient on its worker thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        else {
            AppConstants.hasStoragePermission = true;
            loadConfig();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same gate as SelectActivity: only request 200 with a granted first result starts
        // loadConfig.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppConstants.hasStoragePermission = true;
            loadConfig();
        }
        else if (!AppConstants.hasStoragePermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.no_storage, null);

            builder.setView(view);
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Implemented in the native library loaded by the static block. onCreate stores its string in
     * AppConstants.unzipResult without inspecting it.
     */
    public native String unzip_G();
}
