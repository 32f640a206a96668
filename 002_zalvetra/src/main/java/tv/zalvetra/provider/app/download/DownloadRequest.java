/*
 * Collects the settings for one download through chained setters, starting from a source URI and a
 * priority. Turning them into ContentValues is left to a subclass. Unset fields stay null, while
 * visibleInDownloadsUi starts false and control starts at 0.
 */
package tv.zalvetra.provider.app.download;

import android.content.ContentValues;
import android.net.Uri;

public abstract class DownloadRequest {
    protected DownloadPriority priority = DownloadPriority.Other;
    protected Uri sourceUri = null;
    protected String packageName = null;
    protected String mimeType = null;
    protected Uri destinationUri = null;
    protected String title = null;
    protected String description = null;
    protected boolean visibleInDownloadsUi;
    protected int control;

    public DownloadRequest(Uri sourceUri, DownloadPriority priority) {
        this.sourceUri = sourceUri;
        this.priority = priority;
    }

    public DownloadRequest setTitle(CharSequence title) {
        // Because toString is called on the argument, a null title throws NullPointerException;
        // setDescription behaves the same way.
        this.title = title.toString();
        return this;
    }

    public DownloadRequest setDescription(CharSequence description) {
        this.description = description.toString();
        return this;
    }

    public DownloadRequest setVisibleInDownloadsUi(boolean visibleInDownloadsUi) {
        this.visibleInDownloadsUi = visibleInDownloadsUi;
        return this;
    }

    public DownloadRequest setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setControl(int control) {
        this.control = control;
        return this;
    }

    abstract ContentValues toContentValues();
}
