package tv.zalvetra.console.api.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains app download information
 */
class DownloadLink {
    /**
     * Holds only the downloadLink string from the app object.
     */
    String downloadLink;

    /**
     * Creates an app download information object
     * 
     * @param jsonObject JSON object representation of the app download information
     * @throws JSONException
     */
    DownloadLink(JSONObject jsonObject) throws JSONException {
        parse(jsonObject);
    }

    /**
     * This method sets the download link from its JSON representation information that is provided
     * 
     * @param jsonObject JSON object representation of the app download information
     * @throws JSONException
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        downloadLink = jsonObject.getString("downloadLink");
    }
}
