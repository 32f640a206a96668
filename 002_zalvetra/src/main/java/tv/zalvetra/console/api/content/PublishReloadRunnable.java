/*
 * Reloads a mod after a successful publish. It is posted to the handler so that the reload starts
 * from that thread.
 */
package tv.zalvetra.console.api.content;

/**
 * Runs on the main thread. It reloads the mod so the listener receives the service's current
 * state.
 */
class PublishReloadRunnable implements Runnable
{
    /**
     * Fields
     */
    final PublishCallback owner;
    final OuyaMod mod;


    /**
     * Constructors
     */
    PublishReloadRunnable(final PublishCallback o, final OuyaMod m) {
        owner = o;
        mod = m;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // The reload result is turned into the publish outcome by PublishReloadListener.
        owner.owner.content.reloadMod(mod, new PublishReloadListener(this));
    }
}
