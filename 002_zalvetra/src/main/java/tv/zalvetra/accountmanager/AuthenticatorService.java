/*
 * Bound service that exposes the account authenticator to the system; the authenticator is built
 * in onCreate and its binder is returned from every onBind.
 */
package tv.zalvetra.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        // Built here because onCreate always runs before onBind.
        authenticator = new OuyaAccountAuthenticator(this);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private OuyaAccountAuthenticator authenticator;
}
