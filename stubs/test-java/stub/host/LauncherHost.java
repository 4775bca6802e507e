package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import app.common.AppConstants;
import app.settings.HomeFragment;
import ru.gardaro.flamelauncher.activity.MainActivity;
import stub.backend.Backend;

/**
 * Stand-in for the Android host, which Robolectric runs the launcher in: it does what the system
 * would and no more. It starts WorkManager's startup provider, hands FileDownloader its service,
 * reports free space, launches the manifest's LAUNCHER activity, answers each storage request as
 * granted and opens each activity the app starts, printing every screen's name and visible texts.
 *
 * <p>The start() method is the launcher's start (README): the backend stand-in, then the launcher
 * from its LAUNCHER activity until the main screen shows the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHost {

    /** Permission requests already answered, so that each is answered once. */
    public static final Set<Object> answered = new HashSet<>();
    public static boolean grant = true;

    @Test
    public void start() throws Exception {
        try (Backend backend = new Backend(Collections.emptyMap())) {
            AppConstants.BASE_URL = backend.url();
            System.out.println("Launcher backend stand-in at " + backend.url());
            print(follow(launch(), LauncherHost::isHomeShown, 30_000));
        }
    }

    /** Prepares the device as Android would, then starts the LAUNCHER activity. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        for (File storage : new File[]{Environment.getExternalStorageDirectory(), app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}) {
            ShadowStatFs.registerStats(storage, 1_000_000, 800_000, 800_000);
        }
        Robolectric.setupContentProvider(InitializationProvider.class);
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        return open(main.setClassName(app, launcher.activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Creates and resumes the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the host until the screen shown satisfies done: answers each storage request, idles
     * the main looper and opens each activity of the launcher that the app starts.
     */
    public static Activity follow(Activity screen, Predicate<Activity> done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            answerPermissions(screen);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.test(screen)) {
                return screen;
            }
            Intent next = nextStarted(screen);
            if (next != null) {
                screen = open(next);
            } else {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("Still on " + screen.getClass().getSimpleName());
    }

    /** The next activity of this app that the screen or the application started, if any. */
    public static Intent nextStarted(Activity screen) {
        for (Intent intent = shadowOf(screen).getNextStartedActivity(); intent != null; intent = shadowOf(screen).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(screen.getPackageName())) {
                return intent;
            }
            System.out.println("-> system: " + intent.getAction() + " " + intent.getData());
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null && intent.getComponent() != null ? intent : null;
    }

    public static void answerPermissions(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, result);
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            System.out.println("-> storage request " + (grant ? "granted" : "denied"));
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    public static boolean isHomeShown(Activity screen) {
        return screen instanceof MainActivity && ((MainActivity) screen).getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof HomeFragment && fragment.getView() != null);
    }

    /** Prints the screen's name and the texts a user sees on it and in its open dialog. */
    public static void print(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + texts);
    }

    public static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
