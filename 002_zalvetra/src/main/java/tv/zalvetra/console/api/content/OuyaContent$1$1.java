package tv.zalvetra.console.api.content;

import java.util.List;

import tv.zalvetra.console.internal.SearchListenerStub;

/**
 * Binder callback for a search. The service may call it on a binder thread.
 */
class OuyaContent$1$1 extends SearchListenerStub
{
    /**
     * Fields
     */
    final OuyaContent$1 owner;


    /**
     * Constructor
     */
    OuyaContent$1$1(OuyaContent$1 owner) {
        super();
        this.owner = owner;
    }


    /**
     * Methods
     */
    @Override
    public void onResults(List results, int totalResults)
    {
        // Reposted so the listener always runs on the main thread.
        owner.content.mContextHandler.post(new OuyaContent$1$1$1(this, results, totalResults));
    }

    @Override
    public void onError(int code, String reason)
    {
        owner.content.mContextHandler.post(new OuyaContent$1$1$2(this, code, reason));
    }
}
