package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

/**
 * Unpublish request. The outcome arrives through the binder callback.
 */
class OuyaContent$11 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent this$0;
    final OuyaMod val$mod;
    final OuyaContent.UnpublishListener val$listener;


    /**
     * Constructors
     */
    OuyaContent$11(final OuyaContent c, final OuyaMod m, final OuyaContent.UnpublishListener l) {
        this$0 = c;
        val$mod = m;
        val$listener = l;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        try {
            this$0.mService.unpublish(val$mod, new OuyaContent$11$1(this));
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to unpublish mod", e);
            this$0.mContextHandler.post(new OuyaContent$11$2(this, e));
        }
    }
}
