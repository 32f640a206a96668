/*
 * Gives each calling app its own key-value settings in one shared SQLite table, keyed by package
 * name and property name. Every operation resolves the caller's packages from
 * Binder.getCallingUid, so rows are scoped to the caller without the caller naming its own
 * package. A shared uid maps to several packages, and writes and deletes are then repeated once
 * per package. query forbids the package_name column in caller input and ANDs a package filter
 * onto the caller's selection, while insert, update and delete take the property name from the
 * second URI segment.
 */
package tv.zalvetra.provider.userdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;

/**
 * ContentProvider used to provide application specific settings storage
 */
public class UserDataContentProvider extends ContentProvider {
    /**
     * Match code for the bare settings path; only getType accepts it, and the write methods reject
     * it.
     */
    private static final int PROPERTY_COLLECTION = 1;
    /**
     * Match code for settings/<property_name>, the only form insert, update and delete accept.
     */
    private static final int PROPERTY_ITEM = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("tv.zalvetra.userdata", "settings", PROPERTY_COLLECTION);
        URI_MATCHER.addURI("tv.zalvetra.userdata", "settings/*", PROPERTY_ITEM);
    }

    /**
     * Opened writable once in onCreate and shared by every later call.
     */
    private SQLiteDatabase database;
    private PackageManager packageManager;

    @Override
    public boolean onCreate() {
        packageManager = getContext().getPackageManager();
        UserDataDatabaseHelper dbHelper = new UserDataDatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();

        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        /*
         * If projection specified, verify package_name is not in the projection
         *
         * Once verified, make the final projection query based on the given package name
         */
        if (projection != null && projection.length != 0) {
            // Each entry is trimmed but compared exactly, so only an entry that is exactly
            // package_name is rejected here.
            for(String p : projection) {
                if (p.trim().equals(UserDataDatabaseHelper.COL_PACKAGE_NAME)) {
                    throw new IllegalArgumentException("Invalid projection. "+ UserDataDatabaseHelper.COL_PACKAGE_NAME +" must not be in a projection or selection");
                }
            }
        }

        // Callers may not reference package_name in a raw selection
        if (selection != null && selection.contains(UserDataDatabaseHelper.COL_PACKAGE_NAME)) {
            throw new IllegalArgumentException("Invalid selection. "+ UserDataDatabaseHelper.COL_PACKAGE_NAME +" must not be in a projection or selection");
        }

        // Get calling packages -- multiple packages are possible if they are using a shared uid
        final String[] packageNames = packageManager.getPackagesForUid(Binder.getCallingUid());

        // Build package_name = ? portion of selection
        final StringBuilder finalSelection = new StringBuilder();
        // With two packages the clause becomes (package_name = ? OR package_name = ?), one
        // placeholder per package in the same order as packageNames.
        finalSelection.append('(');
        finalSelection.append(UserDataDatabaseHelper.WHERE_INDIVIDUAL_PACKAGE_NAME);

        if (packageNames.length > 1) {
            for(int i = 1; i < packageNames.length; i++) {
                finalSelection.append(" OR ");
                finalSelection.append(UserDataDatabaseHelper.WHERE_INDIVIDUAL_PACKAGE_NAME);
            }
        }
        finalSelection.append(')');

        // If given selection arguments, append them to the packages arguments
        String[] finalSelectionArgs;
        // Package names fill the first placeholders because appendWhere puts the package clause
        // ahead of the caller's selection; caller arguments follow. For example, packages [a, b]
        // and arguments [x] give [a, b, x].
        if (selectionArgs != null && selectionArgs.length != 0) {
            finalSelectionArgs = new String[packageNames.length + selectionArgs.length];
            System.arraycopy(packageNames, 0, finalSelectionArgs, 0, packageNames.length);
            System.arraycopy(selectionArgs, 0, finalSelectionArgs, packageNames.length, selectionArgs.length);
        } else {
            // Without caller arguments the package array is passed as is, so the caller's
            // selection must then contain no placeholders.
            finalSelectionArgs = packageNames;
        }

        // A given selection is ANDed to the package selection portion; strict mode keeps it inside
        // its own parentheses, so it cannot widen the query to other packages
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(UserDataDatabaseHelper.TABLE_USER_DATA);
        builder.setStrict(true);
        builder.appendWhere(finalSelection);
        // The URI is not consulted, so settings and settings/<name> both return every row of the
        // caller's packages that matches the selection.
        return builder.query(database, projection, selection, finalSelectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(final Uri uri) {
        // Unknown URIs throw here rather than returning null.
        String contentType = null;
        switch(URI_MATCHER.match(uri)) {
            case PROPERTY_COLLECTION:
                contentType = "vnd.android.cursor.dir/vnd.ouya.userdata";
                break;
            case PROPERTY_ITEM:
                contentType = "vnd.android.cursor.item/vnd.ouya.userdata";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return contentType;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        if(URI_MATCHER.match(uri) == PROPERTY_ITEM) {
            // The only permitted key is value. A null set, extra keys or a missing value key are
            // refused, so callers cannot supply package_name or property_name themselves.
            if (contentValues == null || contentValues.size() > 1 || !contentValues.containsKey(UserDataDatabaseHelper.COL_VALUE)) {
                throw new IllegalArgumentException("ContentValues for inserts must only contain a 'value' item");
            }

            // Segment 0 is settings and segment 1 is the property name, so settings/volume stores
            // the property volume.
            if(uri.getPathSegments().size() >= 2) {
                final String propertyName = uri.getPathSegments().get(1);

                // The caller's ContentValues is changed in place and then stripped of the added
                // columns again, leaving it as it arrived.
                contentValues.put(UserDataDatabaseHelper.COL_PROPERTY_NAME, propertyName);
                // Get calling packages -- multiple packages are possible if they are using a shared uid
                final String[] packageNames = packageManager.getPackagesForUid(Binder.getCallingUid());

                // One insert per package. Each insert adds a new row, because the table has no
                // unique constraint on package and property.
                for(final String packageName : packageNames) {
                    contentValues.put(UserDataDatabaseHelper.COL_PACKAGE_NAME, packageName);
                    database.insert(UserDataDatabaseHelper.TABLE_USER_DATA, null, contentValues);
                }
                contentValues.remove(UserDataDatabaseHelper.COL_PACKAGE_NAME);
                contentValues.remove(UserDataDatabaseHelper.COL_PROPERTY_NAME);
            } else {
                throw new IllegalArgumentException("Invalid Uri. Got " + uri.toString() +", should be content://tv.zalvetra.userdata/settings/[property_name]");
            }
        } else {
            throw new IllegalArgumentException("Invalid Uri. Got " + uri.toString() +", should be content://tv.zalvetra.userdata/settings/[property_name]");
        }
        // Returns the request URI, not the URI of a new row.
        return uri;
    }

    @Override
    public int delete(final Uri uri, final String s, final String[] strings) {
        // The selection and arguments passed in are ignored; only the URI names what is deleted.
        if(URI_MATCHER.match(uri) == PROPERTY_ITEM) {
            if(uri.getPathSegments().size() >= 2) {
                final String propertyName = uri.getPathSegments().get(1);
                final String whereClause = new StringBuilder(128)
                        .append(UserDataDatabaseHelper.COL_PACKAGE_NAME)
                        .append(" = ? AND ")
                        .append(UserDataDatabaseHelper.COL_PROPERTY_NAME)
                        .append(" = ?")
                        .toString();
                final String[] packageNames = packageManager.getPackagesForUid(Binder.getCallingUid());
                for(final String packageName : packageNames) {
                    final String[] whereArgs = {packageName, propertyName};
                    database.delete(UserDataDatabaseHelper.TABLE_USER_DATA, whereClause, whereArgs);
                }
            } else {
                throw new IllegalArgumentException("Invalid Uri. Got " + uri.toString() +", should be content://tv.zalvetra.userdata/settings/[property_name]");
            }
        } else {
            throw new IllegalArgumentException("Invalid Uri. Got " + uri.toString() +", should be content://tv.zalvetra.userdata/settings/[property_name]");
        }
        // Returns 1 whatever number of rows was removed, including none.
        return 1;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String s, final String[] strings) {
        if(URI_MATCHER.match(uri) == PROPERTY_ITEM) {
            // The same single-value rule as insert applies, so only the value column can change.
            if (contentValues == null || contentValues.size() > 1 || !contentValues.containsKey(UserDataDatabaseHelper.COL_VALUE)) {
                throw new IllegalArgumentException("ContentValues for inserts must only contain a 'value' item");
            }

            if(uri.getPathSegments().size() >= 2) {
                final String propertyName = uri.getPathSegments().get(1);
                final String[] packageNames = packageManager.getPackagesForUid(Binder.getCallingUid());

                for(final String packageName : packageNames) {
                    // These literal column names are the same as COL_PACKAGE_NAME and
                    // COL_PROPERTY_NAME.
                    final String whereClause = "package_name = ? AND property_name = ?";
                    final String[] whereArgs = {packageName, propertyName};
                    // Only existing rows change; a property that was never inserted stays absent,
                    // because no row is created here.
                    database.update(UserDataDatabaseHelper.TABLE_USER_DATA, contentValues, whereClause, whereArgs);
                }
            } else {
                throw new IllegalArgumentException("Invalid Uri. Got " + uri.toString() +", should be content://tv.zalvetra.userdata/settings/[property_name]");
            }
        } else {
            throw new IllegalArgumentException("Invalid Uri. Got " + uri.toString() +", should be content://tv.zalvetra.userdata/settings/[property_name]");
        }
        // Returns 1 whatever number of rows changed.
        return 1;
    }
}
