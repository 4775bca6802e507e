/*
 * Checks that a LoadWork whose downloads fail ends FAILED with a message beginning "Ошибка: ", and
 * that LoadActivity starts no further screen.
 */
package ru.gardaro.flamelauncher.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ru.gardaro.flamelauncher.activity.LoadActivity;
import stub.backend.Backend;
import stub.host.LauncherHost;

@RunWith(RobolectricTestRunner.class)
public class LoadFailureTest {

    @Test
    public void failedDownloadIsReportedAndFailsTheWork() throws Exception {
        // The backend is closed once the launcher has its config. The URLs in that config then
        // point at a port with no server when LoadWork downloads.
        try (Backend backend = new Backend(Collections.emptyMap())) {
            LoadFullTest.startLauncher(backend);
        }
        LoadActivity load = LoadFullTest.confirmName(3);
        WorkInfo info = null;
        // Polls every 50 ms for up to 30 seconds, idling the main looper each time, until the
        // first work tagged with LoadWork's class name has finished. If that work never appears,
        // info stays null and the test fails at the state check.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && (info == null || !info.getState().isFinished()); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(LoadWork.class.getName()).get().get(0);
        }
        assertEquals(WorkInfo.State.FAILED, info.getState());
        assertTrue(info.getOutputData().getString("message"), info.getOutputData().getString("message").startsWith("Ошибка: "));
        assertNull(LauncherHost.nextStarted(load));
    }
}
