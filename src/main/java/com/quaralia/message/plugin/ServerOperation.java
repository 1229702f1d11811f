/*
 * Handles the message plugin's server-backed operations. invoke reads a method name and string
 * parameters from the map and dispatches to one private handler. Each handler checks its
 * arguments, builds a Retrofit call through MessageRequests and sends it with SimpleRequest.
 * Several handlers wrap the caller's callback so that the local MessageDao cache is updated only
 * after the server reports success, while failures are forwarded unchanged. getLastMsg keeps one
 * reusable request in cachedRequest and hands its response to LastMsgCallback, which shares
 * taskRunner with this class to write the cache off the calling thread.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.message.api.MessageRequests;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.cache.MessageDao;
import com.quaralia.message.service.MessageMqttService;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.Map;

public class ServerOperation extends com.quaralia.plugin.PluginAction {
    /**
     * Package-private so that LastMsgCallback can create it on first use and reuse it; it stays
     * null until a getLastMsg response succeeds.
     */
    BackgroundTask taskRunner;
    /**
     * One latest-message request per instance, kept across getLastMsg calls.
     */
    private Call<ResponseBody> cachedRequest;

    /**
     * 通过messageGuid删除消息
     *
     * @param messageGuid 消息的唯一标识
     */
    private void deleteMsgByGuid(Context context, String messageGuid, final ResponseCallback<JsonObject> callback) {
        // When checkNotNull returns false, the handler stops here and sends nothing.
        if (!checkNotNull(messageGuid, callback)) {
            return;
        }
        // The server call takes an array of guids; this path always sends exactly one.
        Call<ResponseBody> call = MessageRequests.deleteMessages(new String[]{messageGuid});
        if (checkNotNull(call, callback)) {
            // The caller's callback goes to SimpleRequest directly, so the server's answer reaches
            // it unchanged and no cache is updated.
            new SimpleRequest(context, call, callback).call();
        }
    }

    /**
     * 通过typeId删除消息
     *
     * @param typeId 消息模块的唯一标识
     */
    private void deleteMsgByTypeId(Context context, final String typeId, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback)) {
            return;
        }
        Call<ResponseBody> call = MessageRequests.deleteMessageByType(typeId);
        if (checkNotNull(call, callback)) {
            // The wrapper deletes this typeid's cached rows only after the server confirms, so a
            // failed request leaves the cache as it was.
            new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    // 删除本地数据
                    MessageDao.deleteByTypeId(typeId);
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(int errno, @Nullable String strMsg, @Nullable JsonObject data) {
                    if (callback != null) {
                        callback.onFailure(errno, strMsg, data);
                    }
                }
            }).call();
        }
    }

    private void getAllMsgType(Context context, ResponseCallback<JsonObject> callback) {
        // Needs no parameters, and the returned type list is not cached locally.
        Call<ResponseBody> call = MessageRequests.listAllMessageTypes();
        if (checkNotNull(call, callback)) {
            new SimpleRequest(context, call, callback).call();
        }
    }

    private void getEnableAndTop(Context context, final String typeId, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback)) {
            return;
        }
        Call<ResponseBody> call = MessageRequests.getMessageIsEnable(typeId);
        if (checkNotNull(call, callback)) {
            new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    // The caller receives only the inner info object, or null when info is absent
                    // or not an object; in that case the cache is not touched.
                    data = data.get("info") != null && data.get("info").isJsonObject()
                            ? data.get("info").getAsJsonObject() : null;
                    MessageBean messageBean = new MessageBean();
                    if (data != null) {
                        messageBean.istop = data.get("istop").getAsInt();
                        messageBean.isenable = data.get("isenable").getAsInt();

                        // Both flags from the server overwrite the cached ones for this typeid.
                        MessageDao.updateTopAndNotify(typeId, messageBean.istop, messageBean.isenable);
                    }
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(int errno, @Nullable String strMsg, @Nullable JsonObject data) {
                    if (callback != null) {
                        callback.onFailure(errno, strMsg, data);
                    }
                }
            }).call();
        }
    }

    /**
     * 获取特定消息的历史记录
     *
     * @param typeId            消息模块唯一标识
     * @param currentPageIndexStr 查询的页码
     * @param pageSizeStr         每页大小
     */
    private void getHistoryMsg(Context context, final String typeId, String currentPageIndexStr, String pageSizeStr, final ResponseCallback<JsonObject> callback) {
        // All three strings must be non-null before they are parsed.
        if (checkNotNull(typeId, callback) && checkNotNull(currentPageIndexStr, callback) && checkNotNull(pageSizeStr, callback)) {
            int pageIndex, pageSize;
            // Each value is parsed with a default argument of 0, and the request is sent only when
            // both come out at least 1; otherwise paramsError handles the callback.
            pageSize = ConfigUtil.parseInt(pageSizeStr, 0);
            pageIndex = ConfigUtil.parseInt(currentPageIndexStr, 0);
            if (pageIndex >= 1 && pageSize >= 1) {
                Call<ResponseBody> call = MessageRequests.listMessageByType(typeId, pageIndex, pageSize);
                if (checkNotNull(call, callback)) {
                    new SimpleRequest(context, call, callback).call();
                }
            } else {
                paramsError(callback);
            }
        }
    }

    private void getHistoryMsgByStatus(Context context, final String typeId, String currentPageIndexStr, String pageSizeStr, String status, final ResponseCallback<JsonObject> callback) {
        if (checkNotNull(typeId, callback) && checkNotNull(currentPageIndexStr, callback) && checkNotNull(pageSizeStr, callback)) {
            int pageIndex, pageSize, msgstatus;
            pageSize = ConfigUtil.parseInt(pageSizeStr, 0);
            pageIndex = ConfigUtil.parseInt(currentPageIndexStr, 0);
            // Unlike the other two, status is not null-checked here; it goes to parseInt with a
            // default argument of 1.
            msgstatus = ConfigUtil.parseInt(status, 1);
            if (pageIndex >= 1 && pageSize >= 1) {
                Call<ResponseBody> call = MessageRequests.listMessageByTypeAndStatus(typeId, pageIndex, pageSize, msgstatus);
                if (checkNotNull(call, callback)) {
                    new SimpleRequest(context, call, callback).call();
                }
            } else {
                paramsError(callback);
            }
        }
    }

    /**
     * 获取每个typeid最新的消息
     */
    private void getLastMsg(Context context, ResponseCallback<JsonObject> callback) {
        // On the first call the request is built. Later calls reuse it, and when isExecuted() is true it is
        // replaced by its clone before being sent.
        if (cachedRequest == null) {
            cachedRequest = MessageRequests.listFirstMessageEachType();
        } else if (cachedRequest.isExecuted()) {
            // A Retrofit Call can be executed only once, so a used one is cloned into a fresh call
            // for the same request.
            cachedRequest = cachedRequest.clone();
        }
        if (checkNotNull(cachedRequest, callback)) {
            // LastMsgCallback rewrites the cache from the response before this caller's callback
            // runs.
            new SimpleRequest(context, cachedRequest, new LastMsgCallback(this, callback))
                    .call();
        }
    }

    private void getStatus(Context context, String messageGuid, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(messageGuid, callback)) {
            return;
        }
        // The status is read from the server only; nothing here touches the cache.
        Call<ResponseBody> call = MessageRequests.getMessageStatus(messageGuid);
        if (checkNotNull(call, callback)) {
            new SimpleRequest(context, call, callback).call();
        }
    }

    private void setMsgTop(Context context, final String typeId, final String isTop, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback) || !checkNotNull(isTop, callback)) {
            return;
        }
        // isTop goes to the server as the raw string, and on success the same string is written to
        // the cache.
        Call<ResponseBody> call = MessageRequests.setIsTop(typeId, isTop);
        if (checkNotNull(call, callback)) {
            new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    MessageDao.updateTop(typeId, isTop);
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(int errno, @Nullable String strMsg, @Nullable JsonObject data) {
                    if (callback != null) {
                        callback.onFailure(errno, strMsg, data);
                    }
                }
            }).call();
        }
    }

    /**
     * 设置为免打扰
     *
     * @param typeId      消息模块的唯一标识
     * @param isNoDisturb 是否免打扰
     */
    private void setMsgNoDisturb(Context context, final String typeId, final String isNoDisturb, final ResponseCallback<JsonObject> callback) {
        // Only typeId is checked; isNoDisturb is passed on as given.
        if (!checkNotNull(typeId, callback)) {
            return;
        }
        // On success the same isNoDisturb string is passed to MessageDao.updateNotify for this
        // typeid.
        Call<ResponseBody> call = MessageRequests.setIsEnable(typeId, isNoDisturb);
        if (checkNotNull(call, callback)) {
            new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    MessageDao.updateNotify(typeId, isNoDisturb);
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(int errno, @Nullable String strMsg, @Nullable JsonObject data) {
                    if (callback != null) {
                        callback.onFailure(errno, strMsg, data);
                    }
                }
            }).call();
        }
    }

    /**
     * 根据messageguid设置消息的status
     *
     * @param messageGuid 消息的唯一标识
     * @param status      消息状态
     */
    private void setStatusByMessageGuid(Context context, String messageGuid, String status, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(messageGuid, callback)) {
            return;
        }
        // The status string is parsed with a default argument of 1 before sending;
        // setStatusByTypeId does the same.
        Call<ResponseBody> call = MessageRequests.setMessageStatus(messageGuid, ConfigUtil.parseInt(status, 1));
        if (checkNotNull(call, callback)) {
            new SimpleRequest(context, call, callback).call();
        }
    }

    /**
     * 根据typeid设置消息的status
     *
     * @param typeId 消息模块的唯一标识
     * @param status 消息状态
     */
    private void setStatusByTypeId(Context context, String typeId, String status, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(typeId, callback)) {
            return;
        }
        // Like setStatusByMessageGuid, this leaves the local cache unchanged.
        Call<ResponseBody> call = MessageRequests.updateAllMessageByTypeStatus(typeId, ConfigUtil.parseInt(status, 1));
        if (checkNotNull(call, callback)) {
            new SimpleRequest(context, call, callback).call();
        }
    }

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // When checkParams returns false, the call ends here; every parameter is read up front and
        // is null when absent from the map.
        if (!checkParams(params, callback)) {
            return;
        }
        String method = params.get("method");
        String typeId = params.get("typeid");
        String messageGuid = params.get("messageguid");
        String isTop = params.get("istop");
        String currentPageIndex = params.get("currentpageindex");
        String pageSize = params.get("pagesize");
        String isNoDisturb = params.get("isnodisturb");
        String status = params.get("status");
        // The first eleven method names are matched ignoring case; the last three below use exact
        // equals, so their spelling must match.
        if ("getLastMsg".equalsIgnoreCase(method)) {
            getLastMsg(context, callback);
        } else if ("deleteMsgByTypeId".equalsIgnoreCase(method)) {
            deleteMsgByTypeId(context, typeId, callback);
        } else if ("setMsgTop".equalsIgnoreCase(method)) {
            setMsgTop(context, typeId, isTop, callback);
        } else if ("getStatus".equalsIgnoreCase(method)) {
            getStatus(context, messageGuid, callback);
        } else if ("getHistoryMsg".equalsIgnoreCase(method)) {
            getHistoryMsg(context, typeId, currentPageIndex, pageSize, callback);
        } else if ("getEnableAndTop".equalsIgnoreCase(method)) {
            getEnableAndTop(context, typeId, callback);
        } else if ("setMsgNoDisturb".equalsIgnoreCase(method)) {
            setMsgNoDisturb(context, typeId, isNoDisturb, callback);
        } else if ("deleteMsgByMsgGuid".equalsIgnoreCase(method)) {
            deleteMsgByGuid(context, messageGuid, callback);
        } else if ("registerMqttPush".equalsIgnoreCase(method)) {
            // The callback gets success with null as soon as register returns.
            MessageMqttService.register(context);
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else if ("unRegisterMqttPush".equalsIgnoreCase(method)) {
            // Mirrors registerMqttPush: success with null once unregister returns.
            MessageMqttService.unregister(context);
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else if ("getAllMsgType".equalsIgnoreCase(method)) {//获取消息类型集合
            getAllMsgType(context, callback);
        } else if ("getHistoryMsgByStatus".equals(method)) {//获取消息列表
            getHistoryMsgByStatus(context, typeId, currentPageIndex, pageSize, status, callback);
        } else if ("setStatusByMessageguid".equals(method)) {//根据messageguid设置消息状态
            setStatusByMessageGuid(context, messageGuid, status, callback);
        } else if ("setStatusByTypeid".equals(method)) {//根据typeid设置消息状态
            setStatusByTypeId(context, typeId, status, callback);
        } else {
            // Any other method name, including a null one, goes to paramsError.
            paramsError(callback);
        }
    }
}
