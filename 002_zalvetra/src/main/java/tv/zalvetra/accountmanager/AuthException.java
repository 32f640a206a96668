/*
 * Unchecked exception carrying a numeric code and a message for failed token requests;
 * requestAuthToken throws it, and LoginTask and OuyaAccountAuthenticator branch on errorCode.
 */
package tv.zalvetra.accountmanager;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a token issuing error reported by the server.
 */
public class AuthException extends RuntimeException {

    public AuthException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Fields that are missing or of the wrong type keep their defaults, so {"message":"x"} gives
     * code 3003 with message "x".
     */
    AuthException(JSONObject error) {
        if (error.has("code")) {
            try {
                this.errorCode = error.getInt("code");
            } catch (JSONException e) {
                Log.e("OUYAAuthenticator", "Error parsing error code", e);
            }
        }
        if (error.has("message")) {
            try {
                this.errorMessage = error.getString("message");
            } catch (JSONException e) {
                Log.e("OUYAAuthenticator", "Error parsing error code", e);
            }
        }
    }
    
    /**
     * Read directly by callers in this package; the default stays when the server supplies no
     * usable code.
     */
    int errorCode = 3003;
    String errorMessage = "Unknown Error";
    
}
