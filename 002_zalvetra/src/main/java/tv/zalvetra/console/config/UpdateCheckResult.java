/*
 * Outcome of checkForUpdate. The defaults mean no waiting update and no download.
 */
package tv.zalvetra.console.config;

public final class UpdateCheckResult {
    public boolean waitingUpdate = false;
    public Long downloadId = null;
    boolean incremental = false;
}
