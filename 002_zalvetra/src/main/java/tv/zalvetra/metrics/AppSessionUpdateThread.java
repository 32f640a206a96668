/*
 * Background thread that logs one app_session_update metric built from an AppSession, the running
 * task's base package and top activity, and two input ticks kept in shared preferences. Nothing is
 * logged until start() is called, and the work then runs off the caller's thread.
 */
package tv.zalvetra.metrics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

class AppSessionUpdateThread extends Thread {
 
    final MetricsReceiver receiver;
    
    final Context context;    
    final AppSession session;
    final String ouyaUuid;
    final ActivityManager.RunningTaskInfo taskInfo;
    final SharedPreferences preferences;
    /**
     * Fallback for the last analog and last digital tick when the preferences hold no such key.
     */
    final long defaultTick;
    
    AppSessionUpdateThread(
        MetricsReceiver receiver,
        Context context,
        AppSession session,
        String ouyaUuid,
        ActivityManager.RunningTaskInfo taskInfo,
        SharedPreferences preferences,
        long defaultTick) {
        super();
        this.receiver = receiver;
        this.context = context;
        this.session = session;
        this.ouyaUuid = ouyaUuid;
        this.taskInfo = taskInfo;
        this.preferences = preferences;
        this.defaultTick = defaultTick;
    }

    @Override
    public void run() {
        // Session fields are read here, when the thread runs, not when it is built, so ticks
        // changed on the shared AppSession in between show up in the metric.
        MetricsUtil.logMetric(
            this.context,
            "app_session_update",
            "app_session_uuid", this.session.uuid,
            "app_session_ouya_uuid", this.ouyaUuid,
            "app_session_package", this.taskInfo.baseActivity.getPackageName(),
            "app_session_current_activity", this.taskInfo.topActivity.getClassName(),
            "app_session_start_tick", Long.toString(this.session.startTick),
            "app_session_current_tick", Long.toString(this.session.currentTick),
            "app_session_active_ticks", Long.toString(this.session.activeTicks),
            "app_session_last_analog_tick", Long.toString(this.preferences.getLong("last_analog_tick", this.defaultTick)),
            "app_session_last_digital_tick", Long.toString(this.preferences.getLong("last_digital_tick", this.defaultTick)));
    }
}
