/*
 * Delivers a signing failure to the publish listener on the handler thread as a general failure.
 * In that case the service is never called.
 */
package tv.zalvetra.console.api.content;

import java.security.GeneralSecurityException;

/**
 * Reports a cipher or provider lookup failure from sign, passing on its message.
 */
class PublishSignErrorRunnable implements Runnable
{
    /**
     * Fields
     */
    final PublishTask owner;
    final GeneralSecurityException e;


    /**
     * Constructors
     */
    PublishSignErrorRunnable(final PublishTask o, final GeneralSecurityException e) {
        owner = o;
        this.e = e;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // The exception message is used as the reason, so the text depends on the security
        // provider that threw.
        owner.listener.onError(owner.mod, OuyaContent.CONTENT_GENERAL_FAILURE, e.getMessage(), null);
    }
}
