/*
 * Turns the server's JSON reply into a download URL for RequestDispatcher. parseJson reads
 * app.downloadLink only when both levels are present, and getResult returns it. If either level is
 * missing the result stays null, which AppDownloadCallback treats as a failure; Bundle input is
 * ignored.
 */
package tv.zalvetra.service;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

public class AppUpdateInfo implements ResponseParser<String> {
    @Override
    public void parseBundle(final Bundle bundle) {
    }

    @Override
    public String getResult() {
        return getDownloadLink();
    }

    String downloadLink;

    public String getDownloadLink() {
        return downloadLink;
    }

    @Override
    public void parseJson(final JSONObject json) throws JSONException {
        // For updates, we only care about the download link
        if(json.has("app")) {
            final JSONObject appData = json.getJSONObject("app");
            if(appData.has("downloadLink")) {
                downloadLink = appData.getString("downloadLink");
            }
        }
    }
}
