/*
 * Relays the result of a reload search to the caller's listener without changing it. The stored
 * content and mod are not used by either method.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

/**
 * Reload of a cached mod: the service's answer is handed to the caller's listener.
 */
class ReloadModListener implements OuyaContent.SearchListener
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaMod mod;
    final OuyaContent.SearchListener listener;


    /**
     * Constructors
     */
    ReloadModListener(final OuyaContent c, final OuyaMod m, final OuyaContent.SearchListener l) {
        content = c;
        mod = m;
        listener = l;
    }


    /**
     * Methods
     */
    @Override
    public void onResults(List<OuyaMod> mods, int totalResults)
    {
        // The list and total are forwarded as they are, with no filtering or count check.
        listener.onResults(mods, totalResults);
    }

    @Override
    public void onError(int code, String reason)
    {
        // The service's own code and reason reach the caller without being mapped to another code.
        listener.onError(code, reason);
    }
}
