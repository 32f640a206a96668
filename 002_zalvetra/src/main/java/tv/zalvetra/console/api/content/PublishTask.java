/*
 * Runs one publish request against the service. It makes a fresh random challenge, signs it
 * through OuyaContent.sign, and passes both with a PublishCallback to mService.publish. Every path
 * that fails before the callback can run posts a runnable to content.mContextHandler. The listener
 * therefore hears back once for each request, and always from that handler, whether the failure is
 * a refusal, a binder failure or a signing failure.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.util.UUID;

/**
 * Publish request. It runs inline when connected, or from the queue on connect.
 */
class PublishTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaMod mod;
    final OuyaContent.PublishListener listener;


    /**
     * Constructors
     */
    PublishTask(final OuyaContent c, final OuyaMod m, final OuyaContent.PublishListener l) {
        content = c;
        mod = m;
        listener = l;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // Both exceptions are caught here, so run never throws to whatever thread executes the
        // task.
        try {
            // a random challenge is sent together with its form encrypted by the public key
            String challenge = UUID.randomUUID().toString();

            // A null response from a failed encryption is still sent to the service.
            String response = content.sign(challenge);

            // False means the service refused to start. True means the outcome arrives through the
            // callback.
            if (!content.mService.publish(mod, challenge, response, new PublishCallback(this))) {
                // The callback is not expected to fire after a refusal, so this post is the only
                // answer the listener gets.
                content.mContextHandler.post(new PublishRefusedRunnable(this));
            }
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to publish mod", e);
            // The RemoteException is logged here and then handed to the runnable, which uses its
            // message as the reason.
            content.mContextHandler.post(new PublishRemoteErrorRunnable(this, e));
        } catch (GeneralSecurityException e) {
            Log.e(OuyaContent.TAG, "Unable to sign mod", e);
            // Signing failed before the service call, so no callback exists and this runnable
            // reports the error.
            content.mContextHandler.post(new PublishSignErrorRunnable(this, e));
        }
    }
}
