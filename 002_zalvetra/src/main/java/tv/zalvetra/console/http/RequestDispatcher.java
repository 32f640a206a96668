/*
 * Runs API requests off the calling thread and delivers their results to callbacks. A single
 * shared instance keeps an eight-thread pool and uses AsyncTask's serial executor instead when
 * Config turns multithreading off. ApiTask receives this dispatcher along with each request.
 * dispatchResult sends success to onResult and failure to onError, and turns an exception from
 * onResult into an error response with a translated message.
 */
package tv.zalvetra.console.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tv.zalvetra.console.config.Config;

public class RequestDispatcher {
    private static final  byte[] EMPTY = new byte[0];
    static final String TAG = RequestDispatcher.class.getSimpleName();
    /**
     * Created when the class loads, so the constructor's Config registration happens exactly once.
     */
    private static RequestDispatcher INSTANCE = new RequestDispatcher();

    /**
     * Written by DispatcherSettingsListener whenever the configuration changes, and read by each
     * executeTask call.
     */
    boolean multithreaded = true;
    private Executor executor = null;

    final HashSet<ApiTask> activeTasks = new HashSet<ApiTask>();

    protected RequestDispatcher() {
        Config.addObserver(new DispatcherSettingsListener(this));
        multithreaded = Config.isMultithreadHttpRequests();
        final int poolSize = 8;
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void executeTask(Context context, ApiRequest request, ApiCallback callback) {
        // The executor is chosen on each call, so a config change affects only tasks submitted
        // after it.
        Executor executor = !multithreaded ? AsyncTask.SERIAL_EXECUTOR : this.executor;
        new ApiTask(this, context, callback).executeOnExecutor(executor, request);
    }

    protected void dispatchResult(final Context context, final ApiResponse response,
            final ApiCallback callback) {
        if (response.isSuccess()) {
            try {
                callback.onResult(response);
            } catch (Exception e) {
                // An exception thrown by onResult becomes an error response with status -1 and the
                // translated message, or an empty message when it has none.
                e = ExceptionTranslator.translateException(e, context);
                String message = "";
                if (e.getMessage() != null) {
                    message = e.getMessage();
                }
                Log.e(TAG, "dispatch failed: " + e.getClass().getSimpleName() + ": " + message);
                callback.onError(new ApiResponse(-1, message));
            }
        } else {
            callback.onError(response);
        }
        callback.onStart();
    }

}
