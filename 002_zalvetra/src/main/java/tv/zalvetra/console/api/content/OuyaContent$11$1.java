package tv.zalvetra.console.api.content;

import tv.zalvetra.console.internal.UnpublishListenerStub;

/**
 * Binder callback for an unpublish. Unlike publish, its failure carries no details bundle.
 */
class OuyaContent$11$1 extends UnpublishListenerStub
{
    /**
     * Fields
     */
    final OuyaContent$11 owner;


    /**
     * Constructor
     */
    OuyaContent$11$1(OuyaContent$11 outer$) {
        super();
        owner = outer$;
    }


    /**
     * Methods
     */
    @Override
    public void onSuccess(final OuyaMod mod)
    {
        // Success triggers a reload on the main thread before the listener is told.
        owner.this$0.mContextHandler.post(new OuyaContent$11$1$1(this, mod));
    }

    @Override
    public void onFailure(
            final OuyaMod mod,
            final int errorCode,
            final String errorReason)
    {
        owner.this$0.mContextHandler.post(new OuyaContent$11$1$2(this, mod, errorCode, errorReason));
    }
}
