/*
 * Decides when to broadcast the attract-loop signal after the device has been idle. A START intent
 * schedules a check 30 seconds ahead. Each CHECK intent compares the seconds since the last input,
 * taken from MetricsUtil, with the idle threshold: it broadcasts the show action once the
 * threshold is reached and otherwise schedules another check. Checks run as a chain of single
 * alarms, so after a broadcast no further check runs until START is sent again.
 */
package tv.zalvetra.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.metrics.MetricsUtil;

/**
 * Service used to monitor for display of the attract loop video
 */
public class AttractLoopService extends IntentService {
    /**
     * Static, so a configured timeout replaces the 120-second default for every later instance.
     */
    private static int idleThresholdSeconds = 120;

    public AttractLoopService() {
        super("AttractLoop");

        // Set the attract loop timeout
        int timeout = Config.getAttractLoopTimeout();
        // A zero or negative timeout keeps the current threshold; for example, a configured 0
        // keeps 120.
        if(timeout <= 0) {
            timeout = idleThresholdSeconds;
        }
        idleThresholdSeconds = timeout;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        if(intent.getAction() != null) {
            if(intent.getAction().equals("tv.zalvetra.service.action.ATTRACT_LOOP_START")) {
                Log.v("AttractLoop", "Starting attract loop service...");
                // Schedule first attract loop check
                scheduleCheck();
            } else if(intent.getAction().equals("tv.zalvetra.service.action.ATTRACT_LOOP_CHECK")) {
                long seconds = MetricsUtil.getElapsed(this);

                if(seconds >= idleThresholdSeconds) {
                    Log.v("AttractLoop", "Starting attract loop video!");
                    // Only receivers that hold the named permission get this broadcast.
                    sendBroadcast(new Intent("tv.zalvetra.action.ATTRACT_LOOP_SHOW"), "tv.zalvetra.permission.START_ATTRACT_LOOP");
                } else {
                    Log.v("AttractLoop", "Not time for the attract video, seconds since last input: " + seconds);

                    // Reschedule the check
                    scheduleCheck();
                }
            }
        }
    }

    private void scheduleCheck() {
        final Intent attractLoopCheckIntent = new Intent("tv.zalvetra.service.action.ATTRACT_LOOP_CHECK");
        // FLAG_CANCEL_CURRENT replaces any pending check, so at most one check alarm is queued.
        final PendingIntent checkIntent = PendingIntent.getService(getApplicationContext(), 0, attractLoopCheckIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Do the next check in 30 seconds
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 30);

        final AlarmManager manager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // An RTC alarm does not wake the device. With a threshold of 120, a check at 100 idle
        // seconds schedules another, and the check at 130 seconds broadcasts.
        manager.set(AlarmManager.RTC, calendar.getTimeInMillis(), checkIntent);
    }
}
