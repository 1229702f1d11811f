package com.quaralia.core.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hook that receives a database helper's create and upgrade calls after its own tables.
 */
public interface DbUpgradeListener {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
