/*
 * Base class for the purchase dialogs, holding the purchase parameters that onAttach reads from
 * the hosting activity's intent and the shared actions that end or report the flow. Subclasses
 * read those fields, show their own layouts and route buttons through createPurchaseListener and
 * createCancelListener. The activity's intent also serves as shared state between dialogs: extras
 * such as PRODUCT and CREDIT_CARD_INFO written by one dialog are read by the next, and copyExtras
 * forwards them in broadcasts.
 */
package tv.zalvetra.console.service.iap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.R;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserGateway;
import tv.zalvetra.console.api.billing.ApiClient;
import tv.zalvetra.console.internal.StringListener;
import tv.zalvetra.console.internal.StringListenerStub;
import tv.zalvetra.console.service.iap.ParcelableBinderWrapper;
import tv.zalvetra.console.ui.OuyaDialogFragment;
import tv.zalvetra.console.ui.PseudoLocalizedResources;

public class PurchaseDialogFragment extends OuyaDialogFragment {
    static final String TAG = PurchaseDialogFragment.class.getSimpleName();

    protected ApiClient billing;
    protected Purchasable purchasable;
    protected String developerId;
    protected String gameId;
    protected StringListener listener;
    protected boolean fromLauncher;
    /**
     * Set by cancelPurchase; ProductListCallback checks it to ignore answers that arrive after a
     * cancel.
     */
    protected boolean purchaseCancelled = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (PseudoLocalizedResources.isEnabled()) {
            PseudoLocalizedResources.localizeViews((ViewGroup)view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        billing = ApiClient.getInstance();

        Intent intent = activity.getIntent();
        purchasable = (Purchasable) intent.getParcelableExtra("Purchasable");
        developerId = intent.getStringExtra("DeveloperId");
        gameId = intent.getStringExtra("game_id");
        fromLauncher = intent.getBooleanExtra("FROM_LAUNCHER", false);
        // The intent must carry a LISTENER extra; without it the cast result is null and getBinder
        // throws.
        listener = StringListenerStub.asInterface(
                ((ParcelableBinderWrapper)intent.getParcelableExtra("LISTENER")).getBinder());

        setStyle(STYLE_NO_FRAME, R.style.Theme_OuyaDialog);
    }

    /**
     * Does nothing here; CreditCardListener calls it after each credit card result so a subclass
     * can react.
     */
    public void onPaymentUpdated() {
    }

    public void loadCreditCardInfo() {
        Intent intent = getActivity().getIntent();
        CreditCardListener callback  = new CreditCardListener(this, intent);
        UserGateway.getInstance().getCreditCardInfo(getActivity(), callback);
    }

    protected void setMessage(View root, CharSequence message) {
        ((TextView)root.findViewById(R.id.purchase_message)).setText(message);
    }

    protected void setDescription(View root, CharSequence description) {
        TextView descriptionView = ((TextView)root.findViewById(R.id.purchase_description));
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(description);
    }

    protected void cancelPurchase() {
        try {
            // Set first so that late product list results are ignored even if reporting fails
            // below.
            purchaseCancelled = true;
            // If this remote call throws, the broadcast below is skipped, but the finally block
            // still dismisses the dialog and finishes the activity.
            listener.onCancel();

            Intent currentIntent = getActivity().getIntent();
            Intent canceledIntent = new Intent("tv.zalvetra.intent.action.PURCHASE_CANCELLED");
            copyExtras(canceledIntent, currentIntent);
            getActivity().sendBroadcast(canceledIntent);
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to report purchase cancellation", e);
        } finally {
            dismiss();
            getActivity().finish();
        }
    }

    protected void reportSuccess() {
        Intent currentIntent = getActivity().getIntent();
        Intent purchaseIntent = new Intent("tv.zalvetra.intent.action.PURCHASE_SUCCESSFUL");
        copyExtras(purchaseIntent, currentIntent);
        getActivity().sendBroadcast(purchaseIntent);
    }

    protected void copyExtras(Intent intent, Intent template) {
        intent.putExtras(template);
        // The broadcast carries every extra of the template except the caller's listener binder.
        intent.removeExtra("LISTENER");
    }

    protected View.OnClickListener createPurchaseListener() {
        return new PurchaseClickListener(this);
    }

    protected View.OnClickListener createCancelListener() {
        return new CancelClickListener(this);
    }
}
