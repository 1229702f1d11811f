/*
 * Opens a separate SQLite database for each user, named from a fixed prefix plus the user's login
 * id, and holding only the Frame_Message table. The singleton is created lazily from the logged-in
 * user's loginid. closeDatabase closes it and clears both fields, so the next getInstance reads
 * the login id again and opens the current user's file.
 */
package com.quaralia.message.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;

public class MessageDbHelper extends SQLiteOpenHelper {
    private static volatile MessageDbHelper instance;
    /**
     * Starts as "" and is set to null by closeDatabase. Both values count as empty, which makes
     * getInstance look the login id up again.
     */
    private static String loginId = "";

    private MessageDbHelper(Context context, String loginId) {
        // With login id "u1", the database file is examplecoV7message_u1 at schema version 1.
        super(context, "examplecoV7message_" + loginId, null, 1);
    }

    public static void closeDatabase() {
        if (instance != null) {
            instance.close();
            loginId = null;
            instance = null;
        }
    }

    public static MessageDbHelper getInstance() {
        if (instance == null) {
            synchronized (MessageDbHelper.class) {
                if (instance == null) {
                    // 数据库按当前用户的loginid区分
                    if (TextUtils.isEmpty(loginId)) {
                        loginId = AppConfig.getInstance().getUserInfo().optString("loginid");
                    }
                    // With no logged-in user, no helper is created and null is returned, so each
                    // caller has to handle that case.
                    if (TextUtils.isEmpty(loginId)) {
                        return null;
                    }

                    instance = new MessageDbHelper(AppContext.getContext(), loginId);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // RowId is the only key, so several rows may share a MessageId or TypeId. Every data
        // column is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_Message (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,MessageId TEXT,TypeId TEXT,TypeName TEXT,ModuleId TEXT,PushInfo TEXT,Sendtime TEXT,FromUsername TEXT,IsTop TEXT,Tips TEXT,IsShow TEXT,IsNotify TEXT,TopTime TEXT)");
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table, with its rows and columns, as it is.
     * Columns added to the statement later would not reach databases that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 版本更新时，仅确保表存在
        onCreate(db);
    }

}
