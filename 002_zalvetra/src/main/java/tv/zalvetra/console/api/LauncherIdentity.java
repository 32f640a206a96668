/*
 * Holds a token in a single, eagerly created instance reached through getInstance. setToken logs
 * that a token was set but not its value.
 */
package tv.zalvetra.console.api;

import android.util.Log;

public class LauncherIdentity {

    private static LauncherIdentity instance = new LauncherIdentity();

    public static LauncherIdentity getInstance() {
        return instance;
    }

    private String token;

    @Deprecated
    public LauncherIdentity() {
    }

    public void setToken(String token) {
        Log.d("Ouya Launcher Identity", "setting token");
        this.token = token;
    }
}
