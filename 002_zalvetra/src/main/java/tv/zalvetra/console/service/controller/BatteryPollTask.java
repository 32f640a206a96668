/*
 * Repeating battery poll: each run broadcasts the owner's battery levels, then re-posts the
 * owner's current pollTask, not itself, after intervalMs.
 */
package tv.zalvetra.console.service.controller;

class BatteryPollTask implements Runnable {
    final ControllerInputDeviceListener owner;
    final int intervalMs;
    
    BatteryPollTask(ControllerInputDeviceListener owner, int intervalMs) {
        this.owner = owner;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        owner.broadcastBatteryLevels();
        owner.handler.postDelayed(owner.pollTask, intervalMs);
    }
}
