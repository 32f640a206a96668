/*
 * Authenticated POST to the likes collection, naming the item by the URL parameter "id" rather
 * than in the path.
 */
package tv.zalvetra.console.api.tasks;

import java.util.SortedMap;

import tv.zalvetra.console.http.AuthPostRequest;

// /api/v1/likes?id=<likeable_item_id>

/**
 * @hide
 */
public class LikeByIdRequest extends AuthPostRequest {
    private final String likeId;

    public LikeByIdRequest(final String likeId) {
        this.likeId = likeId;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/likes";
    }

    @Override
    public SortedMap<String, String> getUrlParameters() {
        // Starts from the superclass's parameters; put replaces any "id" entry already there.
        final SortedMap<String, String> params = super.getUrlParameters();

        params.put("id", likeId);

        return params;
    }
}
