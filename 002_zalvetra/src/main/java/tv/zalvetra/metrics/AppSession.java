/*
 * Mutable record of one app session: its uuid and its start, current and active tick counts, tied
 * to a receiver.
 */
package tv.zalvetra.metrics;

class AppSession {
    
    final MetricsReceiver receiver;

    public String uuid;

    public long startTick;

    public long currentTick;

    public long activeTicks;
    
    AppSession(MetricsReceiver receiver) {
        this.receiver = receiver;
    }
}
