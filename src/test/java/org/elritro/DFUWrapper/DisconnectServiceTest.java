/*
 * Robolectric tests for DisconnectService covering three things: its start and stop intents,
 * recallApp bringing up DFUActivity with fixed flags, and the disconnect timer. The timer test
 * watches the counter handed to the native callback through ShadowDFUNativeFunctions.lastCounter,
 * a static field shared across tests. It also checks the wake lock and the scheduled job that the
 * timer holds while it runs.
 */
package org.elritro.DFUWrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;

import org.elritro.DFUNativeFunctions.ShadowDFUNativeFunctions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DisconnectServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceLifecycle() {
        DisconnectService.startService(app);
        var started = shadowOf(app).getNextStartedService();
        assertEquals(DisconnectService.class.getName(), started.getComponent().getClassName());
        var service = Robolectric.buildService(DisconnectService.class, started).create().get();
        // Creating the service is expected to store it in the static m_instance field, which the
        // test reads by reflection.
        assertSame(service, ReflectionHelpers.getStaticField(DisconnectService.class, "m_instance"));
        DisconnectService.stopService(app);
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void recallAppOpensDFUActivity() {
        Robolectric.buildService(DisconnectService.class).create().get().recallApp();
        var recall = shadowOf(app).getNextStartedActivity();
        assertEquals(DFUActivity.class.getName(), recall.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, recall.getFlags());
        assertNotNull(Robolectric.buildActivity(DFUActivity.class, recall).setup().get());
    }

    @Test
    public void disconnectTimer() throws Exception {
        DisconnectService.stopDCTimer(); // nothing started yet: no harm
        var jobs = app.getSystemService(JobScheduler.class);
        DisconnectService.startDCTimer(app, 30);
        // Seeing 1 and then 2 shows that the callback fires repeatedly, counting up from 1.
        awaitCounter(1);
        awaitCounter(2);
        var wl = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wl.isHeld());
        // The flags are read by reflection to confirm a partial wake lock, which keeps the CPU
        // running but not the screen.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(wl, "mFlags"));
        // The job is looked up by its fixed id, and that same id must be gone after stopDCTimer.
        var job = jobs.getPendingJob(123556);
        assertEquals(new ComponentName(app, DisconnectService.class), job.getService());
        assertTrue(job.isPeriodic() && job.isRequireCharging());

        DisconnectService.startDCTimer(app, 30); // counts from 1 again on the running timer
        awaitCounter(1);

        DisconnectService.stopDCTimer();
        int last = ShadowDFUNativeFunctions.lastCounter;
        // An unchanged counter after 1.5 seconds shows the timer made no further callbacks within
        // that window.
        Thread.sleep(1500);
        assertEquals(last, ShadowDFUNativeFunctions.lastCounter);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(wl.isHeld());
        assertNull(jobs.getPendingJob(123556));
    }

    private static void awaitCounter(int expected) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, and stops early once the counter
        // matches. The assert below then fails on the last value seen.
        for (int i = 0; i < 100 && ShadowDFUNativeFunctions.lastCounter != expected; i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, ShadowDFUNativeFunctions.lastCounter);
    }
}
