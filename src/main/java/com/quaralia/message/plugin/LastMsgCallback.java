/*
 * Handles the response of the request for each type's latest message. A failure goes straight to
 * the caller. A success is rebuilt into a message list on a background task and written to the
 * local cache, and only after that does the caller hear back, through SyncSuccessCallback.
 */
package com.quaralia.message.plugin;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.cache.MessageDao;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class LastMsgCallback implements ResponseCallback<JsonObject> {
    final ServerOperation serverOperation;
    final ResponseCallback callback;

    LastMsgCallback(ServerOperation serverOperation, ResponseCallback callback) {
        this.serverOperation = serverOperation;
        this.callback = callback;
    }

    @Override
    public void onFailure(int errno, String strMsg, JsonObject data) {
        if (callback != null) {
            callback.onFailure(errno, strMsg, data);
        }
    }

    @Override
    public void onSuccess(final JsonObject data) {
        // taskRunner is package-private on ServerOperation, so one BackgroundTask is created here
        // and reused for every later response.
        if (serverOperation.taskRunner == null) {
            serverOperation.taskRunner = new BackgroundTask();
        }
        serverOperation.taskRunner.execute(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                List<MessageBean> messageBeans;
                JsonObject mData = data;
                // A null response skips parsing and the cache write, and the task returns null.
                if (mData != null) {
                    messageBeans = new ArrayList<>();
                    // A missing or non-array infolist leaves the list empty, and replaceAll is
                    // still called with that empty list.
                    if (data.has("infolist") && data.get("infolist").isJsonArray()) {
                        for (JsonElement jsonElement : data.getAsJsonArray("infolist")) {
                            MessageBean messageBean = new Gson().fromJson(jsonElement, MessageBean.class);
                            // When the server omits isenable, the value already cached for the
                            // same typeid is copied in, so the stored setting survives the
                            // replacement below.
                            if (!jsonElement.getAsJsonObject().has("isenable")) {
                                MessageBean message = MessageDao.queryByTypeId(messageBean.typeid);
                                if (message != null) {
                                    messageBean.isenable = message.isenable;
                                }
                            }
                            messageBeans.add(messageBean);
                        }
                    }

                    MessageDao.replaceAll(messageBeans);

                    mData = new JsonObject();
                    mData.add("infolist", new Gson().toJsonTree(messageBeans));
                }
                return mData;
            }
        }, new SyncSuccessCallback(data));
    }

    class SyncSuccessCallback implements TaskCallback<JsonObject> {
        private final JsonObject data;

        SyncSuccessCallback(JsonObject data) {
            this.data = data;
        }

        @Override
        public void onSuccess(JsonObject value) {
            // The caller receives the response as the server sent it; the rebuilt object that the
            // task returned in value is not passed on.
            if (serverOperation.checkNotNull(data, callback)) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        }

        @Override
        public void onFailed(Throwable throwable) {
            if (callback != null) {
                // An exception from parsing or from the cache write is reported with errno -1 and
                // the exception's message.
                callback.onFailure(-1, throwable.getMessage(), null);
            }
        }
    }
}
