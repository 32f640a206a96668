package tv.zalvetra.console.ui;

import android.graphics.drawable.Drawable;

/**
 * Bundle of values for a button icon. Width and height are cached here.
 */
class LegendIcon {
    public Drawable drawable;
    public int width;
    public int height;
}
