/*
 * Receives search results or errors from the service through the binder stub and posts each to the
 * owning SearchTask's handler. Every search outcome takes this route except a failure of the call
 * itself.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

import tv.zalvetra.console.internal.SearchListenerStub;

/**
 * Binder callback for a search. The service may call it on a binder thread.
 */
class SearchCallback extends SearchListenerStub
{
    /**
     * Fields
     */
    final SearchTask owner;


    /**
     * Constructor
     */
    SearchCallback(SearchTask owner) {
        super();
        // The owning task supplies both the handler and the caller's SearchListener.
        this.owner = owner;
    }


    /**
     * Methods
     */
    @Override
    public void onResults(List results, int totalResults)
    {
        // Reposted so the listener always runs on the main thread.
        owner.content.mContextHandler.post(new SearchResultsRunnable(this, results, totalResults));
    }

    /**
     * The code and reason from the service are captured as they are for SearchErrorRunnable.
     */
    @Override
    public void onError(int code, String reason)
    {
        owner.content.mContextHandler.post(new SearchErrorRunnable(this, code, reason));
    }
}
