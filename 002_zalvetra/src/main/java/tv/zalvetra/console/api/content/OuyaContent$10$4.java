package tv.zalvetra.console.api.content;

import java.security.GeneralSecurityException;

/**
 * Reports a cipher or provider lookup failure from sign, passing on its message.
 */
class OuyaContent$10$4 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$10 owner;
    final GeneralSecurityException e;


    /**
     * Constructors
     */
    OuyaContent$10$4(final OuyaContent$10 o, final GeneralSecurityException e) {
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
