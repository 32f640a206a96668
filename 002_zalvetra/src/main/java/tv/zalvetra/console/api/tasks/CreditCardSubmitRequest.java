/*
 * Authenticated PUT to the credit-card endpoint carrying the payment server's reply text, which
 * AddCreditCardTask captures and forwards.
 */
package tv.zalvetra.console.api.tasks;

import java.util.SortedMap;

import tv.zalvetra.console.http.AuthPutRequest;

class CreditCardSubmitRequest extends AuthPutRequest {
    private String body;
    private String zipCode;

    public CreditCardSubmitRequest(final String body, final String zipCode) {
        this.body = body;
        this.zipCode = zipCode;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/credit_card";
    }

    /**
     * Adds to the superclass's URL parameters: body is always put, and zipcode only when it is
     * non-null and non-empty.
     */
    @Override
    public SortedMap<String, String> getUrlParameters() {
        final SortedMap<String, String> params = super.getUrlParameters();
        params.put("body", body);
        if (zipCode != null && !zipCode.isEmpty()) {
            params.put("zipcode", zipCode);
        }
        return params;
    }
}
