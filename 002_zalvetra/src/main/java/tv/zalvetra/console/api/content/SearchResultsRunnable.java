/*
 * Delivers one page of search results to the search listener on the handler thread.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

/**
 * Delivers search results on the main thread. The list and total are passed on unchanged.
 */
class SearchResultsRunnable implements Runnable
{
    /**
     * Fields
     */
    final SearchCallback owner;
    /**
     * A raw List as received from the binder, so the element type is not checked here.
     */
    final List mods;
    final int totalResults;


    /**
     * Constructors
     */
    SearchResultsRunnable(final SearchCallback o, final List m, final int t) {
        owner = o;
        mods = m;
        totalResults = t;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // owner.owner is the SearchTask. Its listener gets the same list object the service
        // returned.
        owner.owner.listener.onResults(mods, totalResults);
    }
}
