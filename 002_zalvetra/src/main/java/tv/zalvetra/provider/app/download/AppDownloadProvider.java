/*
 * Exposes the SQLite table app_downloads through a content provider. URIs resolve to code 2 for
 * the whole table or code 1 for one row by numeric id, and the single-row form replaces any caller
 * selection with an _id filter. onCreate, inserts, and updates that touch mark_deleted, control or
 * queue_order_hint all call AppDownloadService.startUpdate. Deletes coming from another process
 * are turned into an update that sets mark_deleted, so the rows stay in the table.
 */
package tv.zalvetra.provider.app.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.util.Log;

public class AppDownloadProvider extends ContentProvider {
    /**
     * Set once in onCreate, which the platform runs before other provider calls, then shared by
     * every query, insert, update and delete.
     */
    private SQLiteDatabase database;
    
    /**
     * Only these two patterns match; any other URI gives NO_MATCH, which query, update and delete
     * reject by throwing.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("tv.zalvetra.app.download", "downloads/", 2);
        uriMatcher.addURI("tv.zalvetra.app.download", "downloads/#", 1);
    }
    
    @Override    
    public boolean onCreate() {
        database = new DownloadDatabaseHelper(this.getContext()).getWritableDatabase();
        // The service is started when the provider starts, not only after a change.
        AppDownloadService.startUpdate(this.getContext());
        return true;
    }
    
    @Override    
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // Case 1 has no break and falls through to case 2's break, so for downloads/42 the
                // selection becomes "_id = ?" with args {"42"}, discarding the caller's own
                // filter.
                selection = "_id = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
            case 2:
                break;
            default:
                throw new RuntimeException("URI " + uri.toString() + 
                        " can not be handle by the app downloads content provider");
        }
        
        return database.query("app_downloads", projection, selection, 
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.item/vnd.tv.ouya.app.download";
            case 2:
                return "vnd.android.cursor.dir/vnd.tv.ouya.app.download";
            default:        
                // Unlike the other methods, an unmatched URI yields null here rather than an
                // exception.
                return null;
        }
    }
    
    @Override    
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only on the table URI; an id URI throws.
        if (uriMatcher.match(uri) != 2) {
            Log.d(AppDownloadProvider.class.getSimpleName(), "calling insert on an unknown/invalid URI: " + uri);
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }
        
        // Overwrites any caller-supplied time_added_at in the passed map itself.
        values.put("time_added_at", System.currentTimeMillis());
        
        long id = database.insert("app_downloads", null, values);

        // SQLiteDatabase.insert returns -1 on failure; null is returned and the service is not
        // started.
        if (id == -1) {
            Log.d(AppDownloadProvider.class.getSimpleName(), "Unable to insert into app downloads database");
            return null;
        }
        
        AppDownloadService.startUpdate(this.getContext());        
        return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
    }
    
    @Override    
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
        case 1:
            selection = "_id = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        case 2:
            // Case 1 always sets a selection, so only a table-wide delete with a null selection
            // throws here, which keeps all rows from being wiped at once.
            if (selection == null) {
                throw new RuntimeException("Deleting with URI " + uri.toString() + 
                        " must provide a valid selection.");
            }            
            break;
        default:
            throw new RuntimeException("URI " + uri.toString() + 
                    " can not be handle by the app downloads content provider");
        }
        
        // do not actually delete if this was an external request
        if (Binder.getCallingPid() != Process.myPid()) {
            // Update re-applies the same _id rewrite for id URIs, and because mark_deleted is one
            // of its watched keys it also starts the service.
            ContentValues downloadData = new ContentValues();
            downloadData.put("mark_deleted", 1);
            return AppDownloadProvider.this.update(uri, downloadData, selection, selectionArgs);
        }
        
        // Only same-process callers reach the real delete, and it does not start the service.
        return database.delete("app_downloads", selection, selectionArgs);
    }
    
    @Override    
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                selection = "_id = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
            case 2:
                break;
            default:
                throw new RuntimeException("URI " + uri.toString() + 
                        " can not be handle by the app downloads content provider");                
        }
        
        // Changes to other columns are written without starting the service.
        boolean process = false;
        if (values.containsKey("mark_deleted")
                || values.containsKey("control")
                || values.containsKey("queue_order_hint")) {
                process = true;
        }
        
        int count = database.update("app_downloads", values, selection, selectionArgs);
        
        // The service starts even when count is 0 and no row matched.
        if (process) {
            AppDownloadService.startUpdate(this.getContext());
        }
        
        return count;
    }
}
