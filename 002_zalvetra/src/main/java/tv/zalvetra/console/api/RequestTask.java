package tv.zalvetra.console.api;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * Runs a request against the bound service and reports a remote failure to the callback.
 * 
 * @param <T> The type of value returned by the request
 */
public abstract class RequestTask<T> implements Runnable {

    protected ResultCallback<T> callback;

    private String description;

    public RequestTask(ResultCallback<T> callback, String description) {
        super();
        this.callback = callback;
        this.description = description;
    }

    /**
     * Only RemoteException is caught; any other exception from execute reaches whoever called run.
     */
    @Override
    public void run() {
        try {
            execute();
        } catch (RemoteException e) {
            // Error receiving data from OUYA Service
            Log.e("OUYASDK", "Remote exception while " + description, e);

            // The failure carries an empty message and an empty Bundle; the description appears
            // only in the log.
            callback.onFailure(
                    3003,
                    "",
                    new Bundle());
        }
    }

    abstract void execute() throws RemoteException;
}
