package tv.zalvetra.console.ui;

import android.graphics.Rect;

/**
 * Bundle of values for the label next to a button icon. 
 */
class LegendButton {
    public String label;
    public int textWidth;
    public boolean visible;
    public Rect bounds;
}
