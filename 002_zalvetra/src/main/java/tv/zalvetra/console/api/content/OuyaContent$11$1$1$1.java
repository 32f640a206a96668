package tv.zalvetra.console.api.content;

/**
 * Turns the reload outcome into unpublish success either way.
 */
class OuyaContent$11$1$1$1 extends OuyaContent.SingleSearchListener
{
    /**
     * Fields
     */
    final OuyaContent$11$1$1 owner;


    /**
     * Constructor
     */
    OuyaContent$11$1$1$1(OuyaContent$11$1$1 owner) {
        super();
        this.owner = owner;
    }


    /**
     * Methods
     */
    @Override
    public void onResult(OuyaMod m)
    {
        owner.owner.owner.val$listener.onSuccess(m);
    }

    @Override
    public void onError(int code, String reason)
    {
        // The unpublish already succeeded, so the cached mod is marked unpublished and reported.
        owner.mod.setPublished(false);
        owner.owner.owner.val$listener.onSuccess(owner.mod);
    }
}
