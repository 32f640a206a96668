/*
 * Maps controller broadcasts onto ControllerService intents, copying across only the extras each
 * action needs. The service intent gets an action only for TURN_OFF, TURN_OFF_ALL, HIDE_CURSOR,
 * SHOW_CURSOR, SET_CURSOR_BITMAP and KEEP_ALIVE, and the final check starts the service only in
 * those cases, so any other broadcast is dropped.
 */
package tv.zalvetra.console.service.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import tv.zalvetra.console.config.Config;

public class ControllerActionReceiver extends BroadcastReceiver {
    private static final String TAG = ControllerActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent i) {
        String action = i.getAction();

        if (Config.isDebug()) {
            Log.d(TAG, "Got action: " + action);
        }

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, ControllerService.class);

        if ("tv.zalvetra.controller.action.TURN_OFF".equals(action)) {
            serviceIntent.setAction("tv.zalvetra.controller.action.TURN_OFF");
            // A missing INPUT_DEVICE_ID is forwarded as -1.
            serviceIntent.putExtra("INPUT_DEVICE_ID", i.getIntExtra("INPUT_DEVICE_ID", -1));
        } else if ("tv.zalvetra.controller.action.TURN_OFF_ALL".equals(action)) {
            serviceIntent.setAction("tv.zalvetra.controller.action.TURN_OFF_ALL");            
        } else if ("tv.zalvetra.controller.action.HIDE_CURSOR".equals(action) || "tv.zalvetra.controller.action.SHOW_CURSOR".equals(action)) {
            serviceIntent.setAction(action);
        } else if ("tv.zalvetra.controller.action.SET_CURSOR_BITMAP".equals(action)) {
            serviceIntent.setAction(action);

            // The hotspots are copied only together with a bitmap; without CURSOR_BITMAP the
            // service receives no bitmap and sets a null cursor with hotspot 0, 0.
            if (i.hasExtra("CURSOR_BITMAP")) {
                Parcelable extra = i.getParcelableExtra("CURSOR_BITMAP");
                serviceIntent.putExtra("CURSOR_BITMAP", extra);
                
                serviceIntent.putExtra("HOTSPOT_X", i.getFloatExtra("HOTSPOT_X", 0));
                serviceIntent.putExtra("HOTSPOT_Y", i.getFloatExtra("HOTSPOT_Y", 0));
            }
        } else if ("tv.zalvetra.controller.action.KEEP_ALIVE".equals(action)) {
            serviceIntent.setAction(action);
            
            // Without a KEEP_ALIVE extra nothing is copied, and the service then reads the flag as
            // false.
            if (i.hasExtra("KEEP_ALIVE")) {
                boolean keepAlive = i.getBooleanExtra("KEEP_ALIVE", false);
                serviceIntent.putExtra("KEEP_ALIVE", keepAlive);
            }
        }
        
        // Unrecognised actions leave the action null, so the service is not started for them.
        if (null != serviceIntent.getAction()) {
            context.startService(serviceIntent);
        }
    }
}
