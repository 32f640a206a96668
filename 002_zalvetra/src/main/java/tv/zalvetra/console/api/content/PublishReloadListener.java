/*
 * Receives the result of the reload that follows a successful publish, and reports success to the
 * publish listener whichever way the reload ends.
 */
package tv.zalvetra.console.api.content;

/**
 * Turns the reload outcome into publish success either way.
 */
class PublishReloadListener extends OuyaContent.SingleSearchListener
{
    /**
     * Fields
     */
    final PublishReloadRunnable owner;


    /**
     * Constructor
     */
    PublishReloadListener(PublishReloadRunnable owner) {
        super();
        this.owner = owner;
    }


    /**
     * Methods
     */
    @Override
    public void onResult(OuyaMod m)
    {
        // The chain owner.owner.owner goes from reload runnable to callback to PublishTask. The
        // freshly loaded mod replaces the one the service sent.
        owner.owner.owner.listener.onSuccess(m);
    }

    @Override
    public void onError(int code, String reason)
    {
        // The publish already succeeded, so a failed reload still reports success with the cached
        // mod marked published.
        owner.mod.setPublished(true);
        owner.owner.owner.listener.onSuccess(owner.mod);
    }
}
