/*
 * A static helper for download status codes; the private constructor keeps it from being
 * instantiated.
 */
package tv.zalvetra.provider.app.download;

/**
 * Reads the platform downloads provider's HTTP-like status codes.
 */
final class DownloadStatusHelper {
    private DownloadStatusHelper() {
    }

    /** A download is finished, well or badly, once its status is 2xx, 4xx or 5xx. */
    static boolean isStatusCompleted(int status) {
        // For example, 200, 404 and 599 return true, while 190, 301 and 600 return false, so 1xx
        // and 3xx codes never count as finished.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }
}
