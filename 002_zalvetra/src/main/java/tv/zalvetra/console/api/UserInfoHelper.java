/*
 * Stores and restores a user's profile as user data on the first AccountManager account of type
 * tv.zalvetra.account.v1. saveUserInfo writes the username, email, founder flag, uuid and a
 * "hasdata" marker. loadUserInfo checks that marker before rebuilding a UserInfo. Both saving and
 * reading rename an account whose name still contains "@" to the username, carrying its password
 * and user data over to a replacement account.
 */
package tv.zalvetra.console.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.accountmanager.AccountHelper;
import tv.zalvetra.accountmanager.AccountService;

public class UserInfoHelper {

    public static Bundle createEmptyBundle() {
        Bundle userData = new Bundle();
        // This is the same "hasdata" key that loadUserInfo checks; "false" there produces failure
        // 2501.
        userData.putString("hasdata", Boolean.FALSE.toString());
        return userData;
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        AccountManager am = AccountManager.get(context);
        Account account = null;
        Account[] accounts = am.getAccountsByType("tv.zalvetra.account.v1");
        // Without an account nothing is written, and the caller is not told.
        if (accounts == null || accounts.length == 0) {
            // did not find a logged in user
        } else {
            account = accounts[0];

            // Migration runs before the writes, so the data lands on the renamed account when a
            // replacement is made.
            account = migrateAccountToUsername(userInfo.getUsername(), am, account);

            am.setUserData(account, "hasdata", Boolean.TRUE.toString());
            am.setUserData(account, "username", userInfo.getUsername());
            am.setUserData(account, "email", userInfo.getEmail());
            am.setUserData(account, "founder", Boolean.toString(userInfo.isFounder()));
            am.setUserData(account, "uuid", userInfo.getUuid());
        }
    }

    private static Account migrateAccountToUsername(String username, AccountManager am, Account account) {
        // Account may have been created with an email address, switch it to a username now
        if (account.name.contains("@")) {
            // An "@" in the username is only logged; the migration still goes ahead with it.
            if (username.contains("@")) {
                Log.wtf("UserInfoHelper", "Passed in username is really an email!");
            }

            Log.d("UserInfoHelper", "Switching account over from email to username: " + username);

            String password = am.getPassword(account);
            Bundle userData = null;
            // The profile keys are added after AccountService's keys. userData stays null if the
            // old account has no value for any of them.
            userData = copyUserData(am, account, userData, AccountService.getUserDataKeys());
            userData = copyUserData(am, account, userData, new String[] {"hasdata", "username", "email", "founder", "uuid"});
            account = new Account(username, "tv.zalvetra.account.v1");
            AccountHelper.replaceAccount(am, account, password, userData);
        }
        return account;
    }

    private static Bundle copyUserData(AccountManager am, Account account, Bundle userData, String[] keys) {
        for (String key : keys) {
            String value = am.getUserData(account, key);
            // Null values are skipped, and the Bundle is created only when the first value is
            // found.
            if (value != null) {
                if (userData == null) {
                    userData = new Bundle();
                }
                userData.putString(key, value);
            }
        }
        return userData;
    }

    public static void loadUserInfo(Context context, ResultCallback<UserInfo> callback) {
        AccountManager am = AccountManager.get(context);
        Account account = null;
        Account[] accounts = am.getAccountsByType("tv.zalvetra.account.v1");
        // Failure codes: 2000 when there is no account, and 2501 when the account exists but holds
        // no cached profile.
        if (accounts == null || accounts.length == 0 || accounts[0] == null) {
            // did not find a logged in user
            callback.onFailure(2000, "No accounts found", null);
        } else {
            account = accounts[0];

            // Boolean.valueOf treats a missing key as false and accepts "true" in any letter case.
            boolean hasdata = Boolean.valueOf(am.getUserData(account, "hasdata"));
            if (!hasdata) {
                callback.onFailure(2501,
                        "No data has been cached for this account.", null);
                return;
            }

            UserInfo userInfo = readUserInfo(context);
            if (userInfo != null) {
                callback.onSuccess(userInfo);
            } else {
                // readUserInfo reads the accounts again, so an account that disappeared after the
                // first check ends here as failure 2000.
                callback.onFailure(2000, "No accounts found", null);
            }
        }
    }

    private static UserInfo readUserInfo(Context context) {
        UserInfo userInfo = null;
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("tv.zalvetra.account.v1");
        if (accounts == null || accounts.length == 0) {
            // did not find a logged in user
        } else {
            // Values are read from the old account before migration, so they are still available
            // even if it is replaced.
            String username = am.getUserData(accounts[0], "username");
            String email = am.getUserData(accounts[0], "email");
            boolean founder = Boolean.valueOf(am.getUserData(accounts[0], "founder"));
            String uuid = am.getUserData(accounts[0], "uuid");

            accounts[0] = migrateAccountToUsername(username, am, accounts[0]);

            userInfo = new UserInfo(username, email, founder, uuid);
        }

        return userInfo;
    }

}
