/*
 * Parses a server reply into an ApiResponse holding only its success flag. getResult returns null
 * until parseJson has run, and a bundle leaves the result as it was.
 */
package tv.zalvetra.console.api.response;

import android.os.Bundle;

import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

/**
 * Reads a reply of the form {"success": true|false}; a reply without the flag is no success.
 */
public class StatusResponse implements ResponseParser<ApiResponse> {
    private ApiResponse response;

    @Override
    public void parseBundle(Bundle bundle) {
    }

    @Override
    public void parseJson(JSONObject json) {
        // Each call replaces the previous result. A missing "success" key counts as false.
        response = new ApiResponse(json.optBoolean("success", false));
    }

    @Override
    public ApiResponse getResult() {
        return response;
    }
}
