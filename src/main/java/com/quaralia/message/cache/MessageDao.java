/*
 * Provides static, class-synchronized access to the Frame_Message table in the per-user database
 * opened by MessageDbHelper, so calls from different threads run one at a time. Reads map each row
 * to a MessageBean and parse the PushInfo column from JSON with Gson. The single-column updates
 * match rows by TypeId, and replaceAll swaps the whole table inside one transaction. Every method
 * needs a logged-in user, because MessageDbHelper.getInstance returns null when no login id is
 * available.
 */
package com.quaralia.message.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.bean.PushInfoBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    public static synchronized int deleteByTypeId(String typeId) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        // Returns how many rows were removed, which is 0 when no row has that type id.
        return db.delete("Frame_Message", "TypeId=?", new String[]{typeId});
    }

    public static synchronized List<MessageBean> queryAll() {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        // Pinned rows come first, then rows with the latest send time, within each group. Both
        // sort columns are TEXT, so values are compared as stored text.
        Cursor c =
                db.rawQuery(
                        "select MessageId,TypeId,TypeName,ModuleId,PushInfo,Sendtime,FromUsername,IsTop,Tips,IsNotify FROM Frame_Message Order By IsTop Desc, Sendtime Desc",
                        null);
        List<MessageBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            MessageBean bean = new MessageBean();
            // Columns 0 to 6 are read through the running index, while columns 7 to 9 are read by
            // fixed position. Any change to the select list must keep that order.
            int col = 0;
            bean.messageguid = c.getString(col++);
            // A NULL TypeId is turned into "", which lets callers compare type ids without a null
            // check.
            bean.typeid = c.getString(col++) == null ? "" : c.getString(1);
            bean.typename = c.getString(col++);
            bean.moduleguid = c.getString(col++);
            String pushinfoJson = c.getString(col++);
            if (!TextUtils.isEmpty(pushinfoJson)) {
                // Malformed JSON makes Gson throw JsonSyntaxException, which propagates out of the
                // query. An empty or NULL column leaves pushinfo unset.
                bean.pushinfo = new Gson().fromJson(pushinfoJson, PushInfoBean.class);
            }
            bean.sendtime = c.getString(col++);
            bean.fromusername = c.getString(col++);
            // istop is first assigned from getInt, which Android cursors return as 0 for NULL.
            // tips and isenable keep the bean's defaults when their columns are NULL or empty.
            bean.istop = c.getInt(7);
            if (!TextUtils.isEmpty(c.getString(7))) {
                bean.istop = c.getInt(7);
            }
            if (!TextUtils.isEmpty(c.getString(8))) {
                bean.tips = c.getInt(8);
            }
            if (!TextUtils.isEmpty(c.getString(9))) {
                // The IsNotify column is what fills the bean's isenable field.
                bean.isenable = c.getInt(9);
            }
            list.add(bean);
        }
        c.close();
        return list;
    }

    public static synchronized MessageBean queryByTypeId(String typeId) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        Cursor c =
                db.rawQuery(
                        "select MessageId,TypeId,TypeName,ModuleId,PushInfo,Sendtime,FromUsername,IsTop,Tips,IsNotify FROM Frame_Message Where TypeId=?",
                        new String[]{typeId});
        MessageBean bean = null;
        // Only the first matching row is used. The method returns null when no row carries the
        // type id.
        if (c.moveToNext()) {
            bean = new MessageBean();
            int col = 0;
            bean.messageguid = c.getString(col++);
            bean.typeid = c.getString(col++) == null ? "" : c.getString(1);
            bean.typename = c.getString(col++);
            bean.moduleguid = c.getString(col++);
            String pushinfoJson = c.getString(col++);
            if (!TextUtils.isEmpty(pushinfoJson)) {
                bean.pushinfo = new Gson().fromJson(pushinfoJson, PushInfoBean.class);
            }
            bean.sendtime = c.getString(col++);
            bean.fromusername = c.getString(col++);
            bean.istop = c.getInt(7);
            if (!TextUtils.isEmpty(c.getString(7))) {
                bean.istop = c.getInt(7);
            }
            if (!TextUtils.isEmpty(c.getString(8))) {
                bean.tips = c.getInt(8);
            }
            if (!TextUtils.isEmpty(c.getString(9))) {
                bean.isenable = c.getInt(9);
            }
        }
        c.close();
        return bean;
    }

    public static synchronized int updateNotify(String typeid, String notify) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("IsNotify", notify);
        // The row-changing updates never insert. They return 0 when no row matches typeid.
        return db.update("Frame_Message", cv, "TypeId=?", new String[]{typeid});
    }

    public static synchronized int updateTop(String typeid, String top) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("IsTop", top);
        return db.update("Frame_Message", cv, "TypeId=?", new String[]{typeid});
    }

    public static synchronized int updateTopAndNotify(String typeid, int top, int notify) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("IsNotify", notify);
        // The integers are stored into TEXT columns, so they come back as text that queryAll and
        // queryByTypeId read with getInt.
        cv.put("IsTop", top);
        return db.update("Frame_Message", cv, "TypeId=?", new String[]{typeid});
    }


    // 清空表后重新写入全部消息，返回成功插入的条数
    public static synchronized int replaceAll(List<MessageBean> messages) {
        // A null list returns 0 and leaves the table untouched. An empty list still clears the
        // table.
        if (messages == null) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        // The clear and all the inserts share one transaction, so the table changes from the old
        // set to the new set in a single commit.
        db.delete("Frame_Message", null, null);
        for (MessageBean bean : messages) {
            long result = db.insert("Frame_Message", null, bean.toContentValues());
            // insert returns -1 for a row that fails, and that row is skipped while the rest are
            // still committed. For five beans with one failure, the method returns 4.
            if (result > -1) {
                ++count;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return count;
    }


}
