/*
 * Runnable that asks the service for one mod by its UUID, handing it a callback stub. The stub
 * reposts both results and errors through the content's handler, so the caller's listener always
 * runs on that handler's thread. A failed binder call is turned into a CONTENT_BAD_REQUEST error
 * and delivered on the same path.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import tv.zalvetra.console.internal.SearchListenerStub;

/**
 * Request for one mod by its UUID. Results are reposted to the main thread.
 */
class GetModTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final String id;
    final OuyaContent.SearchListener listener;


    /**
     * Constructors
     */
    GetModTask(final OuyaContent c, final String i, final OuyaContent.SearchListener l) {
        content = c;
        id = i;
        listener = l;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        try {
            // The stub's callbacks are not made on the handler's thread, so each one reposts
            // before touching the listener.
            content.mService.getVersioned(null, id, new SearchListenerStub() {
                @Override
                public void onResults(final List results, final int totalResults) {
                    content.mContextHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is passed on raw and untouched, together with the service's
                            // total rather than the list's size.
                            listener.onResults(results, totalResults);
                        }
                    });
                }

                @Override
                public void onError(final int code, final String reason) {
                    content.mContextHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(code, reason);
                        }
                    });
                }
            }, 2);
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to get mod", e);
            content.mContextHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The RemoteException detail is only logged; the listener sees a fixed
                    // message.
                    listener.onError(OuyaContent.CONTENT_BAD_REQUEST, "Unable to get mod");
                }
            });
        }
    }
}
