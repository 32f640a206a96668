/*
 * Extracts the receipt string from a receipts response. A ready "encryptedReceipt" value is taken
 * as it is, while a payload carrying "iv" is passed whole to EncryptionHelper.decrypt. If neither
 * key is present the field stays null and getResult returns null.
 */
package tv.zalvetra.console.api.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;
import tv.zalvetra.keymanager.EncryptionHelper;

public class ReceiptResponse implements ResponseParser<String> {
    String encryptedReceipt;
    

    @Override
    public String getResult() {
        return getEncryptedReceipt();
    }
    
    @Override
    public void parseBundle(Bundle extra) {
    }

    public String getEncryptedReceipt() {
        return encryptedReceipt;
    }

    @Override
    public void parseJson(JSONObject response) throws JSONException {
        if (response.has("encryptedReceipt")) { //receipt delivered as-is
            encryptedReceipt = (String) response.getString("encryptedReceipt");
        } else if (response.has("iv")) { //receipt payload with an iv, decrypted here
            try {
                encryptedReceipt = EncryptionHelper.decrypt(response);
            } catch (Exception e) {
                // Any decryption failure is rethrown unchecked, because parseJson may only declare
                // JSONException.
                throw new RuntimeException("Unable to parse response from server", e);
            }
        }
    }

}
