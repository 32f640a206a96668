/*
 * A DialogFragment that runs PseudoLocalizedResources over its view tree when that is enabled.
 * Once the activity is created, it prepares the activity through ActivityHelper and hides the
 * dialog's navigation bar using the same flags as KeyDispatchDialog. It also installs a
 * DialogKeyListener on the dialog.
 */
package tv.zalvetra.console.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.api.ActivityHelper;

/**
 * Dialog fragment that sets up the system UI and key handling of its dialog.
 */
public class OuyaDialogFragment extends DialogFragment {
    final DialogInputDispatcher inputHandler = new DialogInputDispatcher(this);
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (PseudoLocalizedResources.isEnabled()) {
            // Casts the root view to ViewGroup, so the fragment's view must be a ViewGroup when
            // pseudo-localization is on.
            PseudoLocalizedResources.localizeViews((ViewGroup)view);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // dlg is dereferenced below, so the fragment must be shown as a dialog; otherwise
        // getDialog() returns null.
        Dialog dlg = getDialog();
        
        ActivityHelper.prepareActivity(getActivity());
        
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // immersive mode for Android 4.4 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        View decorView = dlg.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);

        // set up keyboard input
        dlg.setOnKeyListener(new DialogKeyListener(this));
    }
}
