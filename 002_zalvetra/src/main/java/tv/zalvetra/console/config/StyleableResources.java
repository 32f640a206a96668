package tv.zalvetra.console.config;

// Styleable attribute ids of the OUYA text view
public final class StyleableResources {
    public static final int[] OuyaTextView = {0x7f010000, 0x7f010001};
    
    /**
     * Indexes into OuyaTextView, so 0 selects 0x7f010000; keep indices aligned with array order.
     */
    public static final int OuyaTextView_typeface = 0;
    public static final int OuyaTextView_hollow = 1;
}
