/*
 * Focus wrapper installed by OuyaButton.setOnFocusChangeListener: on focus gain it plays the focus
 * sound, then forwards both gains and losses to the caller's listener.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.view.View;

import tv.zalvetra.console.sound.SoundEffect;
import tv.zalvetra.console.sound.SoundManager;

/**
 * Responds to focus changes on the ouya button by playing the focus sound effect, then passing the change on
 * to the wrapped listener.
 */
class FocusChangeListener implements View.OnFocusChangeListener {

    final OuyaButton button;
    final View.OnFocusChangeListener listener;

    /**
     * Constructor for the FocusChangeListener. Holds the button being changed and the listener property.
     * @param button the button to adjust.
     * @param listener the listener to configure.
     */
    FocusChangeListener(OuyaButton button, View.OnFocusChangeListener listener) {
        this.button = button;
        this.listener = listener;
    }

    /**
     * Handles focus changes by playing the focus sound effect unless it is suppressed.
     * @param view the view receiving the focus.
     * @param hasFocus indicates if we're gaining or losing focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // suppressFocusSound is a static flag on OuyaButton, so setting it silences every button
        // at once; losing focus never plays a sound.
        if (hasFocus && !OuyaButton.suppressFocusSound) {
            Context context = view.getContext();
            SoundManager.getInstance(context).play(SoundEffect.BUTTON_FOCUS);
        }

        // A null wrapped listener is skipped, while the focus sound above still plays.
        if (listener != null) {
            listener.onFocusChange(view, hasFocus);
        }
    }
}
