/*
 * Answers the message plugin's local requests from the on-device cache without contacting the
 * server. invoke picks a handler by the case-insensitive "method" parameter and runs it on a
 * lazily created BackgroundTask. The handler's JsonObject is then passed to the callback through
 * the checkNotNull gate. gson is created at the start of invoke, and the query helpers depend on
 * that having happened first.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.cache.MessageDao;
import com.quaralia.message.cache.MessageDbHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 本地操作，不访问服务器接口
 */

public class LocalOperation extends com.quaralia.plugin.PluginAction {
    private Gson gson;
    private BackgroundTask taskRunner;

    /**
     * Closes the database and answers with an empty object, so the caller still gets a non-null
     * result.
     */
    private JsonObject disconnectDb() {
        MessageDbHelper.closeDatabase();
        return new JsonObject();
    }

    private JsonObject getLastMsg() {
        JsonObject data = new JsonObject();
        // Every cached row goes out under infolist, the same key LastMsgCallback writes, so local
        // and server answers share one shape.
        List<MessageBean> messageBeans = MessageDao.queryAll();

        data.add("infolist", gson.toJsonTree(messageBeans));
        return data;
    }

    /**
     * Returns null for a null or empty typeid or when no row matches, and invoke then hands that
     * null to checkNotNull.
     */
    private JsonObject getMsgWithTypeId(String typeid) {
        if (!TextUtils.isEmpty(typeid)) {
            MessageBean messageBean = MessageDao.queryByTypeId(typeid);
            if (messageBean != null) {
                return gson.toJsonTree(messageBean).getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    public void invoke(Context context, Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        if (gson == null) {
            gson = new Gson();
        }
        if (checkParams(params, callback)) {
            if (taskRunner == null) {
                taskRunner = new BackgroundTask();
            }
            taskRunner.execute(new Callable<JsonObject>() {
                @Override
                public JsonObject call() throws Exception {
                    String method = params.get("method");
                    String typeid = params.get("typeid");
                    // An unknown or missing method leaves data null.
                    JsonObject data = null;

                    if ("getLastMsg".equalsIgnoreCase(method)) {
                        data = getLastMsg();
                    } else if ("getMsgWithTypeid".equalsIgnoreCase(method)) {
                        data = getMsgWithTypeId(typeid);
                    } else if ("disconnectDb".equalsIgnoreCase(method)) {
                        data = disconnectDb();
                    }

                    return data;
                }
            }, new TaskCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    if (checkNotNull(data, callback)) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    if (callback != null) {
                        // An exception thrown by a handler is reported with errno -1 and a fixed
                        // message, not the exception's own text.
                        callback.onFailure(-1, "调用失败", null);
                    }
                }
            });
        }
    }
}
