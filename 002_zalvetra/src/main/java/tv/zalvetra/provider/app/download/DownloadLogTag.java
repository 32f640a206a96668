/*
 * Holds a log tag equal to this class's simple name; uninstantiable.
 */
package tv.zalvetra.provider.app.download;

public final class DownloadLogTag {
    private static final String logTag = DownloadLogTag.class.getSimpleName();
    private DownloadLogTag() { /* don't instantiate */ }
}
