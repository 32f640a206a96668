/*
 * Holds two content URIs as static constants for use against the downloads provider; the private
 * constructor keeps the class from being instantiated.
 */
package tv.zalvetra.provider.app.download;

import android.net.Uri;

/**
 * The platform downloads provider's URIs. Rows are addressed as .../{id}, so the id is the second
 * path segment.
 */
final class DownloadUris {
    /** This app's own downloads: the only URI the provider takes inserts on. */
    static final Uri stockUri = Uri.parse("content://downloads/my_downloads");

    /** Every download on the device, which the console's own firmware lets this app see. */
    static final Uri ouyaUri = Uri.parse("content://downloads/all_downloads");

    private DownloadUris() {
    }
}
