package tv.zalvetra.console.api.content;

/**
 * Turns the reload outcome into publish success either way.
 */
class OuyaContent$10$1$1$1 extends OuyaContent.SingleSearchListener
{
    /**
     * Fields
     */
    final OuyaContent$10$1$1 owner;


    /**
     * Constructor
     */
    OuyaContent$10$1$1$1(OuyaContent$10$1$1 owner) {
        super();
        this.owner = owner;
    }


    /**
     * Methods
     */
    @Override
    public void onResult(OuyaMod m)
    {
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
