/*
 * Authenticated GET that lists likes.
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.http.AuthGetRequest;

/**
 * @hide
 */
public class LikesListRequest extends AuthGetRequest {
    @Override
    public String getUrlPath() {
        return "/api/v1/likes";
    }
}
