/*
 * Authenticated PUT that redeems a voucher, with the code in the path: "ABC" gives
 * "/api/v1/vouchers/ABC/redeem".
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.http.AuthPutRequest;

public class VoucherRedeemRequest extends AuthPutRequest {
    private final String voucherCode;

    public VoucherRedeemRequest(final String voucherCode, final String productId, final String gameId, final boolean force) {
        this.voucherCode = voucherCode;

        // force is sent as "1" when set and omitted otherwise.
        if (force) {
            addParameter("force", "1");
        }

        // product_id and game_id are sent as a pair whenever either is non-null, so one of them
        // may go out as null.
        if (productId != null || gameId != null) {
            addParameter("product_id", productId);
            addParameter("game_id", gameId);
        }
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/vouchers/" + voucherCode + "/redeem";
    }
}
