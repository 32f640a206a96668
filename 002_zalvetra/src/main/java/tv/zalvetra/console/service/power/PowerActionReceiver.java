/*
 * Handles two power broadcasts. A controller being added wakes the screen if it is off. A turn-off
 * request tells all controllers to power down and then puts the device to sleep.
 */
package tv.zalvetra.console.service.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

public class PowerActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("tv.zalvetra.controller.added".equals(action)) {
            PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // userActivity takes its time in the uptimeMillis base. It is only poked when the
            // screen is off, so a screen that is already on is left alone.
            if (!mgr.isScreenOn()) {
                mgr.userActivity(SystemClock.uptimeMillis(), false);
            }
        } else if ("tv.zalvetra.console.action.TURN_OFF".equals(action)) {
            Intent powerOff = new Intent();
            // The controller shutdown broadcast is sent before goToSleep, so it is issued while
            // the device is still awake.
            powerOff.setAction("tv.zalvetra.controller.action.TURN_OFF_ALL");
            context.sendBroadcast(powerOff);
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            pm.goToSleep(SystemClock.uptimeMillis());
        }
    }
}
