/*
 * Applies the custom font and outline attributes from a layout's attribute set to a TextView.
 */
package tv.zalvetra.console.widgets.util;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.zalvetra.console.config.StyleableResources;

public class TextViewStyler {
    public static void applyStyle(TextView tv, AttributeSet attrs, int defStyle) {
        TypedArray a = tv.getContext().obtainStyledAttributes(attrs, StyleableResources.OuyaTextView, defStyle, defStyle);
        String font = a.getString(0);
        if (font != null) {
            tv.setTypeface(FontCache.getInstance().getTypeface(tv.getContext(), font));
        }
        // Boolean.valueOf is true only for the text "true", ignoring case. A missing attribute
        // gives null and so false, which leaves the paint style unchanged.
        Boolean stroke = Boolean.valueOf(a.getString(1));
        if (stroke.booleanValue()) {
            tv.getPaint().setStyle(Paint.Style.STROKE);
            tv.getPaint().setStrokeWidth(2.0f);
        }
        a.recycle();
    }
}
