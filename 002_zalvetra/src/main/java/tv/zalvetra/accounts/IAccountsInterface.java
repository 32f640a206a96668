/*
 * Interface for reading and writing an account's PIN hash and age gate, reached across processes
 * through AccountsInterfaceStub.
 */
package tv.zalvetra.accounts;

import android.os.IInterface;

public interface IAccountsInterface extends IInterface {

    public void setPinHash(String accountName, String pinHash);

    public boolean hasPinHash(String accountName);

    public void setAgeGate(String accountName, String ageGate);

    public String getAgeGate(String accountName);
}
