/*
 * Names the path for the tag list; the GET behaviour comes from GetRequest.
 */
package tv.zalvetra.console.api.store;

import tv.zalvetra.console.http.GetRequest;

/**
 * Simple GET request for the store's tags
 */
public class TagListRequest extends GetRequest {
    @Override
    public String getUrlPath() {
        return "/api/v1/tags";
    }
}
