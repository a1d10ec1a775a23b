/*
 * Keeps a once-per-second tick running while the app is disconnected. startDCTimer resets a shared
 * counter, starts a timer whose task passes each tick count to native code, takes a partial wake
 * lock so ticks continue with the screen off, and on Lollipop or later schedules a periodic job.
 * stopDCTimer cancels the timer, releases the lock and cancels the job. All of this state is
 * static, so every call acts on the same timer, lock and job.
 */
package org.elritro.DFUWrapper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

import org.qtproject.qt5.android.bindings.QtService;
import org.elritro.DFUNativeFunctions.DFUNativeFunctions;

public class DisconnectService extends QtService {
    static private int tOut;
    static private Timer dcTimer;
    /**
     * Volatile because the timer thread increments it while startDCTimer resets it from the
     * caller's thread.
     */
    static private volatile int counter;

    static private PowerManager.WakeLock wl;
    static private DisconnectService m_instance;

    private static JobScheduler jobScheduler;
    private static int mJobId = 123556;

    private static ComponentName mServiceComponent;

    @Override
    public void onCreate(){
        super.onCreate();
        m_instance = this;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, DisconnectService.class);
        context.startService(intent);
    }
    public static void stopService(Context context) {
        Intent intent = new Intent(context, DisconnectService.class);
        context.stopService(intent);
    }

    public void recallApp(){
        Intent startIntent = new Intent(getBaseContext(), DFUActivity.class);
        // Combined with the flags below, this brings the existing activity to the front from the
        // service's context.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); // CLEAR_TOP kills any old version
        startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(startIntent);
    }

    /**
     * Runs on the Timer's background thread, reporting 1 after the first second, then 2, 3 and so
     * on since the last reset.
     */
    private static class DisconTimerTask extends TimerTask {

        @Override
        public void run() {
            counter++;
            DFUNativeFunctions.onDisconnectServiceCB(counter);
        }
    }

    public static void startDCTimer(Context context, int timeout) {
        // Resetting here restarts the count at 1 even if the timer is already running, without
        // creating a second timer.
        counter = 0;
        tOut = timeout;
        if ( dcTimer == null){
            // Set up the timer task and schedule
            dcTimer = new Timer("DisconnectTimer");
            dcTimer.schedule(new DisconTimerTask(), 1000, 1000 * 1);
        }

        // acquire the partial wakelock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Releases a lock still held from an earlier start before the reference to it is replaced.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "power2max:DC_WL_TAG");
        wl.acquire();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if ( mServiceComponent == null) {
                mServiceComponent = new ComponentName(context, DisconnectService.class);
            }
            // The fixed job id makes a new schedule call replace the earlier job and lets
            // stopDCTimer cancel it.
            JobInfo.Builder builder = new JobInfo.Builder(mJobId, mServiceComponent);
            builder.setPeriodic(1 * 1000);
            builder.setRequiresCharging(true);
            JobInfo myJobInfo = builder.build();
            if (jobScheduler == null) {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
            jobScheduler.schedule(myJobInfo);
        }
    }

    public static void stopDCTimer() {
        if (dcTimer != null){
            dcTimer.cancel();
            dcTimer.purge();
            // A cancelled Timer cannot schedule tasks again, so clearing it lets the next start
            // create a new one.
            dcTimer = null;
        }
        if(wl != null) {
            if (wl.isHeld()) {
                wl.release();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if ( jobScheduler != null) {
                jobScheduler.cancel(mJobId);
                jobScheduler = null;
            }
        }
    }
}
