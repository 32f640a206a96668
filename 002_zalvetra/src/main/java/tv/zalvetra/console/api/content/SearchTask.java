/*
 * Runs one search against the service with a sort order, a category, a limit and an offset. The
 * outcome arrives later through SearchCallback, and only a failed binder call is reported from
 * here.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

/**
 * Search request. It runs inline when connected, or from the queue on connect.
 */
class SearchTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaContent.SortMethod sort;
    final String category;
    /**
     * Passed to the service unchanged; no range check is made here.
     */
    final int limit;
    /**
     * The offset is passed on as given; paging arithmetic is left to the caller.
     */
    final int offset;
    final OuyaContent.SearchListener listener;


    /**
     * Constructors
     */
    SearchTask(final OuyaContent c, final OuyaContent.SortMethod s, final String cat, final int l, final int o,
            final OuyaContent.SearchListener sl) {
        content = c;
        sort = s;
        category = cat;
        limit = l;
        offset = o;
        listener = sl;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        try {
            // The sort is copied into a local so the null fallback does not change the task's
            // field.
            OuyaContent.SortMethod s = sort;

            if (s == null) {
                // A null sort falls back to Rating.
                s = OuyaContent.SortMethod.Rating;
            }
            // The outcome arrives on the stub, not as a return value.
            content.mService.searchVersioned(null, s.toString(), category, limit, offset,
                    new SearchCallback(this), 2);
        } catch (RemoteException e) {
            // Only a failure of the call itself maps to CONTENT_BAD_REQUEST. Service-side errors
            // come through the stub.
            content.mContextHandler.post(new SearchFailedRunnable(this));
            // The failure is logged after the runnable is posted. The listener has already been
            // scheduled either way.
            Log.e(OuyaContent.TAG, "Unable to search", e);
        }
    }
}
