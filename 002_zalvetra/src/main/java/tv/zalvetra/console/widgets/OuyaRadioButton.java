/*
 * RadioButton subclass with only a protected constructor that passes a null Context.
 */
package tv.zalvetra.console.widgets;

import android.widget.RadioButton;

public class OuyaRadioButton extends RadioButton {

    protected OuyaRadioButton() {
        super(null);
    }
}
