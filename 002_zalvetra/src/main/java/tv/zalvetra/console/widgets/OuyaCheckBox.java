/*
 * CheckBox subclass with only a protected constructor that passes a null Context.
 */
package tv.zalvetra.console.widgets;

import android.widget.CheckBox;

public class OuyaCheckBox extends CheckBox {

    protected OuyaCheckBox() {
        super(null);
    }
}
