/*
 * Exposes a local SQLite table named metrics through content URIs under the tv.zalvetra.metrics
 * authority. The event/ collection URI supports query, insert and delete, while an event/<id> URI
 * supports only delete and type lookup; every other combination throws RuntimeException. Inserts
 * must carry every column that MetricsDatabaseHelper lists, and this provider sets their timestamp
 * before the row is written.
 */
package tv.zalvetra.metrics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import tv.zalvetra.console.config.Config;

public class MetricsContentProvider extends ContentProvider {
    /**
     * Code 2 marks the whole event collection, and code 1 marks a single event addressed by its
     * last path segment.
     */
    private static final UriMatcher uriMatcher;
    private SQLiteDatabase database;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("tv.zalvetra.metrics", "event/", 2);
        uriMatcher.addURI("tv.zalvetra.metrics", "event/*", 1);
    }

    @Override
    public boolean onCreate() {
        MetricsDatabaseHelper helper = new MetricsDatabaseHelper(getContext());
        // The writable database is opened once here and reused by every later call.
        database = helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] fields, String where,
            String[] fieldArgs, String order) {
        switch (uriMatcher.match(uri)) {
            // Single-event URIs cannot be queried and fall through to the exception below.
            case 2:
                return database.query("metrics", fields, where,
                        fieldArgs, null, null, order);
        }
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case 2:
                type = "vnd.android.cursor.dir/tv.zalvetra.metrics";
                break;
            case 1:
                type = "vnd.android.cursor.item/tv.zalvetra.metrics";
                break;
        }
        // Unmatched URIs yield null.
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case 2:
                validateRequiredKeys(values);
                // Validation runs first, so a timestamp supplied by the caller is accepted and
                // then overwritten with the insert time.
                addTimestamp(values);

                if (Config.isMetricsSpew()) {
                    Log.d(MetricsContentProvider.class.getSimpleName(), values.toString());
                }
                StringBuilder sb = new StringBuilder(128);
                sb.append("content://");
                sb.append("tv.zalvetra.metrics");
                sb.append("/event/");
                sb.append(database.insert("metrics", null, values));
                return Uri.parse(sb.toString());
        }
        throw new RuntimeException("Unimplemented");
    }

    private void addTimestamp(ContentValues values) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // getTimeInMillis is epoch milliseconds whatever the calendar's zone, so choosing UTC here
        // does not shift the stored value.
        long now = cal.getTimeInMillis();
        values.put("timestamp", now);
    }

    private void validateRequiredKeys(ContentValues values) {
        for (String column : MetricsDatabaseHelper.columns) {
            if (!values.containsKey(column)) {
                throw new RuntimeException("Required metric key \"" + column + "\" is missing");
            }
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] fieldArgs) {
        switch (uriMatcher.match(uri)) {
            case 2:
                return database.delete("metrics", where, fieldArgs);
            case 1:
                // The id segment is bound as a query argument, and the caller's where clause and
                // args are ignored for this URI.
                String id = uri.getLastPathSegment();
                fieldArgs = new String[] { id };
                return database.delete("metrics", "_id = ?",
                        fieldArgs);
        }
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        throw new RuntimeException("Unimplemented");
    }
}
