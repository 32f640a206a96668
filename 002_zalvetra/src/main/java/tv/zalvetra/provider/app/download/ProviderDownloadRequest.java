/*
 * A DownloadRequest whose setters all defer to the superclass, and whose toContentValues maps the
 * collected fields onto the provider's package, priority and ouya_ columns. The priority decides
 * which fields name the package, and destination_uri is written only when a destination was set.
 */
package tv.zalvetra.provider.app.download;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Builds the provider row that AppDownloadManager.enqueue inserts.
 */
public class ProviderDownloadRequest  extends DownloadRequest {

    public ProviderDownloadRequest(Uri uri, DownloadPriority priority) {
        super(uri, priority);
    }

    /**
     * These overrides add no behaviour and return whatever super returns. Because the return type
     * is DownloadRequest, chained calls lose the subclass type.
     */
    @Override
    public DownloadRequest setTitle(CharSequence title) {
        return super.setTitle(title);
    }

    @Override
    public DownloadRequest setDescription(CharSequence description) {
        return super.setDescription(description);
    }

    @Override
    public DownloadRequest setVisibleInDownloadsUi(boolean isVisible) {
        return super.setVisibleInDownloadsUi(isVisible);
    }

    @Override
    public DownloadRequest setDestinationUri(Uri destinationUri) {
        return super.setDestinationUri(destinationUri);
    }

    @Override
    public DownloadRequest setControl(int control) {
        return super.setControl(control);
    }

    @Override
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // System, CommunityContent and Other store the source URI as package_name and no version.
        // Application, and any unlisted priority, store packageName with mimeType as
        // download_version.
        switch (priority) {
            case System:
            case CommunityContent:
            case Other:
                values.put("package_name", sourceUri.toString());
                break;
            case Application:
            default:
                values.put("package_name", packageName);
                values.put("download_version", mimeType);
        }
        // The integer from priorityValue() is stored, not the enum constant.
        values.put("download_priority", priority.priorityValue());
        // package_type receives the same priority value as download_priority.
        values.put("package_type", priority.priorityValue());
        values.put("ouya_title", title);
        values.put("ouya_description", description);
        // The value given to setControl is stored under the ouya_visibility column.
        values.put("ouya_visibility", control);
        // The flag is written as the integer 1 when visible and 0 otherwise.
        values.put("ouya_is_visible_in_downloads_ui", (visibleInDownloadsUi ? 1 : 0));
        // Records the uid of the process building the request.
        values.put("other_uid", android.os.Process.myUid());
        // Omitted entirely when no destination was set.
        if (destinationUri != null) {
            values.put("destination_uri", destinationUri.toString());
        }
        return values;
    }

}
