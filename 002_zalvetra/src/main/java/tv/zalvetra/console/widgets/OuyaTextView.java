/*
 * A TextView that, once the platform has applied its attributes and default style, passes itself
 * to TextViewStyler.applyStyle with the same attrs and default style.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.zalvetra.console.widgets.util.TextViewStyler;

/**
 * A text view that calls through the TextViewStyler to apply alternate font and style attributes.
 */
public class OuyaTextView extends TextView {

    public OuyaTextView(Context context) {
        this(context, null);
    }

    public OuyaTextView(Context context, AttributeSet attrs) {
        // The two shorter constructors chain down to the three-argument one, so every construction
        // path reaches applyStyle. The one-argument form passes null attrs along.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OuyaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewStyler.applyStyle(this, attrs, defStyle);
    }
}
