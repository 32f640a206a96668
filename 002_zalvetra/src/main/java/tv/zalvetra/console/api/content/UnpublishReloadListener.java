/*
 * Receives the result of the reload that follows a successful unpublish, and reports success to
 * the unpublish listener whichever way the reload ends.
 */
package tv.zalvetra.console.api.content;

/**
 * Turns the reload outcome into unpublish success either way.
 */
class UnpublishReloadListener extends OuyaContent.SingleSearchListener
{
    /**
     * Fields
     */
    final UnpublishReloadRunnable owner;


    /**
     * Constructor
     */
    UnpublishReloadListener(UnpublishReloadRunnable owner) {
        super();
        this.owner = owner;
    }


    /**
     * Methods
     */
    @Override
    public void onResult(OuyaMod m)
    {
        // The chain goes from reload runnable to callback to UnpublishTask. The reloaded mod is
        // reported instead of the one the service sent.
        owner.owner.owner.listener.onSuccess(m);
    }

    @Override
    public void onError(int code, String reason)
    {
        // The unpublish already succeeded, so the cached mod is marked unpublished and reported.
        owner.mod.setPublished(false);
        owner.owner.owner.listener.onSuccess(owner.mod);
    }
}
