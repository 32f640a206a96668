/*
 * Adds a credit card in three network steps chained through callbacks. submit asks the API server
 * for a one-time token, and OneTimeTokenCallback hands it to a SendTokenThread that calls
 * sendRequest. sendRequest posts the card fields and token as a form to the token's redirect URL,
 * then sendResponse forwards the payment server's whole reply to the API server.
 * AddCardResponseCallback reports the final result to responder, and errors at each step are also
 * reported there.
 */
package tv.zalvetra.console.api.tasks;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import tv.zalvetra.console.api.billing.RequestDispatcher;
import tv.zalvetra.console.api.CreditCardInfoParser;
import tv.zalvetra.console.http.HttpTransport;
import tv.zalvetra.console.internal.VoidListener;

/**
 * This task will:
 * Request a one-time token from the API server
 * Send the account credentials to the payment server
 * Send the payment server's response back to the API server
 */
public class AddCreditCardTask {
    /**
     * Log tag shared with the helper callbacks of this flow.
     */
    public static String TAG = "AddCreditCardTask";

    final String cardholderName;
    final String email;
    final String cardNumber;
    final String cvn;
    final String expMonth;
    final String expYear;
    final String zipCode;
    final Context context;
    /**
     * Remote listener told the outcome of the flow; its methods can throw RemoteException, which
     * every caller here catches.
     */
    final VoidListener responder;

    public AddCreditCardTask(final Context context, final String cardholderName, final String email, final String cardNumber, final String cvn,
             final String expMonth, final String expYear, final String zipCode, final VoidListener responder) {
        this.context = context;
        this.cardholderName = cardholderName;
        this.email = email;
        this.cardNumber = cardNumber;
        this.cvn = cvn;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.zipCode = zipCode;
        this.responder = responder;
    }

    /**
     * Returns as soon as the token request is dispatched; the rest of the flow runs from
     * OneTimeTokenCallback. The zip code is sent here and again in the final submit request.
     */
    public void submit() {
        // go get the token we'll need
        final CreditCardZipRequest ccRequest = new CreditCardZipRequest(zipCode);
        final OneTimeTokenCallback callback = new OneTimeTokenCallback(this);
        RequestDispatcher.executeAuthenticatedRequest(context, ccRequest, AddCreditCardResult.class, callback);
    }

    /**
     * Builds the form post for the payment server, sending the one-time token as OTT. ExpDate is
     * the two strings joined with no separator: "05" and "31" give "0531", so any padding must
     * already be in the inputs.
     */
    HttpPost buildRequest(final OneTimeToken token) throws UnsupportedEncodingException {
        final HttpPost post = new HttpPost(token.redirectUrl);

        final List<NameValuePair> nValuePairs = new ArrayList<NameValuePair>(2);
        nValuePairs.add(new BasicNameValuePair("Action", "Add"));
        nValuePairs.add(new BasicNameValuePair("OTT", token.oneTimeToken));
        nValuePairs.add(new BasicNameValuePair("AcctName", cardholderName));
        nValuePairs.add(new BasicNameValuePair("AcctNumber", cardNumber));
        nValuePairs.add(new BasicNameValuePair("ExpDate", expMonth + expYear));
        nValuePairs.add(new BasicNameValuePair("CVN", cvn));
        nValuePairs.add(new BasicNameValuePair("Email", email));
        // ZipCode is optional: null and the empty string both leave the field out.
        if (zipCode != null && !zipCode.isEmpty()) {
            nValuePairs.add(new BasicNameValuePair("ZipCode", zipCode));
        }
        post.setEntity(new UrlEncodedFormEntity(nValuePairs));
        // Redirects are not followed, so a redirect reply is captured with its status and headers
        // and forwarded as is.
        HttpClientParams.setRedirecting(post.getParams(), false);
        return post;
    }

    /**
     * Runs on a SendTokenThread because client.execute blocks. Any exception from building,
     * executing, reading or forwarding is caught and reported as onFailure with code -1, the
     * exception's message and no extra data.
     */
    final void sendRequest(final OneTimeToken token) {
        try {
            Log.v(TAG, "Sending credit card info...");
            final HttpPost post = buildRequest(token);
            final HttpClient client = HttpTransport.getClient();
            final HttpResponse response = client.execute(post);
            try {
                final Header[] headers = response.getAllHeaders();
                final HttpEntity entity = response.getEntity();
                Log.d(TAG, "Server response: " + response.getStatusLine());
                // Forwarded text is the status line, then one "Name: value" line per header, then
                // the body decoded as UTF-8.
                StringBuilder builder = new StringBuilder();
                builder.append(response.getStatusLine());
                builder.append('\n');
                for (Header header : headers) {
                    builder.append(header.getName());
                    builder.append(": ");
                    builder.append(header.getValue());
                    builder.append('\n');
                }
                String responseString = EntityUtils.toString(entity, "UTF-8");
                builder.append(responseString);
                sendResponse(builder.toString());
            } finally {
                // Releases the entity's content even when reading it or forwarding the text
                // throws, so the connection is not left holding unread data.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error sending credit card info...");
            ex.printStackTrace();
            try {
                responder.onFailure(-1, ex.getMessage(), null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the captured reply and zip code in a CreditCardSubmitRequest; the reply is parsed by
     * CreditCardInfoParser and delivered to AddCardResponseCallback.
     */
    private void sendResponse(String response) {
        Log.v(TAG, "Sending response to servers...");
        final CreditCardSubmitRequest request = new CreditCardSubmitRequest(response, zipCode);
        final AddCardResponseCallback callback = new AddCardResponseCallback(this);
        RequestDispatcher.executeAuthenticatedRequest(context, request, CreditCardInfoParser.class, callback);
    }
}
