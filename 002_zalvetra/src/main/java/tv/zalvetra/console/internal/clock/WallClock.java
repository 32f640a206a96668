/*
 * Supplies the current time through one shared object, so callers read wall-clock time without
 * calling System directly.
 */
package tv.zalvetra.console.internal.clock;

/**
 * Eagerly created single instance; getInstance always returns this object.
 */
public class WallClock {
    private static WallClock instance = new WallClock();
    
    public static WallClock getInstance() {
        return instance;
    }
    
    /**
     * Wall-clock time, which can jump when the system time changes.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
