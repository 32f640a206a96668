/*
 * Receiver for two actions, both of which need a ComponentName in the "component" extra. For
 * EXIT_GAME, when isOuyaHardware reports true, it passes the component to the "hypervisor" system
 * service. Otherwise it schedules an EXIT_GAME_TIMEOUT broadcast carrying the same component three
 * seconds later. When EXIT_GAME_TIMEOUT arrives, the background processes of the component's
 * package are killed.
 */
package tv.zalvetra.console.ui.guide;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import android.a.a;

import java.lang.reflect.Method;

import tv.zalvetra.console.api.OuyaFacade;

/**
 * The ExitGameReceiver closes a game: through the hypervisor service on OUYA hardware, otherwise by
 * killing its background processes after a short timeout.
 */
public class ExitGameReceiver extends BroadcastReceiver {
    private static final String TAG = ExitGameReceiver.class.getSimpleName();

    private static final Method forceStopMethod;

    static {
        Method m = null;
        try {
            m = ActivityManager.class.getDeclaredMethod(
                    "forceStopPackage", String.class);
            m.setAccessible(true);
        } catch (Exception e) {
            Log.e(TAG, "Unable to reflect ActivityManager.forceStopPackage", e);
        }
        forceStopMethod = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentName = intent.getAction();
        // Checked before the extras, so an intent without an action returns quietly, without the
        // error logs below.
        if (intentName == null) {
            return;
        }

        if (!intent.hasExtra("component")) {
            Log.e(TAG, "No package given");
            return;
        }

        // The extra can exist yet hold null, hence this second check.
        ComponentName component = intent.getParcelableExtra("component");
        if (component == null) {
            Log.e(TAG, "Package name is null");
            return;
        }

        if (intentName.equals("tv.zalvetra.intent.action.EXIT_GAME")) {
            if (OuyaFacade.getInstance().isOuyaHardware()) {
                a hypSvc = (a) context.getSystemService("hypervisor");
                // Failures of this call surface as RemoteException and are only logged.
                try {
                    hypSvc.a(component);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to close app", e);
                }
            } else {
                // ELAPSED_REALTIME counts from boot and does not wake the device, so a sleeping
                // device delays the timeout.
                AlarmManager alarmManager = (AlarmManager)(context.getSystemService(android.content.Context.ALARM_SERVICE));
                Intent exitIntent = new Intent("tv.zalvetra.intent.action.EXIT_GAME_TIMEOUT");
                exitIntent.putExtra("component", component);
                // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every exit
                // request, so a newer request replaces the pending alarm and its component rather
                // than adding another.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000L, PendingIntent.getBroadcast(context, 1, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else if (intentName.equals("tv.zalvetra.intent.action.EXIT_GAME_TIMEOUT")) {
            killProcess(context, component.getPackageName());
        }
    }

    private void killProcess(Context context, String packageName) {
        Log.d(TAG, "Killing process: " + packageName);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses acts only on the package's background processes, not on one the
        // system keeps in the foreground.
        am.killBackgroundProcesses(packageName);
    }
}
