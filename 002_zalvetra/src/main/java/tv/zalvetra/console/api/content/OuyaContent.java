package tv.zalvetra.console.api.content;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import tv.zalvetra.console.internal.CommunityContentService;
import tv.zalvetra.console.internal.CommunityContentServiceStub;

/**
 * Primary api for interacting with OuyaContent.
 * <p/>
 * Be sure to call {@link OuyaContent#init} before using it.
 */
public class OuyaContent implements ServiceConnection {

    /**
     * Reported to a search listener when the call to the service itself fails.
     */
    public final static int CONTENT_BAD_REQUEST = 1;

    public final static int CONTENT_SCREENSHOT_SAVE_FAILED = 2;

    /**
     * General internal failure
     */
    public final static int CONTENT_GENERAL_FAILURE = 3;

    public final static int CONTENT_WRONG_APP = 4;

    public final static int CONTENT_SAVE_FAILED = 5;

    /**
     * OuyaContent not available on the device
     */
    public final static int CONTENT_NOT_AVAILABLE = 6;

    public final static int CONTENT_DELETE_FAILED = 7;

    /**
     * Shared with the search, publish and unpublish Runnables so all their log lines carry one
     * tag.
     */
    static final String TAG = OuyaContent.class.getSimpleName();

    /**
     * A singleton instance of the OuyaContent API. Get the OuyaContent
     * singleton with {@code OuyaContent.getInstance()}.
     */
    private static final OuyaContent sInstance = new OuyaContent();

    public static OuyaContent getInstance() {
        return sInstance;
    }

    /**
     * Commands waiting for the service connection. They are drained in order on connect and
     * dropped on disconnect.
     */
    private Queue<Runnable> mRunQueue = new LinkedList<Runnable>();
    /**
     * Listeners are never deduplicated, so registering the same one twice notifies it twice.
     */
    private ArrayList<OuyaContent.InitializedListener> mInitListeners = new ArrayList<OuyaContent.InitializedListener>();

    ContentResolver mContent;
    /**
     * Bound to the main looper, so every result posted through it reaches listeners on the main
     * thread.
     */
    Handler mContextHandler;

    /**
     * Non-null exactly while connected. isInitialized and execute both depend on this.
     */
    CommunityContentService mService;
    Context mContext;

    /**
     * False until onServiceConnected runs, and again after a disconnect. Meanwhile search, get and
     * getInstalled report CONTENT_NOT_AVAILABLE immediately instead of queueing.
     */
    private boolean mIsAvailable;

    /**
     * Used only by sign to encrypt publish challenges.
     */
    private PublicKey mPublicKey;

    /**
     * Private constructor. Prevents instantiation.
     */
    private OuyaContent() {
        // Created once, so the same instance is registered on connect and unregistered on
        // disconnect.
        mLifecycleCallbacks = new OuyaContent.LifecycleCallbacks(this);
    }

    /**
     * Init this API with a context and binds to the community content service.
     */

    public void init(Context context, PublicKey publicKey) {
        // Once connected, further calls are ignored and the first context and key are kept.
        if (!isInitialized()) {
            // BIND_AUTO_CREATE starts the service if it is not running. The connection is
            // delivered later through onServiceConnected.
            context.bindService(new Intent(
                    "tv.zalvetra.service.COMMUNITY_CONTENT"), this,
                    Context.BIND_AUTO_CREATE);
            // onServiceConnected reads mContext, so it must be set before the main thread can
            // deliver the connection.
            mContext = context;
            mContent = mContext.getContentResolver();
            mContextHandler = new Handler(context.getMainLooper());
            mPublicKey = publicKey;
        }
    }

    /**
     * Register an {@link OuyaContent.InitializedListener}, which is called whenever this
     * singleton is initialized or destroyed.
     * <p/>
     * NOTE: If the singleton has already been initialized, this method will be
     * called immediately.
     */
    public void registerInitializedListener(OuyaContent.InitializedListener listener) {
        // A listener added after connecting is called at once. It is also kept so it hears about a
        // later disconnect.
        if (mService != null) {
            listener.onInitialized();
        }

        mInitListeners.add(listener);
    }

    /**
     * Unregister an {@link OuyaContent.InitializedListener} being notified about whenever
     * this singleton is initialized or destroyed.
     */
    public void unregisterInitializedListener(OuyaContent.InitializedListener listener) {
        mInitListeners.remove(listener);
    }

    /**
     * returns if the OuyaContent service is ready or not
     */
    public boolean isInitialized() {
        return mService != null;
    }

    /**
     * Runs inline on the caller's thread when connected. Otherwise it runs later on the main
     * thread, when onServiceConnected drains the queue.
     */
    private void execute(Runnable command) {
        if (mService == null) {
            mRunQueue.add(command);
        } else {
            command.run();
        }
    }

    /**
     * Shutdown this {@code OuyaContent} service by unbinding from it.
     */
    public void shutdown() {
        // Requires init to have run, since mContext is null before that.
        mContext.unbindService(this);
        // Unbinding reports no disconnect, so the connection is torn down here
        if (isInitialized()) {
            onServiceDisconnected(null);
        }
    }

    /**
     * Returns true if OuyaContent is available, as reported by the service
     * when it was connected.
     */
    public boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * Search for mods on OUYA
     */
    public void search(
            OuyaContent.SortMethod sort,
            OuyaContent.SearchListener listener
    ) {
        // A null category and zero limit and offset are passed to the service unchanged.
        search(sort, null, 0, 0, listener);
    }

    /**
     * Search for mods on OUYA
     */
    public void search(
            OuyaContent.SortMethod sort,
            int limit,
            OuyaContent.SearchListener listener
    ) {
        search(sort, null, limit, 0, listener);
    }

    /**
     * Search for mods on OUYA.
     */
    public void search(
            final OuyaContent.SortMethod sort,
            String category,
            OuyaContent.SearchListener listener
    ) {
        search(sort, category, 0, 0, listener);
    }

    /**
     * Search for mods on OUYA.
     */
    public void search(
            final OuyaContent.SortMethod sort,
            String category,
            int limit,
            OuyaContent.SearchListener listener
    ) {
        search(sort, category, limit, 0, listener);
    }

    /**
     * Search for mods on OUYA.
     */
    public void search(
            final OuyaContent.SortMethod sort,
            int limit,
            int offset,
            OuyaContent.SearchListener listener
    ) {
        search(sort, null, limit, offset, listener);
    }

    /**
     * Searches for {@code OuyaMod}s
     */
    public void search(
            final OuyaContent.SortMethod sort,
            final String category,
            final int limit,
            final int offset,
            final OuyaContent.SearchListener listener
    ) {

        // This error is delivered synchronously on the calling thread, not through
        // mContextHandler.
        if (!mIsAvailable) {
            listener.onError(CONTENT_NOT_AVAILABLE, "OuyaContent not available");
            return;
        }

        execute(new SearchTask(this, sort, category, limit, offset, listener));
    }

    /**
     * Retrieve mods installed by the calling application.
     */
    public void getInstalled(OuyaContent.SearchListener listener) {
        if (!mIsAvailable) {
            listener.onError(CONTENT_NOT_AVAILABLE, "OuyaContent not available");
            return;
        }

        execute(new InstalledModsTask(this, listener));
    }

    /**
     * Blocking binder call. Returns null when unavailable, as before connecting and after a
     * disconnect, or when the remote call fails.
     */
    public List<OuyaMod> getInstalledSynchronous() {
        if (mIsAvailable) {
            if (mService != null) {
                try {
                    // The same 2 is passed by search, getLocal and create.
                    return mService.getInstalledVersioned(null, 2);

                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to get installed mods", e);
                }
            } else {
                throw new IllegalStateException("Cannot get installed mods without initializing OuyaContent service!");
            }
        }
        return null;
    }

    /**
     * get a mod by its UUID.
     */
    public void get(String id, OuyaContent.SearchListener listener) {
        if (!mIsAvailable) {
            listener.onError(CONTENT_NOT_AVAILABLE, "OuyaContent not available");
            return;
        }

        execute(new GetModTask(this, id, listener));
    }

    /**
     * Get a mod by its UUID from the locally available database.
     */
    public OuyaMod getLocal(String id) {
        // Blocking binder call with the same null and throw rules as getInstalledSynchronous.
        if (mIsAvailable) {
            if (mService != null) {
                try {
                    return mService.getLocalVersioned(null, id, 2);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to get local mod", e);
                }
            } else {
                throw new IllegalStateException("Cannot get mod without initializing OuyaContent service!");
            }
        }
        return null;
    }


    /**
     * Force the mod to be reloaded from the service by its UUID.
     */
    void reloadMod(final OuyaMod cached_mod, final OuyaContent.SearchListener listener) {
        get(cached_mod.getUUID(), new ReloadModListener(this, cached_mod, listener));
    }

    /**
     * Download a mod. Returns the download id, or null if the download could
     * not be started.
     */
    Long download(OuyaMod mod, final OuyaContent.DownloadListener listener) {
        // An id of 0 is returned as is and registers no listener. Null is returned only when
        // unavailable or when the remote call fails.
        if (mIsAvailable) {
            try {
                long id = mService.download(mod);
                if (id != 0) {
                    registerDownloadListener(mod, listener);
                }
                return id;
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to initiate download", e);
            }
        }
        return null;
    }

    /**
     * Listeners are held weakly, so callers must keep their own reference or a listener may be
     * collected and skipped. Every access synchronizes on the map itself.
     */
    final HashMap<OuyaMod, ArrayList<WeakReference<OuyaContent.DownloadListener>>> mDownloadListeners
            = new HashMap<OuyaMod, ArrayList<WeakReference<OuyaContent.DownloadListener>>>();

    /**
     * One thread per connection. It is started on connect and interrupted on disconnect.
     */
    private OuyaContent.DownloadMonitorThread mDownloadMonitorThread;

    private OuyaContent.LifecycleCallbacks mLifecycleCallbacks;

    void registerDownloadListener(OuyaMod mod, final OuyaContent.DownloadListener listener) {

        ArrayList<WeakReference<OuyaContent.DownloadListener>> list;
        synchronized (mDownloadListeners) {
            // Wrapped before taking the lock's map entry. A mod's first listener creates its list.
            WeakReference<OuyaContent.DownloadListener> _listener =
                    new WeakReference<OuyaContent.DownloadListener>(listener);
            list = mDownloadListeners.get(mod);
            if (list == null) {
                list = new ArrayList<WeakReference<OuyaContent.DownloadListener>>();
                mDownloadListeners.put(mod, list);
            }
            list.add(_listener);
        }
    }


    /**
     * Returns null when unavailable or when the remote call fails.
     */
    public OuyaMod create() {
        if (mIsAvailable) {
            try {
                return mService.createVersioned(2);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to create mod", e);
            }
        }
        return null;
    }

    /**
     * Stages a mod for editing.
     */
    boolean edit(OuyaMod mod) {
        // Returns false only when the remote call throws.
        try {
            mService.edit(mod);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to stage for edit", e);
            return false;
        }
    }

    /**
     * Submit a rating for a mod.
     */
    void rate(OuyaMod mod) {
        try {
            mService.rate(mod);
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to rate mod", e);
        }
    }

    /**
     * Submit a new flag for a mod.
     */
    void flag(OuyaMod mod) {
        try {
            mService.flag(mod);
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to flag mod", e);
        }
    }

    /**
     * Creates a file for a mod.
     */
    ParcelFileDescriptor newFile(OuyaMod mod, String filename) {
        // Opened read-write. Returns null if the service call or open fails. The caller owns the
        // descriptor and must close it.
        ParcelFileDescriptor file = null;
        if (mService != null) {
            try {
                Uri url = mService.newFile(mod, filename);
                file = mContent.openFileDescriptor(
                        url,
                        "rw"
                );
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Unable to create file", e);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to create file", e);
            }
        } else {
            throw new IllegalStateException("Cannot create file without initializing the OuyaContent service!");
        }

        return file;
    }

    /**
     * Opens an existing file for a mod.
     */
    ParcelFileDescriptor openFile(OuyaMod mod, String filename) {
        // Opened read-only. The failure and ownership rules are the same as newFile.
        ParcelFileDescriptor file = null;
        if (mService != null) {
            try {
                file = mContent.openFileDescriptor(
                        mService.openFile(mod, filename),
                        "r"
                );
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Unable to open file", e);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to open file", e);
            }
        } else {
            throw new IllegalStateException("Cannot open a file without initializing the OuyaContent service!");
        }

        return file;
    }

    /**
     * Deletes a file for a mod.
     */
    void deleteFile(OuyaMod mod, String filename) {
        if (mService != null) {
            try {
                mService.deleteFile(mod, filename);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to delete file", e);
            }
        } else {
            throw new IllegalStateException("Cannot delete file without initializing the OuyaContent service!");
        }
    }

    /**
     * Deletes a screenshot of an {@link OuyaMod}
     */
    void deleteScreenshot(final OuyaMod mod, final OuyaModScreenshot screenshot) {

        execute(new DeleteScreenshotTask(this, mod, screenshot));

    }

    /**
     * Load local screenshots for mod
     */
    void loadScreenshots(final OuyaMod mod) {
        // Runs directly on the caller's thread rather than through execute.
        try {
            Uri[] screenshots = mService.getLocalScreenshots(mod);
            // A null or empty result leaves the mod's current screenshots in place. An exception
            // partway through leaves the list partly refilled.
            if (screenshots != null && screenshots.length != 0) {
                mod.clearScreenshots();
                for (Uri screenshotUri : screenshots) {
                    ParcelFileDescriptor pfd =
                            mContent.openFileDescriptor(screenshotUri, "r");
                    Bitmap screenshot =
                            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    mod.addScreenshot(screenshotUri.getLastPathSegment(), screenshot);
                    pfd.close();
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Couldn't open screenshot", e);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Couldn't open screenshot", e);
        } catch (IOException e) {
            // Ignored
        }
    }

    /**
     * Loads screenshot for {@link OuyaMod}s
     */
    void loadScreenshot(
            final OuyaModScreenshot screenshot,
            final OuyaModScreenshot.ImageLoadedListener listener
    ) {
        // A cached image is answered synchronously on the calling thread. Otherwise loading waits
        // for the service.
        if (screenshot.getImage() != null) {
            listener.onLoaded(screenshot);
        } else {
            execute(new LoadScreenshotTask(this, screenshot, listener));
        }
    }

    /**
     * Saves a mod and reports the result to the listener. Mods of another
     * package are not sent to the service.
     */
    void save(final OuyaMod mod, final OuyaContent.SaveListener listener) {
        // Mods of another package never reach the service. Their result is posted to the main
        // thread.
        if (!mod.getPackage().equals(mContext.getPackageName())) {
            mContextHandler.post(new WrongAppSaveRunnable(this, listener, mod));
            return;
        }

        execute(new SaveTask(this, mod, listener));

    }

    void delete(final OuyaMod mod, final OuyaContent.DeleteListener listener) {

        execute(new DeleteTask(this, mod, listener));
    }

    /**
     * Publishes a mod.
     */
    void publish(final OuyaMod mod, final OuyaContent.PublishListener listener) {

        execute(new PublishTask(this, mod, listener));
    }

    /**
     * Unpublishes a mod.
     */
    void unpublish(final OuyaMod mod, final OuyaContent.UnpublishListener listener) {

        execute(new UnpublishTask(this, mod, listener));
    }

    /**
     * Encrypts the challenge with mPublicKey using RSA with PKCS#1 padding from the "BC" provider,
     * then Base64-encodes it. Provider and algorithm lookup failures propagate. A failure in init
     * or encryption returns null. With PKCS#1 padding, input is limited to the key size minus 11
     * bytes. A 36-character UUID string (36 bytes) fits even a 1024-bit key's 117-byte limit.
     */
    String sign(String challenge)
            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            NoSuchPaddingException {
        String response = null;

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");

        try {
            cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
            // getBytes uses the platform default charset. Base64.DEFAULT inserts line breaks, so a
            // 256-byte result becomes 344 characters across several lines.
            response = Base64.encodeToString(cipher.doFinal(challenge.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            // This is an unexpected error
        }

        return response;
    }

    /**
     * Delivered on the main thread. The guard ignores a second connection while one is active.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (!isInitialized()) {
            // Set first, so any execute call made by listeners or queued commands below runs
            // inline.
            mService = CommunityContentServiceStub.asInterface(service);

            mDownloadMonitorThread = new OuyaContent.DownloadMonitorThread(this);
            mDownloadMonitorThread.start();

            ((Application) mContext.getApplicationContext()).registerActivityLifecycleCallbacks(mLifecycleCallbacks);

            try {
                // Queried before notifying listeners, so isAvailable() is already correct inside
                // onInitialized.
                mIsAvailable = mService != null && mService.isAvailable();
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to determine OuyaContent availability. Disabling.");
                mIsAvailable = false;
            }

            for (OuyaContent.InitializedListener listener : mInitListeners)
                listener.onInitialized();

            // Queued commands run here on the main thread, in the order they were added.
            while (!mRunQueue.isEmpty())
                mRunQueue.remove().run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared first, so commands issued from now on are queued until a reconnect.
        mService = null;
        mIsAvailable = false;

        for (OuyaContent.InitializedListener listener : mInitListeners)
            listener.onDestroyed();

        // Pending commands are dropped, not replayed after a reconnect.
        mRunQueue.clear();

        // A fresh thread is started on the next connection.
        mDownloadMonitorThread.interrupt();
        mDownloadMonitorThread = null;

        ((Application) mContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /** The orders a search can sort by; the names travel to the service. */
    public enum SortMethod {
        Rating,
        CreatedAt,
        UpdatedAt
    }

    /** Told when the connection to the community content service comes and goes. */
    public interface InitializedListener {
        void onInitialized();

        void onDestroyed();
    }

    /** Receives the mods found and the total number of matches, or the reason for failure. */
    public interface SearchListener {
        void onResults(List<OuyaMod> mods, int totalResults);

        void onError(int code, String reason);
    }

    /** A search for one mod: the first result, or an error when there is none. */
    public static abstract class SingleSearchListener implements SearchListener {
        public SingleSearchListener() {
        }

        public abstract void onResult(OuyaMod mod);

        @Override
        public void onResults(List<OuyaMod> mods, int totalResults) {
            if (mods == null || mods.isEmpty()) {
                onError(CONTENT_BAD_REQUEST, "Mod not found");
            } else {
                onResult(mods.get(0));
            }
        }
    }

    /** Follows a mod's download: progress 0 to 99, then complete when installed, or failed. */
    public interface DownloadListener {
        void onProgress(OuyaMod mod, int percent);

        void onComplete(OuyaMod mod);

        void onFailed(OuyaMod mod);
    }

    public interface SaveListener {
        void onSuccess(OuyaMod mod);

        void onError(OuyaMod mod, int code, String reason);
    }

    public interface DeleteListener {
        void onDeleted(OuyaMod mod);

        void onDeleteFailed(OuyaMod mod, int code, String reason);
    }

    public interface PublishListener {
        void onSuccess(OuyaMod mod);

        void onError(OuyaMod mod, int code, String reason, android.os.Bundle data);
    }

    public interface UnpublishListener {
        void onSuccess(OuyaMod mod);

        void onError(OuyaMod mod, int code, String reason);
    }

    /**
     * Polls the service for the progress of every mod with a download listener and tells the
     * listeners on the main thread. A mod leaves the watch list once installed (101) or failed (-1).
     */
    static class DownloadMonitorThread extends Thread {
        final OuyaContent content;

        DownloadMonitorThread(OuyaContent content) {
            this.content = content;
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                ArrayList<OuyaMod> mods;
                synchronized (content.mDownloadListeners) {
                    mods = new ArrayList<OuyaMod>(content.mDownloadListeners.keySet());
                }
                for (OuyaMod mod : mods) {
                    try {
                        report(mod, content.mService.getDownloadProgress(mod));
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to check download progress", e);
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void report(final OuyaMod mod, final int progress) {
            final ArrayList<WeakReference<DownloadListener>> listeners;
            synchronized (content.mDownloadListeners) {
                listeners = progress == 101 || progress == -1
                        ? content.mDownloadListeners.remove(mod) : content.mDownloadListeners.get(mod);
            }
            if (listeners == null) {
                return;
            }
            content.mContextHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<DownloadListener> ref : listeners) {
                        DownloadListener listener = ref.get();
                        if (listener == null) {
                            continue;
                        }
                        if (progress == 101) {
                            listener.onComplete(mod);
                        } else if (progress == -1) {
                            listener.onFailed(mod);
                        } else {
                            listener.onProgress(mod, Math.min(progress, 99));
                        }
                    }
                }
            });
        }
    }

    /** Registered with the application while connected; the activities' lifecycle needs no action. */
    static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        final OuyaContent content;

        LifecycleCallbacks(OuyaContent content) {
            this.content = content;
        }

        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) {
        }

        @Override
        public void onActivityStarted(android.app.Activity activity) {
        }

        @Override
        public void onActivityResumed(android.app.Activity activity) {
        }

        @Override
        public void onActivityPaused(android.app.Activity activity) {
        }

        @Override
        public void onActivityStopped(android.app.Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) {
        }

        @Override
        public void onActivityDestroyed(android.app.Activity activity) {
        }
    }
}
