/*
 * Server-side binder for the accounts interface. Each incoming call is forwarded to the matching
 * static AccountService helper, with the owning service as the Context. The accountName argument
 * is passed through unchanged, and the helpers act on the first account of the account type.
 */
package tv.zalvetra.accountmanager;

import tv.zalvetra.accounts.AccountsInterfaceStub;

/**
 * Handles AccountService requests
 * Located in the service's process
 */
class AccountBinder extends AccountsInterfaceStub {

    /**
     * Used only as the Context for the AccountManager lookups in the AccountService helpers.
     */
    final AccountService service;

    AccountBinder(AccountService service) {
        this.service = service;
    }

    /* (non-Javadoc)
     * @see tv.zalvetra.accounts.IAccountsInterface#setPinHash(java.lang.String, java.lang.String)
     */
    @Override
    public void setPinHash(String accountName, String pinHash) {
        AccountService.setPinHash(service, accountName, pinHash);
    }

    /* (non-Javadoc)
     * @see tv.zalvetra.accounts.IAccountsInterface#hasPinHash(java.lang.String)
     */
    @Override
    public boolean hasPinHash(String accountName) {
        return AccountService.hasPinHash(service, accountName);
    }

    /* (non-Javadoc)
     * @see tv.zalvetra.accounts.IAccountsInterface#setAgeGate(java.lang.String, java.lang.String)
     */
    @Override
    public void setAgeGate(String accountName, String ageGate) {
        AccountService.setAgeGate(service, accountName, ageGate);
    }

    /* (non-Javadoc)
     * @see tv.zalvetra.accounts.IAccountsInterface#getAgeGate(java.lang.String)
     */
    @Override
    public String getAgeGate(String accountName) {
        return AccountService.getAgeGate(service, accountName);
    }

}
