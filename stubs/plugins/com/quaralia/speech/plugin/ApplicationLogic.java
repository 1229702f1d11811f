package com.quaralia.speech.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

import java.util.Map;

/**
 * Stand-in for the voice recognition plug-in "speech" that another program supplies; on the class
 * path of the tests and the start only, found at start like a module. speech.provider.recognize
 * answers {voiceString} with the text the start or a test "spoke" with {@link #speak(String)}.
 */
public class ApplicationLogic extends BaseApplicationLogic {

    private static String spoken = "";

    /** What the user says next, as the microphone would hear it. */
    public static void speak(String text) {
        spoken = text == null ? "" : text;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().register("speech", "provider", new PluginProvider() {
            @Override
            protected void initActions() {
                addAction("recognize", new PluginAction() {
                    @Override
                    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                        if (callback == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(spoken)) {
                            callback.onFailure(-1, "未识别到语音", null);
                            return;
                        }
                        JsonObject answer = new JsonObject();
                        answer.addProperty("voiceString", spoken);
                        callback.onSuccess(answer);
                    }
                });
            }
        });
    }
}
