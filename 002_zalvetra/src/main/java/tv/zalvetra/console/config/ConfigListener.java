/*
 * Callback that Config invokes after a watched configuration file is reloaded.
 */
package tv.zalvetra.console.config;

public interface ConfigListener
{
    public void onConfigChanged();
}
