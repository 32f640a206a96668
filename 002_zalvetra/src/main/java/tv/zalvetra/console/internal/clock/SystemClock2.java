package tv.zalvetra.console.internal.clock;

/**
 * Eagerly created single instance; getInstance always returns this object.
 */
public class SystemClock2 {
    private static SystemClock2 instance = new SystemClock2();
    
    public static SystemClock2 getInstance() {
        return instance;
    }
    
    /**
     * Wall-clock time, which can jump when the system time changes.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
