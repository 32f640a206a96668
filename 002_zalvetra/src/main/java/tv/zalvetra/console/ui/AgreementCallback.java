package tv.zalvetra.console.ui;

import org.json.JSONObject;

/**
 * Interface for receiving notification from the user agreements system. If the user
 * accepts, that is indicated with the returned JSON data.
 */
public interface AgreementCallback {
    /**
     * Called after the user has accepted the agreements.
     * 
     * @param data
     *            The returned JSON data.
     */
    public void notifyAccepted(JSONObject data);
    
    /**
     * Called after the user has declined the agreements.
     */
    public void notifyDeclined();
    
    /**
     * Called if there was an error parsing the returned JSON data.
     */
    public void notifyError();
}
