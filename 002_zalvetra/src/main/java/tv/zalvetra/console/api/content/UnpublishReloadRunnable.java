/*
 * Reloads a mod after a successful unpublish. It is posted to the handler so that the reload
 * starts from that thread.
 */
package tv.zalvetra.console.api.content;

/**
 * Runs on the main thread. It reloads the mod so the listener receives the service's current
 * state.
 */
class UnpublishReloadRunnable implements Runnable
{
    /**
     * Fields
     */
    final UnpublishCallback owner;
    final OuyaMod mod;


    /**
     * Constructors
     */
    UnpublishReloadRunnable(final UnpublishCallback o, final OuyaMod m) {
        owner = o;
        mod = m;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // UnpublishReloadListener turns whatever the reload returns into the unpublish success
        // report.
        owner.owner.content.reloadMod(mod, new UnpublishReloadListener(this));
    }
}
