/*
 * Authenticated request aimed at one likeable item, with the id appended to the path; only the
 * path is set here, so the HTTP method comes from the superclass.
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.http.AuthenticatedRequest;

// /api/v1/likes/<likeable>

/**
 * @hide
 */
public class LikeItemRequest extends AuthenticatedRequest {
    private final String likeId;

    public LikeItemRequest(final String likeId) {
        this.likeId = likeId;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/likes/" + likeId;
    }
}
