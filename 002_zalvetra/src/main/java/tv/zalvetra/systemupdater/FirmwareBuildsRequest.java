/*
 * Builds the GET request for the firmware build list at /api/firmware_builds, adding query flags
 * on top of the parameters from AuthGetRequest.
 */
package tv.zalvetra.systemupdater;

import java.util.SortedMap;

import tv.zalvetra.console.http.AuthGetRequest;

public class FirmwareBuildsRequest extends AuthGetRequest {
    final SystemUpdaterService service;
    private boolean fullUpdate;
    private boolean oobe;

    public FirmwareBuildsRequest(SystemUpdaterService service, boolean fullUpdate, boolean oobe) {
        this.service = service;
        this.oobe = oobe;
        this.fullUpdate = fullUpdate;
    }

    @Override
    public SortedMap<String, String> getUrlParameters() {
        SortedMap<String, String> params = super.getUrlParameters();

        // Flags are added only when true; a false flag leaves the key out instead of sending
        // "false".
        if (this.oobe) {
            params.put("oobe", "true");
        }

        if (this.fullUpdate) {
            params.put("full_update", "true");
        }

        return params;
    }

    @Override
    public String getUrlPath() {
        return "/api/firmware_builds";
    }
}
