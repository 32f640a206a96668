/*
 * Config listener that refreshes AppsSyncAdapter's debug flag and forces an immediate app version
 * sync for every account on the device. Resetting each account's last sync to "0" and passing
 * force=true both make onPerformSync run the check.
 */
package tv.zalvetra.syncadapter.app.version;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import tv.zalvetra.FrameworkApplication;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

final class ForceSyncCallback implements ConfigListener
{
	@Override
	public void onConfigChanged()
	{
		AppsSyncAdapter.debugEnabled = Config.isDebug();
		
		Context context = FrameworkApplication.getAppContext();
		// Without an application context nothing is synced.
		if( context != null )
		{
			Bundle options = new Bundle();
			options.putBoolean("force", true);
			AccountManager accountManager = AccountManager.get(context);		
			if( accountManager != null )
			{
				for (Account account : accountManager.getAccounts())
				{
					AppsSyncAdapter.setLastSync(accountManager, account, "0");				
					ContentResolver.requestSync(account, "tv.zalvetra.app.version", options);
				}
			}
		}

		
	}
}
