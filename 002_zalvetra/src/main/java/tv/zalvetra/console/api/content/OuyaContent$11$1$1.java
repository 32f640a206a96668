package tv.zalvetra.console.api.content;

/**
 * Runs on the main thread. It reloads the mod so the listener receives the service's current
 * state.
 */
class OuyaContent$11$1$1 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$11$1 owner;
    final OuyaMod mod;


    /**
     * Constructors
     */
    OuyaContent$11$1$1(final OuyaContent$11$1 o, final OuyaMod m) {
        owner = o;
        mod = m;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        owner.owner.this$0.reloadMod(mod, new OuyaContent$11$1$1$1(this));
    }
}
