/*
 * Reports a search whose binder call threw, using a fixed code and message.
 */
package tv.zalvetra.console.api.content;

/**
 * Posted when the search call itself throws. The code and message are always the same.
 */
class SearchFailedRunnable implements Runnable
{
    /**
     * Fields
     */
    final SearchTask owner;


    /**
     * Constructors
     */
    SearchFailedRunnable(final SearchTask o) {
        owner = o;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // CONTENT_BAD_REQUEST is used here, whereas the publish and unpublish binder failures use
        // CONTENT_GENERAL_FAILURE.
        owner.listener.onError(OuyaContent.CONTENT_BAD_REQUEST, "Unable to perform search");
    }
}
