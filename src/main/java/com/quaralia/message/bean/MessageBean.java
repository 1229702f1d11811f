package com.quaralia.message.bean;

import android.content.ContentValues;

import com.google.gson.Gson;

/**
 * One conversation row: the latest message of a message type, as the server lists it and as
 * Frame_Message stores it.
 */
public class MessageBean {
    public String messageguid;
    public String typeid;
    public String typename;
    public String moduleguid;
    public PushInfoBean pushinfo;
    public String sendtime;
    public String fromusername;
    public int istop;
    // unread count
    public int tips;
    // 1 = push enabled (stored as IsNotify); a type is enabled until set otherwise
    public int isenable = 1;

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("MessageId", messageguid);
        cv.put("TypeId", typeid);
        cv.put("TypeName", typename);
        cv.put("ModuleId", moduleguid);
        cv.put("PushInfo", pushinfo == null ? null : new Gson().toJson(pushinfo));
        cv.put("Sendtime", sendtime);
        cv.put("FromUsername", fromusername);
        cv.put("IsTop", istop);
        cv.put("Tips", tips);
        cv.put("IsNotify", isenable);
        return cv;
    }
}
