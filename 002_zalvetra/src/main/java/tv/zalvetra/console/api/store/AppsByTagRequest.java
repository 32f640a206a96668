package tv.zalvetra.console.api.store;

import tv.zalvetra.console.http.GetRequest;

/**
 * Simple GET request to get app details by tag (all apps if null)
 */
public class AppsByTagRequest extends GetRequest {
    private String tag;

    /**
     * Leaves tag null, so the path has no query and every app is listed.
     */
    public AppsByTagRequest()
    {
    }
    
    /**
     * Create an app list request with an optional tag
     * 
     * @param tag a tag string to filter results by, if not null
     */
    public AppsByTagRequest(String tag) {
        this.tag = tag;
    }
    
    @Override
    public String getUrlPath() {
        // The tag is appended without encoding; tag games gives /api/v1/apps?tag=games.
        return "/api/v1/apps" + (tag != null ? "?tag=" + tag : "");
    }

}
