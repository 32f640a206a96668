/*
 * Reports a save that is refused because the mod belongs to another application. It uses the
 * CONTENT_WRONG_APP code and a fixed message.
 */
package tv.zalvetra.console.api.content;

/**
 * Posted when a game tries to save a mod of another package.
 */
class WrongAppSaveRunnable implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaContent.SaveListener listener;
    final OuyaMod mod;


    /**
     * Constructors
     */
    WrongAppSaveRunnable(final OuyaContent c, final OuyaContent.SaveListener l, final OuyaMod m) {
        content = c;
        listener = l;
        mod = m;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // The listener receives the rejected mod itself, and the stored content reference is not
        // read.
        listener.onError(mod, OuyaContent.CONTENT_WRONG_APP, "Mod belongs to another application");
    }
}
