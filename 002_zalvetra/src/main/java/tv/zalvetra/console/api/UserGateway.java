/*
 * Single entry point for account-related server calls, reached through one eagerly created
 * instance. Most methods log the action, then pass a request object, a parser class and the
 * caller's callback to RequestDispatcher. All of them use executeAuthenticatedRequest except
 * requestUsername, which uses executeRequest. Credit-card entry and log upload go through their
 * own tasks instead. Gamer info is routed through GamerInfoCallback so that replies also update
 * the uuid cache.
 */
package tv.zalvetra.console.api;

import android.content.Context;

import tv.zalvetra.console.api.billing.CurrentGamerRequest;
import tv.zalvetra.console.api.billing.RequestDispatcher;
import tv.zalvetra.console.api.tasks.AddCreditCardTask;
import tv.zalvetra.console.api.tasks.ConsoleRequest;
import tv.zalvetra.console.api.tasks.LikeByIdRequest;
import tv.zalvetra.console.api.tasks.LikeItemRequest;
import tv.zalvetra.console.api.tasks.LikesListRequest;
import tv.zalvetra.console.api.tasks.UploadLogFilesTask;
import tv.zalvetra.console.api.tasks.VoucherRedeemRequest;
import tv.zalvetra.console.api.tasks.WalletRequest;
import tv.zalvetra.console.config.Logger;

public class UserGateway {

    private static UserGateway instance = new UserGateway();

    public static UserGateway getInstance() {
        return instance;
    }

    private LauncherIdentity identity = LauncherIdentity.getInstance();

    public void requestUsername(Context context, String deviceId, ApiCallback<String> callback) {
        Logger.log("UserGateway", "requesting username");

        // Looks the user up by device id with executeRequest; GamerUsernameParser picks
        // console.gamerUsername out of the reply.
        RequestDispatcher.executeRequest(context,
                new ConsoleRequest(deviceId),
                GamerUsernameParser.class,
                callback);
    }

    public void requestGamerUuid(Context context, String gamerId, ApiCallback<String> callback) {
        Logger.log("UserGateway", "requesting gamer UUID");

        // GamerUuidParser reduces the current-gamer reply to gamer.uuid.
        RequestDispatcher.executeAuthenticatedRequest(context,
                new CurrentGamerRequest(gamerId),
                GamerUuidParser.class,
                callback);
    }

    public void requestGamerInfo(final Context context, final String gamerId,
            final ApiCallback<String> callback) {
        Logger.log("UserGateway", "requesting gamer info");

        // A new cache object is made on each call. GamerInfoCallback writes to it on success and
        // reads from it on error or completion.
        final UserUuidCache cache = new UserUuidCache(context);

        // JsonStringParser keeps the whole reply, which GamerInfoCallback forwards and also parses
        // for username and uuid.
        RequestDispatcher
                .executeAuthenticatedRequest(context, new CurrentGamerRequest(gamerId),
                        JsonStringParser.class,
                        new GamerInfoCallback(this, callback, cache, gamerId, context));
    }

    public void addCreditCard(Context context, String cardholderName, String email, String cardNumber, String securityCode, String expMonth, String expYear, String zipCode, final tv.zalvetra.console.internal.VoidListener responder) {
        Logger.log("UserGateway", "requesting add credit card");

        String pMonth = expMonth;
        // Single-digit months get a leading zero: for example, "7" becomes "07", while "12", null
        // and "" pass through unchanged.
        if (pMonth != null && pMonth.length() == 1) {
            pMonth = "0" + pMonth;
        }

        AddCreditCardTask task = new AddCreditCardTask(context, cardholderName, email, cardNumber, securityCode, pMonth, expYear, zipCode, responder);
        task.submit();
    }

    public void redeemVoucher(Context context, String code, tv.zalvetra.console.service.StringCallback listener, boolean autoApplyVouchers) {
        // Passes null for both test-flight console fields. The listener moves to the last position
        // in the full overload.
        redeemVoucher(context, code, null, null, autoApplyVouchers, listener);
    }

    public void redeemVoucher(Context context, String code, String testFlightConsoleId, String testFlightConsoleName, boolean autoApplyVouchers, tv.zalvetra.console.service.StringCallback listener) {
        Logger.log("UserGateway", "requesting redeem voucher");

        // The reply reaches the listener as a raw JSON string through JsonStringParser.
        RequestDispatcher.executeAuthenticatedRequest(context,
                new VoucherRedeemRequest(code, testFlightConsoleId, testFlightConsoleName, autoApplyVouchers),
                JsonStringParser.class,
                listener);
    }

    public void getCreditCardInfo(Context context, ApiCallback<CreditCardInfo> callback) {
        Logger.log("UserGateway", "requesting credit card info");

        // CreditCardInfoParser builds the card object from the wallet reply.
        RequestDispatcher.executeAuthenticatedRequest(context,
                new WalletRequest(),
                CreditCardInfoParser.class,
                callback);
    }

    public void addLike(Context context, String gamerUuid, tv.zalvetra.console.service.VoidCallback listener) {
        Logger.log("UserGateway", "requesting add like");

        // Adding uses LikeByIdRequest while removal uses LikeItemRequest. VoidParser discards the
        // reply body, so the listener gets no value.
        RequestDispatcher.executeAuthenticatedRequest(context, new LikeByIdRequest(gamerUuid),
                VoidParser.class, listener);
    }

    public void removeLike(Context context, String gamerUuid, tv.zalvetra.console.service.VoidCallback listener) {
        Logger.log("UserGateway", "requesting remove like");

        RequestDispatcher.executeAuthenticatedRequest(context, new LikeItemRequest(gamerUuid),
                VoidParser.class, listener);
    }

    public void getUserLikes(Context context, tv.zalvetra.console.service.StringCallback listener) {
        Logger.log("UserGateway", "requesting user likes");

        // The likes list reaches the listener as a raw JSON string.
        RequestDispatcher.executeAuthenticatedRequest(context, new LikesListRequest(),
                JsonStringParser.class, listener);
    }

    public void uploadLogFiles(Context context, tv.zalvetra.console.service.VoidCallback listener) {
        Logger.log("UserGateway", "upload log files");

        // Bypasses RequestDispatcher; UploadLogFilesTask.start handles the upload.
        UploadLogFilesTask.start(context, listener);
    }
}
