/*
 * Keeps one shared binding to the store service and runs requests through it. Each request method
 * wraps its arguments in a RequestTask and hands it to enqueue. enqueue starts the bind, then
 * either runs the task at once, when the service interface is present, or queues it.
 * onServiceConnected stores the interface and drains the queue in arrival order, while
 * onServiceDisconnected clears it so that the next request binds again. The context is replaced
 * only while disconnected.
 */
package tv.zalvetra.console.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.store.AppDetails;

/**
 * Binds to the OUYA store service and runs requests once it is connected; requests made before that are queued.
 */
public class StoreServiceConnection implements ServiceConnection {

    /**
     * Shared instance, created or refreshed under the class lock in getInstance and cleared by
     * finalize.
     */
    private static StoreServiceConnection sInstance;

    protected StoreServiceConnection(Context context) {
        updateContext(context);
    }

    /**
     * Set as soon as the bind is requested, not when the connection arrives, so a second bind is
     * not requested while one is pending.
     */
    private boolean bound;

    private Context context;

    /**
     * Non-null exactly while connected. Tasks call through it in execute, so they run only once it
     * is set.
     */
    tv.zalvetra.console.internal.OuyaStoreService service;

    /**
     * Tasks requested before the connection exists. They are drained from the front, so they run
     * in the order they were requested.
     */
    private List<Runnable> pendingRequests = new ArrayList<Runnable>();

    public static StoreServiceConnection getInstance(Context context) {
        synchronized (StoreServiceConnection.class) {
            if (sInstance == null) {
                sInstance = new StoreServiceConnection(context);
            } else if (!sInstance.isConnected()) {
                sInstance.updateContext(context);
            }
        }
        
        return sInstance;
    }

    public void updateContext(Context context) {
        if (!isConnected()) {
            if (context == null) {
                this.context = null;
            } else {
                // use application context to avoid memory leaks if service disconnects
                this.context = context.getApplicationContext();
            }
        }
    }

    public void release() {
    }

    /**
     * Removes the current connection to the OUYA app service
     */
    @Override
    public void finalize() {
        if (sInstance == this) {
            sInstance = null;
        }

        if (service != null) {
            context.unbindService(this);

            service = null;
            bound = false;
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public void fetchAppDetails(String uuid, ResultCallback<AppDetails> callback) {
        // A null uuid is rejected before anything is bound or queued.
        if (uuid == null) {
            throw new RuntimeException("null uuid specified");
        }

        enqueue(new FetchAppDetailsRequest(this, uuid, callback));
    }

    public void sendGetRequest(JSONObject request, ResultCallback<String> callback) {
        // The flag is fixed at true here; sendRequest lets callers choose it.
        sendRequest(request, true, callback);
    }

    public void sendRequest(JSONObject request, boolean value, ResultCallback<String> callback) {
        enqueue(new GetRequest(this, request, value, callback));
    }

    public void sendPutRequest(JSONObject request, JSONObject transaction, ResultCallback<String> callback) {
        enqueue(new PutRequest(this, request, transaction, callback));
    }

    public void sendDeleteRequest(JSONObject request, JSONObject transaction, ResultCallback<String> callback) {
        enqueue(new DeleteRequest(this, request, transaction, callback));
    }

    public void fetchDeveloperApps(String developerId, ResultCallback<Void> callback) {
        enqueue(new FetchDeveloperAppsRequest(this, developerId, callback));
    }

    public void createCommunityContent(String gameUuid, OuyaMod ouyaMod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, ResultCallback<String> callback) {
        enqueue(new CreateCommunityContentRequest(this, gameUuid, ouyaMod, contentUri, screenshotUri, requestUuid, signature, callback));
    }

    public void updateCommunityContent(String gameUuid, OuyaMod ouyaMod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, ResultCallback<String> callback) {
        enqueue(new UpdateCommunityContentRequest(this, gameUuid, ouyaMod, contentUri, screenshotUri, requestUuid, signature, callback));
    }

    private void enqueue(Runnable task) {
        // Always ensure the service is bound first
        bindService();

        // Only enqueue if pending, otherwise, just perform the request
        if (service != null) {
            task.run();
        } else {
            // If bindService dropped the request because context is null, the task still waits
            // here and runs only if a later connection arrives.
            pendingRequests.add(task);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder leaves service unset and the queue untouched, so queued tasks wait for a
        // later connection.
        if (binder != null) {
            Log.d("inAppPurchase", "Successfully bound to IapService");
            service = tv.zalvetra.console.internal.StoreBinderStub.asInterface(binder);

            // As long as there are requests, start them
            while (pendingRequests.size() > 0) {
                // Each task is removed before it runs, so a task that enqueues another one, now
                // that service is set, causes that one to run directly rather than be re-queued.
                Runnable task = pendingRequests.remove(0);
                task.run();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing bound as well lets the next enqueue call bindService again.
        service = null;
        bound = false;
    }

    /**
     * Make sure the binding is up.
     */
    void bindService() {
        // if the context was shut down, this might get called before we
        // get disconnect
        if (context == null) {
            Log.e("OUYASM", "Dropping request because connect has been shut down");
        } else if (!bound) {
            Log.d("inAppPurchase", "Binding to StoreService");
            Intent intent = new Intent();
            // The intent names the store service by explicit package and class name.
            intent.setClassName("tv.zalvetra", "tv.zalvetra.console.service.store.StoreService");

            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }
}
