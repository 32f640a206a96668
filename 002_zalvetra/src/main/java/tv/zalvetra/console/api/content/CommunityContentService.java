/*
 * Lets apps store, edit, download, publish and browse community mods through a bound Android
 * service. Each mod's files live in folders named by its UUID under the service's private files
 * directory, mod records go in one database and pending downloads in another. Callers use the
 * nested binder, whose methods check the caller against the stored mod's package and return
 * content URIs with read or write access granted. Editing needs an order: edit copies installed
 * files into staging, newFile and createScreenshot add staged files, and save replaces the
 * installed folder with the staged set. Downloads are queued with the download manager, and a
 * completion broadcast or a progress poll then hands the zip to processDownload, which checks its
 * MD5, unpacks it and records the install.
 */
package tv.zalvetra.console.api.content;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.cache.ResponseCacheMiddleware;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.accountmanager.AccountService;
import tv.zalvetra.console.api.CallbackAdapter;
import tv.zalvetra.console.api.AccountUtils;
import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.api.StoreServiceConnection;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.FileUtils;
import tv.zalvetra.console.internal.CommunityContentServiceStub;
import tv.zalvetra.console.internal.ImageLoadedListener;
import tv.zalvetra.console.internal.PublishListener;
import tv.zalvetra.console.internal.SearchListener;
import tv.zalvetra.console.internal.UnpublishListener;
import tv.zalvetra.console.service.iap.IapService;
import tv.zalvetra.metrics.MetricsUtil;
import tv.zalvetra.provider.app.download.DownloadManagerBase;
import tv.zalvetra.provider.app.download.DownloadPriority;
import tv.zalvetra.provider.app.download.DownloadQuery;
import tv.zalvetra.provider.app.download.DownloadRequest;

/**
 * Holds the state shared by the download receiver and the binder. onCreate fills it once, and
 * onDestroy closes the mod database, stops the handler thread and unregisters the receiver.
 */
public class CommunityContentService extends Service {
    private static final String AUTHORITY = "tv.zalvetra.console.api.content";

    /**
     * The folder templates take a mod UUID, plus a file name for the two-part ones, and resolve
     * against mFilesDir; for example, MOD_FILE_PATH with "abc" and "x.dat" gives mods/abc/x.dat.
     */
    private static final String MOD_PATH = "mods/%s";
    private static final String MOD_BACKUP_PATH = "mods/backup/%s";
    private static final String MOD_FILE_PATH = "mods/%s/%s";
    private static final String MOD_TEMP_PATH = "temp/mods/%s";
    /**
     * Content URI templates handed to clients. Each URI is granted to a package with
     * grantUriPermission before it is returned, and its segments repeat the UUID and file name of
     * the matching folder.
     */
    private static final String MOD_FILE_URI = "content://tv.zalvetra.console.api.content/mod_files/%s/%s";
    private static final String MOD_SCREENSHOT_URI = "content://tv.zalvetra.console.api.content/mod_screenshots/%s/%s";
    private static final String MOD_PUBLISH_FILE_URI = "content://tv.zalvetra.console.api.content/publish_file/%s";
    /**
     * Screenshots sit in a sibling tree, mods/screenshots/<uuid>, and not inside the mod folder,
     * so listing a mod's files never picks them up and saving files never touches them.
     */
    private static final String MOD_SCREENSHOT_PATH = "mods/screenshots/%s";
    /**
     * Staging keeps edits apart from the installed files until save copies them over; cleanStaging
     * wipes the whole staging tree on create and on unbind.
     */
    private static final String MOD_STAGING_PATH = "mods/staging/%s";
    private static final String MOD_STAGING_FILE = "mods/staging/%s/%s";
    private static final String MOD_STAGING_SCREENSHOT_PATH = "mods/staging/screenshots/%s";
    private static final String MOD_STAGING_FILE_URI = "content://tv.zalvetra.console.api.content/staging_files/%s/%s";
    private static final String MOD_STAGING_SCREENSHOT_URI = "content://tv.zalvetra.console.api.content/staging_screenshots/%s/%s";

    static final String TAG = CommunityContentService.class.getSimpleName();

    /**
     * Downloads go under the storage directory, outside the private files directory, as one file
     * per mod named by its UUID; onCreate deletes and recreates this folder.
     */
    private static final String MOD_DOWNLOAD_PATH = FileUtils.getStorageDirectory() + "/.mods/downloads";

    /**
     * Root for every MOD_* path; onCreate sets it from getFilesDir().
     */
    File mFilesDir;
    File mDownloadDir;
    /**
     * Server connection used for the search, fetch, create, update and delete requests.
     */
    StoreServiceConnection mStoreManager;
    private ICCServiceImpl mBinder;
    /**
     * Mod records: package, revisions, publish state and metadata, keyed by UUID.
     */
    CCDatabase mDatabase;
    /**
     * Maps mods to download-manager ids so a completion broadcast can be traced back to its mod.
     */
    CCDownloadDatabase mDownloadDatabase;
    private DownloadReceiver mDownloadReceiver;
    DownloadManagerBase mDownloadManager;
    /**
     * Posts to the single "dbrunner" thread, so posted work runs one piece at a time in posting
     * order; download and getDownloadProgress block their binder thread until the posted work
     * notifies them.
     */
    Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * UUIDs whose open was already logged; onBind clears the set, so openFile logs each mod at
     * most once per binding.
     */
    Set<String> mMetricsReportedMods;

    /**
     * First signature of this service's own package. validateIsSystem compares callers against it
     * when the hardware check is false, and it stays null if the lookup fails.
     */
    private Signature mFrameworkSignature;

    /**
     * Parameter keys shared by every metric logged below.
     */
    private static final String PARAM_UPDATE = "update";
    private static final String PARAM_LOCAL_UUID = "local_uuid";
    private static final String PARAM_PUBLISHED_UUID = "published_uuid";
    private static final String PARAM_PACKAGE = "package";
    private static final String PARAM_REVISION = "revision";
    private static final String PARAM_SUCCESS = "success";

    /**
     * Handles download-manager broadcasts. Only the completion action leads to work, and only when
     * the id maps to a mod in the download database.
     */
    class DownloadReceiver extends BroadcastReceiver
    {
        final CommunityContentService service;

        DownloadReceiver(CommunityContentService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A broadcast without the extra gives id 0.
            final long downloadId = intent.getLongExtra("extra_download_id", 0L);

            // The filter also delivers the failure action, but no branch handles it.
            if (action.equals("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED")) {
                OuyaMod mod = service.mDownloadDatabase.findDownload(downloadId);
                if (null != mod) {
                    service.processDownload(mod);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Guards the setup so it runs once per instance; everything below assumes these fields are
        // set.
        if (null == mDatabase) {
            mBinder = new ICCServiceImpl(this);

            mStoreManager = StoreServiceConnection.getInstance(this);
            mDatabase = new CCDatabase(this);

            mFilesDir = getFilesDir();
            mDownloadDir = new File(MOD_DOWNLOAD_PATH);
            mDownloadReceiver = new DownloadReceiver(this);
            mDownloadDatabase = new CCDownloadDatabase(this);

            // Looked up by a custom service name on the application context; the cast relies on
            // that service being registered.
            mDownloadManager = (DownloadManagerBase) getApplicationContext().getSystemService("ouya_app_download_manager");

            // A dedicated looper thread keeps download-manager queries and metric logging off the
            // main thread. It also gives the binder's lock-and-wait calls one ordered queue.
            mHandlerThread = new HandlerThread("dbrunner");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            mMetricsReportedMods = new HashSet<String>();

            // Clean the file storage
            File mods = new File(mFilesDir, "mods");
            // The folder must exist, because listFiles on a missing folder returns null and the
            // loop below would throw.
            if (!mods.exists()) {
                mods.mkdirs();
            }

            // A top-level folder with no matching mod record is an orphan, so it and its
            // screenshots are removed. A leftover mods/backup folder falls under this rule too,
            // unless a record uses that name.
            for (File mod : mods.listFiles()) {
                // Make sure it isn't a staging or a screenshot directory
                if (!mod.getName().equals("screenshots") && !mod.getName().equals("staging")) {
                    if (null == mDatabase.getMod(mod.getName())) {
                        // No database entry found
                        recursiveDelete(mod);

                        // Delete its screenshots
                        File screenshot = new File(mFilesDir, String.format(MOD_SCREENSHOT_PATH, mod.getName()));
                        if (screenshot.exists()) {
                            recursiveDelete(screenshot);
                        }
                    }
                }
            }

            // Delete temp files
            File temp = new File(mFilesDir, "temp/mods");
            // temp/mods holds publish payload zips, so nothing in it outlives a restart.
            if (temp.exists()) {
                recursiveDelete(temp);
            }
            temp.mkdirs(); // Recreate it

            // Delete the staging files
            cleanStaging();

            // Delete the downloads
            if (mDownloadDir.exists()) {
                // Queued downloads that had not finished are deleted with the folder.
                recursiveDelete(mDownloadDir);
            }

            // Recreated so new downloads have a destination folder.
            mDownloadDir.mkdirs();

            // Limit the image cache to 64 MiB
            final ResponseCacheMiddleware cache = Ion.getDefault(this).configure().getResponseCache();
            // 67108864 bytes is 64 × 1024 × 1024.
            cache.getFileCache().setMaxSize(67108864L);

            {
                // Both download actions are registered, but the receiver acts only on completion.
                final IntentFilter downloadFilter = new IntentFilter();
                downloadFilter.addAction("tv.zalvetra.download.ACTION_DOWNLOAD_FAILED");
                downloadFilter.addAction("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED");

                registerReceiver(mDownloadReceiver, downloadFilter);
            }

            try {
                // Only the first signature is kept and compared.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                if (packageInfo.signatures.length > 0) {
                    mFrameworkSignature = packageInfo.signatures[0];
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Couldn't get my own signature!");
            }
        }
    }

    @Override
    public void onDestroy() {
        // quit() drops messages still queued, so metrics posted just before destruction may never
        // be logged.
        mDatabase.close();
        mHandlerThread.quit();

        unregisterReceiver(mDownloadReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clear out the staging on unbind
        cleanStaging();

        // Unsaved staged edits are discarded once clients unbind. Returning false asks the system
        // not to call onRebind.
        return false;
    }

    /**
     * Wipes both staged files and staged screenshots, then recreates the empty root that later
     * staging folders are made under.
     */
    private void cleanStaging() {
        File staging = new File(mFilesDir, "mods/staging");
        recursiveDelete(staging);
        staging.mkdirs();
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty. A missing path is
     * not a directory, so its delete just returns false and nothing is thrown.
     */
    final void recursiveDelete(File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                recursiveDelete(child);
            }
        }

        dir.delete();
    }

    /**
     * Rejects UUIDs that are empty, "." or "..", or that contain a slash, so mods/%s can never
     * point at mods itself, its parent or a nested path; "../x" fails on the slash.
     */
    final boolean validateCaller(OuyaMod mod) {
        // The UUID names the mod's folders, so it must be one name inside them
        if (mod.getUUID().matches("\\.{0,2}") || mod.getUUID().contains("/")) {
            return false;
        }
        // A stored mod belongs to the package that stored it, whatever package the caller names
        OuyaMod stored = mDatabase.getMod(mod.getUUID());
        // For a stored mod the package that stored it is compared with the caller, so naming
        // another package on the parcel does not help. A new mod is compared by its own package.
        boolean valid = IapService.getCallingPackageName(this).equals(null != stored ? stored.getPackage() : mod.getPackage());
        if (!valid) {
            // Callers that fail the package match can still pass as system callers.
            valid = validateIsSystem();
        }

        return valid;
    }

    /**
     * Answers whether the calling package counts as system. On the hardware the check uses
     * FLAG_SYSTEM on the caller's application info; elsewhere the caller's first signature must
     * equal this package's first signature.
     */
    final boolean validateIsSystem() {
        String caller = IapService.getCallingPackageName(this);
        boolean isSystem = false;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(caller, PackageManager.GET_SIGNATURES);
            if (OuyaFacade.getInstance().isOuyaHardware()) {
                // If we're running on an OUYA piece of hardware we check for the system flag
                isSystem = null != info && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
            else {
                // If we're not running on OUYA hardware we just defer to signature
                isSystem = info.signatures.length > 0 && info.signatures[0].equals(mFrameworkSignature);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown caller is never a system caller
        }

        return isSystem;
    }

    /**
     * Picks the app whose mods are read. A system caller that names "com.example.game" reads that
     * app, while any other caller, or a null name, gets the caller's own package.
     */
    final String getApp(String mod) {
        String app = IapService.getCallingPackageName(this);
        if (null != mod && validateIsSystem()) {
            app = mod;
        }

        return app;
    }

    /**
     * Builds the installed list from the database, then fills each mod's file and screenshot names
     * from its two folders; a mods/<uuid> folder holding a.bin and b.bin yields those two names.
     * The requested parcel version is stamped on each mod.
     */
    final List<OuyaMod> getMods(String app, int parcelVersion) {
        List<OuyaMod> mods = mDatabase.getMods(app);
        for (OuyaMod mod : mods) {
            // Add all the files
            File[] files = new File(mFilesDir, String.format(MOD_PATH, mod.getUUID())).listFiles();
            for (File file : files) {
                mod.addFile(file.getName());
            }

            // Add all the screenshots
            files = new File(mFilesDir, String.format(MOD_SCREENSHOT_PATH, mod.getUUID())).listFiles();
            for (File file : files) {
                mod.addScreenshot(file.getName());
            }

            mod.setParcelVersion(parcelVersion);
        }

        return mods;
    }

    /**
     * Turns one server item into an OuyaMod, merging it with the local record if there is one.
     * Only existing records are written back; new ones stay in memory until processDownload stores
     * them.
     */
    final OuyaMod inflateMod(CCItem content, String accountName, String accountUuid, String app) {
        boolean update = false;
        OuyaMod mod = mDatabase.getMod(content.uuid);;
        if (null != mod) {
            // Update this mod
            update = true;
            // Keeps the installed revision and takes the server's as the latest; installed 2 with
            // server 3 gives (2, 3), which getDownloadProgress later compares against the
            // database.
            mod.setRevisions(mod.getInstalledRevision(), content.revision);

            // Re-create the file listing
            File modDir = new File(mFilesDir, String.format(MOD_PATH, mod.getUUID()));
            // The file list comes from disk so a client sees what is installed for an updated mod.
            for (File file : modDir.listFiles()) {
                mod.addFile(file.getName());
            }
        } else {
            mod = new OuyaMod();
            mod.setUUID(content.uuid);
            // A mod that is not yet on the device starts with installed revision -1 beside the
            // server revision.
            mod.setRevisions(-1, content.revision);
        }

        mod.setTitle(content.title);
        mod.setDescription(content.description);
        mod.setAuthor(content.author);
        mod.setAuthorUuid(content.authorUuid);
        mod.setCategory(content.category);
        mod.setMetadata(content.metaInfo);
        mod.setDownloadInfo(content.contentUrl, content.fileSize, content.md5sum);

        // Setup the screenshot and info
        mod.addScreenshot(content.screenshot.type, content.screenshot.urls.thumbnail, content.screenshot.urls.full);
        mod.setRatingInfo(content.rating.count, content.rating.average);
        mod.setUserRating(content.rating.user);

        mod.setPublished(true);

        mod.setTags(content.tags);

        boolean isOwned;
        // Ownership is decided by author UUID when both UUIDs are known, and by author name only
        // as a fallback.
        if (content.authorUuid != null && accountUuid != null) {
            isOwned = content.authorUuid.equals(accountUuid);
        } else {
            isOwned = content.author.equals(accountName);
        }

        mod.setIsOwned(isOwned);
        mod.setPackage(app);
        mod.setFlagged(content.flagged);

        // Set any download ID
        mod.setDownloadId(mDownloadDatabase.getDownloadId(mod));

        if (update) {
            mDatabase.updateMod(content.uuid, mod);
        }

        return mod;
    }

    /**
     * Streams in 16 KiB chunks and overwrites any existing target.
     */
    final void copyFile(File source, File target) throws IOException {
        final int BUFFER_SIZE = 16384;

        FileInputStream input = new FileInputStream(source);
        FileOutputStream output = new FileOutputStream(target);

        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        while ((bytesRead = input.read(buffer)) > 0) {
            output.write(buffer, 0, bytesRead);
        }

        input.close();
        output.close();
    }

    /**
     * Copies each direct entry of source into target, creating target if needed, then deletes
     * source. source must exist, or listFiles returns null.
     */
    final void moveFolder(File source, File target) throws IOException {
        if (!target.exists()) {
            target.mkdirs();
        }

        for (File file : source.listFiles()) {
            File targetFile = new File(target, file.getName());
            copyFile(file, targetFile);
        }

        recursiveDelete(source);
    }

    /**
     * Rebuilds the mod folder from mods/backup/<uuid> after a failed save. A file that fails to
     * copy is logged and the rest still go through.
     */
    final void restoreBackup(OuyaMod mod) {
        File modDir = new File(mFilesDir, String.format(MOD_PATH, mod.getUUID()));
        recursiveDelete(modDir);

        modDir.mkdirs();

        File backupDir = new File(mFilesDir, String.format(MOD_BACKUP_PATH, mod.getUUID()));
        for (File file : backupDir.listFiles()) {
            File dest = new File(modDir, file.getName());

            try {
                copyFile(file, dest);
            } catch (IOException e) {
                Log.e(TAG, "Unable to restore file, mod may be broken", e);
            }
        }
    }

    /**
     * Synchronized because it is entered from the receiver on the main thread and from posted work
     * on the handler thread, and two unpacks of one mod must not overlap.
     */
    final synchronized void processDownload(final OuyaMod mod) {
        // Check if the file is valid
        File download = new File(mDownloadDir, mod.getUUID());
        // With no file on disk nothing happens, and the download record is left as it is.
        if (download.exists()) {
            try {
                String fileMd5Sum = FileUtils.computeMd5(download);
                // The hex digests are compared case-insensitively, so "AB12" matches "ab12".
                if (fileMd5Sum.toLowerCase().equals(mod.getMD5().toLowerCase())) {
                    // Install it
                    File installDir = new File(mFilesDir, String.format(MOD_PATH, mod.getUUID()));
                    // The old install is wiped so files dropped in the new revision do not
                    // survive.
                    if (installDir.exists()) {
                        recursiveDelete(installDir);
                    }

                    installDir.mkdirs();

                    FileUtils.unzip(installDir, download);

                    // Records the install once the screenshot is fetched, or at once when there is none
                    final FutureCallback<Response<File>> installed = new FutureCallback<Response<File>>() {
                        @Override
                        public void onCompleted(Exception e, Response<File> result) {
                            // Update the database
                            {
                                // The update flag is captured before setRevisions makes installed
                                // and latest equal.
                                Integer latestRevision = mod.getLatestRevision();
                                boolean isUpdate = mod.hasUpdate();
                                mod.setRevisions(latestRevision, latestRevision);
                                // Installed and latest are now the same, which getDownloadProgress
                                // reports as 101.
                                mDatabase.storeMod(mod);

                                mHandler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        MetricsUtil.logMetric(CommunityContentService.this,
                                                "community_content_install",
                                                PARAM_LOCAL_UUID, mDatabase.getLocalUUID(mod.getUUID()),
                                                PARAM_PUBLISHED_UUID, mod.isPublished() ? mod.getUUID() : null,
                                                PARAM_PACKAGE, mod.getPackage(),
                                                PARAM_SUCCESS, "true",
                                                PARAM_UPDATE, Boolean.toString(isUpdate));
                                    }
                                });
                            }
                        }
                    };

                    // Install the new screenshot only if it has a URL.
                    // Otherwise we leave the existing screenshot in place.
                    final List<OuyaModScreenshot> screenshots = mod.getScreenshotsInternal();
                    // Only the first screenshot entry is fetched, and only when it has a URL;
                    // otherwise the installed screenshot folder is left untouched.
                    if (screenshots.size() > 0) {
                    	final OuyaModScreenshot screenshot = screenshots.get(0);
                        final String screenshotURL = screenshot.getImageURL();
                        if (screenshotURL != null) {
                            File screenshotDir = new File(mFilesDir, String.format(MOD_SCREENSHOT_PATH, mod.getUUID()));
                            if (screenshotDir.exists()) {
                                recursiveDelete(screenshotDir);
                            }

                            screenshotDir.mkdirs();

                            File screenshotFile = new File(screenshotDir, screenshot.getUUID());

                            // Grab the screenshot
                            Ion.with(this)
                                    .load(screenshotURL)
                                    .write(screenshotFile)
                                    .withResponse()
                                    .setCallback(installed);
                        }
                    }
                    // These are the same two cases in which no fetch was started, so the install
                    // is recorded at once instead of through the fetch callback.
                    if (screenshots.isEmpty() || null == screenshots.get(0).getImageURL()) {
                        installed.onCompleted(null, null);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Couldn't validate download");
            } finally {
                // The zip and its download record are always dropped, even on a mismatch, so a bad
                // download has to be requested again. The unpacked files are already in place
                // before the asynchronous screenshot fetch.
                download.delete();
                mDownloadDatabase.removeDownload(mod);
            }
        }
    }

    /**
     * Posts a failed-save metric for a mod to the handler thread.
     */
    final void logSaveFailed(final OuyaMod mod) {
        mHandler.post(new Runnable(){
            @Override public void run() {
                MetricsUtil.logMetric(CommunityContentService.this, "community_content_save",
                        PARAM_SUCCESS, "false",
                        PARAM_PACKAGE, mod.getPackage(),
                        PARAM_LOCAL_UUID, mDatabase.getLocalUUID(mod.getUUID()),
                        PARAM_PUBLISHED_UUID, mod.isPublished() ? mod.getUUID() : null);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reset the metrics set on a new bind
        mMetricsReportedMods.clear();
        return mBinder;
    }

    /**
     * Binder handed to clients. Calls arrive on binder threads, and every method that touches a
     * mod's files starts with validateCaller.
     */
    class ICCServiceImpl extends CommunityContentServiceStub {
        final CommunityContentService service;

        ICCServiceImpl (CommunityContentService service) {
            this.service = service;
        }

        @Override
        public boolean isAvailable() {
            // Any non-empty age gate makes the service unavailable; otherwise the config flag
            // decides.
            final String ageGate = AccountService.getAgeGate(service, null);
            return ((ageGate != null && ageGate.length() > 0) ? false
                    : Config.isCommunityContentEnabled());
        }

        @Override
        public void search(String app, String query, String category,
                int limit, int page, SearchListener listener)
                throws RemoteException {
            // The unversioned entry points forward with parcel version 1.
            searchVersioned(app, query, category, limit, page, listener, 1);
        }

        @Override
        public void get(String app, String uuid, SearchListener listener) {
            getVersioned(app, uuid, listener, 1);
        }

        @Override
        public OuyaMod getLocal(String app, String uuid) {
            return getLocalVersioned(app, uuid, 1);
        }

        @Override
        public List getInstalled(String app) {
            return getInstalledVersioned(app, 1);
        }

        @Override
        public List getAllInstalled() {
            return getAllInstalledVersioned(1);
        }

        /**
         * Returns a download-manager id, or 0 when there is nothing new to track: the caller is
         * invalid, the stored id was bogus, or an existing valid file was installed at once.
         */
        @Override
        public long download(final OuyaMod mod) {
            // First, validate the caller
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't download mod for another app!");
                return 0;
            }

            // Check if someone already downloaded or is in the process
            final Long downloadId = service.mDownloadDatabase.getDownloadId(mod);
            final Object lock = new Object();
            final Bundle result = new Bundle();

            try {
                // The runnable is posted while the lock is held, so it cannot enter its own
                // synchronized block until wait releases the lock, and its notifyAll can never
                // come before the wait and be missed.
                synchronized (lock) {
                    // Check if the file has already been downloaded
                    service.mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            synchronized (lock) {
                                if (null != downloadId) {
                                    final DownloadQuery query = service.mDownloadManager.createQuery();
                                    query.setIds(downloadId);

                                    Cursor c = service.mDownloadManager.query(query);
                                    try {
                                        if (c.moveToFirst()) {
                                            // We have a previous download, check if it was valid
                                            boolean complete = service.mDownloadManager.isValidDownload(downloadId);

                                            result.putBoolean("complete", complete);
                                            if (!complete) {
                                                // Still under way: keep that download and its id
                                                return;
                                            }
                                        } else {
                                            // We had a bogus database entry
                                            result.putBoolean("empty", true);
                                            // The manager no longer knows the id, so the stale
                                            // record is removed and this call queues nothing.
                                            service.mDownloadDatabase.removeDownload(mod);

                                            return;
                                        }
                                    } finally {
                                        c.close();

                                        // Notifies in every case. When the earlier download was
                                        // complete, the runnable keeps the lock and carries on, so
                                        // the caller resumes only after any new id has been
                                        // stored.
                                        lock.notifyAll();
                                    }
                                }

                                // Now check if we have the mod already from a previous download
                                File destination = new File(service.mDownloadDir, mod.getUUID());
                                if (destination.exists()) {
                                    // Check if it is valid
                                    try {
                                        String fileMd5Sum = FileUtils.computeMd5(destination);
                                        // A file that already matches the mod's MD5 is installed
                                        // straight away and not fetched again.
                                        if (fileMd5Sum.toLowerCase().equals(mod.getMD5().toLowerCase())) {
                                            Log.w(TAG, "Mod already downloaded.  Ignoring duplicate download request.");
                                            service.processDownload(mod);
                                            result.putBoolean("complete", true);

                                            lock.notifyAll();

                                            return;
                                        }
                                    } catch (Exception e) {
                                        // We couldn't read in the payload, so download it again
                                        Log.e(TAG, "Unable to verify previously downloaded payload", e);
                                    }
                                }

                                // Download the file
                                DownloadRequest request = service.mDownloadManager.createRequest(Uri.parse(mod.getDownloadURL()), DownloadPriority.CommunityContent);
                                request.setDescription(mod.getTitle());
                                request.setDestinationUri(Uri.fromFile(destination));

                                long receipt = service.mDownloadManager.enqueue(request);

                                // Pop it into the database
                                service.mDownloadDatabase.addDownload(mod, receipt);

                                result.putLong("id", receipt);

                                lock.notifyAll();
                            }
                        }
                    });

                    // If the wait is interrupted, the result is read as it stands at that moment.
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }

            // Return the download id
            long retval = 0;
            // With an earlier id: a bogus or complete earlier download returns the new receipt, or
            // 0 if none was queued, and a still-running one returns the earlier id. Without one,
            // the result is the new receipt or 0.
            if (null != downloadId) {
                if (result.getBoolean("empty", false) || result.getBoolean("complete", false)) {
                    retval = result.getLong("id", 0);
                } else {
                    retval = downloadId;
                }
            } else {
                retval = result.getLong("id", 0);
            }

            return retval;
        }

        @Override
        public void cancelDownload(OuyaMod mod) {
            // First, validate the caller
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't cancel another app's download!");
                return;
            }

            // Nothing is done for a mod with no recorded download.
            final Long downloadId = service.mDownloadDatabase.getDownloadId(mod);
            if (null != downloadId) {
                // Remove the download from our database first
                service.mDownloadDatabase.removeDownload(mod);

                // Cancel it
                service.mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        // The manager deletion runs on the handler thread, while the partial file
                        // below is deleted on the calling thread.
                        service.mDownloadManager.deleteDownloads(new long[]{downloadId});
                    }
                });

                // Remove any leftover downloads
                File download = new File(service.mDownloadDir, mod.getUUID());
                if (download.exists()) {
                    download.delete();
                }
            }
        }

        /**
         * Returns -1 for an invalid caller or no download, 0 to 99 as a percentage, 100 once the
         * file is complete and processing is posted, and 101 once installed. An empty cursor
         * leaves no value, which reads as 0.
         */
        @Override
        public int getDownloadProgress(final OuyaMod mod) {
            // First, validate the caller
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't cancel another app's download progress!");
                return -1;
            }

            final Object lock = new Object();
            final Bundle result = new Bundle();

            synchronized (lock) {
                try {
                    // Check if someone already downloaded or is in the process
                    service.mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            synchronized (lock) {
                                // "Installed" means the mod's latest revision equals the installed
                                // revision stored in the database.
                                if (mod.getLatestRevision().equals(service.mDatabase.getInstalledRevision(mod.getUUID()))) {
                                    // Download finished
                                    result.putInt("progress", 101);
                                    // Only the parcel passed in here has its download id cleared.
                                    mod.setDownloadId(null);
                                } else if (!mod.isDownloading()) {
                                    // A download hasn't been started
                                    result.putInt("progress", -1);
                                } else if (service.mDownloadManager.isValidDownload(mod.getDownloadID())) {
                                    // The download is downloaded, post the processing
                                    service.mHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            service.processDownload(mod);
                                        }
                                    });

                                    result.putInt("progress", 100);
                                } else {
                                    // Query the download progress
                                    DownloadQuery query = service.mDownloadManager.createQuery();
                                    query.setIds(mod.getDownloadID());
                                    Cursor c = service.mDownloadManager.query(query);
                                    try {
                                        if (c.moveToFirst()) {
                                            // We have a running download, compute its progress
                                            int totalIndex = c.getColumnIndex("ouya_total_size");
                                            int currentIndex = c.getColumnIndex("ouya_bytes_so_far");

                                            long totalBytes = c.getLong(totalIndex);
                                            long currentBytes = c.getLong(currentIndex);

                                            // The total is 0 until the download learns its size
                                            int progress = totalBytes > 0 ? (int)((currentBytes * 100) / totalBytes) : 0;

                                            result.putInt("progress", progress);
                                        }
                                    } finally {
                                        c.close();

                                    }
                                }

                                lock.notifyAll();
                            }
                        }
                    });

                    lock.wait();
                } catch (InterruptedException e) {
                }
            }

            return result.getInt("progress", 0);
        }

        @Override
        public OuyaMod create() {
            return createVersioned(1);
        }

        /**
         * Replaces the installed folder with exactly the staged files, so files not staged are
         * dropped. Callers edit first so the existing files are copied into staging. On a copy
         * failure it restores the backup and throws.
         */
        @Override
        public boolean save(OuyaMod mod) throws RemoteException {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't save mod for another app!");
                return false;
            }

            // Determine the two directories we'll use
            File modDir = new File(service.mFilesDir, String.format(MOD_PATH, mod.getUUID()));
            File staging = new File(service.mFilesDir, String.format(MOD_STAGING_PATH, mod.getUUID()));
            // Nothing staged reads as no files
            File[] stagingFiles = staging.exists() ? staging.listFiles() : new File[0];

            File backupDir = new File(service.mFilesDir, String.format(MOD_BACKUP_PATH, mod.getUUID()));

            // Backup all the previous files first
            if (modDir.exists()) {
                // A backup left by an earlier failed save is cleared so old files are not mixed
                // in.
                if (backupDir.exists()) {
                    // Backup dir may be left over from previous failed saves
                    service.recursiveDelete(backupDir);
                }
                backupDir.mkdirs();

                for (File file : modDir.listFiles()) {
                    File target = new File(backupDir, file.getName());

                    try {
                        service.copyFile(file, target);
                    } catch (IOException e) {
                        Log.e(TAG, "Couldn't backup mod file. Bailing out", e);
                        service.logSaveFailed(mod);

                        // This failure comes before the mod folder is touched, so the installed
                        // files are still intact.
                        throw new RemoteException(e.getMessage());
                    }
                }

                // Now we delete the whole directory
                service.recursiveDelete(modDir);
            }

            // Create the destination directory again
            modDir.mkdirs();

            // Copy all files from staging to mods
            for (File file : stagingFiles) {
                // We treat 0-length files as removal
                if (file.length() != 0) {
                    File destination = new File(modDir, file.getName());

                    try {
                        service.copyFile(file, destination);
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to save staged file!", e);
                        service.logSaveFailed(mod);
                        // Restores the files from the backup, then throws so the client sees the
                        // failure.
                        service.restoreBackup(mod);

                        throw new RemoteException(e.getMessage());
                    }
                }
            }

            // Nuke the old screenshot
            File screenshotDir = new File(service.mFilesDir, String.format(MOD_SCREENSHOT_PATH, mod.getUUID()));
            // The old screenshots are removed whether or not any are staged, so a save with none
            // staged leaves the mod with none.
            service.recursiveDelete(screenshotDir);

            screenshotDir.mkdirs();

            // Copy the new screenshot
            File stagingScreenshotDir = new File(service.mFilesDir, String.format(MOD_STAGING_SCREENSHOT_PATH, mod.getUUID()));

            for (File file : stagingScreenshotDir.exists() ? stagingScreenshotDir.listFiles() : new File[0]) {
                if (file.length() != 0) {
                    File destination = new File(screenshotDir, file.getName());

                    try {
                        service.copyFile(file, destination);
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to save staged screenshot!", e);
                        service.logSaveFailed(mod);
                        service.restoreBackup(mod);

                        throw new RemoteException(e.getMessage());
                    }
                }
            }

            // Delete all the staging files
            service.recursiveDelete(staging);
            service.recursiveDelete(stagingScreenshotDir);

            // Finally, save it to the database!
            service.mDatabase.storeMod(mod);

            // Re-populate the file list
            File[] modFiles = modDir.listFiles();
            // The file list is rebuilt from the new folder so it reflects what was written,
            // without the zero-length removals.
            mod.clearFiles();
            for (File file : modFiles) {
                mod.addFile(file.getName());
            }

            // Delete the backup now that things have succeeded
            service.recursiveDelete(backupDir);

            service.mHandler.post(new Runnable(){
                @Override public void run() {
                    MetricsUtil.logMetric(service,
                            "community_content_save",
                            PARAM_PACKAGE, mod.getPackage(),
                            PARAM_LOCAL_UUID, service.mDatabase.getLocalUUID(mod.getUUID()),
                            PARAM_PUBLISHED_UUID, mod.isPublished() ? mod.getUUID() : null,
                            PARAM_SUCCESS, "true");
                }
            });

            return true;
        }

        @Override
        public boolean delete(final OuyaMod mod) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't delete mod for another app!");
                return false;
            }

            service.mHandler.post(new Runnable(){
                @Override
                public void run() {
                    MetricsUtil.logMetric(service,
                            "community_content_uninstall",
                            PARAM_PACKAGE, mod.getPackage(),
                            PARAM_LOCAL_UUID, service.mDatabase.getLocalUUID(mod.getUUID()),
                            PARAM_PUBLISHED_UUID, mod.isPublished() ? mod.getUUID() : null);
                }
            });


            // Remove it from the database
            service.mDatabase.removeMod(mod);

            // Remove the mod files first
            File modDir = new File(service.mFilesDir, String.format(MOD_PATH, mod.getUUID()));
            if (modDir.exists()) {
                service.recursiveDelete(modDir);
            }

            // Remove the screenshots
            File screenshotDir = new File(service.mFilesDir, String.format(MOD_SCREENSHOT_PATH, mod.getUUID()));
            if (screenshotDir.exists()) {
                service.recursiveDelete(screenshotDir);
            }

            return true;
        }

        @Override
        public boolean publish(final OuyaMod mod, final String challenge, final String response, final PublishListener listener) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't publish a mod for another app!");
                return false;
            }
            // Grants go to the calling package, which the store connection passes along.
            String packageName = IapService.getCallingPackageName(service);

            // Make a temporary file for the payload
            final File payload = new File(service.mFilesDir, String.format(MOD_TEMP_PATH, mod.getUUID()));

            // Stick all the mod files in here
            File modDir = new File(service.mFilesDir, String.format(MOD_PATH, mod.getUUID()));
            File[] files = modDir.listFiles();
            // A mod with no installed files is refused before any request is made.
            if (files.length == 0) {
                Log.e(TAG, "Can't publish a mod without any files in it!");
                return false;
            }

            // Zip it up
            try {
                final int BUFFER_SIZE = 16384;

                ZipOutputStream output = new ZipOutputStream(new FileOutputStream(payload));
                byte buffer[] = new byte[BUFFER_SIZE];

                // Each file becomes a top-level zip entry named by its file name, matching the
                // flat layout processDownload unpacks.
                for (File file : files) {
                    output.putNextEntry(new ZipEntry(file.getName()));

                    FileInputStream input = new FileInputStream(file);

                    int bytesRead = 0;
                    while ((bytesRead = input.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                    input.close();

                    output.closeEntry();
                }

                output.close();
            } catch (IOException e) {
                Log.e(TAG, "Unable to compress mod contents for upload", e);

                return false;
            }

            // Make sure the temp file is readable
            payload.setReadable(true);

            // Grant read access to the calling package
            Uri payloadUri = Uri.parse(String.format(MOD_PUBLISH_FILE_URI, payload.getName()));
            // The payload URI carries only the file name, for example "abc" for temp/mods/abc.
            service.grantUriPermission(packageName, payloadUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Do the same for the screenshot
            Uri screenshotUri = Uri.parse(String.format(MOD_SCREENSHOT_URI, mod.getUUID(), mod.getScreenshotsInternal().get(0).getUUID()));
            service.grantUriPermission(packageName, screenshotUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Content already on the server is updated; otherwise it is created and the server
            // assigns a new UUID.
            if (mod.isPublished()) {
                service.mStoreManager.updateCommunityContent(packageName, mod, payloadUri, screenshotUri, challenge, response, new CallbackAdapter<String>(){
                    @Override
                    public void onSuccess(String response) {
                        // Update the local version
                        int revision = mod.getLatestRevision() + 1;
                        mod.setRevisions(revision, revision);
                        mod.setPublished(true);
                        service.mDatabase.updateMod(mod.getUUID(), mod);

                        // Delete the temp file
                        payload.delete();

                        try {
                            listener.onSuccess(mod);
                        } catch (RemoteException e) {
                            Log.e(TAG, "Unable to notify client", e);
                        }
                    }

                    @Override
                    public void onFailure(int error, String message, Bundle callbackInfo) {
                        // Delete the temp file
                        payload.delete();

                        try {
                            listener.onFailure(mod, error, message, callbackInfo);
                        } catch (RemoteException e) {
                            Log.e(TAG, "Unable to notify client of failure", e);
                        }
                    }
                });
            } else {
                service.mStoreManager.createCommunityContent(packageName, mod, payloadUri, screenshotUri, challenge, response, new CallbackAdapter<String>(){
                    @Override
                    public void onSuccess(String response) {
                        payload.delete();

                        try {
                            // The server response must be JSON with a "uuid" field; anything else
                            // goes to the catch below.
                            JSONObject json = new JSONObject(response);
                            final String newUuid = json.getString("uuid");

                            mod.setRevisions(1, 1);

                            final String oldUuid = mod.getUUID();
                            mod.setUUID(newUuid);
                            mod.setPublished(true);
                            // Keyed by the old UUID, so the local record is renamed to the
                            // server's UUID and not duplicated.
                            service.mDatabase.updateMod(oldUuid, mod);

                            final OuyaMod forMetrics = mod;
                            service.mHandler.post(new Runnable(){
                                @Override public void run() {
                                    MetricsUtil.logMetric(service,
                                            "community_content_save",
                                            PARAM_PACKAGE, forMetrics.getPackage(),
                                            PARAM_LOCAL_UUID, service.mDatabase.getLocalUUID(forMetrics.getUUID()),
                                            PARAM_PUBLISHED_UUID, newUuid,
                                            PARAM_SUCCESS, "true");
                                }
                            });

                            // Move the old folders over
                            File sourceDir = new File(service.mFilesDir, String.format(MOD_PATH, oldUuid));
                            File targetDir = new File(service.mFilesDir, String.format(MOD_PATH, newUuid));
                            File sourceScreenshotDir = new File(service.mFilesDir, String.format(MOD_SCREENSHOT_PATH, oldUuid));
                            File targetScreenshotDir = new File(service.mFilesDir, String.format(MOD_SCREENSHOT_PATH, newUuid));

                            try {
                                service.moveFolder(sourceDir, targetDir);
                                service.moveFolder(sourceScreenshotDir, targetScreenshotDir);
                            } catch (IOException e) {
                                Log.e(TAG, "Couldn't move folders", e);

                                // Nuke all the folders
                                service.mDatabase.removeMod(mod);
                                service.recursiveDelete(sourceDir);
                                service.recursiveDelete(sourceScreenshotDir);
                                service.recursiveDelete(targetDir);
                                service.recursiveDelete(targetScreenshotDir);
                            }

                            try {
                                listener.onSuccess(mod);
                            } catch (RemoteException e) {
                                Log.e(TAG, "Unable to notify client", e);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Unable to parse server response", e);
                            try {
                                // A response that is not valid JSON is reported to the listener
                                // with code 3.
                                listener.onFailure(mod, 3, "Invalid response from server", null);
                            } catch (RemoteException e2) {
                                Log.e(TAG, "Unable to notify client of failure", e);
                            }
                        }
                     }

                    @Override
                    public void onFailure(int error, String message, Bundle callbackInfo) {
                        payload.delete();

                        Log.d(TAG, "Couldn't create new content: (" + error + ") " + message);

                        try {
                            listener.onFailure(mod, error, message, callbackInfo);
                        } catch (RemoteException e) {
                            Log.e(TAG, "Unable to notify client of failure", e);
                        }
                    }
                });
            }

            return true;
        }

        @Override
        public boolean unpublish(final OuyaMod mod, final UnpublishListener listener) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't unpublish a mod for another app!");
                return false;
            }

            String packageName = IapService.getCallingPackageName(service);

            JSONObject command = new JSONObject();
            try {
                command.put("path", "/api/v1/games/" + packageName + "/community_content/" + mod.getUUID());
            } catch (JSONException e) {
                Log.e(TAG, "Unable to build request", e);
                return false;
            }

            // The delete request carries an empty body.
            JSONObject content = new JSONObject();

            service.mStoreManager.sendDeleteRequest(command, content, new CallbackAdapter<String>(){
                @Override
                public void onSuccess(String response) {
                    // Update the local copy as unpublished
                    mod.setPublished(false);
                    service.mDatabase.updateMod(mod.getUUID(), mod);

                    try {
                        listener.onSuccess(mod);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to notify client", e);
                    }
                }

                @Override
                public void onFailure(int error, String message, Bundle callbackInfo) {
                    Log.e(TAG, "Couldn't unpublish mod: (" + error + ") " + message);

                    try {
                        listener.onFailure(mod, error, message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to notify client", e);
                    }
                }
            });

            return true;
        }

        @Override
        public void edit(OuyaMod mod) throws RemoteException {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't edit another app's mod!");
                throw new RemoteException("Can't edit another app's mod");
            }
            // First, create a staging directory
            File staging = new File(service.mFilesDir, String.format(MOD_STAGING_PATH, mod.getUUID()));
            // A mod with no installed folder gets an empty staging folder.
            if (!staging.exists())
                staging.mkdirs();

            // Copy all the files we have for editing
            File modDir = new File(service.mFilesDir, String.format(MOD_PATH, mod.getUUID()));
            if (modDir.exists()) {
                for (File file : modDir.listFiles()) {
                    File dest = new File(staging, file.getName());

                    try {
                        service.copyFile(file, dest);
                    } catch (IOException e) {
                        Log.e(TAG, "Couldn't copy file to staging directory", e);
                        throw new RemoteException(e.getMessage());
                    }
                }
            }
        }

        @Override
        public void rate(OuyaMod mod) {
            // Fire up the rating dialog
            Intent i = new Intent(service, CCDialogActivity.class);
            i.putExtra(CCDialogActivity.EXTRA_MOD, mod);
            i.putExtra(CCDialogActivity.EXTRA_TYPE, CCDialogActivity.TYPE_RATE);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            service.startActivity(i);
        }

        @Override
        public void flag(OuyaMod mod) {
            // Fire up the flagging dialog
            Intent i = new Intent(service, CCDialogActivity.class);
            i.putExtra(CCDialogActivity.EXTRA_MOD, mod);
            i.putExtra(CCDialogActivity.EXTRA_TYPE, CCDialogActivity.TYPE_FLAG);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            service.startActivity(i);
        }

        @Override
        public Uri newFile(OuyaMod mod, String filename) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't create a file in another app's mod!");
                return null;
            }
            // Need to make sure the filename doesn't have any slashes in it
            filename = filename.replace("/", "_");

            // First make the staging path directory if it doesn't exist
            File staging = new File(service.mFilesDir, String.format(MOD_STAGING_PATH, mod.getUUID()));
            if (!staging.exists())
                staging.mkdirs();

            // If the file exists, we delete it first and create it again
            File file = new File(staging, filename);
            // The file is recreated empty and stays zero-length until the client writes to it;
            // save treats it as a removal until then.
            if (file.exists()) {
                file.delete();
            }

            Uri uri = null;
            try {
                file.createNewFile();

                // Make sure both the console and client can read/write it
                file.setReadable(true, false);
                file.setWritable(true, false);

                uri = Uri.parse(String.format(MOD_STAGING_FILE_URI, mod.getUUID(), filename));
                // The grant goes to the package named on the mod, which validateCaller has matched
                // against the caller or the stored record.
                service.grantUriPermission(mod.getPackage(),
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (IOException e) {
                Log.e(TAG, "Unable to create new file", e);
            }

            return uri;
        }

        @Override
        public Uri openFile(OuyaMod mod, String filename) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't open a file of another app's mod!");
                return null;
            }
            final String uuid = mod.getUUID();

            // For metrics, we only attempt to log on the first *potential* file load
            if (!service.mMetricsReportedMods.contains(uuid)) {
                service.mMetricsReportedMods.add(uuid);
                service.mHandler.post(new Runnable(){
                    @Override public void run() {
                        MetricsUtil.logMetric(service,
                                "community_content_open",
                                PARAM_PACKAGE, mod.getPackage(),
                                PARAM_LOCAL_UUID, service.mDatabase.getLocalUUID(mod.getUUID()),
                                PARAM_PUBLISHED_UUID, mod.isPublished() ? uuid : null,
                                PARAM_REVISION, mod.getInstalledRevision().toString());
                    }
                });
            }

            // Need to make sure the filename doesn't have any slashes in it
            filename = filename.replace("/", "_");

            Uri uri = null;
            File file = new File(service.mFilesDir, String.format(MOD_FILE_PATH, uuid, filename));
            if (file.exists()) {
                uri = Uri.parse(String.format(MOD_FILE_URI, uuid, filename));
                service.grantUriPermission(mod.getPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            return uri;
        }

        @Override
        public void deleteFile(OuyaMod mod, String filename) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't delete a file of another app's mod!");
                return;
            }
            // Need to make sure the filename doesn't have any slashes in it
            filename = filename.replace("/", "_");

            // Remove the staged file if it exists
            File file = new File(service.mFilesDir, String.format(MOD_STAGING_FILE, mod.getUUID(), filename));
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public Uri createScreenshot(OuyaMod mod, String filename) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't create a screenshot for another app's mod!");
                return null;
            }
            // Need to make sure the filename doesn't have any slashes in it
            filename = filename.replace("/", "_");

            // The staging path directory
            File staging = new File(service.mFilesDir, String.format(MOD_STAGING_SCREENSHOT_PATH, mod.getUUID()));
            if (!staging.exists())
                staging.mkdirs();

            // If the file exists, we delete it first and create it again
            File file = new File(staging, filename);
            if (file.exists()) {
                file.delete();
            }

            Uri uri = null;

            try {
                file.createNewFile();

                // Make sure both the console and client can read/write it
                file.setReadable(true, false);
                file.setWritable(true, false);

                uri = Uri.parse(String.format(MOD_STAGING_SCREENSHOT_URI, mod.getUUID(), filename));
                service.grantUriPermission(mod.getPackage(),
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (IOException e) {
                Log.e(TAG, "Unable to create screenshot", e);
            }

            return uri;
        }

        @Override
        public void deleteScreenshot(OuyaMod mod, String filename) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't delete a screenshot of another app's mod!");
                return;
            }
            // Need to make sure the filename doesn't have any slashes in it
            filename = filename.replace("/", "_");

            // Remove the staged screenshot if it exists
            File staging = new File(service.mFilesDir, String.format(MOD_STAGING_SCREENSHOT_PATH, mod.getUUID()));
            File file = new File(staging, filename);
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public Uri[] getLocalScreenshots(OuyaMod mod) {
            if (!service.validateCaller(mod)) {
                Log.e(TAG, "Can't list another app's screenshots!");
                return null;
            }
            String packageName = mod.getPackage();
            if (service.validateIsSystem()) {
                packageName = IapService.getCallingPackageName(service);
            }

            File screenshotDir = new File(service.mFilesDir, String.format(CommunityContentService.MOD_SCREENSHOT_PATH, mod.getUUID()));
            if (!screenshotDir.exists())
                return null;

            File[] files = screenshotDir.listFiles();
            Uri[] uris = new Uri[files.length];

            for (int i = 0; i < files.length; i++) {
                Uri uri = Uri.parse(String.format(CommunityContentService.MOD_SCREENSHOT_URI, mod.getUUID(), files[i].getName()));
                service.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                uris[i] = uri;
            }

            return uris;
        }

        @Override
        public void loadScreenshot(OuyaModScreenshot screenshot, final ImageLoadedListener listener) {
            Ion.with(service)
                .load(screenshot.getImageURL())
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (null != e) {
                            try {
                                listener.onFailure();
                            } catch (RemoteException re) {
                                Log.e(TAG, "Unable to notify client", e);
                            }
                        } else {
                            try {
                                listener.onLoaded(result);
                            } catch (RemoteException re) {
                                Log.e(TAG, "Unable to notify client");
                            }
                        }
                    }
                });
        }

        /**
         * Deletes every installed mod of the given application.
         */
        @Override
        public void deleteAll(String app) {
            // Goes through getInstalled, so the app is resolved by getApp, and each delete checks
            // the caller again.
            List<OuyaMod> mods = getInstalled(app);
            for (OuyaMod mod : mods) {
                delete(mod);
            }
        }


        @Override
        public void searchVersioned(final String app, String query, String category,
                int limit, int offset, final SearchListener listener, final int parcelVersion) throws RemoteException {
            JSONObject command = new JSONObject();

            final String from = service.getApp(app);
            try {
                command.put("path", "/api/v1/games/" + from + "/community_content");

                // query carries the name of a SortMethod constant, such as "Rating". Any other
                // name makes valueOf throw IllegalArgumentException, which the JSONException catch
                // does not handle.
                switch (OuyaContent.SortMethod.valueOf(query)) {
                case Rating:
                    command.put("sort", "rating");
                    break;

                case CreatedAt:
                    command.put("sort", "created_at");
                    break;

                case UpdatedAt:
                    command.put("sort", "updated_at");
                    break;
                }

                // Limit and offset are sent only when positive, so 0 leaves the server defaults.
                if (limit > 0)
                    command.put("limit", limit);

                if (offset > 0)
                    command.put("offset", offset);

                if (category != null)
                    command.put("category", category);
            } catch (JSONException e) {
                Log.e(TAG, "Unable to build request", e);
                listener.onError(1, "Unable to build request");
                return;
            }

            service.mStoreManager.sendGetRequest(command, new CallbackAdapter<String>(){
                @Override
                public void onSuccess(String response) {
                    // communityContentCount is the server's total, not the size of this page, and
                    // it is passed to the listener as is.
                    CCSearchResults result = JSON.parseObject(response, CCSearchResults.class);
                    List<OuyaMod> mods = new ArrayList<OuyaMod>();

                    String account = AccountUtils.getAccountName(service);
                    String uuid = AccountUtils.getAccountUuid(service);

                    // A response with no items still reaches the listener, with an empty list.
                    if (null != result.communityContent) {
                        for (CCItem content : result.communityContent) {
                            OuyaMod mod = service.inflateMod(content, account, uuid, from);
                            mod.setParcelVersion(parcelVersion);

                            mods.add(mod);
                        }
                    }

                    try {
                        listener.onResults(mods, result.communityContentCount);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to deliver results to client", e);
                    }
                }

                @Override
                public void onFailure(int error, String message, Bundle callbackInfo) {
                    try {
                        listener.onError(error, message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to deliver error to client", e);
                    }
                }
            });
        }

        @Override
        public void getVersioned(final String app, String uuid, final SearchListener listener, final int parcelVersion) {
            final String from = service.getApp(app);

            JSONObject command = new JSONObject();
            try {
                command.put("path", String.format("/api/v1/games/%s/community_content/%s", from, uuid));
            } catch (JSONException e) {
                Log.e(TAG, "Unable to create request object", e);
                // If the request cannot be built, this returns without telling the listener.
                return;
            }

            service.mStoreManager.sendGetRequest(command, new CallbackAdapter<String>(){
                public void onSuccess(String response) {
                    List<OuyaMod> mods = new ArrayList<OuyaMod>();

                    String account = AccountUtils.getAccountName(service);
                    String uuid = AccountUtils.getAccountUuid(service);

                    CCItem content = JSON.parseObject(response, CCItem.class);
                    if (null != content) {
                        OuyaMod mod = service.inflateMod(content, account, uuid, from);
                        mod.setParcelVersion(parcelVersion);

                        mods.add(mod);
                    }

                    try {
                        listener.onResults(mods, mods.size());
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to deliver response to client", e);
                    }
                }

                public void onFailure(int error, String message, Bundle callbackInfo) {
                    try {
                        listener.onError(error, message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Unable to deliver error response to client", e);
                    }
                }
            });
        }

        @Override
        public OuyaMod getLocalVersioned(String app, String uuid, int parcelVersion) {
            final String from = service.getApp(app);

            OuyaMod mod = service.mDatabase.getMod(from, uuid);
            if (null != mod) {
                mod.setParcelVersion(parcelVersion);
            }

            return mod;
        }

        @Override
        public List getInstalledVersioned(String app, int parcelVersion) {
            return service.getMods(service.getApp(app), parcelVersion);
        }

        @Override
        public List getAllInstalledVersioned(int parcelVersion) {
            // Only system callers get the full list; everyone else gets null. getMods receives
            // null in place of an app.
            return service.validateIsSystem() ? service.getMods(null, parcelVersion) : null;
        }

        @Override
        public OuyaMod createVersioned(int parcelVersion) {
            final String name = AccountUtils.getAccountName(service);
            final String uuid = AccountUtils.getAccountUuid(service);

            if (null == uuid) {
                return null;
            }

            OuyaMod newMod = new OuyaMod();
            newMod.setParcelVersion(parcelVersion);
            newMod.setPackage(IapService.getCallingPackageName(service));
            newMod.setAuthor(name);
            newMod.setAuthorUuid(uuid);
            newMod.setIsOwned(true);

            return newMod;
        }
    };
}
