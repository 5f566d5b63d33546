/*
 * Keeps one table of saved apps, each row being an auto-increment id, a package name and a country
 * code and name. Every static method builds a fresh helper, opens the database, does one query or
 * write, and closes the cursor and helper in finally, so callers need no setup or teardown order.
 * Rows are read back into ApplicationObject through readApp. The id returned by addApp is the key
 * that getApp, updateApp and removeApp select on.
 */
package com.security.supervpn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the saved apps (package and location) in SQLite. Each call opens the database and closes
 * it again.
 */
public class ApplicationHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "applications.db";
    /**
     * onUpgrade is empty, so raising this number without adding upgrade code leaves the existing
     * table unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_APPS = "applications";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PACKAGE_NAME = "package_name";
    private static final String COLUMN_COUNTRY_SHORT = "country_short";
    private static final String COLUMN_COUNTRY_LONG = "country_long";
    /**
     * The ? is bound to String.valueOf(id) in each call, so ids never get pasted into the SQL
     * text.
     */
    private static final String WHERE_ID = COLUMN_ID + " = ?";

    /**
     * Private, so instances exist only inside the static methods, each of which closes its own.
     */
    private ApplicationHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, ids only grow and a removed id is not handed out again.
        db.execSQL("CREATE TABLE " + TABLE_APPS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PACKAGE_NAME + " TEXT, "
                + COLUMN_COUNTRY_SHORT + " TEXT, "
                + COLUMN_COUNTRY_LONG + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All saved apps, oldest first.
     */
    public static ArrayList<ApplicationObject> getListApp(Context context) {
        ApplicationHelper helper = new ApplicationHelper(context);
        // Ordered by _id, which matches insertion order: after rows 1 to 5 and removing 3 and 4,
        // the list is 1, 2, 5.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_APPS, null, null, null, null, null, COLUMN_ID);
        ArrayList<ApplicationObject> apps = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                apps.add(readApp(cursor));
            }
        } finally {
            // The cursor is closed before the helper that owns its database.
            cursor.close();
            helper.close();
        }
        return apps;
    }

    /**
     * Returns null when no app has this id.
     */
    public static ApplicationObject getApp(Context context, long id) {
        ApplicationHelper helper = new ApplicationHelper(context);
        Cursor cursor = helper.getReadableDatabase().query(TABLE_APPS, null, WHERE_ID,
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // _id is the primary key, so at most one row matches; a missing id gives null, not an
            // exception.
            return cursor.moveToFirst() ? readApp(cursor) : null;
        } finally {
            cursor.close();
            helper.close();
        }
    }

    /**
     * Saves the app with the given location and returns its new id.
     */
    public static long addApp(Context context, String packageName, LocationObject.LocationDetail location) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_NAME, packageName);
        values.put(COLUMN_COUNTRY_SHORT, location.getCountryShort());
        values.put(COLUMN_COUNTRY_LONG, location.getCountryLong());
        ApplicationHelper helper = new ApplicationHelper(context);
        try {
            // SQLiteDatabase.insert returns -1 when the row could not be written, so callers get
            // -1 rather than an exception.
            return helper.getWritableDatabase().insert(TABLE_APPS, null, values);
        } finally {
            helper.close();
        }
    }

    /**
     * Saves the app's location fields under its id.
     */
    public static void updateApp(Context context, ApplicationObject app) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COUNTRY_SHORT, app.getCountryShort());
        values.put(COLUMN_COUNTRY_LONG, app.getCountryLong());
        ApplicationHelper helper = new ApplicationHelper(context);
        try {
            // Only the two country columns are written; the package name never changes after
            // addApp, and an unknown id updates no row.
            helper.getWritableDatabase().update(TABLE_APPS, values, WHERE_ID, new String[]{String.valueOf(app.getId())});
        } finally {
            helper.close();
        }
    }

    public static void removeApp(Context context, long id) {
        ApplicationHelper helper = new ApplicationHelper(context);
        try {
            // Removing an id that has no row deletes nothing and raises nothing.
            helper.getWritableDatabase().delete(TABLE_APPS, WHERE_ID, new String[]{String.valueOf(id)});
        } finally {
            helper.close();
        }
    }

    /**
     * The query selects all columns, so each getColumnIndexOrThrow finds its column; a missing one
     * would throw IllegalArgumentException.
     */
    private static ApplicationObject readApp(Cursor cursor) {
        return new ApplicationObject(
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTRY_SHORT)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTRY_LONG)));
    }
}
