/*
 * Stand-in for the platform's downloads provider (content://downloads), which the app's host here
 * (Robolectric) does not have. It keeps the rows in memory with the columns the app reads and writes,
 * fetches each row's URI into its destination one at a time, sets the platform's status codes
 * (190 pending, 192 running, 193 paused, 200 success, the HTTP code or 495 on failure) and sends
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE. Rows are content://downloads/my_downloads/{id}, and
 * all_downloads sees the same rows.
 */
package platform;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadsProvider extends ContentProvider {
    public static final String AUTHORITY = "downloads";
    private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    private SQLiteDatabase db;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT,"
                + " destination INTEGER, _data TEXT, title TEXT, description TEXT,"
                + " status INTEGER DEFAULT 190, control INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                + " mark_deleted INTEGER DEFAULT 0, current_bytes INTEGER DEFAULT 0,"
                + " total_bytes INTEGER DEFAULT -1, lastmod INTEGER, notificationpackage TEXT,"
                + " visibility INTEGER, is_visible_in_downloads_ui INTEGER, is_public_api INTEGER,"
                + " allowed_network_types INTEGER, allow_roaming INTEGER, allow_metered INTEGER)");
        return true;
    }

    private static String byId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id = " + Long.parseLong(uri.getPathSegments().get(1));
        return selection == null ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("downloads", projection, byId(uri, selection), args, null, null, order);
    }

    /**
     * This stub always answers the single-row type, even for a URI with no row id; the platform's
     * downloads provider answers the directory type, vnd.android.cursor.dir/download, for the
     * whole collection.
     */
    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/download";
    }

    /**
     * The uri argument is ignored, and every column the caller puts is stored as given. The
     * platform's provider checks which columns and destinations a caller may set, and throws
     * SecurityException for ones it does not allow.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("status", 190);
        values.put("lastmod", System.currentTimeMillis());
        long id = db.insert("downloads", null, values);
        Uri row = ContentUris.withAppendedId(MY_DOWNLOADS, id);
        notifyRow(id);
        fetchLater(id);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String where = byId(uri, selection);
        Cursor rows = db.query("downloads", new String[] { "_id", "status" }, where, args, null, null, null);
        int count = db.update("downloads", values, where, args);
        while (rows.moveToNext()) {
            long id = rows.getLong(0);
            // A paused download starts again when its control goes back to run.
            if (rows.getInt(1) == 193 && Integer.valueOf(0).equals(values.getAsInteger("control"))) {
                setStatus(id, 190);
                fetchLater(id);
            }
            notifyRow(id);
        }
        rows.close();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("downloads", byId(uri, selection), args);
    }

    /** Changes reach the app on its main thread, as they do from the platform's own process. */
    private void notifyRow(final long id) {
        main.post(new Runnable() {
            @Override
            public void run() {
                getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(MY_DOWNLOADS, id), null);
            }
        });
    }

    private void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("lastmod", System.currentTimeMillis());
        db.update("downloads", values, "_id = " + id, null);
    }

    private void fetchLater(final long id) {
        worker.submit(new Runnable() {
            @Override
            public void run() {
                fetch(id);
            }
        });
    }

    private void fetch(long id) {
        Cursor row = db.query("downloads", new String[] { "uri", "hint", "control", "deleted", "notificationpackage" },
                "_id = " + id, null, null, null, null);
        if (!row.moveToFirst()) {
            row.close();
            return;
        }
        String source = row.getString(0);
        String hint = row.getString(1);
        boolean paused = row.getInt(2) == 1;
        boolean deleted = row.getInt(3) == 1;
        String notify = row.getString(4);
        row.close();
        if (deleted) {
            return;
        }
        if (paused) {
            setStatus(id, 193);
            notifyRow(id);
            return;
        }
        setStatus(id, 192);
        notifyRow(id);
        File target = hint != null ? new File(Uri.parse(hint).getPath())
                : new File(getContext().getCacheDir(), "download-" + id);
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            status = connection.getResponseCode();
            if (status / 100 == 2) {
                ContentValues size = new ContentValues();
                size.put("total_bytes", connection.getContentLengthLong());
                db.update("downloads", size, "_id = " + id, null);
                target.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                }
                out.close();
                in.close();
                ContentValues values = new ContentValues();
                values.put("current_bytes", done);
                values.put("_data", target.getAbsolutePath());
                db.update("downloads", values, "_id = " + id, null);
                status = 200;
            }
            connection.disconnect();
        } catch (IOException e) {
            status = 495;
        }
        setStatus(id, status);
        notifyRow(id);
        final Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(notify).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        main.post(new Runnable() {
            @Override
            public void run() {
                getContext().sendBroadcast(complete);
            }
        });
    }
}
