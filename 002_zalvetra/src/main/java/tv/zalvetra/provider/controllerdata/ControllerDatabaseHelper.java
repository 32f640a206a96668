/*
 * Defines the single controllerdata table at schema version 5 and rebuilds it from scratch on any
 * version change, up or down, so stored controller rows never survive a version change.
 */
package tv.zalvetra.provider.controllerdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Defines the SQLite statements that are used to create and upgrade the controller data
 * database.   Used internally by ControllerContentProvider.
 */
public class ControllerDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Package-private so that ControllerContentProvider in the same package can name the table.
	 */
	static final String TABLE_CONTROLLER_DATA = "controllerdata";

    public static final String OUYA_CONTROLLER_DATABASE_NAME = "ControllerData";
    public static final int OUYA_CONTROLLER_DATABASE_VERSION = 5;
    
    public ControllerDatabaseHelper(Context context) {
        super(context, OUYA_CONTROLLER_DATABASE_NAME, null, OUYA_CONTROLLER_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // input_device_id and player_num default to -1 when an insert leaves them out, and
        // autoincrement keeps _id values from being reused after deletes.
        db.execSQL("create table " + TABLE_CONTROLLER_DATA + "( "
		        + BaseColumns._ID + " integer primary key autoincrement,"
		        + "bt_address" + " text,"
		        + "bt_name" + " text,"
		        + "input_device_descriptor" + " text,"
		        + "input_device_id" + " integer default -1,"
		        + "player_num" + " integer default -1 "
		        + ")");        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("OUYAControllerDB", "Recreating controller data database (was " + oldVersion + ", now " + newVersion + ")...");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTROLLER_DATA);
        onCreate(db);
    }
    
    /**
     * Overridden so that a lower stored version also drops and recreates the table, as an upgrade
     * does, instead of failing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("OUYAControllerDB", "Recreating controller data database (was " + oldVersion + ", now " + newVersion + ")...");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTROLLER_DATA);
        onCreate(db);
    }
}
