/*
 * Holds the two lists behind a message screen, recent chats from an IM plugin and messages from
 * the message plugin, and keeps them in step with plugin calls. Provider names are fixed in the
 * constructor from AppConfig flags; requestRecentList and loadMessages reply success with null or
 * false when their provider is missing. Loads turn a JSON infolist array into lists of maps, skip
 * rebuilding when the JSON text is unchanged, and sort pinned items first, then by sendtime
 * descending. Position-based operations read an item before the plugin call and change the same
 * index in the success callback, so the list must not shift in between.
 */
package com.quaralia.app.settings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.ListDataSource;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc 消息列表Model层，没有消息插件返回空
 */
public class MessageListImpl implements ListDataSource {
    private Context context;
    private Gson gson;
    /**
     * Raw infolist text from the last rebuild of each list, compared with new responses to skip
     * re-parsing identical data.
     */
    private String recentJson, messageJson;
    /**
     * Created once and only cleared and refilled, so the references handed out by getRecentList
     * and getMessageList keep seeing every update.
     */
    private List<Map<String, Object>> recentList, messageList;
    /**
     * Makes the first requestMessageList read local data and every later one go to the server.
     */
    private boolean firstLoad = true;
    private String chatProvider;
    private String messageProvider;

    public MessageListImpl(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.recentList = new ArrayList<>();
        this.messageList = new ArrayList<>();

        // Check order sets priority: fastmsg, then qim, then ccim; chatProvider stays null when
        // none is enabled.
        if (AppConfig.getInstance().isPluginEnabled("fastmsg"))
            chatProvider = "fastmsg";
        else if (AppConfig.getInstance().isPluginEnabled("qim"))
            chatProvider = "qim";
        else if (AppConfig.getInstance().isPluginEnabled("ccim"))
            chatProvider = "ccim";

        // messageProvider is either "message" or null, which the load and push methods test
        // directly.
        if (AppConfig.getInstance().isPluginEnabled("message"))
            messageProvider = "message";
    }

    @Override
    public String getChatProvider() {
        return chatProvider;
    }

    @Override
    public List<Map<String, Object>> getRecentList() {
        return recentList;
    }

    @Override
    public void deleteRecent(final int position, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecent");
        // Recent items are addressed by chatid sent as sequenceid and chattype sent as usertype,
        // the same pair used by ignoreRecent and setRecentTop.
        params.put("sequenceid", recentList.get(position).get("chatid").toString());
        params.put("usertype", recentList.get(position).get("chattype").toString());

        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                // Removal by index happens only after the plugin confirms; the caller receives
                // null, not the plugin response.
                recentList.remove(position);
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                if (callback != null)
                    callback.onFailure(errorCode, errorMsg, object);
            }
        });
    }

    @Override
    public void loadUserPhotos(final boolean netFirstInit, final ResponseCallback callback) {
        // Builds a semicolon-separated id string; two qualifying chats with ids a and b give
        // "a;b;", trailing separator included.
        String tempList = "";
        for (Map<String, Object> item : recentList) {
            String id = item.get("chatid").toString();
            // Only chattype "1" items are considered; unless netFirstInit is true, ids that
            // already have a non-empty photo in AppConfig are skipped.
            if ("1".equals(item.get("chattype").toString()) && (netFirstInit || TextUtils.isEmpty((CharSequence) AppConfig.getInstance().getUserPhotoMap().get(id)))) {
                tempList += id + ";";
            }
        }

        // When no id qualifies, no request is made and the callback is never called.
        if (!"".equals(tempList)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "getUserInfoList");
            params.put("sequenceid", tempList);
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) {
                    boolean successFlag = false;
                    if (response.has("infolist") && response.get("infolist") instanceof JsonArray) {
                        JsonArray infoList = response.get("infolist").getAsJsonArray();
                        for (int i = 0; i < infoList.size(); i++) {
                            JsonObject item = infoList.get(i).getAsJsonObject();
                            String sequenceid = item.has("sequenceid") ? item.get("sequenceid").getAsString() : "";
                            String photoUrl = item.has("photourl") ? AppConfig.getInstance().getFullUrl(item.get("photourl").getAsString()) : "";
                            // An entry is stored only when it has both a sequenceid and a
                            // photourl, the latter expanded by getFullUrl first.
                            if (!TextUtils.isEmpty(sequenceid) && !TextUtils.isEmpty(photoUrl)) {
                                AppConfig.getInstance().putUserPhoto(sequenceid, photoUrl);
                                successFlag = true;
                            }
                        }
                    }
                    // Success needs at least one stored photo; an empty or unusable infolist
                    // becomes failure code -1.
                    if (callback != null) {
                        if (successFlag)
                            callback.onSuccess(null);
                        else
                            callback.onFailure(-1, null, null);
                    }

                }

                @Override
                public void onFailure(int errorCode, @android.support.annotation.Nullable String errorMsg, @android.support.annotation.Nullable JsonObject object) {
                    if (callback != null)
                        callback.onFailure(errorCode, errorMsg, object);
                }

            });
        }
    }

    @Override
    public void requestRecentList(ResponseCallback callback) {
        // Without an IM provider the recent list is left unchanged and the callback gets a null
        // success.
        if (!TextUtils.isEmpty(chatProvider)) {
            loadRecentLocal(callback);
        } else {
            if (callback != null)
                callback.onSuccess(null);
        }
    }

    @Override
    public void requestOfflineMessages() {
        if (!TextUtils.isEmpty(chatProvider)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getOfflineMsg");

            // No callback is passed, so the outcome of the offline-message request is not observed
            // here.
            PluginManager.getInstance().invoke(context, chatProvider, "provider", "serverOperation", params, null);
        }
    }

    private void loadRecentLocal(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");

        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jo) {
                // A null response or a missing or non-array infolist is sent to this callback's
                // own onFailure with code -1.
                if (jo == null || !(jo.get("infolist") instanceof JsonArray)) {
                    onFailure(-1, null, jo);
                    return;
                }
                JsonArray jaInfo = jo.getAsJsonArray("infolist");

                String requestJson = jaInfo.toString();
                // When the text is identical to the last load, nothing is rebuilt and the callback
                // is not called at all, unlike loadMessages, which reports false.
                if (recentJson == null || !TextUtils.equals(recentJson, requestJson)) {
                    recentJson = requestJson;

                    Type type = new TypeToken<List<Map<String, Object>>>() {
                    }.getType();
                    // Gson reads numbers inside Object maps as Double, so fields such as istop and
                    // tips arrive as values like 1.0 and are read elsewhere through
                    // ConfigUtil.parseInt.
                    List<Map<String, Object>> tempList = gson.fromJson(jaInfo, type);
                    recentList.clear();
                    recentList.addAll(tempList);
                    sortList(recentList);

                    if (callback != null)
                        callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                if (callback != null)
                    callback.onFailure(errorCode, errorMsg, object);
            }

        });
    }

    @Override
    public void setMessageNoDisturb(final int position, final ResponseCallback callback) {
        // A missing isenable counts as 1, so the first call sends 0; isenable 1 gives targetState
        // 0, any other value gives 1.
        boolean isNotDisturb = true;
        if (messageList.get(position).containsKey("isenable")) {
            isNotDisturb = ConfigUtil.parseInt(messageList.get(position).get("isenable")) == 1;
        }
        int targetState = isNotDisturb ? 0 : 1;
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", messageList.get(position).containsKey("typeid") ? messageList.get(position).get("typeid").toString() : "");
        params.put("isnodisturb", targetState + "");

        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                // The new state is written back under isenable, the key read above, so a second
                // call flips it again.
                messageList.get(position).put("isenable", targetState);
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                if (callback != null)
                    callback.onFailure(errorCode, errorMsg, object);
            }

        });
    }

    @Override
    public void ignoreRecent(final int position, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "ignoreMsg");
        params.put("sequenceid", recentList.get(position).get("chatid").toString());
        params.put("usertype", recentList.get(position).get("chattype").toString());

        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                // Only the local unread count is zeroed, and only after the plugin confirms.
                recentList.get(position).put("tips", 0);
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                if (callback != null)
                    callback.onFailure(errorCode, errorMsg, object);
            }

        });
    }

    @Override
    public void setRecentTop(final int position, final ResponseCallback callback) {
        // istop 0 gives targetState 1 and any other value gives 0; for example istop 1 unpins to
        // 0, which is sent under the key state.
        boolean isTop = ConfigUtil.parseInt(recentList.get(position).get("istop")) == 0;
        final int targetState = isTop ? 1 : 0;
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        params.put("sequenceid", recentList.get(position).get("chatid").toString());
        params.put("usertype", recentList.get(position).get("chattype").toString());
        params.put("state", targetState + "");

        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jo) {
                recentList.get(position).put("istop", targetState);
                // Re-sorting after the change can move the item away from position.
                sortList(recentList);
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                if (callback != null)
                    callback.onFailure(errorCode, errorMsg, object);
            }
        });
    }

    @Override
    public int getUnreadCount() {
        // Sums tips only for items whose isenable reads as 1, across both lists; messages with
        // tips 3 (isenable 1) and 5 (isenable 0) plus a recent chat with tips 2 (isenable 1) give
        // 5.
        int count = 0;
        for (Map<String, Object> item : messageList) {
            if (ConfigUtil.parseInt(item.get("isenable")) == 1)
                count += ConfigUtil.parseInt(item.get("tips"));
        }
        for (Map<String, Object> item : recentList) {
            if (ConfigUtil.parseInt(item.get("isenable")) == 1)
                count += ConfigUtil.parseInt(item.get("tips"));
        }
        return count;
    }

    @Override
    public List<Map<String, Object>> getMessageList() {
        return messageList;
    }

    @Override
    public void requestMessageList(ResponseCallback<Boolean> callback) {
        if (firstLoad) {
            // The flag flips before loading, so even a failed local load makes the next call use
            // the server.
            firstLoad = false;
            loadMessages(true, callback);
        } else {
            loadMessages(false, callback);
        }
    }

    @Override
    public void deleteMessage(final int position, final ResponseCallback callback) {
        // Only an empty list is rejected; position must still be within range.
        if (messageList.size() == 0) {
            if (callback != null)
                callback.onFailure(0, context.getString(R.string.status_data_error), null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("method", "deleteMsgByTypeId");
            params.put("typeid", messageList.get(position).containsKey("typeid") ? messageList.get(position).get("typeid").toString() : "");

            PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject object) {
                    messageList.remove(position);
                    if (callback != null)
                        callback.onSuccess(object);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                    if (callback != null)
                        callback.onFailure(errorCode, errorMsg, object);
                }

            });
        }
    }

    @Override
    public void setMessageTop(final int position, final ResponseCallback callback) {
        boolean isTop = ConfigUtil.parseInt(messageList.get(position).get("istop")) == 0;
        final int targetState = isTop ? 1 : 0;
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        params.put("typeid", messageList.get(position).containsKey("typeid") ? messageList.get(position).get("typeid").toString() : "");
        params.put("istop", targetState + "");

        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jo) {
                messageList.get(position).put("istop", targetState);
                sortList(messageList);
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                if (callback != null)
                    callback.onFailure(errorCode, errorMsg, object);
            }

        });
    }

    @Override
    public void registerPush(ResponseCallback callback) {
        // The callback is never called; push registration runs only when the message plugin
        // exists.
        if (messageProvider != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "registerMqttPush");
            PluginManager.getInstance().invoke(context, messageProvider + ".provider.serverOperation", params, null);
        }
    }

    /**
     * 获取消息列表，首次读取本地
     */
    private void loadMessages(boolean localFirstInit, final ResponseCallback<Boolean> callback) {
        if (messageProvider != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getLastMsg");
            // Yields "message.provider.localOperation" on the first load and
            // "message.provider.serverOperation" afterwards.
            String remoteOperation = messageProvider + ".provider.";
            if (localFirstInit) {
                remoteOperation += "localOperation";
            } else {
                remoteOperation += "serverOperation";
            }
            PluginManager.getInstance().invoke(context, remoteOperation, params, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject jo) {
                    if (jo != null && jo.get("infolist") instanceof JsonArray) {
                        JsonArray jaInfo = jo.getAsJsonArray("infolist");
                        String requestJson = jaInfo.toString();
                        boolean refreshFlag = false;
                        // refreshFlag tells the caller whether the list was rebuilt; unchanged
                        // text still reports success with false.
                        if (messageJson == null || !TextUtils.equals(messageJson, requestJson)) {
                            refreshFlag = true;
                            messageJson = requestJson;

                            Type type = new TypeToken<List<Map<String, Object>>>() {
                            }.getType();
                            List<Map<String, Object>> tempList = gson.fromJson(jaInfo, type);
                            messageList.clear();
                            messageList.addAll(tempList);
                            sortList(messageList);
                        }

                        if (callback != null)
                            callback.onSuccess(refreshFlag);
                    } else {
                        onFailure(-1, null, jo);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object) {
                    if (callback != null)
                        callback.onFailure(errorCode, errorMsg, object);
                }
            });
        } else {
            // Without the message plugin the list stays empty and the caller receives success with
            // false.
            if (callback != null)
                callback.onSuccess(false);
        }
    }

    /**
     * 排序
     */
    private void sortList(List<Map<String, Object>> tempList) {
        if (tempList != null) {
            Collections.sort(tempList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> map1, Map<String, Object> map2) {
                    // A missing istop counts as 0 and a missing sendtime as an empty string, which
                    // sorts last among items with the same istop.
                    int topIs1 = ConfigUtil.parseInt(map1.get("istop"), 0);
                    int topIs2 = ConfigUtil.parseInt(map2.get("istop"), 0);
                    String date1 = map1.containsKey("sendtime") ? map1.get("sendtime").toString() : "";
                    String date2 = map2.containsKey("sendtime") ? map2.get("sendtime").toString() : "";
                    if (topIs1 != topIs2) {
                        // Higher istop sorts first: map1 istop 1 and map2 istop 0 give -1, so map1
                        // comes first.
                        return topIs2 - topIs1;
                    } else {
                        // sendtime is compared as text in descending order, so it matches time
                        // order only when the timestamp strings sort lexically.
                        return date2.compareTo(date1);
                    }
                }
            });
        }
    }

}
