/*
 * Account manager callback that turns the finished getAuthToken result into a token string or null
 * and always hands it to the owning AuthTokenFetcher. A bundle carrying an intent (user
 * interaction needed), a server error code, or neither known key yields null with a log line, as
 * does any exception from getResult.
 */
package tv.zalvetra.syncadapter.app.version;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

class AuthTokenCallback implements AccountManagerCallback<Bundle> {
	final AuthTokenFetcher owner;
	AuthTokenCallback( final AuthTokenFetcher owner ) {
		this.owner = owner;
	}
	@Override
	public void run( final AccountManagerFuture<Bundle> future ) {
		String result = null;
		try
		{
			Bundle bundle = future.getResult();
			if (bundle.containsKey(AccountManager.KEY_INTENT))
			{
				Log.e("AppsSyncAdapter", "Invalid authentication data");
				result = null;
			}
			else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN))
			{
				result = bundle.getString(AccountManager.KEY_AUTHTOKEN);
			}
			else if (bundle.containsKey("tv.zalvetra.server.errorcode")) {
				int errCode = bundle.getInt("tv.zalvetra.server.errorcode");
				String errMsg = "Unknown error";
				if (bundle.containsKey("tv.zalvetra.server.errormessage"))
				{
					errMsg = bundle.getString("tv.zalvetra.server.errormessage");
				}

				Log.e("AppsSyncAdapter", "Server error while authenticating. " + errMsg + " [" + errCode + "]");
				result = null;
			}
			else
			{
				Log.e("AppsSyncAdapter", "Unhandled authentication condition");
				result = null;
			}
		}
		catch (OperationCanceledException e)
		{
			Log.e("AppsSyncAdapter", "Operation cancelled", e);
		}
		catch (IOException e)
		{
			Log.e("AppsSyncAdapter", "IO Problem", e);
		}
		catch (AuthenticatorException e)
		{
			Log.e("AppsSyncAdapter", "Authentication problem", e);
		}
		catch (Exception e)
		{
			Log.e("AppsSyncAdapter", "Error attempting to talk to server", e);
		}

		// Runs on every path, caught exceptions included, so the thread blocked in awaitToken is
		// always released.
		owner.deliverToken( result );
	}
}
