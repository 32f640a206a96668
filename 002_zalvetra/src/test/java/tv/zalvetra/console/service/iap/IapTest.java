/*
 * Tests in-app purchases as a game uses them. Calls go through IapServiceStub.asInterface over the
 * bindable IapService binder, and the purchase screens run through IapPurchaseActivity. The
 * @Before step turns on the DEBUG config, signs in a gamer and adds the product "sword" under
 * developer "dev-1". Listener stubs write the volatile outcome field; await polls it, returns it
 * and clears it, so each later call waits for a fresh answer. A purchase starts an activity intent
 * that the tests capture and build. That activity shows one dialog fragment at a time under the
 * tag "dialog", and the tests inspect and click it to move the flow forward.
 */
package tv.zalvetra.console.service.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import tv.zalvetra.Bindings;
import tv.zalvetra.R;
import tv.zalvetra.TestBackend;
import tv.zalvetra.accountmanager.AccountService;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ProductType;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.internal.IapServiceDefinition;
import tv.zalvetra.console.internal.IapServiceStub;
import tv.zalvetra.console.internal.ProductListListenerStub;
import tv.zalvetra.console.internal.StringListenerStub;
import tv.zalvetra.console.service.iap.ui.IapPurchaseActivity;
import tv.zalvetra.console.service.iap.ui.PinCheckDialogFragment;
import tv.zalvetra.console.service.iap.ui.PurchaseConfirmationFragment;
import tv.zalvetra.console.service.iap.ui.PurchaseFailedDialogFragment;
import tv.zalvetra.console.service.iap.ui.PurchaseSuccessDialogFragment;

/** In-app purchases as a game reaches them: the IAP binder and the purchase screens. */
@RunWith(RobolectricTestRunner.class)
public class IapTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private IapServiceDefinition iap;
    private BackendServer.Gamer gamer;
    private volatile Object outcome;

    @Before
    public void bindAsAGame() throws Exception {
        backend.config("DEBUG", "1");
        gamer = backend.server.addGamer("gamer", "gamer@example.com", "secret");
        backend.signIn(gamer);
        backend.server.addProduct("dev-1", "sword", "Sword", 1.99);
        iap = IapServiceStub.asInterface(Bindings.bindable(IapService.class));
    }

    /** A purchasable as a game's library parcels it, its order sealed for the developer. */
    private static Purchasable purchasable(String identifier) {
        // Fields are written in the order Purchasable.CREATOR reads them: the identifier, one
        // byte, then five optional strings. Each string has a presence flag, 1 or 0, and the
        // string follows only when the flag is 1.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(identifier);
        parcel.writeByte((byte) 3);
        for (String field : new String[] { "a2V5", "aXY=", "b3JkZXI=", null, null }) {
            parcel.writeByte((byte) (field != null ? 1 : 0));
            if (field != null) {
                parcel.writeString(field);
            }
        }
        // The read must start from the beginning of the data just written.
        parcel.setDataPosition(0);
        Purchasable purchasable = Purchasable.CREATOR.createFromParcel(parcel);
        // The purchasable has been read by now, so the parcel can be returned to the pool.
        parcel.recycle();
        return purchasable;
    }

    private StringListenerStub string() {
        return new StringListenerStub() {
            public void onSuccess(String result) { outcome = result; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        };
    }

    private Object await() throws Exception {
        TestBackend.await(() -> outcome != null);
        Object value = outcome;
        // Clearing here lets the next await wait for the next answer instead of returning this one
        // again.
        outcome = null;
        return value;
    }

    private int keyRegistrations() {
        // Counts the key-registration requests in the server log, to show whether a key was reused
        // or made again.
        return Collections.frequency(backend.server.log, "PUT /api/v1/gamers/key");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productsComeBackFromTheStore() throws Exception {
        // This listener has other callback names, and onComplete is mapped to "cancel".
        iap.requestProducts("dev-1", Collections.singletonList(purchasable("sword")), new ProductListListenerStub() {
            public void onProductList(List<Product> products) { outcome = products; }
            public void onError(int code, String message, Bundle data) { outcome = "failure " + code; }
            public void onComplete() { outcome = "cancel"; }
        });

        List<Product> products = (List<Product>) await();
        assertEquals("Sword", products.get(0).getName());
        assertEquals(1.99, products.get(0).getPrice(), 0.0);
        // Writing the product to a parcel and reading it back shows that its type survives the
        // trip and is ENTITLEMENT.
        Parcel parcel = Parcel.obtain();
        products.get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(ProductType.ENTITLEMENT, Product.CREATOR.createFromParcel(parcel).getType());
    }

    @Test
    public void purchasesAreEmptyUntilPaidAndComeBackDecrypted() throws Exception {
        iap.requestPurchases("dev-1", string());
        // Before the purchase is marked paid, the list is empty.
        assertEquals(0, new JSONObject((String) await()).getJSONArray("purchases").length());

        backend.server.markPaid(gamer, app.getPackageName(), "sword");
        iap.requestPurchases("dev-1", string());
        JSONObject paid = new JSONObject((String) await());
        // The identifier can be read, so the purchase came back decrypted.
        assertEquals("sword", paid.getJSONArray("purchases").getJSONObject(0).getString("identifier"));
        // Both calls share one key registration, so the second call reused the key.
        assertEquals(1, keyRegistrations());
    }

    @Test
    public void serverCode9000MakesANewKey() throws Exception {
        iap.requestPurchases("dev-1", string());
        await();
        String firstKey = gamer.publicKey;
        // Clearing the server's copy of the key leads to the code 9000 case from the test name on
        // the next request.
        gamer.publicKey = null;

        iap.requestPurchases("dev-1", string());

        assertTrue(await() instanceof String);
        // The service answered by registering a second key, which differs from the first, and
        // still returned a string.
        assertEquals(2, keyRegistrations());
        assertNotNull(gamer.publicKey);
        assertNotEquals(firstKey, gamer.publicKey);
    }

    private IapPurchaseActivity startPurchase() throws Exception {
        return purchaseScreen().get();
    }

    private ActivityController<IapPurchaseActivity> purchaseScreen() throws Exception {
        // Clearing first means getNextStartedActivity returns the activity this purchase started.
        shadowOf(app).clearNextStartedActivities();
        iap.purchase("dev-1", purchasable("sword"), string());
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup runs create, start and resume, and idling the looper then runs work that was
        // posted during them.
        ActivityController<IapPurchaseActivity> screen = Robolectric.buildActivity(IapPurchaseActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static DialogFragment dialog(IapPurchaseActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void purchaseIsConfirmedThenDeclinedAndCancelReachesTheGame() throws Exception {
        final IapPurchaseActivity activity = startPurchase();
        // The message fills in only after the product reaches the screen, so the test polls until
        // it has text.
        TestBackend.await(() -> ((TextView) dialog(activity).getView().findViewById(R.id.purchase_message)).length() > 0);
        String message = ((TextView) dialog(activity).getView().findViewById(R.id.purchase_message)).getText().toString();
        // Passing the text as the assertion message shows what the screen said if the check fails.
        assertTrue(message, message.contains("Sword") && message.contains("1.99"));

        assertTrue(dialog(activity) instanceof PurchaseConfirmationFragment);
        // This purchase was not approved on the server, so confirming it leads to the failure
        // dialog.
        dialog(activity).getView().findViewById(R.id.purchase_button).performClick();

        // The test waits for the view as well, because the fragment can be attached before its
        // view exists.
        TestBackend.await(() -> dialog(activity) instanceof PurchaseFailedDialogFragment && dialog(activity).getView() != null);
        assertTrue(backend.server.log.contains("POST /api/v1/games/" + app.getPackageName() + "/purchases"));
        dialog(activity).getView().findViewById(R.id.cancel_purchase).performClick();
        // Cancelling from the failure dialog reaches the game's listener as onCancel.
        assertEquals("cancel", await());
    }

    @Test
    public void approvedPurchaseSucceedsAndTheGameGetsTheReceipt() throws Exception {
        // Approving first makes the server accept the purchase POST.
        backend.server.approvePurchase(gamer, app.getPackageName(), "sword");
        final IapPurchaseActivity activity = startPurchase();
        TestBackend.await(() -> ((TextView) dialog(activity).getView().findViewById(R.id.purchase_message)).length() > 0);
        dialog(activity).getView().findViewById(R.id.purchase_button).performClick();

        TestBackend.await(() -> dialog(activity) instanceof PurchaseSuccessDialogFragment && dialog(activity).getView() != null);
        // The newest broadcast announces the successful purchase.
        assertEquals("tv.zalvetra.intent.action.PURCHASE_SUCCESSFUL",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        // This moves the main looper's clock forward six seconds, so that delayed work due within
        // that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        JSONObject receipt = new JSONObject((String) await());
        assertEquals("sword", receipt.getString("identifier"));
        // The receipt names the signed-in gamer by uuid.
        assertEquals(gamer.uuid, receipt.getString("gamer"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void successDialogRecreatedWithItsActivityStillHandsOnTheReceipt() throws Exception {
        backend.server.approvePurchase(gamer, app.getPackageName(), "sword");
        ActivityController<IapPurchaseActivity> screen = purchaseScreen();
        final IapPurchaseActivity activity = screen.get();
        TestBackend.await(() -> ((TextView) dialog(activity).getView().findViewById(R.id.purchase_message)).length() > 0);
        dialog(activity).getView().findViewById(R.id.purchase_button).performClick();
        TestBackend.await(() -> dialog(activity) instanceof PurchaseSuccessDialogFragment && dialog(activity).getView() != null);

        // recreate destroys the activity and builds a new one with its fragments, and the restored
        // success dialog must still deliver the receipt and finish the new activity.
        IapPurchaseActivity recreated = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("sword", new JSONObject((String) await()).getString("identifier"));
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        // With a PIN set for the gamer, the purchase opens with the PIN check instead of the
        // confirmation.
        AccountService.setPinHash(app, "gamer", "1234");
        IapPurchaseActivity activity = startPurchase();
        assertTrue(dialog(activity) instanceof PinCheckDialogFragment);
        EditText pin = (EditText) dialog(activity).getView().findViewById(R.id.pin_code);

        pin.setText("9999");
        dialog(activity).getView().findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A wrong PIN puts the incorrect_pin error on the field and leaves the PIN dialog on
        // screen.
        assertEquals(app.getString(R.string.incorrect_pin), pin.getError().toString());
        assertTrue(dialog(activity) instanceof PinCheckDialogFragment);
    }
}
