package tv.zalvetra.console.api.store;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

/**
 * Simple response wrapper for Download Link
 */
public class DownloadLinkResponse implements ResponseParser<String> {
    DownloadLink linkInfo;

    public DownloadLinkResponse() {
    }

    /**
     * Get the download link
     * 
     * @return download link for the specified app
     */
    public String getDownloadLink() {
        // Throws NullPointerException if called before parseJson succeeds, because linkInfo is
        // still null.
        return linkInfo.downloadLink;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // The link is read from app.downloadLink; a missing app object throws JSONException.
        linkInfo = new DownloadLink(json.getJSONObject("app"));
    }

    @Override
    public String getResult() {
        return getDownloadLink();
    }

    @Override
    public void parseBundle(Bundle bundle) {
        // No bundle parsing
    }
}
