/*
 * Handles the server's answer to the purchase request sent by KeyFetchTask and replaces the
 * processing dialog with the next one. A successful answer is decrypted when it carries key, iv
 * and blob fields and is handed to a success dialog; an error shows the already-purchased or the
 * failed dialog. Both paths dismiss the task's dialog first and show the new one under the tag
 * "dialog" on the activity's fragment manager.
 */
package tv.zalvetra.console.service.iap.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.keymanager.EncryptionHelper;

class KeyCallback extends ApiCallback<String> {
    final KeyFetchTask task;

    KeyCallback(KeyFetchTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.has("key") && resultJson.has("iv") && resultJson.has("blob")) {
                // Only an envelope with all three fields is decrypted; any other JSON is passed on
                // unchanged, and text that is not JSON throws JSONException one line earlier.
                result = EncryptionHelper.decrypt(resultJson);
            }
            FragmentManager fragman = task.fragment.getActivity().getFragmentManager();
            task.dialog.dismiss();
            PurchaseSuccessDialogFragment successDialog =
                new PurchaseSuccessDialogFragment(result);
            successDialog.show(fragman, "dialog");
        } catch (GeneralSecurityException e) {
            // Each failure path calls fail with the same code and the exception's message and then
            // logs; the exceptions all come from parsing or decrypting, so the dismiss and success
            // dialog steps are not reached.
            fail(3002, e.getMessage());
            Log.e(PurchaseDialogFragment.TAG, "Unable to report purchase success", e);
        } catch (JSONException e) {
            fail(3002, e.getMessage());
            Log.e(PurchaseDialogFragment.TAG, "Unable to report purchase success", e);
        } catch (ParseException e) {
            fail(3002, e.getMessage());
            Log.e(PurchaseDialogFragment.TAG, "Unable to report purchase success", e);
        } catch (UnsupportedEncodingException e) {
            fail(3002, e.getMessage());
            Log.e(PurchaseDialogFragment.TAG, "Unable to report purchase success", e);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        Log.e(PurchaseDialogFragment.TAG,
                "Purchase failure: " + errorCode + " message: " + errorMessage);

        FragmentManager fragman = task.fragment.getActivity().getFragmentManager();
        task.dialog.dismiss();
        DialogFragment fragment;
        // 2023: the entitlement has already been purchased
        if (errorCode == 2023) {
            fragment = new AlreadyPurchasedDialogFragment();
        } else {
            fragment = new PurchaseFailedDialogFragment();
        }
        fragment.show(fragman, "dialog");
    }

    @Override
    public void onComplete() {
        // Ends the flow through cancelPurchase, which marks the purchase cancelled, reports it and
        // finishes the activity.
        task.fragment.cancelPurchase();
    }
}
