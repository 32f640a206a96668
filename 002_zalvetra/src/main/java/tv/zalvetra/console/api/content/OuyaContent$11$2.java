package tv.zalvetra.console.api.content;

import android.os.RemoteException;

/**
 * Reports a failed unpublish binder call. Its message may be null.
 */
class OuyaContent$11$2 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$11 owner;
    final RemoteException e;


    /**
     * Constructors
     */
    OuyaContent$11$2(final OuyaContent$11 o, final RemoteException e) {
        owner = o;
        this.e = e;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        owner.val$listener.onError(owner.val$mod, OuyaContent.CONTENT_GENERAL_FAILURE, e.getMessage());
    }
}
