/*
 * Bound Service whose binder lets other processes set and read two user-data values on the
 * device's account: a PIN hash and an age gate. The static helpers are used both by that binder
 * and directly with any Context. Each looks up accounts of "tv.zalvetra.account.v1" and does
 * nothing, or returns false or null, when there are none. Otherwise it works on the first account
 * returned and does not consult its account argument. The two keys are exposed through
 * getUserDataKeys.
 */
package tv.zalvetra.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.zalvetra.accounts.AccountsInterfaceStub;

/**
 * Stores the PIN hash and age gate of the OUYA account
 */
public class AccountService extends Service {

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // The same binder instance is returned for every bind.
        return binder;
    }

    public static void setPinHash(Context context, String account, String pinHash) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (null == accounts || accounts.length == 0) {
            return;
        }
        // Overwrites any earlier value stored under the key for that account.
        accountManager.setUserData(accounts[0], pinhashKey, pinHash);
    }

    public static boolean hasPinHash(Context context, String account) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (null == accounts || accounts.length == 0) {
            return false;
        }
        String pinHash = accountManager.getUserData(accounts[0], pinhashKey);
        // Reports only whether a value is stored; the value itself is never returned.
        return null != pinHash;
    }

    /**
     * Returns false when there is no account or pinHash is null. Otherwise it compares with
     * String.equals: "ab" against a stored "ab" gives true, and against nothing stored gives
     * false.
     */
    public static boolean checkPinHash(Context context, String account, String pinHash) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (null == accounts || accounts.length == 0) {
            return false;
        }
        if (null == pinHash) {
            return false;
        }
        String realPinHash = accountManager.getUserData(accounts[0], pinhashKey);
        return pinHash.equals(realPinHash);
    }

    public static void setAgeGate(Context context, String account, String ageGate) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (null == accounts || accounts.length == 0) {
            return;
        }
        accountManager.setUserData(accounts[0], ageGateKey, ageGate);
    }

    public static String getAgeGate(Context context, String account) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (null == accounts || accounts.length == 0) {
            return null;
        }
        // Null when no account exists or no age gate has been stored.
        return accountManager.getUserData(accounts[0], ageGateKey);
    }

    /**
     * A new array on each call, age gate key first.
     */
    public static String[] getUserDataKeys() {
        return new String[]{ageGateKey, pinhashKey};
    }

    private static final String pinhashKey = "pin_hash";

    private static final String ageGateKey = "age_gate";

    /**
     * Created with the instance, so the binder always holds this service as its Context.
     */
    private final AccountsInterfaceStub binder = new AccountBinder(this);
}
