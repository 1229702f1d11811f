package com.quaralia.ccim.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the chat plug-in "ccim" that another program supplies; on the class path of the
 * tests and the start only, found at start like a module (com.quaralia.ccim.plugin.ApplicationLogic).
 * It keeps the chat user, the recent chats, groups and rooms and the files of its chats (first read
 * from stubs/plugins/data/ccim.json) and the files sent to it, and answers the app's calls from them:
 * ccim.provider.localOperation, serverOperation and openNewPage. A chat page it "opens" is only
 * recorded; a change of the recent chats is announced as the plug-in does (EventBus 8193, a new
 * group 8196).
 */
public class ApplicationLogic extends BaseApplicationLogic {

    private static ApplicationLogic current;

    private final List<JsonObject> chats = new ArrayList<>();
    private final List<JsonObject> groups = new ArrayList<>();
    private final List<JsonObject> rooms = new ArrayList<>();
    private final List<Map<String, String>> opened = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private String loginId = "";

    /** The stand-in created at the application's start (null before). */
    public static ApplicationLogic current() {
        return current;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JsonObject data = JsonParser.parseString(read()).getAsJsonObject();
        add(chats, data.getAsJsonArray("chats"));
        add(groups, data.getAsJsonArray("groups"));
        add(rooms, data.getAsJsonArray("rooms"));
        for (JsonElement e : data.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            File file = new File(new File(folder(AppContext.getContext()), str(f, "chatid")), str(f, "name"));
            try {
                Files.createDirectories(file.getParentFile().toPath());
                Files.write(file.toPath(), str(f, "text").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
        current = this;
        PluginManager.getInstance().register("ccim", "provider", new PluginProvider() {
            @Override
            protected void initActions() {
                addAction("localOperation", new Action(ApplicationLogic.this::local));
                addAction("serverOperation", new Action(ApplicationLogic.this::server));
                addAction("openNewPage", new Action(ApplicationLogic.this::openNewPage));
            }
        });
    }

    /** The pages opened through openNewPage (their parameters), oldest first. */
    public synchronized List<Map<String, String>> opened() {
        return new ArrayList<>(opened);
    }

    /** The files sent to a chat, as the plug-in keeps them, oldest first. */
    public synchronized List<File> files() {
        return new ArrayList<>(files);
    }

    /** The login id of the signed-in chat user ("" when none). */
    public synchronized String loginId() {
        return loginId;
    }

    private synchronized JsonObject local(Context context, Map<String, String> p) {
        String method = p.get("method");
        if ("getLastMsg".equals(method)) {
            JsonArray list = new JsonArray();
            for (JsonObject chat : chats) {
                list.add(chat.deepCopy());
            }
            return obj("infolist", list);
        } else if ("getAllGroups".equals(method)) {
            return obj("grouplist", array(groups), "roomlist", array(rooms));
        } else if ("getFileRootPath".equals(method)) {
            JsonArray list = new JsonArray();
            list.add(folder(context).getPath());
            return obj("infolist", list);
        }
        JsonObject chat = chat(p.get("sequenceid"), p.get("usertype"));
        if (chat == null) {
            return null;
        } else if ("deleteRecent".equals(method)) {
            chats.remove(chat);
        } else if ("ignoreMsg".equals(method)) {
            chat.addProperty("tips", 0);
        } else if ("setMsgTop".equals(method)) {
            chat.addProperty("istop", "1".equals(p.get("state")) ? 1 : 0);
        } else {
            return null;
        }
        return new JsonObject();
    }

    private synchronized JsonObject server(Context context, Map<String, String> p) {
        String method = p.get("method");
        if ("login".equals(method)) {
            String id = TextUtils.isEmpty(p.get("loginid")) ? AppConfig.getInstance().getUserInfo().optString("loginid") : p.get("loginid");
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            loginId = id;
            return obj("loginid", id, "sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
        } else if ("getOfflineMsg".equals(method)) {
            return new JsonObject();
        }
        return null;
    }

    private JsonObject openNewPage(Context context, Map<String, String> p) {
        JsonObject answer;
        synchronized (this) {
            answer = page(context, p);
            if (answer != null) {
                opened.add(new HashMap<>(p));
            }
        }
        if (answer != null && answer.has("info")) {
            Map<String, Object> event = new HashMap<>();
            event.put("info", info(answer.getAsJsonObject("info")));
            EventBus.getDefault().post(new MessageEvent(8196, event));
        } else if (answer != null) {
            EventBus.getDefault().post(new MessageEvent(8193, new HashMap<String, Object>()));
        }
        return answer;
    }

    private JsonObject page(Context context, Map<String, String> p) {
        String method = p.get("method");
        if ("goChatting".equals(method) || "goChattingSendFile".equals(method)) {
            if (TextUtils.isEmpty(p.get("sequenceid"))) {
                return null;
            }
            String content = "";
            if ("goChattingSendFile".equals(method)) {
                File file = keep(context, p.get("sequenceid"), p.get("filepath"));
                if (file == null) {
                    return null;
                }
                content = "[文件]" + file.getName();
            }
            JsonObject chat = chat(p.get("sequenceid"), p.get("usertype"));
            if (chat == null) {
                chat = obj("chatid", p.get("sequenceid"), "chattype", p.get("usertype"), "title", p.get("name"),
                        "content", "", "istop", 0, "isenable", 1);
                chats.add(chat);
            }
            chat.addProperty("tips", 0);
            if (!content.isEmpty()) {
                chat.addProperty("content", content);
                chat.addProperty("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            }
            return new JsonObject();
        } else if ("goCreateGroup".equals(method) || "goCreateGroupOrRoom".equals(method)) {
            boolean room = "3".equals(p.get("chattype"));
            List<JsonObject> list = room ? rooms : groups;
            String id = (room ? "r-" : "g-") + (list.size() + 1) + "-" + System.currentTimeMillis() % 10000;
            String name = (room ? "新建讨论组" : "新建群组") + (list.size() + 1);
            JsonObject item = room ? obj("roomid", id, "roomname", name) : obj("groupid", id, "groupname", name);
            list.add(item);
            JsonObject info = item.deepCopy();
            info.addProperty("type", room ? "3" : "2");
            return obj("info", info);
        } else if ("goOtherClientLogin".equals(method)) {
            // only a login code of a ccim client is taken; anything else is left to the caller
            String code = p.get("qrcoderesult");
            return code != null && code.startsWith("ccim:") ? new JsonObject() : null;
        } else if ("goSetting".equals(method)) {
            return new JsonObject();
        }
        return null;
    }

    /** Copies a sent file into the chat's folder; null when it cannot be read. */
    private File keep(Context context, String chatId, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        File dir = new File(folder(context), chatId);
        File copy = new File(dir, new File(path).getName());
        try {
            Files.createDirectories(dir.toPath());
            Files.copy(Paths.get(path), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        files.add(copy);
        return copy;
    }

    private static File folder(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "ccim");
    }

    private JsonObject chat(String id, String type) {
        for (JsonObject chat : chats) {
            if (TextUtils.equals(id, str(chat, "chatid")) && TextUtils.equals(type, str(chat, "chattype"))) {
                return chat;
            }
        }
        return null;
    }

    private static Map<String, String> info(JsonObject o) {
        Map<String, String> map = new HashMap<>();
        for (String key : o.keySet()) {
            map.put(key, o.get(key).getAsString());
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static void add(List<JsonObject> list, JsonArray array) {
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o.deepCopy());
        }
        return array;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static String read() {
        String dir = System.getProperty("plugin.stub.data", "stubs/plugins/data");
        try {
            return new String(Files.readAllBytes(Paths.get(dir, "ccim.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "{\"chats\":[],\"groups\":[],\"rooms\":[],\"files\":[]}";
        }
    }

    /** An operation of the stand-in; a null answer fails as the plug-in does for what it cannot do. */
    private interface Operation {
        JsonObject answer(Context context, Map<String, String> params);
    }

    private static class Action extends PluginAction {
        private final Operation operation;

        Action(Operation operation) {
            this.operation = operation;
        }

        @Override
        public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
            if (!checkParams(params, callback)) {
                return;
            }
            JsonObject answer = operation.answer(context, params == null ? Collections.<String, String>emptyMap() : params);
            if (callback == null) {
                return;
            }
            if (answer == null) {
                callback.onFailure(-1, "操作失败: " + params.get("method"), null);
            } else {
                callback.onSuccess(answer);
            }
        }
    }
}
