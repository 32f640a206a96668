/*
 * A dialog whose title, message, optional custom view and button labels and listeners come from an
 * AlertDialogBuilder. apply() must run first: it stores the builder and wraps each non-null button
 * listener in a Message on the dialog's handler, with what set to the DialogInterface button
 * constant. onCreate then reads the builder without a null check, fills or hides each text view,
 * and wires the three buttons to one shared click listener that sends those messages.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.config.Ids;
import tv.zalvetra.console.config.Layouts;

public class AlertDialog extends KeyDispatchDialog {

    /**
     * Maps DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL and BUTTON_NEGATIVE to the view ids of
     * the matching buttons in the alert layout.
     */
    private static final SparseIntArray buttonIds; 
    private AlertDialogBuilder builder;
    /**
     * Field initializers run before the constructor body, so the listener holds this dialog while
     * handler is still null; it only reads handler when a click arrives.
     */
    View.OnClickListener buttonClickListener = new AlertButtonClickListener(this);
    Handler handler;
    Message positiveMessage;
    Message neutralMessage;
    Message negativeMessage;
    
    static {
        buttonIds = new SparseIntArray();
        buttonIds.put(DialogInterface.BUTTON_POSITIVE, Ids.positive_button);
        buttonIds.put(DialogInterface.BUTTON_NEUTRAL, Ids.neutral_button);
        buttonIds.put(DialogInterface.BUTTON_NEGATIVE, Ids.negative_button);
    }
    
    protected AlertDialog(Context context) {
        super(context);
        
        // The handler must exist before apply() runs, because apply() calls handler.obtainMessage
        // for every listener that is set.
        createHandler();
    }
    
    private void createHandler() {
        handler = new AlertDialogHandler(this);
    }
        
    final void apply(AlertDialogBuilder builder) {
        this.builder = builder;
        if (builder.positiveListener != null) {
            positiveMessage =
                    handler.obtainMessage(
                            DialogInterface.BUTTON_POSITIVE,
                            builder.positiveListener);
        }
        if (builder.neutralListener != null) {
            neutralMessage =
                    handler.obtainMessage(
                            DialogInterface.BUTTON_NEUTRAL,
                            builder.neutralListener);
        }
        if (builder.negativeListener != null) {
            negativeMessage =
                    handler.obtainMessage(
                            DialogInterface.BUTTON_NEGATIVE,
                            builder.negativeListener);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.alert_dialog);
        
        if (builder.customView != null) {
            ViewGroup view = (ViewGroup)findViewById(Ids.view);
            view.addView(builder.customView);
        }
        
        // Keyed by view id so a single loop can fill the title, message and all three button
        // labels the same way.
        SparseArray<String> data = new SparseArray<String>();
        data.put(Ids.title, builder.title);
        data.put(Ids.message, builder.message);
        data.put(Ids.positive_button, builder.positiveText);
        data.put(Ids.neutral_button, builder.neutralText);
        data.put(Ids.negative_button, builder.negativeText);
        for (int i = 0; i < data.size(); ++i) {
            Integer id = data.keyAt(i);
            String text = data.valueAt(i);
            TextView view = (TextView)findViewById(id);
            // A null or empty string hides the view with GONE, so it takes no space. For example,
            // a builder that only set a positive button leaves the neutral and negative buttons
            // hidden.
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }
        
        setCancelable(builder.cancelable);
        
        // The divider follows the title, so an untitled dialog shows neither.
        findViewById(Ids.title_divider).setVisibility(
                TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);

        // Listeners are attached even to hidden buttons; the click listener only sends a button
        // message when that button has one.
        findViewById(Ids.negative_button).setOnClickListener(buttonClickListener);
        findViewById(Ids.neutral_button).setOnClickListener(buttonClickListener);
        findViewById(Ids.positive_button).setOnClickListener(buttonClickListener);
    }
}
