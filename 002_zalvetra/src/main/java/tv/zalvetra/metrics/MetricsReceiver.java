/*
 * Tracks usage sessions from broadcasts. Boot and screen-on start an overall session, screen-off
 * or an inactivity timeout end it, and a repeating alarm periodically reports that session and the
 * per-task app sessions through worker threads. The overall session's uuid, start tick and last
 * analog and digital input ticks live in the metrics_prefs SharedPreferences. App sessions, keyed
 * by task id and base activity, live in a static map along with the two pending alarm intents, so
 * every receiver instance in the process shares them. Ticks are whole seconds of System.nanoTime,
 * while the alarms are set against the wall clock.
 */
package tv.zalvetra.metrics;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import tv.zalvetra.console.config.Config;

public class MetricsReceiver extends BroadcastReceiver {
    private static final String TAG = MetricsReceiver.class.getSimpleName();
    private static PendingIntent syncPendingIntent;
    private static PendingIntent timeoutPendingIntent;
    /**
     * Keyed by task id and base activity; keeps each app session's uuid and tick counters between
     * broadcasts.
     */
    private static final HashMap<String, AppSession> sessions = new HashMap<String, AppSession>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Action: " + action);
        }
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            startSession(context);
        } else if (action.equals("android.intent.action.SCREEN_ON")) {
            startSession(context);
        } else if (action.equals("android.intent.action.SCREEN_OFF")) {
            endSession(context);
        } else if (action.equals("tv.zalvetra.metrics.action.UPDATE_SESSIONS")) {
            // The alarm that fired is spent, so its reference is dropped before refreshAppSessions
            // schedules the next one.
            syncPendingIntent = null;
            updateSession(context);
            refreshAppSessions(context);
        } else if (action.equals("tv.zalvetra.metrics.action.USER_INPUT")) {
            // A missing inputAnalog extra counts as digital input.
            recordInput(context, !intent.getBooleanExtra("inputAnalog", false));
        } else if (action.equals("tv.zalvetra.metrics.action.LIFECYCLE_EVENT")) {
            int event = intent.getIntExtra("lifecycleEvent", -1);
            // Only 0 (start) and 1 (stop) are handled; the -1 default and any other value do
            // nothing.
            switch (event) {
                case 0:
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "Activity: START");
                    }
                    updateAppSessions(context, true);
                    break;
                case 1:
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "Activity: STOP");
                    }
                    refreshAppSessions(context);
                    break;
            }
        } else if (action.equals("tv.zalvetra.metrics.action.SESSION_TIMEOUT")) {
            // The timeout alarm has fired, so nothing is left to cancel later.
            timeoutPendingIntent = null;
            SharedPreferences prefs = context.getSharedPreferences("metrics_prefs",
                    0);
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "OUYA session has timed out ["
                        + prefs.getString("ouya_session_uuid", null)
                        + "]");
            }
            endSession(context);
        }
    }

    /**
     * Replaces any stored session uuid without ending the old session and resets both input ticks
     * to the start tick. It then reports the session, rebuilds the app sessions and rearms the
     * update alarm.
     */
    private void startSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("metrics_prefs", Context.MODE_PRIVATE);
        String sessionUUID = UUID.randomUUID().toString();
        // Integer division truncates to whole seconds, e.g. 5,999,999,999 ns becomes tick 5.
        long startTick = System.nanoTime() / 1000000000L;
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Created a new OUYA session [" + sessionUUID + "]");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ouya_session_uuid", sessionUUID);
        editor.putLong("ouya_session_start_tick", startTick);
        editor.putLong("last_analog_tick", startTick);
        editor.putLong("last_digital_tick", startTick);
        // commit writes synchronously, so updateSession below reads the new values.
        editor.commit();

        updateSession(context);
        refreshAppSessions(context);
        scheduleNextUpdate(context);
    }

    /**
     * Sends the session's start, current and last input ticks, as strings, to a
     * SessionUpdateThread. Without a session uuid it only logs a warning and leaves the
     * app-session map alone.
     */
    private void updateSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("metrics_prefs", Context.MODE_PRIVATE);
        String currentTick = Long.toString(System.nanoTime() / 1000000000L);
        String sessionUUID = prefs.getString("ouya_session_uuid", null);
        long startTickAsLong = prefs.getLong("ouya_session_start_tick", 0L);
        long inputAnalogAsLong = prefs.getLong("last_analog_tick", 0L);
        long inputDigitalAsLong = prefs.getLong("last_digital_tick", 0L);

        if (sessionUUID == null) {
            Log.w(TAG, "logOUYASession called before a session UUID was created");
        } else {
            String startTick = Long.toString(startTickAsLong);
            String inputAnalog = Long.toString(inputAnalogAsLong);
            String inputDigital = Long.toString(inputDigitalAsLong);
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Updated OUYA session [" + sessionUUID + "]");
            }
            SessionUpdateThread thread = new SessionUpdateThread(this, context,
                    sessionUUID, startTick, currentTick, inputAnalog, inputDigital);
            thread.start();

            // Clearing follows the thread start, so the next refreshAppSessions creates fresh app
            // sessions whose first pass adds zero active time, because their tick is clamped to
            // the current one.
            sessions.clear();
        }
    }

    private void endSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("metrics_prefs", Context.MODE_PRIVATE);
        // The session is reported one last time before its uuid and start tick are removed; the
        // input ticks stay in preferences.
        updateSession(context);
        String sessionUUID = prefs.getString("ouya_session_uuid", null);
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Ended OUYA session [" + sessionUUID + "]");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("ouya_session_uuid");
        editor.remove("ouya_session_start_tick");
        // With the uuid gone, later updateAppSessions calls return early without rescheduling,
        // which stops the periodic update cycle.
        editor.commit();
    }

    private void refreshAppSessions(Context context) {
        updateAppSessions(context, false);
    }

  /**
   * Walks the running tasks, most recent first, charges elapsed seconds to app sessions and starts
   * one AppSessionUpdateThread for each task that has a session and both activities set. It
   * returns without rescheduling when no overall session exists.
   */
  private void updateAppSessions(Context context, boolean activityStart) {
      SharedPreferences prefs = context.getSharedPreferences("metrics_prefs", Context.MODE_PRIVATE);
      ActivityManager manager = (ActivityManager) context
              .getSystemService("activity");
      List<RunningTaskInfo> runningTasks = manager
              .getRunningTasks(Integer.MAX_VALUE);
      long currentTick = System.nanoTime() / 1000000000L;
      String OUYASessionUUID = prefs.getString("ouya_session_uuid", null);
      if ((runningTasks == null) || (OUYASessionUUID == null)) {
          if (Log.isLoggable(TAG, Log.VERBOSE)) {
              Log.v(TAG, "No running tasks found");
          }
          return;
      }
      if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Updating app sessions...");
      }
      AppSessionUpdateThread thread = null;

      Boolean topTask = true;
      for (RunningTaskInfo task : runningTasks)
      {
          AppSession session = getAppSession(task);
          if ((session == null) || (task.baseActivity == null)
                  || (task.topActivity == null))
              continue;
          // A session created during this call got its tick after currentTick was read, so that
          // tick is clamped to keep the elapsed time from going negative.
          if (session.currentTick > currentTick) {
              session.currentTick = currentTick;
          }
          // Active time goes to the top task, and to the next one as well on activity start
          if (topTask || activityStart) {
              // Example: a top task last seen at tick 940 and now at 1000 gains 60 active ticks.
              // With activityStart, the next eligible task gains its own elapsed time too, and all
              // later tasks gain nothing.
              session.activeTicks += currentTick - session.currentTick;
              if (topTask) {
                  topTask = false;
              } else if (activityStart) {
                  activityStart = false;
              }
          }
          // Every eligible task's tick advances, even when it gained no active time, so background
          // time between updates is not added when the task later reaches the top.
          session.currentTick = currentTick;
          if (Log.isLoggable(TAG, Log.VERBOSE)) {
              Log.v(TAG, "Updating app session: " + task.topActivity.getClassName()
                      + " [" + session.uuid + "]");
          }
          thread = new AppSessionUpdateThread(this, context, session, OUYASessionUUID, task, prefs, currentTick);
          thread.start();
      }

      scheduleNextUpdate(context);
  }

    /**
     * Stores the current tick under the digital or analog key, passes it to MetricsUtil.setOffset
     * and rearms the inactivity timeout.
     */
    private void recordInput(Context context, boolean digital) {
        SharedPreferences prefs = context.getSharedPreferences("metrics_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long currentTick = System.nanoTime() / 1000000000L;

        if (digital) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Got digital input");
            }
            editor.putLong("last_digital_tick", currentTick);
        } else {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Got analog input");
            }
            editor.putLong("last_analog_tick", currentTick);
        }
        editor.commit();
        MetricsUtil.setOffset(currentTick);

        scheduleSessionTimeout(context);
    }

  /**
   * Looks up or creates the session for a task, keyed like "12: com.example/com.example.Main" from
   * the task id and the base activity's package and class; returns null only when the task has no
   * base activity.
   */
  private AppSession getAppSession(RunningTaskInfo task) {
      AppSession session = null;
      if (task.baseActivity != null) {
          String sessionKey = String.format("%d: %s/%s", Integer.valueOf(task.id),
                  task.baseActivity.getPackageName(),
                  task.baseActivity.getClassName());
          if (!sessions.containsKey(sessionKey)) {
              String uuid = UUID.randomUUID().toString();
              AppSession newSession = new AppSession(this);
              long currentTick = System.nanoTime() / 1000000000L;
              newSession.uuid = uuid;
              newSession.startTick = currentTick;
              newSession.currentTick = currentTick;
              sessions.put(sessionKey, newSession);
              if (Log.isLoggable(TAG, Log.VERBOSE)) {
                  Log.v(TAG, "New app session created: "
                          + task.baseActivity.getClassName() + " [" + uuid + "]");
              }
          }
          session = sessions.get(sessionKey);
      }
      return session;
  }

  /**
   * Cancels any pending update alarm and sets a new one, so repeated calls push the next update
   * back instead of adding alarms.
   */
  private void scheduleNextUpdate(Context context) {
      AlarmManager alarmMgr = (AlarmManager) context
              .getSystemService("alarm");
      if (syncPendingIntent != null) {
          if (Log.isLoggable(TAG, Log.VERBOSE)) {
              Log.v(TAG, "Cancelling previous update");
          }
          alarmMgr.cancel(syncPendingIntent);
      }
      // Request code 0, flags 0 and the same action give a matching PendingIntent on each call,
      // which lets cancel find the earlier alarm.
      syncPendingIntent = PendingIntent.getBroadcast(
              context,
              0,
              new Intent("tv.zalvetra.metrics.action.UPDATE_SESSIONS"),
              0);

      // The delay is added to the current wall-clock time, and as an RTC alarm it does not wake a
      // sleeping device.
      Calendar cal = Calendar.getInstance();
      // For example, a 300-second delay fires five minutes from now.
      cal.add(Calendar.SECOND, Config.getSessionUpdateDelaySec());
      if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Scheduling next periodic update at: " + cal.getTimeInMillis());
      }

      // RTC is the wall clock that the calendar time above is given in.
      alarmMgr.set(AlarmManager.RTC, cal.getTimeInMillis(), syncPendingIntent);
  }

  /**
   * Always cancels the pending timeout but rearms it only when the front task's top activity
   * belongs to the tv.zalvetra.console package, so input while another app is in front leaves no
   * timeout pending.
   */
  private void scheduleSessionTimeout(Context context) {
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService("alarm");
      if (timeoutPendingIntent != null) {
          alarmMgr.cancel(timeoutPendingIntent);
      }
      ActivityManager manager = (ActivityManager) context
              .getSystemService("activity");
      // Only the most recent task is requested, and a result of any other size skips rearming.
      List<RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
      if ((runningTasks != null) && (runningTasks.size() == 1)) {
          RunningTaskInfo topProcess = runningTasks.get(0);
          if ((topProcess.topActivity != null)
                  && (topProcess.topActivity.getPackageName() != null)
                  && (topProcess.topActivity.getPackageName().equals("tv.zalvetra.console"))) {
              // The timeout counts from the latest input; each new input pushes it back by
              // cancelling and resetting the alarm.
              Calendar cal = Calendar.getInstance();
              timeoutPendingIntent = PendingIntent.getBroadcast(
                      context,
                      0,
                      new Intent("tv.zalvetra.metrics.action.SESSION_TIMEOUT"),
                      0);

              // 600000 ms is 10 minutes after the latest input.
              cal.add(Calendar.MILLISECOND, 600000);
              // RTC is the wall clock that the calendar time above is given in.
              alarmMgr.set(AlarmManager.RTC, cal.getTimeInMillis(), timeoutPendingIntent);
          }
      }
  }
}
