package com.quaralia.testtool.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

import java.util.Map;

/**
 * Stand-in for the debugging plug-in "testtool" that another program supplies; on the class path
 * of the tests and the start only, found at start like a module. testtool.provider.operation keeps
 * one switch: getIsOpenTestTool, openTestTool, closeTestTool and setCloseCallBack (its callback is
 * kept and answered each time the tool closes).
 */
public class ApplicationLogic extends BaseApplicationLogic {

    private boolean open;
    private ResponseCallback<JsonObject> onClose;

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().register("testtool", "provider", new PluginProvider() {
            @Override
            protected void initActions() {
                addAction("operation", new PluginAction() {
                    @Override
                    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                        if (!checkParams(params, callback)) {
                            return;
                        }
                        String method = params.get("method");
                        JsonObject answer = new JsonObject();
                        if ("getIsOpenTestTool".equals(method)) {
                            answer.addProperty("isOpenTestTool", open ? 1 : 0);
                        } else if ("openTestTool".equals(method) || "closeTestTool".equals(method)) {
                            open = "openTestTool".equals(method);
                            answer.addProperty("isOpen", open ? 1 : 0);
                            if (!open && onClose != null) {
                                onClose.onSuccess(answer);
                            }
                        } else if ("setCloseCallBack".equals(method)) {
                            onClose = callback;
                            return;
                        } else {
                            paramsError(callback);
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(answer);
                        }
                    }
                });
            }
        });
    }
}
