/*
 * Opens the app's contacts SQLite database as a single instance on the application context. It
 * holds users, organisational units, a user's extra unit memberships and recent contacts.
 * onUpgrade runs the CREATE IF NOT EXISTS statements again and then adds any columns that are
 * missing. An optional static listener runs after the built-in schema steps in both onCreate and
 * onUpgrade.
 */
package com.quaralia.contact.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.common.DbUpgradeListener;

public class ContactDbHelper extends SQLiteOpenHelper {

    /**
     * Passed to the helper's constructor, so it must be set before the first getInstance; raising
     * it makes SQLite call onUpgrade.
     */
    public static int databaseVersion = 3;
    private static String databaseName = "epointV7contact";
    private static volatile ContactDbHelper instance;
    /**
     * When non-null, it gets the same database after the built-in statements, in both create and
     * upgrade.
     */
    private static DbUpgradeListener schemaListener;

    private ContactDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    public static ContactDbHelper getInstance() {
        if (instance == null) {
            synchronized (ContactDbHelper.class) {
                if (instance == null) {
                    instance = new ContactDbHelper(AppContext.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_User (UserGuid TEXT NOT NULL PRIMARY KEY,LoginId TEXT,DisplayName TEXT,OuGuid TEXT,BaseOuName TEXT,OuName TEXT,OrderNumber INTEGER,Title TEXT,Telephoneoffice TEXT,Telephonehome TEXT,Mobile TEXT,Email TEXT,Sex TEXT,Fax TEXT,PostalAddress TEXT,PostalCode TEXT,SequenceId TEXT,ShortMobile TEXT,PinYinInitials TEXT,PhotoUrl TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_OU (OuGuid TEXT NOT NULL PRIMARY KEY,FullOuName TEXT,OuName TEXT,ParentOuGuid TEXT,HasChildUser TEXT,HasChildOu TEXT,OrderNum TEXT,UserCount TEXT)");
        // An autoincrement RowId lets one user have many rows, one per extra unit.
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_SecondOU (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserGuid TEXT,OuGuid TEXT,Title TEXT,OrderNumber INTEGER,Mark TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_CurrentContact (UserGuid TEXT NOT NULL PRIMARY KEY,PhotoUrl TEXT,DisplayName TEXT,Title TEXT,DateTime TEXT,OwnerId TEXT,SequenceId TEXT)");
        if (schemaListener != null) {
            schemaListener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves existing tables untouched and creates any missing table with the
        // current columns.
        onCreate(db);
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE Frame_User ADD COLUMN BaseOuName Text");
        }
        // Checks the actual schema rather than oldVersion, so it works from any earlier version.
        if (!hasColumn(db, "Frame_CurrentContact", "SequenceId")) {
            db.execSQL("ALTER TABLE Frame_CurrentContact ADD COLUMN " + "SequenceId"
                    + " Text");
        }
        if (schemaListener != null) {
            schemaListener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(column) >= 0;
        } finally {
            cursor.close();
        }
    }
}
