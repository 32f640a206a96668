package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * This class uses a builder pattern to construct an {@link AlertDialog}. This code mimics
 * the {@link android.app.AlertDialog} class.
 */
public class AlertDialogBuilder {
    private Context context;
    
    String positiveText;
    String neutralText;
    String negativeText;
    String title;
    String message;
    /* package */ DialogInterface.OnClickListener positiveListener;
    /* package */ DialogInterface.OnClickListener neutralListener;
    /* package */ DialogInterface.OnClickListener negativeListener;
    /* package */ View customView;
    /* package */ boolean cancelable = true;
    private DialogInterface.OnCancelListener cancelListener;
    
    public AlertDialogBuilder(Context context) {
        this.context = context;
    }
    
    /**
     * Sets a custom view for the dialog.
     * 
     * @param view The custom view.
     * @return This builder object.
     */
    public AlertDialogBuilder setCustomView(View view) {
        customView = view;
        return this;
    }
    
    /**
     * Sets the title for this dialog.
     * 
     * @param resId The string resource to use for the title.
     * @return This builder object.
     */
    public AlertDialogBuilder setTitle(int resId) {
        // Resolved right away with the builder's context; the stored title is a plain string from
        // then on.
        title = context.getString(resId);
        return this;
    }

    /**
     * Sets the message for this dialog.
     * 
     * @param message
     *            The message string.
     * @return This builder object.
     */
    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Sets the message for this dialog.
     * 
     * @param resId
     *            The string resource to use for the message.
     * @return This builder object.
     */
    public AlertDialogBuilder setMessage(int resId) {
        message = context.getString(resId);
        return this;
    }

    /**
     * Sets the text and click listener for the positive button.
     * 
     * @param resId
     *            The string resource to use for the button label.
     * @param listener
     *            The listener to notify when the positive button is clicked.
     * @return This builder object.
     */
    public AlertDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        positiveText = context.getString(resId);
        // A null listener still shows the button. Clicking it then only sends the dialog message.
        positiveListener = listener;
        return this;
    }

    /**
     * Sets the text and click listener for the negative button.
     * 
     * @param resId
     *            The string resource to use for the button label.
     * @param listener
     *            The listener to notify when the negative button is clicked.
     * @return This builder object.
     */
    public AlertDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        negativeText = context.getString(resId);
        negativeListener = listener;
        return this;
    }
    
    /**
     * Sets the callback that will be called if the dialog is canceled.
     * 
     * @param listener The listener to notify when the dialog is cancelled.
     * @return This builder object.
     */
    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Sets whether the dialog is cancelable or not. Default is true.
     * 
     * @return This builder object.
     */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Creates an {@link AlertDialog} with the arguments
     * supplied to this builder. It does not {@link AlertDialog#show()} the
     * dialog. This allows the user to do any extra processing before displaying
     * the dialog. Use {@link #show()} if you don't have any other processing to
     * do and want this to be created and displayed.
     */
    public AlertDialog create() {
        // Each call builds a new dialog from the current builder state. The builder keeps its
        // fields, so it can be used again.
        AlertDialog dlg = new AlertDialog(context);
        dlg.apply(this);
        // Touching outside cancels only dialogs built as cancelable.
        if (cancelable) {
            dlg.setCanceledOnTouchOutside(true);
        }
        // Set even when null, which leaves the dialog without a cancel listener.
        dlg.setOnCancelListener(cancelListener);
        return dlg;
    }

    /**
     * Creates an {@link AlertDialog} with the arguments
     * supplied to this builder and {@link AlertDialog#show()}'s the dialog.
     */
    public AlertDialog show() {
        AlertDialog dlg = create();
        dlg.show();
        return dlg;
    }
}
