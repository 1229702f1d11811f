/*
 * Looks up the type and message named by typeid and messageguid before choosing the endpoint, and
 * fails when a given id matches none. Answers edit the JSON objects of the loaded data in place,
 * so later lists show each status, flag or deletion. Paging counts currentpageindex from 1 and
 * slices the newest-first list that ofType builds.
 */
package com.quaralia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.quaralia.stubs.server.PlatformServer.fail;
import static com.quaralia.stubs.server.PlatformServer.obj;
import static com.quaralia.stubs.server.PlatformServer.ok;
import static com.quaralia.stubs.server.PlatformServer.str;

/**
 * Stand-in for the platform's message service (message-rest-url, the message plug-in's
 * MessageApi), for tests and the start class only: message types and messages from
 * data/messages.json, kept in memory. Message status "1" = read; a type's istop "1" = pinned,
 * isenable "0" = no notifications. Lists are newest first. PlatformServer answers it for signed-in
 * users only.
 */
class MessageService {

    final JsonArray types, messages;

    MessageService(JsonObject data) {
        types = data.getAsJsonArray("types");
        messages = data.getAsJsonArray("messages");
    }

    /** The answer of one endpoint (path after /message/), or null when there is none. */
    JsonElement route(String endpoint, JsonObject p) {
        JsonObject type = null;
        for (JsonElement t : types) {
            if (str(t.getAsJsonObject(), "typeid").equals(str(p, "typeid"))) type = t.getAsJsonObject();
        }
        if (type == null && p.has("typeid")) return fail("消息类型不存在");
        JsonObject message = null;
        for (JsonElement m : messages) {
            if (str(m.getAsJsonObject(), "messageguid").equals(str(p, "messageguid"))) message = m.getAsJsonObject();
        }
        if (message == null && p.has("messageguid")) return fail("消息不存在");
        switch (endpoint) {
            case "listfirstmessageeachtype_v7": {
                // each type with messages: its newest message, the type's flags and unread count
                JsonArray list = new JsonArray();
                for (JsonElement t : types) {
                    List<JsonObject> of = ofType(t.getAsJsonObject(), false);
                    if (of.isEmpty()) continue;
                    JsonObject first = of.get(0).deepCopy();
                    first.add("typename", t.getAsJsonObject().get("typename"));
                    first.addProperty("istop", Integer.parseInt(str(t.getAsJsonObject(), "istop")));
                    first.addProperty("isenable", Integer.parseInt(str(t.getAsJsonObject(), "isenable")));
                    first.addProperty("tips", ofType(t.getAsJsonObject(), true).size());
                    list.add(first);
                }
                return ok(obj("infolist", list));
            }
            case "listallmessagetype_v7":
                return ok(obj("infolist", types));
            case "listmessagebytype_v7":
            case "listallmessagebytype_v7": {
                // status 1 lists the unread messages only
                List<JsonObject> of = ofType(type, endpoint.startsWith("listall") && "1".equals(str(p, "status")));
                int page = Integer.parseInt(str(p, "currentpageindex")), size = Integer.parseInt(str(p, "pagesize"));
                if (page < 1 || size < 1) return fail("参数错误");
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(of.size(), page * size); i++) list.add(of.get(i));
                return ok(obj("infolist", list, "totalcount", of.size()));
            }
            case "getstatus_v7":
                return ok(obj("status", message.get("status")));
            case "setstatus_v7":
                message.addProperty("status", str(p, "status"));
                return ok(new JsonObject());
            case "updateallmessagebytype_v7":
                for (JsonObject m : ofType(type, false)) m.addProperty("status", str(p, "status"));
                return ok(new JsonObject());
            case "delmessage_v7":
                for (JsonElement guid : p.getAsJsonArray("messageguids")) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (str(messages.get(i).getAsJsonObject(), "messageguid").equals(guid.getAsString())) messages.remove(i);
                    }
                }
                return ok(new JsonObject());
            case "delmessagebytype_v7":
                for (JsonObject m : ofType(type, false)) messages.remove(m);
                return ok(new JsonObject());
            case "getisenable_v7":
                return ok(obj("info", obj("istop", Integer.parseInt(str(type, "istop")), "isenable", Integer.parseInt(str(type, "isenable")))));
            case "setisenable_v7":
                if (!str(p, "isenable").matches("[01]")) return fail("参数错误");
                type.addProperty("isenable", str(p, "isenable"));
                return ok(new JsonObject());
            case "setistop_v7":
                if (!str(p, "istop").matches("[01]")) return fail("参数错误");
                type.addProperty("istop", str(p, "istop"));
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    /** The messages of a type (only the unread ones if asked), newest first. */
    private List<JsonObject> ofType(JsonObject type, boolean unreadOnly) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement m : messages) {
            JsonObject o = m.getAsJsonObject();
            if (str(o, "typeid").equals(str(type, "typeid")) && !(unreadOnly && "1".equals(str(o, "status")))) list.add(o);
        }
        list.sort((a, b) -> str(b, "sendtime").compareTo(str(a, "sendtime")));
        return list;
    }
}
