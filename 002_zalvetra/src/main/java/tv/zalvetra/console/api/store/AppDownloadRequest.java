package tv.zalvetra.console.api.store;

import tv.zalvetra.console.http.AuthGetRequest;

/**
 * Simple GET request to get the download link for an app
 */
public class AppDownloadRequest extends AuthGetRequest {
    private String appId;
    
    /**
     * Create an app download request
     * 
     * @param appId the uuid of the app to get a download link for
     */
    public AppDownloadRequest(String appId) {
        this.appId = appId;
    }

    /**
     * The app id is not encoded; an id of abc gives /api/v1/apps/abc/download.
     */
    @Override
    public String getUrlPath() {
        return "/api/v1/apps/" + appId + "/download";
    }
}
