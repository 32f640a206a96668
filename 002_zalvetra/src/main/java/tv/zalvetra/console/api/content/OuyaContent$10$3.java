package tv.zalvetra.console.api.content;

import android.os.RemoteException;

/**
 * Reports a failed binder call. Its message may be null.
 */
class OuyaContent$10$3 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$10 owner;
    final RemoteException e;


    /**
     * Constructors
     */
    OuyaContent$10$3(final OuyaContent$10 o, final RemoteException e) {
        owner = o;
        this.e = e;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        owner.listener.onError(owner.mod, OuyaContent.CONTENT_GENERAL_FAILURE, e.getMessage(), null);
    }
}
