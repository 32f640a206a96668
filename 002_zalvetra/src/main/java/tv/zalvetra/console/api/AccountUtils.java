/*
 * Reads the first AccountManager account of type tv.zalvetra.account.v1 and returns either its
 * name or its "uuid" user data. Both methods return null when no such account exists, and when
 * there are several, only the first is used.
 */
package tv.zalvetra.console.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {

    private static final String TAG = AccountUtils.class.getSimpleName();

    public static String getAccountName(Context context) {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = am.getAccountsByType("tv.zalvetra.account.v1");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    public static String getAccountUuid(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("tv.zalvetra.account.v1");
        return accounts.length == 0 ? null : am.getUserData(accounts[0], "uuid");
    }
}
