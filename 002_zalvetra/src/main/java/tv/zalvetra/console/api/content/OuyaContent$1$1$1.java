package tv.zalvetra.console.api.content;

import java.util.List;

/**
 * Delivers search results on the main thread. The list and total are passed on unchanged.
 */
class OuyaContent$1$1$1 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$1$1 owner;
    final List mods;
    final int totalResults;


    /**
     * Constructors
     */
    OuyaContent$1$1$1(final OuyaContent$1$1 o, final List m, final int t) {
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
        owner.owner.listener.onResults(mods, totalResults);
    }
}
