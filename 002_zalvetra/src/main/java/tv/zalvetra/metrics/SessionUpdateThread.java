/*
 * Background thread that logs one session update metric from a uuid and tick values passed in as
 * strings.
 */
package tv.zalvetra.metrics;

import android.content.Context;

class SessionUpdateThread extends Thread {
 
    final MetricsReceiver receiver;
    
    final Context context;
    
    final String uuid;
    
    final String startTick;
    
    final String currentTick;
    
    final String lastAnalogTick;
    
    final String lastDigitalTick;
    
    /**
     * Every value is fixed at construction, so the metric shows the values as they were then, not
     * when the thread runs.
     */
    SessionUpdateThread(
        MetricsReceiver receiver,
        Context context,
        String uuid,
        String startTick,
        String currentTick,
        String lastAnalogTick,
        String lastDigitalTick) {
        super();
        this.receiver = receiver;
        this.context = context;
        this.uuid = uuid;
        this.startTick = startTick;
        this.currentTick = currentTick;
        this.lastAnalogTick = lastAnalogTick;
        this.lastDigitalTick = lastDigitalTick;
    }

    @Override
    public void run() {
        // A null field is appended as the text "null" by the StringBuilder in MetricsUtil.
        MetricsUtil.logMetric(
                this.context,
                "ouya_session_update",
                "session_uuid", this.uuid,
                "session_start_tick", this.startTick,
                "session_current_tick", this.currentTick,
                "session_last_analog_tick", this.lastAnalogTick, 
                "session_last_digital_tick", this.lastDigitalTick);
    }
}
