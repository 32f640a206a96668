package tv.zalvetra.console.service.iap.ui;

import android.os.Bundle;
import android.view.View;

import tv.zalvetra.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.UserInfo;

/**
 * Receives the user info needed by CreditCardDialogFragment. Success stores the user's uuid and
 * reveals the form. Failure and cancel both keep the form hidden and show the unreachable-servers
 * message, so no card can be submitted without a uuid. Each branch checks that the dialog still
 * has an activity.
 */
class UserInfoListener implements ResultCallback<UserInfo> {
    final CreditCardDialogFragment dialog;

    UserInfoListener(final CreditCardDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(UserInfo result) {
        handleUserInfo(result);
    }

    public void handleUserInfo(final UserInfo userInfo) {
        if (dialog.getActivity() != null) {
            // submitCard later sends this uuid as the user id.
            dialog.userId = userInfo.getUuid();

            dialog.content.setVisibility(View.VISIBLE);
            dialog.errorText.setVisibility(View.GONE);
            dialog.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(int errorCode, String e, Bundle optionalData) {
        if (dialog.getActivity() != null) {
            dialog.content.setVisibility(View.GONE);
            dialog.errorText.setVisibility(View.VISIBLE);
            dialog.progress.setVisibility(View.GONE);
            dialog.errorText.setText(R.string.ouya_servers_unreachable_body);
        }
    }

    @Override
    public void onCancel() {
        if (dialog.getActivity() != null) {
            dialog.content.setVisibility(View.GONE);
            dialog.errorText.setVisibility(View.VISIBLE);
            dialog.progress.setVisibility(View.GONE);
            dialog.errorText.setText(R.string.ouya_servers_unreachable_body);
        }
    }
}
