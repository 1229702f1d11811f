/*
 * Each public static method follows the same steps. It asks NetClient for a MessageApi bound to
 * the configured REST base URL, copies its arguments into a Gson JsonObject, and serializes that
 * object into the one "params" field. Some methods also add the channel id from MessageManager.
 * Because MessageManager.getConfig rebuilds the configuration on each call, every request uses the
 * base URL and channel id current at the moment it is built. Callers execute or enqueue the
 * returned Call themselves.
 */
package com.quaralia.message.api;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

import com.quaralia.core.net.NetClient;
import com.quaralia.message.config.MessageManager;

/**
 * Builds the JSON "params" string for each MessageApi call and returns the Call without executing
 * it. Every method returns null when NetClient yields no API instance.
 */
public class MessageRequests {
    // 删除个人消息
    public static Call<ResponseBody> deleteMessages(String[] messageGuid) {
        // A fresh proxy is requested on every call. getBaseUrl is evaluated first, so a
        // configuration change takes effect on the next request.
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonArray jsonArray = new JsonArray();
        // A null array throws NullPointerException in this loop. An empty array sends
        // {"messageguids":[]}, and ["a","b"] sends {"messageguids":["a","b"]}.
        for (String g : messageGuid) {
            jsonArray.add(g);
        }
        JsonObject j = new JsonObject();
        j.add("messageguids", jsonArray);
        // JsonObject.toString produces compact JSON text, which Retrofit then form-encodes as the
        // value of "params".
        return api.deleteMessage(j.toString());
    }

    // 删除某种类型的消息
    public static Call<ResponseBody> deleteMessageByType(String typeId) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("typeid", typeId);
        return api.deleteMessageByType(j.toString());
    }


    // 获取消息类型
    public static Call<ResponseBody> listAllMessageTypes() {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }

        JsonObject j = new JsonObject();
        // The channel id comes from configuration, not from the caller, so every list call is
        // scoped to the channel the app is configured for.
        j.addProperty("channelid", MessageManager.getInstance().getConfig().channelid);
        return api.listAllMessageTypes(j.toString());
    }


    // 读取某种消息的状态
    public static Call<ResponseBody> getMessageIsEnable(String typeId) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }

        JsonObject j = new JsonObject();
        j.addProperty("typeid", typeId);
        j.addProperty("channelid", MessageManager.getInstance().getConfig().channelid);
        return api.getIsEnable(j.toString());
    }


    // 分页获取某种类型的消息
    public static Call<ResponseBody> listMessageByType(String typeId,
                                                       int currentPageIndex,
                                                       int pageSize) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("typeid", typeId);
        // Integer arguments become JSON numbers, not strings. Page index 2 with size 20 serializes
        // as "currentpageindex":2,"pagesize":20.
        j.addProperty("currentpageindex", currentPageIndex);
        j.addProperty("pagesize", pageSize);
        j.addProperty("channelid", MessageManager.getInstance().getConfig().channelid);
        return api.listMessageByType(j.toString());
    }


    // 获取会话列表（返回某一类型消息的第一条）
    public static Call<ResponseBody> listFirstMessageEachType() {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("channelid", MessageManager.getInstance().getConfig().channelid);
        return api.listFirstMessageEachType(j.toString());
    }

    /**
     * Relative endpoint paths such as delmessage_v7 are resolved after the last slash of the base
     * URL. Without a trailing slash, the last path segment would be replaced instead of extended.
     */
    private static String getBaseUrl() {
        String resultUrl = MessageManager.getInstance().getConfig().messageresturl;
        // TextUtils.isEmpty covers both null and "", so an unset URL is returned as is. Only a
        // non-empty URL gains a slash, so "host/rest" becomes "host/rest/" and "host/rest/" is
        // left unchanged.
        if (!TextUtils.isEmpty(resultUrl) && !resultUrl.endsWith("/")) {
            resultUrl += "/";
        }
        return resultUrl;
    }

    // 获取消息内容
    public static Call<ResponseBody> listMessageByTypeAndStatus(String typeId,
                                                                int currentPageIndex,
                                                                int pageSize,
                                                                int status) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("typeid", typeId);
        j.addProperty("currentpageindex", currentPageIndex);
        j.addProperty("pagesize", pageSize);
        j.addProperty("channelid", MessageManager.getInstance().getConfig().channelid);
        j.addProperty("status", status);
        // This method differs from listMessageByType by an extra status filter and by posting to
        // the listallmessagebytype_v7 path.
        return api.listAllMessageByType(j.toString());
    }


    // 读取消息是否已读
    public static Call<ResponseBody> getMessageStatus(String messageGuid) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("messageguid", messageGuid);
        return api.getStatus(j.toString());
    }

    // 设定消息的已读状态
    public static Call<ResponseBody> setMessageStatus(String messageGuid, int status) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("messageguid", messageGuid);
        // The read status is sent as a JSON number. The typeid and isenable values in setIsEnable
        // below are sent as JSON strings.
        j.addProperty("status", status);
        return api.setStatus(j.toString());
    }

    // 设定某一类型消息的已读状态
    public static Call<ResponseBody> updateAllMessageByTypeStatus(String typeId, int status) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("typeid", typeId);
        j.addProperty("status", status);
        return api.updateAllMessageByType(j.toString());
    }

    // 设定某种消息是否可推送
    public static Call<ResponseBody> setIsEnable(String typeId, String isEnable) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("typeid", typeId);
        // isEnable is a String, so it serializes quoted, for example "isenable":"1" rather than 1.
        j.addProperty("isenable", isEnable);
        j.addProperty("channelid", MessageManager.getInstance().getConfig().channelid);
        return api.setIsEnable(j.toString());
    }

    // 设定某种消息是否置顶
    public static Call<ResponseBody> setIsTop(String typeId, String isTop) {
        MessageApi api = NetClient.create(getBaseUrl(), MessageApi.class);
        if (api == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("typeid", typeId);
        // Unlike setIsEnable, this method sends no channel id, only the type id and the flag.
        j.addProperty("istop", isTop);
        return api.setIsTop(j.toString());
    }


}
