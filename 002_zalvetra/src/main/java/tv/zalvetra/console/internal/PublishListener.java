/*
 * Binder callback for publishing content; both outcomes return the content object, and failure
 * adds a code, a reason and an optional Bundle.
 */
package tv.zalvetra.console.internal;

import tv.zalvetra.console.api.content.OuyaMod;

public interface PublishListener extends android.os.IInterface {
    void onSuccess(OuyaMod ouyaMod) throws android.os.RemoteException;

    void onFailure(OuyaMod ouyaMod, int failureCode, java.lang.String errorReason, android.os.Bundle optionalData) throws android.os.RemoteException;
}
