/*
 * An EditText whose constructors pass the attributes and default style to TextViewStyler after the
 * view is built.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import tv.zalvetra.console.widgets.util.TextViewStyler;

/**
 * A text field that calls through the TextViewStyler to apply alternate font and style attributes.
 */
public class OuyaEditText extends EditText {

    public OuyaEditText(Context context, AttributeSet attrs) {
        // Uses the platform editTextStyle theme attribute as the default style, as a plain
        // EditText would.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OuyaEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewStyler.applyStyle(this, attrs, defStyle);
    }
}
