/*
 * Click wrapper installed by OuyaButton.setOnClickListener: the click sound plays first, then the
 * listener the caller supplied runs.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.view.View;

import tv.zalvetra.console.sound.SoundEffect;
import tv.zalvetra.console.sound.SoundManager;

/**
 * Responds to clicks on the Ouya button instance by playing the click sound effect, then passing the click on
 * to the wrapped listener.
 */
class ButtonClickListener implements View.OnClickListener {

    final OuyaButton button;
    final View.OnClickListener listener;

    /**
     * ButtonClickListener constructor. Holds the button and listener.
     * @param button the button click behavior is being applied to.
     * @param listener the on click custom behavior.
     */
    ButtonClickListener(OuyaButton button, View.OnClickListener listener) {
        this.button = button;
        this.listener = listener;
    }

    /**
     * Plays the click sound effect through the sound manager, then calls the wrapped onClickListener.
     * @param view the view being clicked.
     */
    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // The sound plays on every click, even when the caller supplied no listener.
        SoundManager.getInstance(context).play(SoundEffect.BUTTON_CLICK);

        // Null is possible because OuyaButton wraps whatever it is given, so a button cleared with
        // null still plays its click sound.
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
