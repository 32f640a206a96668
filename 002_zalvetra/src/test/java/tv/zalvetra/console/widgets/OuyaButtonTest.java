/*
 * Inflates the alert dialog layout and uses its positive button, an OuyaButton, to check two
 * behaviours. A click must run the listener and also play the button-click sound through the
 * SoundPool held in the static soundPool field of SoundPoolSound, read by reflection. Gaining
 * focus must start the focus animation so that its wipePosition field is above zero after 200 ms
 * of looper time.
 */
package tv.zalvetra.console.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.TestBackend;
import tv.zalvetra.console.config.Ids;
import tv.zalvetra.console.config.Layouts;
import tv.zalvetra.console.config.SoundResources;

@RunWith(RobolectricTestRunner.class)
public class OuyaButtonTest {

    @Test
    public void inflatedButtonPlaysItsClickSoundAndAnimatesFocus() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(Layouts.alert_dialog);
        OuyaButton button = (OuyaButton) activity.findViewById(Ids.positive_button);
        final boolean[] clicked = new boolean[1];
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });

        button.performClick();

        final SoundPool pool = ReflectionHelpers.getStaticField(
                Class.forName("tv.zalvetra.console.sound.SoundPoolSound"), "soundPool");
        // The sound is polled for with TestBackend.await instead of asserted at once, so a sound
        // played after performClick returns still passes.
        TestBackend.await(() -> shadowOf(pool).wasResourcePlayed(SoundResources.button_click_stereo));
        assertTrue(clicked[0]);

        // The button is made focusable first so that requestFocus can take effect.
        button.setFocusable(true);
        button.requestFocus();
        // Advances the main looper's clock by 200 ms so the animation frames posted after focus
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        float wipe = ReflectionHelpers.getField(button.getFocusAnimation(), "wipePosition");
        assertTrue(wipe > 0f);
    }
}
