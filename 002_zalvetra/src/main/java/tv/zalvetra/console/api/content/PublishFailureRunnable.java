/*
 * Holds a failure that the service reported for a publish and delivers it to the publish listener
 * once the handler runs it. Nothing is translated or checked on the way.
 */
package tv.zalvetra.console.api.content;

import android.os.Bundle;

/**
 * Forwards a service-reported publish failure, including its details bundle, on the main thread.
 */
class PublishFailureRunnable implements Runnable
{
    /**
     * Fields
     */
    final PublishCallback owner;
    final OuyaMod mod;
    final int errorCode;
    final String errorReason;
    final Bundle errorDetails;


    /**
     * Constructors
     */
    PublishFailureRunnable(final PublishCallback o, final OuyaMod m, final int c, final String r, final Bundle d) {
        owner = o;
        mod = m;
        errorCode = c;
        errorReason = r;
        errorDetails = d;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // Here owner.owner is the PublishTask, so this calls the listener that was passed in with
        // the original publish request.
        owner.owner.listener.onError(mod, errorCode, errorReason, errorDetails);
    }
}
