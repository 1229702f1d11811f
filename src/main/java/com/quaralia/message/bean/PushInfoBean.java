package com.quaralia.message.bean;

import com.google.gson.JsonElement;

/**
 * Where a message leads when opened: the native page (androidenter) or web url, and its params
 * (a map or a list of {name, value}).
 */
public class PushInfoBean {
    public String androidenter;
    public String url;
    public JsonElement params;
}
