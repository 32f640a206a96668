/*
 * Turns the asynchronous account manager token request into a blocking call: fetchAuthToken starts
 * the request, then waits on lock until AuthTokenCallback calls deliverToken. The delivered flag
 * is never reset, so each instance serves one fetch.
 */
package tv.zalvetra.syncadapter.app.version;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.os.Bundle;
import android.util.Log;

class AuthTokenFetcher {
	private final Object lock = new Object();
	private String token = null;
	private boolean delivered = false;

	private AccountManagerCallback<Bundle> callback = new AuthTokenCallback( this );

	final void deliverToken( final String token )
	{
		synchronized(lock)
		{
		    this.token = token;
		    delivered = true;
		    lock.notify();
		}
	}

	private void awaitToken()
	{
		try
		{
			synchronized(lock)
			{
			    // The token may have come before the wait
			    while (!delivered)
			    {
			        lock.wait();
			    }
			}
		}
		catch (InterruptedException e)
		{
			// The wait ends without a delivery, so token is still null and fetchAuthToken returns
			// null.
			Log.e("AppsSyncAdapter", "Interrupted while waiting for auth data");
		}
	}

	public String fetchAuthToken(AccountManager accountManager, Account account)
	{
		if (accountManager == null)
		{
			throw new NullPointerException("Account manager cannot be null");
		}
		
		if (account != null)
		{
			// With a null handler the callback runs on the main thread, so this must be called
			// from another thread or the wait never ends.
			accountManager.getAuthToken(account, "tv.zalvetra.account.v1", Bundle.EMPTY, false, callback, null);
			awaitToken();
			return token;
		}
		
		return null;
	}
}
