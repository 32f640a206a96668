/*
 * Authenticated POST to the same credit-card path as the submit step; AddCreditCardTask.submit
 * uses it to obtain the one-time token.
 */
package tv.zalvetra.console.api.tasks;

import java.util.SortedMap;

import tv.zalvetra.console.http.AuthPostRequest;

class CreditCardZipRequest extends AuthPostRequest {
    private final String zipCode;

    public CreditCardZipRequest(final String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/credit_card";
    }

    @Override
    public SortedMap<String, String> getUrlParameters() {
        final SortedMap<String, String> params = super.getUrlParameters();
        // Null and the empty string both send no zipcode parameter.
        if (zipCode != null && !zipCode.isEmpty()) {
            params.put("zipcode", zipCode);
        }
        return params;
    }

}
