package tv.zalvetra.console.api.store;

import java.util.Map;

import tv.zalvetra.console.http.AuthGetRequest;

/**
 * Simple GET request to get app details
 */
public class AppDetailsRequest extends AuthGetRequest {
    private String appId;
    private String consoleId;

    /**
     * Create an app details request
     * 
     * @param appId the uuid of the app to get details for
     * @param consoleId the uuid of the console, sent as the console_id header
     */
    public AppDetailsRequest(String appId, String consoleId) {
        this.appId = appId;
        this.consoleId = consoleId;
    }

    /**
     * The app id goes into the path as given, without encoding; an id of abc gives
     * /api/v1/apps/abc.
     */
    @Override
    public String getUrlPath() {
        return "/api/v1/apps/" + appId;
    }

    /**
     * console_id is put on the map returned by the base class, so it replaces any header of that
     * name already there.
     */
    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> result = super.getHeaders();
        result.put("console_id", consoleId);
        return result;
    }
}
