/*
 * Names the GET endpoint, /api/v1/apps/<id>/download, that returns download information for one
 * id.
 */
package tv.zalvetra.service;

import tv.zalvetra.console.http.GetRequest;

final class AppDownloadUrlRequest extends GetRequest {
    public AppDownloadUrlRequest(String appUuid) {
        this.appId = appUuid;
    }

    private String appId;

    @Override
    public String getUrlPath() {
        return "/api/v1/apps/"+ appId +"/download";
    }
}
