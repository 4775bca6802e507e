/*
 * Runs in the background under WorkManager and performs the job chosen by AppConstants.launchMode:
 * the full or lite game with its extra files and client APK, the launcher APK, a game update, or a
 * modpack. Files go into the app's external Downloads folder, and 7z archives unpack into the
 * Flame folder on external storage. Each file is fetched by download(), which blocks on
 * FileDownloader's callbacks. Progress reaches the screen only through setProgressAsync, and
 * requestInstall() keeps the work alive until the install flag has been taken.
 */
package ru.gardaro.flamelauncher.work;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import app.common.AppConstants;

/**
 * Downloads and unpacks what AppConstants.launchMode asks for, reporting to LoadActivity through
 * its progress: "progress", "message" and "megabyte" while downloading, "progress_unzip" and
 * "message" while unpacking, then "install_call_client" or "install_call_launcher" once an APK
 * is ready to install.
 */
public class LoadWork extends Worker {

    public LoadWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        File downloads = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File flame = new File(Environment.getExternalStorageDirectory() + "/Flame/");
        try {
            // Modes 1 and 2 differ only in the archive: 1 uses urlFull and samp-cache-full.7z, 2
            // uses urlLite and samp-cache-lite.7z. All three downloads finish before anything is
            // unpacked.
            switch (AppConstants.launchMode) {
                case 1:
                case 2:
                    File cache = new File(downloads, AppConstants.launchMode == 1 ? "samp-cache-full.7z" : "samp-cache-lite.7z");
                    download(AppConstants.launchMode == 1 ? AppConstants.urlFull : AppConstants.urlLite, cache, "Загрузка файлов игры");
                    download(AppConstants.urlData, new File(downloads, "samp-extras.7z"), "Загрузка дополнительных файлов");
                    download(AppConstants.urlApk, new File(downloads, "client.apk"), "Загрузка клиента");
                    unpack(cache, flame);
                    unpack(new File(downloads, "samp-extras.7z"), flame);
                    return requestInstall("install_call_client");
                case 3:
                    download(AppConstants.urlLauncher, new File(downloads, "launcher.apk"), "Загрузка лаунчера");
                    return requestInstall("install_call_launcher");
                case 4:
                    // Mode 4 unpacks the extra files before it downloads the client, unlike modes
                    // 1 and 2.
                    download(AppConstants.urlData, new File(downloads, "samp-extras.7z"), "Загрузка обновления");
                    unpack(new File(downloads, "samp-extras.7z"), flame);
                    download(AppConstants.urlApk, new File(downloads, "client.apk"), "Загрузка клиента");
                    return requestInstall("install_call_client");
                case 5:
                    File modpack = new File(downloads, "samp-modpack.7z");
                    download(modpackUrl(), modpack, "Загрузка мод-пака");
                    unpack(modpack, flame);
                    return requestInstall("install_call_client");
                default:
                    // Any other mode, including an unset 0, ends as the failure result below.
                    throw new IllegalStateException("Неизвестный режим загрузки: " + AppConstants.launchMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error message goes both to the progress, which LoadActivity observes while the
            // work runs, and to the output data of the failed result.
            Data failure = new Data.Builder().putString("message", "Ошибка: " + e.getMessage()).build();
            setProgressAsync(failure);
            return Result.failure(failure);
        }
    }

    /**
     * Maps the stored choice to a link: 1 to urlModpackLow, 2 to urlModpackMid, and any other
     * value, 0 included, to urlModpackHigh.
     */
    public static String modpackUrl() {
        switch (AppConstants.selectedModpack) {
            case AppConstants.MODPACK_ONE:
                return AppConstants.urlModpackLow;
            case AppConstants.MODPACK_TWO:
                return AppConstants.urlModpackMid;
            default:
                return AppConstants.urlModpackHigh;
        }
    }

    /** Downloads through FileDownloader, as SplashActivity set it up, and waits for the end. */
    public void download(String url, File file, String title) throws Exception {
        // The latch turns FileDownloader's callbacks into a blocking call on the worker thread.
        // Each ending callback (completed, paused, error, warn) counts it down, and the
        // one-element array carries a failure out of the anonymous listener.
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        FileDownloader.getImpl().create(url)
                .setPath(file.getPath())
                .setForceReDownload(true)
                .setSyncCallback(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        reportDownload(title, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        reportDownload(title, task.getSmallFileTotalBytes(), task.getSmallFileTotalBytes());
                        done.countDown();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        failure[0] = new IOException("Загрузка прервана: " + url);
                        done.countDown();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        failure[0] = e;
                        done.countDown();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        failure[0] = new IOException("Загрузка уже идёт: " + url);
                        done.countDown();
                    }
                })
                .start();
        done.await();
        // A paused, refused or failed download becomes an IOException, which doWork turns into a
        // failure message.
        if (failure[0] != null) {
            throw new IOException(failure[0].getMessage() == null ? failure[0].toString() : failure[0].getMessage(), failure[0]);
        }
    }

    /**
     * Turns bytes into a percentage and a megabyte label: 52428800 of 104857600 bytes gives 50 and
     * "50.0/100.0 MB", and a total of 0 or less gives 0 percent.
     */
    public void reportDownload(String title, long soFar, long total) {
        setProgressAsync(new Data.Builder()
                .putInt("progress", total > 0 ? (int) (soFar * 100 / total) : 0)
                .putString("message", title)
                .putString("megabyte", String.format(Locale.US, "%.1f/%.1f MB", soFar / 1048576f, total / 1048576f))
                .build());
    }

    /** Unpacks a 7z archive into the folder, keeping the archive's paths. */
    public void unpack(File archive, File into) throws IOException {
        String message = "Распаковка " + archive.getName();
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
            // The entries are counted in a first pass so that each entry's progress is a share of
            // the whole: with 4 entries it reports 25, 50, 75 and 100.
            int count = 0;
            for (SevenZArchiveEntry ignored : sevenZ.getEntries()) {
                count++;
            }
            int index = 0;
            for (SevenZArchiveEntry entry = sevenZ.getNextEntry(); entry != null; entry = sevenZ.getNextEntry()) {
                index++;
                // Math.max keeps the value at least 1 once unpacking starts: with 200 entries the
                // first one computes 100 / 200 = 0 and reports 1.
                setProgressAsync(new Data.Builder().putInt("progress_unzip", Math.max(1, index * 100 / count)).putString("message", message).build());
                File out = new File(into, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created for each file, so extraction does not depend on a
                // folder entry coming first.
                out.getParentFile().mkdirs();
                try (InputStream in = sevenZ.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /**
     * WorkManager drops the progress once the work ends, so the flag stays up until LoadActivity
     * has taken it (installRequested), for a minute at most.
     */
    public Result requestInstall(String flag) throws Exception {
        // get() waits until the progress is stored, so the install flag is visible before the wait
        // starts. The loop then polls every 100 ms, up to 600 times (about 60 seconds), and ends
        // early once LoadActivity sets installRequested.
        setProgressAsync(new Data.Builder().putInt(flag, 1).putInt("progress", 100).putString("message", "Готово к установке").putString("megabyte", "").build()).get();
        for (int i = 0; i < 600 && !AppConstants.installRequested; i++) {
            Thread.sleep(100);
        }
        return Result.success();
    }
}
