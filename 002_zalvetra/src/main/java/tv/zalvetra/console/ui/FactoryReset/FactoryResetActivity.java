/*
 * Hosts the factory reset confirmation: the activity sets no content view of its own and only
 * shows a FactoryResetDialog, which later finishes this activity.
 */
package tv.zalvetra.console.ui.FactoryReset;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Provides the UI to control and confirm factory reset.
 */
public class FactoryResetActivity extends Activity {
    /**
     * Creates the factory reset dialog.
     * @param savedInstanceState the previous state to restore.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before the window gets content, hence right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FactoryResetDialog resetDialog = new FactoryResetDialog();
        resetDialog.show(getFragmentManager(), "dialog");
    }
}
