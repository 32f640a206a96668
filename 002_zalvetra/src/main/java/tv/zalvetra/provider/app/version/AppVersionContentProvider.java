package tv.zalvetra.provider.app.version;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AppVersionContentProvider extends ContentProvider {
    /**
     * Opened once in onCreate and used directly by every other method, so they all assume onCreate
     * has already run.
     */
    private SQLiteDatabase database;

    // match code 1 is a single package, 2 is the whole package list
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("tv.zalvetra.app.version", "packages/", 2);
        uriMatcher.addURI("tv.zalvetra.app.version", "packages/*", 1);
    }

    @Override
    public boolean onCreate() {
        database = new AppVersionDatabaseHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A single-package URI overwrites the caller's selection and arguments, then falls through
        // to the shared query; the list URI keeps them as given, and any other URI throws rather
        // than returning null.
        switch (uriMatcher.match(uri)) {
            case 1:
                selection = "package_name = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                // fall through
            case 2:
                return database.query(
                        "app_versions",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
        }
        throw new RuntimeException("URI " + uri.toString() + " can not be handle by the app versions content provider");
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.item/vnd.tv.ouya.app.version";
            case 2:
                return "vnd.android.cursor.dir/vnd.tv.ouya.app.version";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The package name always comes from the last path segment and replaces any package_name
        // already in values, and the URI is never checked against uriMatcher. A failed insert (id
        // -1) returns null and sends no notification.
        String packageName = uri.getLastPathSegment();
        values.put("package_name", packageName);
        Uri insertedUri = null;
        long id = database.insert("app_versions", null, values);
        if (id != -1) {
            insertedUri = buildPackageUri(packageName);
            getContext().getContentResolver().notifyChange(insertedUri, null);
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only single-package URIs are accepted; the list URI reaches the throw below, so deletes
        // across the whole table are refused.
        switch (uriMatcher.match(uri)) {
            case 1:
                selection = "package_name = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };

                // Names are read before deleting because the rows are gone afterwards; each
                // deleted package then gets its own notification.
                List<String> packageNames = queryPackageNames(uri, selection, selectionArgs);
                int deleteCount = database.delete("app_versions", selection, selectionArgs);
                if (deleteCount > 0) {
                    assert deleteCount == packageNames.size();
                    ContentResolver contentResolver = getContext().getContentResolver();
                    for (String packageName : packageNames) {
                        Uri deleteUri = buildPackageUri(packageName);
                        contentResolver.notifyChange(deleteUri, null);
                    }
                }
                return deleteCount;
        }
        throw new RuntimeException("URI " + uri.toString() + " can not be handle by the app versions content provider");
    }

    /**
     * synchronized so that two update calls on this provider run their marking statements and
     * update one after the other, never interleaved.
     */
    @Override
    synchronized public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                selection = "package_name = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                // fall through
            case 2:
                boolean removingDownloadGroup = false;
                boolean inTransaction = false;
                try {
                    // A non-null download_group in values starts the marking path: the group is
                    // wrapped as @@group@@ and appended to the column of every matched row, not
                    // written as a plain value. Example: group g1 turns "@@g0@@" into
                    // "@@g0@@@@g1@@", and a null column becomes "@@g1@@".
                    String downloadGroup = values.getAsString("download_group");
                    removingDownloadGroup = downloadGroup != null;
                    if (removingDownloadGroup) {
                        String markerDownloadGroup = String.format("%s%s%s", "@@", downloadGroup, "@@");
                        // With no selection, the literal 1 makes both statements match every row.
                        String whereClause = (selection != null && selection.length() > 0) ? selection : "1";
                        // The marker goes first because the SET placeholder comes before the
                        // placeholders in the WHERE clause, so the caller's arguments must follow
                        // it in the same order.
                        Object[] bindArgs = buildBindArgs(markerDownloadGroup, selectionArgs);
                        String sqlMarkOtherGroups = String.format("UPDATE %s SET %s = %s || ? WHERE (%s)",
                                "app_versions", "download_group", "download_group", whereClause);
                        String sqlMarkCurrentGroupsWithMissingRecords = String.format("UPDATE %s SET %s = ? WHERE ((%s) AND (%s is null))",
                                "app_versions", "download_group", whereClause, "download_group");

                        inTransaction = true;
                        database.beginTransaction();

                        // Order matters: in SQLite, concatenating with null gives null, so the
                        // first statement leaves null columns null and the second sets only those
                        // to the bare marker; both statements use the same bindArgs.
                        database.execSQL(sqlMarkOtherGroups, bindArgs);
                        database.execSQL(sqlMarkCurrentGroupsWithMissingRecords, bindArgs);

                        // Removed so the plain update below does not overwrite the marked column
                        // with the raw group name.
                        values.remove("download_group");
                    }

                    // Collected after the marking but before the update, with the same selection,
                    // so the names match the rows the update touches.
                    List<String> packageNames = queryPackageNames(uri, selection, selectionArgs);
                    int updateCount = database.update(
                            "app_versions",
                            values,
                            selection,
                            selectionArgs
                    );
                    if (updateCount > 0) {
                        assert updateCount == packageNames.size();
                        ContentResolver contentResolver = getContext().getContentResolver();
                        for (String packageName : packageNames) {
                            Uri updateUri = buildPackageUri(packageName);
                            contentResolver.notifyChange(updateUri, null);
                        }
                    }

                    // Set only after the update and its notifications have finished; if anything
                    // throws first, endTransaction in finally rolls back the marking statements.
                    if (inTransaction) {
                        database.setTransactionSuccessful();
                    }

                    return updateCount;
                } finally {
                    if (inTransaction) {
                        database.endTransaction();
                    }
                }
        }
        throw new RuntimeException("URI " + uri.toString() + " can not be handle by the app versions content provider");
    }

    private Uri buildPackageUri(String packageName) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme(ContentResolver.SCHEME_CONTENT)
                .authority("tv.zalvetra.app.version")
                .appendPath("packages")
                .appendPath(packageName);
        return uri.build();
    }

    /**
     * Goes through this provider's own query, so a single-package URI again replaces the
     * selection; a null cursor gives an empty list, and the cursor is always closed.
     */
    private List<String> queryPackageNames(Uri uri, String selection, String[] selectionArgs) {
        List<String> packageNames = new ArrayList<String>();

        Cursor cursor = query(uri, new String[] { "package_name" }, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    packageNames.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }

        return packageNames;
    }

    private Object[] buildBindArgs(String first, String[] args) {
        int count = args == null ? 0 : args.length;
        Object[] bindArgs = new Object[count + 1];
        bindArgs[0] = first;
        for (int i = 0; i < count; i++) {
            bindArgs[i + 1] = args[i];
        }
        return bindArgs;
    }

    private String buildWhereClause(String selection, String[] args) {
        StringBuilder whereClause = new StringBuilder();
        int selectionOffset = 0;
        for (int i = 0; i < args.length; i++) {
            int iSpaced = selection.indexOf("= ?", selectionOffset);
            int iCompact = selection.indexOf("=?", selectionOffset);

            // the later of the two placeholder forms is used
            boolean useCompact = iCompact > iSpaced;
            int whereIndex = useCompact ? iCompact : iSpaced;
            int offset = useCompact ? "=?".length() : "= ?".length();

            if (whereIndex == -1) {
                whereClause.append(selection.substring(selectionOffset));
                break;
            } else {
                String value = String.valueOf(args[i]).replace("'", "''");
                whereClause.append(selection.substring(selectionOffset, whereIndex))
                        .append(" = '")
                        .append(value)
                        .append("'");
                if (i < args.length - 1) {
                    whereClause.append(" OR ");
                }
                selectionOffset += offset;
            }
        }
        return whereClause.toString();
    }
}
