/*
 * Keeps the offline address book in ContactDbHelper's database through static methods. A person is
 * written by deleting their rows in Frame_User and Frame_SecondOU and inserting them again, and
 * list writes run in one transaction. Units are written with replace, and recent contacts live in
 * Frame_CurrentContact, keyed per owner. Each read goes through query, which turns rows into JSON
 * objects keyed by lower-cased column names with every value as a string.
 */
package com.quaralia.contact.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.contact.bean.OUBean;
import com.quaralia.contact.bean.UserDetailBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Offline copy of the address book in the contact database: people (Frame_User with their second
 * units in Frame_SecondOU) and units (Frame_OU). Lists are written in one transaction each.
 */
public class UserDetailStore {

    /**
     * Stores or replaces one person, e.g. a detail just fetched from the server.
     */
    public static void save(UserDetailBean user) {
        // The userguid is the key for delete-then-insert, so a user without one is skipped.
        if (user == null || user.userguid == null) {
            return;
        }
        SQLiteDatabase db = ContactDbHelper.getInstance().getWritableDatabase();
        // If putUser throws, endTransaction runs without success and rolls back the partial delete
        // and insert.
        db.beginTransaction();
        try {
            putUser(db, user);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies a full list (add only) or a delta: added and updated people are replaced, deleted
     * ones removed with their second units. Any list may be null.
     */
    public static void saveUsers(List<UserDetailBean> add, List<UserDetailBean> update, List<UserDetailBean> delete) {
        SQLiteDatabase db = ContactDbHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes run before adds and updates, so a person listed in both delete and add ends
            // up stored. A person in both add and update keeps the update, since it is written
            // last.
            if (delete != null) {
                for (UserDetailBean user : delete) {
                    if (user.userguid != null) {
                        deleteUser(db, user.userguid);
                    }
                }
            }
            for (List<UserDetailBean> list : new List[]{add, update}) {
                if (list != null) {
                    for (UserDetailBean user : list) {
                        if (user.userguid != null) {
                            putUser(db, user);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void clearOus() {
        // This removes every unit row, and it runs outside any transaction.
        ContactDbHelper.getInstance().getWritableDatabase().delete("Frame_OU", null, null);
    }

    /**
     * Same as saveUsers, for units.
     */
    public static void saveOus(List<OUBean> add, List<OUBean> update, List<OUBean> delete) {
        SQLiteDatabase db = ContactDbHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            if (delete != null) {
                for (OUBean ou : delete) {
                    db.delete("Frame_OU", "OuGuid = ?", new String[]{ou.ouguid});
                }
            }
            for (List<OUBean> list : new List[]{add, update}) {
                if (list == null) {
                    continue;
                }
                for (OUBean ou : list) {
                    if (ou.ouguid == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("OuGuid", ou.ouguid);
                    values.put("FullOuName", ou.fullouname);
                    values.put("OuName", ou.ouname);
                    values.put("ParentOuGuid", ou.parentouguid);
                    values.put("HasChildUser", ou.haschilduser);
                    values.put("HasChildOu", ou.haschildou);
                    values.put("OrderNum", ou.ordernum);
                    values.put("UserCount", ou.usercount);
                    // replace is SQLite's INSERT OR REPLACE, and units have no dependent rows to
                    // clear first, unlike people.
                    db.replace("Frame_OU", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removing the second units together with the person leaves no Frame_SecondOU rows for a
     * missing user.
     */
    private static void deleteUser(SQLiteDatabase db, String userguid) {
        db.delete("Frame_User", "UserGuid = ?", new String[]{userguid});
        db.delete("Frame_SecondOU", "UserGuid = ?", new String[]{userguid});
    }

    private static void putUser(SQLiteDatabase db, UserDetailBean user) {
        // Deleting first means that a second unit absent from the new list disappears, instead of
        // lingering next to the new rows.
        deleteUser(db, user.userguid);
        ContentValues values = new ContentValues();
        values.put("UserGuid", user.userguid);
        values.put("LoginId", user.loginid);
        values.put("DisplayName", user.displayname);
        values.put("OuGuid", user.ouguid);
        values.put("BaseOuName", user.baseouname);
        values.put("OuName", user.ouname);
        // OrderNumber is stored from an int, so ORDER BY sorts it numerically. A unit's OrderNum
        // is a string, which is why queryOus casts it.
        values.put("OrderNumber", user.ordernumber);
        values.put("Title", user.title);
        values.put("Telephoneoffice", user.telephoneoffice);
        values.put("Telephonehome", user.telephonehome);
        values.put("Mobile", user.mobile);
        values.put("Email", user.email);
        values.put("Sex", user.sex);
        values.put("Fax", user.fax);
        values.put("PostalAddress", user.postaladdress);
        values.put("PostalCode", user.postalcode);
        values.put("SequenceId", user.sequenceid);
        values.put("ShortMobile", user.shortmobile);
        values.put("PinYinInitials", user.pinyininitials);
        values.put("PhotoUrl", user.photourl);
        db.insert("Frame_User", null, values);
        // A null secondoulist stores the person with no second units.
        if (user.secondoulist != null) {
            for (UserDetailBean.SecondOU second : user.secondoulist) {
                ContentValues row = new ContentValues();
                row.put("UserGuid", user.userguid);
                row.put("OuGuid", second.ouguid);
                row.put("Title", second.title);
                row.put("OrderNumber", second.ordernumber);
                row.put("Mark", second.mark);
                db.insert("Frame_SecondOU", null, row);
            }
        }
    }

    /** Departments directly under the given one ("" = the top level), in their order. */
    public static JsonArray queryOus(String parentOuGuid) {
        // IFNULL treats a NULL parent as "", so passing "" returns the top-level units whether
        // their parent is stored as NULL or as empty. The cast sorts "10" after "9".
        return query("SELECT * FROM Frame_OU WHERE IFNULL(ParentOuGuid, '') = ? ORDER BY CAST(OrderNum AS INTEGER)", parentOuGuid);
    }

    /** Users whose main department is the given one, in their order. */
    public static JsonArray queryUsersOfOu(String ouGuid) {
        return query("SELECT * FROM Frame_User WHERE OuGuid = ? ORDER BY OrderNumber", ouGuid);
    }

    /** Users whose name, numbers or initials contain the keyword; one page (index from 1) unless pageSize < 1. */
    public static JsonArray searchUsers(String keyword, int pageIndex, int pageSize) {
        // The keyword is matched as a substring anywhere in each field, and SQLite's LIKE ignores
        // ASCII case.
        String like = "%" + keyword + "%";
        // For example, pageIndex 3 with pageSize 20 gives LIMIT 20 OFFSET 40, a pageIndex of 0 or
        // less counts as page 1, and a pageSize of 0 returns every match.
        String limit = pageSize < 1 ? "" : " LIMIT " + pageSize + " OFFSET " + (Math.max(1, pageIndex) - 1) * pageSize;
        return query("SELECT * FROM Frame_User WHERE DisplayName LIKE ? OR Mobile LIKE ? OR Telephoneoffice LIKE ?"
                + " OR ShortMobile LIKE ? OR PinYinInitials LIKE ? ORDER BY OrderNumber" + limit, like, like, like, like, like);
    }

    /** The owner's recent contacts, newest first. */
    public static JsonArray queryRecentContacts(String ownerId) {
        // DateTime holds milliseconds as text, and the cast orders it numerically instead of by
        // string.
        return query("SELECT * FROM Frame_CurrentContact WHERE OwnerId = ? ORDER BY CAST(DateTime AS INTEGER) DESC", ownerId);
    }

    /** Records (or moves to the top) a recent contact of the owner. */
    public static void saveRecentContact(Map<String, String> person, String ownerId) {
        // The person map uses the lower-cased server field names, as query produces them.
        ContentValues values = new ContentValues();
        values.put("UserGuid", person.get("userguid"));
        values.put("PhotoUrl", person.get("photourl"));
        values.put("DisplayName", person.get("displayname"));
        values.put("Title", person.get("title"));
        // Stamping the current time is what makes a re-saved contact sort first in
        // queryRecentContacts.
        values.put("DateTime", String.valueOf(System.currentTimeMillis()));
        values.put("OwnerId", ownerId);
        values.put("SequenceId", person.get("sequenceid"));
        ContactDbHelper.getInstance().getWritableDatabase().replace("Frame_CurrentContact", null, values);
    }

    public static void deleteRecentContact(String userguid, String ownerId) {
        // This removes only the given owner's entry for that user.
        ContactDbHelper.getInstance().getWritableDatabase().delete("Frame_CurrentContact", "UserGuid = ? AND OwnerId = ?", new String[]{userguid, ownerId});
    }

    /** Rows as objects keyed by the lower-cased column names (the server's field names). */
    private static JsonArray query(String sql, String... args) {
        JsonArray rows = new JsonArray();
        // Arguments are bound as strings, so the keyword and guids are never spliced into the SQL
        // text.
        Cursor cursor = ContactDbHelper.getInstance().getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString turns INTEGER columns into strings and NULL into JSON null.
                    // Lower-casing maps, for example, "DisplayName" to "displayname", matching the
                    // bean and server field names.
                    row.addProperty(cursor.getColumnName(i).toLowerCase(), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closing in finally releases the cursor even if building a row throws.
            cursor.close();
        }
        return rows;
    }
}
