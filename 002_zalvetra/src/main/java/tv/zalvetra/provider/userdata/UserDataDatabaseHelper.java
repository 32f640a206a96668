/*
 * Defines the per-app settings table and creates it the first time the database is opened. The
 * table and column constants are shared with UserDataContentProvider, which builds its package
 * filter and its write clauses from them, so the schema and the queries change together.
 */
package tv.zalvetra.provider.userdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserDataDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "UserData";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_USER_DATA = "userdata";
    public static final String COL_ID = "_id";
    public static final String COL_PACKAGE_NAME = "package_name";
    public static final String COL_PROPERTY_NAME = "property_name";
    public static final String COL_VALUE = "value";
    /**
     * This order shapes the CREATE statement below: index 0 is the id, then package, property and
     * value.
     */
    public static final String[] COLUMNS = {COL_ID, COL_PACKAGE_NAME, COL_PROPERTY_NAME, COL_VALUE};
    public static final String DATABASE_CREATE = "create table " + TABLE_USER_DATA + "( "
                    + COLUMNS[0] + " integer primary key autoincrement, "
                    + COLUMNS[1] + " text not null, "
                    + COLUMNS[2] + " text not null, "
                    + COLUMNS[3] + " text not null"
                    + ")";

    /**
     * A single placeholder clause; the provider joins one copy per calling package with OR.
     */
    public static final String WHERE_INDIVIDUAL_PACKAGE_NAME = COL_PACKAGE_NAME + " = ?";

    public UserDataDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Only logs; no schema change is made when the version number rises.
        Log.e("OUYAUserDataDB", "Upgrading user data database from " + oldVersion + " to " + newVersion + " is not possible.");
    }
}
