/*
 * Delivers an error that the service reported during a search to the search listener when the
 * handler runs it.
 */
package tv.zalvetra.console.api.content;

/**
 * Forwards the service's own code and reason unchanged, on the main thread.
 */
class SearchErrorRunnable implements Runnable
{
    /**
     * Fields
     */
    final SearchCallback owner;
    final int code;
    final String reason;


    /**
     * Constructors
     */
    SearchErrorRunnable(final SearchCallback o, final int c, final String r) {
        owner = o;
        code = c;
        reason = r;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // owner.owner is the SearchTask, so this calls the listener given with the search request.
        owner.owner.listener.onError(code, reason);
    }
}
