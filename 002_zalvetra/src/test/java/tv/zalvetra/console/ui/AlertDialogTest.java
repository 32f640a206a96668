/*
 * Builds a dialog through AlertDialogBuilder on a bare Robolectric activity, checks that the title
 * and message reach the views with the configured ids and that only the two buttons given are
 * shown, then clicks the negative one. The same listener serves both buttons, so the which
 * argument it records is the only sign of which button was pressed. The main looper has to be
 * idled after the click before the recorded value and the dismissal can be checked.
 */
package tv.zalvetra.console.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.zalvetra.R;
import tv.zalvetra.console.config.Ids;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    @Test
    public void showsItsTextsAndCallsTheListenerOfTheButtonPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener hand its result back; it starts at 0,
        // which matches no DialogInterface BUTTON_ constant, so a listener that never runs fails
        // the final check.
        final int[] pressed = { 0 };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pressed[0] = which;
            }
        };

        AlertDialog dialog = new AlertDialogBuilder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Are you sure?")
                .setPositiveButton(R.string.no_account, listener)
                .setNegativeButton(R.string.invalid_login, listener)
                .show();

        assertEquals(activity.getString(R.string.app_name), ((TextView) dialog.findViewById(Ids.title)).getText().toString());
        assertEquals("Are you sure?", ((TextView) dialog.findViewById(Ids.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(Ids.positive_button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(Ids.negative_button).getVisibility());
        // No neutral button was set, so its slot must be hidden rather than shown empty.
        assertEquals(View.GONE, dialog.findViewById(Ids.neutral_button).getVisibility());

        dialog.findViewById(Ids.negative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DialogInterface.BUTTON_NEGATIVE, pressed[0]);
        // Pressing a button must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }
}
