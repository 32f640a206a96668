/*
 * Defines a sync adapter that, when constructed, logs its creation and looks up the AccountManager
 * for its context.
 */
package tv.zalvetra.keymanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class UserDataSyncAdapter extends AbstractThreadedSyncAdapter
{
    private final AccountManager accountManager;

    public UserDataSyncAdapter( Context context, boolean autoInitialize )
    {
        // autoInitialize goes straight to the platform base class, which uses it to decide whether
        // initialization sync requests are handled automatically.
        super( context, autoInitialize );
        
        Log.d( "UserDataSyncAdapter", "Created" );
        accountManager = AccountManager.get( context );
    }

    @Override
    public void onPerformSync( Account account,
                               Bundle extras,
                               String authority,
                               ContentProviderClient provider,
                               SyncResult syncResult )
    {
    }
}
