/*
 * Shows one dialog over an empty, title-less activity. The dialog lets the user rate or flag a
 * piece of community content, or tells them it is unpublished, and then the activity finishes.
 * onCreate reads the dialog type and the OuyaMod from the launching intent, and a mod that is not
 * published replaces whatever type was asked for. The rate and flag dialogs send a PUT through
 * StoreServiceConnection, then replace mDialog with a thanks or error message that closes itself
 * after STATUS_DIALOG_TIMEOUT_MS. Once a dialog is up, its buttons, cancelling it and the timeout
 * all end in cleanup(), which dismisses the dialog mDialog currently holds and finishes the
 * activity.
 */
package tv.zalvetra.console.api.content;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.R;
import tv.zalvetra.util.TypefaceCache;
import tv.zalvetra.console.api.ActivityHelper;
import tv.zalvetra.console.api.CallbackAdapter;
import tv.zalvetra.console.api.StoreServiceConnection;
import tv.zalvetra.console.ui.AlertDialogBuilder;
import tv.zalvetra.console.ui.KeyDispatchDialog;
import tv.zalvetra.console.ui.RateButton;
import tv.zalvetra.console.widgets.OuyaTextView;

public class CCDialogActivity extends Activity implements DialogInterface.OnCancelListener {
    static final String TAG = CCDialogActivity.class.getSimpleName();

    public final static int TYPE_RATE = 0;
    public final static int TYPE_FLAG = 1;
    /**
     * Private because onCreate switches to it on its own whenever the mod reports it is not
     * published, whatever type was requested.
     */
    private final static int TYPE_UNPUBLISHED = 2;

    public final static String EXTRA_TYPE = "type";
    public final static String EXTRA_MOD = "mod";

    /**
     * How long the thanks or error message stays on screen before cleanup() finishes the activity,
     * in milliseconds.
     */
    private final static int STATUS_DIALOG_TIMEOUT_MS = 2000;

    // Server error code returned when the user has already flagged this content
    private final static int ERROR_ALREADY_FLAGGED = 2045;

    /**
     * Holds the dialog most recently shown: first the rate, flag or unpublished dialog, then the
     * status message that replaces it. This lets cleanup() dismiss whichever one is up.
     */
    KeyDispatchDialog mDialog;
    OuyaMod mMod;
    /**
     * Picks the first dialog and, later, the thanks or error text. The status dialogs treat any
     * value other than TYPE_RATE as flagging.
     */
    private int mType;
    /**
     * Runs the delayed cleanup after a status message. It is created with no looper argument
     * inside onCreate, so its Runnables run on the main thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);

        WindowManager.LayoutParams attribs = getWindow().getAttributes();
        // Sets the dialog-style enter and exit animation on this activity's window attributes.
        attribs.windowAnimations = R.style.Animation_OuyaDialog;

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // -1 is the default when the extra is missing, so a launch without a type finishes at once
        // and shows nothing.
        mType = intent.getIntExtra(EXTRA_TYPE, -1);
        if (mType < 0) {
            finish();
            return;
        }

        mMod = intent.getParcelableExtra(EXTRA_MOD);
        if (mMod == null) {
            finish();
            return;
        }

        // Checked after the type is read, so an unpublished mod gets the informational dialog even
        // when rating or flagging was requested.
        if (!mMod.isPublished()) {
            mType = TYPE_UNPUBLISHED;
        }

        switch (mType) {
        case TYPE_RATE:
            showRateDialog();
            break;
        case TYPE_FLAG:
            showFlagDialog();
            break;
        case TYPE_UNPUBLISHED:
            showUnpublishedDialog();
            break;
        }

        mHandler = new Handler();

        ActivityHelper.track(this);
    }

    /**
     * Builds the rating dialog from dialog_cc_rate, with the mod title in its message. Accept
     * sends the star count from RateButton; cancel, or cancelling the dialog, just finishes.
     */
    private void showRateDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setCancelable(true);
        builder.setOnCancelListener(this);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_cc_rate, null, false);

        TextView message = (TextView) v.findViewById(R.id.cc_rate_message);
        message.setText(getString(R.string.cc_rate_message, mMod.getTitle()));

        final RateButton stars = (RateButton) v.findViewById(R.id.cc_rate_stars);

        final Button accept = (Button) v.findViewById(R.id.cc_rate_accept);
        final Button cancel = (Button) v.findViewById(R.id.cc_rate_cancel);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before the request goes out. A second press therefore
                // cannot send another rating or close the dialog while the reply is pending.
                accept.setEnabled(false);
                cancel.setEnabled(false);

                StoreServiceConnection svc =
                        StoreServiceConnection.getInstance(CCDialogActivity.this);

                JSONObject header = new JSONObject();
                JSONObject body = new JSONObject();

                try {
                    // Example: a mod with package com.example.game and UUID abc gives the path
                    // /api/v1/games/com.example.game/community_content/abc/ratings, and the body
                    // is {"score": n}, where n is read from the stars widget.
                    header.put("path", "/api/v1/games/" + mMod.getPackage() +
                            "/community_content/" + mMod.getUUID() + "/ratings");
                    body.put("score", stars.getStars());
                } catch (JSONException e) {
                    // If the request cannot be built, nothing is sent and the activity ends.
                    Log.e(TAG, "Unable to build request", e);
                    cleanup();
                    return;
                }

                svc.sendPutRequest(header, body, new CallbackAdapter<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The rating dialog is dismissed before thanksDialog or errorDialog
                        // overwrites mDialog. Otherwise cleanup() would no longer hold a reference
                        // to it.
                        mDialog.dismiss();
                        thanksDialog();
                    }

                    @Override
                    public void onFailure(int code, String message, Bundle extra) {
                        mDialog.dismiss();
                        errorDialog(code);
                    }
                });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanup();
            }
        });

        builder.setCustomView(v);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Follows the same flow as the rating dialog, but the PUT goes to the flags endpoint with an
     * empty body. Focus starts on cancel, so the default button press backs out rather than flags.
     */
    private void showFlagDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setCancelable(true);
        builder.setOnCancelListener(this);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_cc_flag, null, false);

        TextView message = (TextView) v.findViewById(R.id.cc_flag_message);
        message.setText(getString(R.string.cc_flag_message, mMod.getTitle()));

        final Button accept = (Button) v.findViewById(R.id.cc_flag_accept);
        final Button cancel = (Button) v.findViewById(R.id.cc_flag_cancel);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept.setEnabled(false);
                cancel.setEnabled(false);

                StoreServiceConnection svc =
                        StoreServiceConnection.getInstance(CCDialogActivity.this);

                JSONObject header = new JSONObject();
                // Flagging carries no fields; the empty object is still passed as the body.
                JSONObject body = new JSONObject();

                try {
                    header.put("path", "/api/v1/games/" + mMod.getPackage() +
                            "/community_content/" + mMod.getUUID() + "/flags");
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to build request", e);
                    cleanup();
                    return;
                }

                svc.sendPutRequest(header, body, new CallbackAdapter<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mDialog.dismiss();
                        thanksDialog();
                    }

                    @Override
                    public void onFailure(int code, String message, Bundle extra) {
                        mDialog.dismiss();
                        errorDialog(code);
                    }
                });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanup();
            }
        });

        builder.setCustomView(v);
        mDialog = builder.create();
        mDialog.show();

        cancel.requestFocus();
    }

    /**
     * Offers only an accept button, which, like cancelling, just finishes the activity. Nothing is
     * sent to the server.
     */
    private void showUnpublishedDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setCancelable(true);
        builder.setOnCancelListener(this);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_cc_unpublished, null, false);

        final Button accept = (Button) v.findViewById(R.id.cc_unpublished_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanup();
            }
        });

        builder.setCustomView(v);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Called from the request callback after the first dialog is dismissed. It shows a plain text
     * message chosen by mType and schedules cleanup() after STATUS_DIALOG_TIMEOUT_MS.
     */
    final void thanksDialog() {
        // A reply that arrives after the user left has no window to show in
        if (isFinishing()) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        OuyaTextView message = new OuyaTextView(this);
        message.setTypeface(TypefaceCache.getInstance().getTypeface(this, "Effra_Std_Rg"));
        message.setText(mType == TYPE_RATE ?
                R.string.cc_rating_thanks_message : R.string.cc_flag_thanks_message);

        builder.setCustomView(message);
        mDialog = builder.create();
        mDialog.show();

        // By now mDialog points at this message, so the delayed cleanup dismisses it and finishes.
        // Example: if a reply arrives 300 ms after accept, the thanks text stays until about 2300
        // ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        }, STATUS_DIALOG_TIMEOUT_MS);
    }

    /**
     * Chooses the failure text. Any failure while rating gives one generic message, while a flag
     * failure separates ERROR_ALREADY_FLAGGED from every other code. It uses the same finishing
     * guard and timed cleanup as thanksDialog.
     */
    final void errorDialog(int code) {
        if (isFinishing()) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this);

        int message;
        if (mType == TYPE_RATE) {
            message = R.string.cc_rating_error_message;
        } else {
            // Example: code 2045 while flagging gives the already-flagged text; any other code,
            // such as 500, gives the general flag error.
            if (code == ERROR_ALREADY_FLAGGED) {
                message = R.string.cc_flag_error_already_flagged_message;
            } else {
                message = R.string.cc_flag_error_message;
            }
        }

        OuyaTextView messageText = new OuyaTextView(this);
        messageText.setTypeface(TypefaceCache.getInstance().getTypeface(this, "Effra_Std_Rg"));
        messageText.setText(message);

        builder.setCustomView(messageText);
        mDialog = builder.create();
        mDialog.show();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        }, STATUS_DIALOG_TIMEOUT_MS);
    }

    /**
     * Dismisses the current dialog, if one was ever built, and then finishes the activity.
     */
    final void cleanup() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        finish();
    }

    /**
     * Registered on the rate, flag and unpublished dialogs, so backing out of any of them ends the
     * activity instead of leaving it open with no dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cleanup();
    }
}
