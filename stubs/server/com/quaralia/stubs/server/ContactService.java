/*
 * Answers address-book requests by the endpoint name after PREFIX. Each user answer comes from
 * person, which deep-copies the matching login without its password, lays the card's fields over
 * it and adds department names, so edits stay in cards and leave the logins in users untouched.
 * Card and photo changes stamp changed with now(), and the user sync lists each user whose stamp,
 * or loadedAt when there is none, sorts after the client's lasttime as text. A password change
 * instead rewrites the signed-in login object itself, while groups and photos live only in this
 * object's lists and maps.
 */
package com.quaralia.stubs.server;

import static com.quaralia.stubs.server.PlatformServer.fail;
import static com.quaralia.stubs.server.PlatformServer.obj;
import static com.quaralia.stubs.server.PlatformServer.ok;
import static com.quaralia.stubs.server.PlatformServer.str;
import static com.quaralia.stubs.server.PlatformServer.unauthorized;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the platform's address-book service, part of the platform server replacement, for
 * tests and the start class only: the endpoints of the contact module's ContactApi under the common
 * parameter rest-url. Serves the departments, contact cards (joined by userguid to the logins of
 * users.json) and address groups of contacts.json; edits, photos, password changes and groups are
 * kept in memory and show in later answers and in the change lists of the offline sync.
 */
class ContactService {

    /** The path of rest-url ("${base}EMP7/rest/"). */
    static final String PREFIX = "/EMP7/rest/";
    private static final List<String> FIXED = Arrays.asList("userguid", "loginid", "ouguid", "sequenceid", "secondoulist");

    private final JsonArray ous, users;
    /** The app's password encryption undone (null when the text is not such a password). */
    private final UnaryOperator<String> decrypt;
    private final List<JsonObject> groups = new ArrayList<>();
    /** userguid -> contact card (fields over the login's) */
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    /** userguid -> time of its last change, in the client's sync time format */
    private final Map<String, String> changed = new HashMap<>();
    /** photo address (as photourl gives it) -> image, the latest of each user */
    private final Map<String, byte[]> photos = new HashMap<>();
    private final String loadedAt = now();
    private int nextGroup = 1;

    ContactService(JsonObject data, JsonArray users, UnaryOperator<String> decrypt) {
        this.users = users;
        this.decrypt = decrypt;
        ous = data.getAsJsonArray("ous");
        for (JsonElement c : data.getAsJsonArray("people")) cards.put(str(c.getAsJsonObject(), "userguid"), c.getAsJsonObject());
        for (JsonElement u : users) cards.putIfAbsent(str(u.getAsJsonObject(), "userguid"), obj("userguid", str(u.getAsJsonObject(), "userguid")));
        for (JsonElement g : data.getAsJsonArray("groups")) groups.add(g.getAsJsonObject());
    }

    /** The answer to an address-book request, or null when the path is none of its endpoints. */
    JsonElement route(String path, JsonObject p, JsonObject me) {
        if (!path.startsWith(PREFIX)) return null;
        // the address book is for signed-in users only
        if (me == null) return unauthorized();
        String myGuid = str(me, "userguid");
        switch (path.substring(PREFIX.length())) {
            // ---- the signed-in user
            case "getuserinfo_guid_v7":
            case "personal_getdetail_v7":
                return ok(person(myGuid));
            case "personalinfo_edit_v7":
                return editCard(myGuid, p);
            case "personalphoto_edit_v7":
                if (str(p, "piccontent").isEmpty()) return fail("图片内容为空");
                return setPhoto(myGuid, Base64.getDecoder().decode(str(p, "piccontent")));
            case "personalpasswod_edit_v7":
                return changePassword(me, str(p, "oldpwd"), str(p, "newpwd"));
            // ---- organisation
            case "address_getalloulist_v7":
                return ok(obj("oulist", ouList(o -> true)));
            case "address_getoulistwithuser_v7": {
                String ou = str(p, "ouguid");
                if (!ou.isEmpty() && ou(ou) == null) return fail("部门不存在");
                return ok(obj("oulist", ouList(o -> ou.equals(str(o, "parentouguid"))),
                        "userlist", people(u -> ou.equals(str(u, "ouguid")), false)));
            }
            case "address_getallparentou_v7": {
                JsonArray list = new JsonArray();
                for (JsonObject o = ou(str(p, "ouguid")); o != null; o = ou(str(o, "parentouguid"))) list.add(ouItem(o));
                return list.size() == 0 ? fail("部门不存在") : ok(obj("parentoulist", list));
            }
            case "address_getoudetail_v7": {
                JsonObject o = ou(str(p, "ouguid"));
                return o == null ? fail("部门不存在") : ok(obj("ouinfo", ouItem(o)));
            }
            // ---- users
            case "address_getalluserlist_v7": {
                String ou = str(p, "parentouguid"), key = str(p, "keyword");
                return page(people(u -> (ou.isEmpty() || ou.equals(str(u, "ouguid"))) && matches(u, key), true), p, "userlist");
            }
            case "address_searchuserbycondition_v7": {
                String key = str(p, "keyword");
                return page(people(u -> matches(u, key), false), p, "userlist");
            }
            case "address_getuserdetail_v7":
                return detail(str(p, "userguid"));
            case "address_getuserdetail_seqid_v7":
                return detail(guidOf("sequenceid", str(p, "sequenceid")));
            case "address_getuserinfolist_v7": {
                List<String> guids = Arrays.asList(str(p, "userguid").split("[;,]")),
                        seqs = Arrays.asList(str(p, "sequenceid").split("[;,]"));
                return ok(obj("infolist", people(u -> guids.contains(str(u, "userguid")) || seqs.contains(str(u, "sequenceid")), false)));
            }
            case "org_makesame_ou_v7":
                // departments change only with the data files
                return ok(obj("add", new JsonArray(), "update", loadedAt.compareTo(str(p, "lasttime")) > 0
                        ? ouList(o -> true) : new JsonArray(), "delete", new JsonArray()));
            case "org_makesame_user_v7": {
                String last = str(p, "lasttime");
                return ok(obj("add", new JsonArray(), "update", people(u -> changedAt(str(u, "userguid")).compareTo(last) > 0, true),
                        "delete", new JsonArray()));
            }
            // ---- address groups: public ones, and the signed-in user's own
            case "frame_myaddressgrouplist_v7": {
                JsonArray list = new JsonArray();
                for (JsonObject g : groups) {
                    if ("public".equals(str(p, "type")) ? "public".equals(str(g, "type")) : myGuid.equals(str(g, "owner"))) {
                        list.add(obj("groupguid", str(g, "groupguid"), "groupname", str(g, "groupname"),
                                "addresscount", g.getAsJsonArray("members").size(), "type", str(g, "type")));
                    }
                }
                return ok(obj("grouplist", list));
            }
            case "frame_myaddressbooklist_v7": {
                JsonObject g = group(str(p, "groupguid"), null);
                if (g == null) return fail("分组不存在");
                List<String> members = new ArrayList<>();
                for (JsonElement m : g.getAsJsonArray("members")) members.add(m.getAsString());
                String key = str(p, "keyword");
                JsonArray list = new JsonArray();
                for (JsonElement u : people(x -> members.contains(str(x, "userguid")) && matches(x, key), false)) {
                    JsonObject o = u.getAsJsonObject();
                    o.addProperty("objectguid", str(o, "userguid"));
                    o.addProperty("objectname", str(o, "displayname"));
                    list.add(o);
                }
                return page(list, p, "userlist");
            }
            case "frame_myaddressgroup_add_v7": {
                if (str(p, "groupname").isEmpty()) return fail("分组名称不能为空");
                String guid = "g-my" + nextGroup++;
                groups.add(obj("groupguid", guid, "groupname", str(p, "groupname"), "type", "", "owner", myGuid, "members", new JsonArray()));
                return ok(obj("groupguid", guid));
            }
            case "frame_myaddressgroup_edit_v7": {
                JsonObject g = group(str(p, "groupguid"), myGuid);
                if (g == null) return fail("分组不存在");
                if (str(p, "groupname").isEmpty()) return fail("分组名称不能为空");
                g.addProperty("groupname", str(p, "groupname"));
                return ok(new JsonObject());
            }
            case "frame_myaddressgroup_delete_v7": {
                JsonObject g = group(str(p, "groupguid"), myGuid);
                if (g == null) return fail("分组不存在");
                groups.remove(g);
                return ok(new JsonObject());
            }
            case "frame_myaddressbook_add_v7":
            case "frame_myaddressbook_delete_v7": {
                JsonObject g = group(str(p, "groupguid"), myGuid);
                String guid = str(p, "objectguid");
                if (g == null || !cards.containsKey(guid)) return fail(g == null ? "分组不存在" : "人员不存在");
                JsonArray members = g.getAsJsonArray("members");
                members.remove(new com.google.gson.JsonPrimitive(guid));
                if (path.endsWith("add_v7")) members.add(guid);
                return ok(new JsonObject());
            }
            default:
                return null;
        }
    }

    /** The signed-in user's new photo, kept in place of the last one: its address (under rest-url). */
    JsonElement setPhoto(String userguid, byte[] image) {
        JsonObject card = cards.get(userguid);
        photos.remove(str(card, "photourl"));
        card.addProperty("photourl", "photo/" + userguid + "/" + System.nanoTime());
        photos.put(str(card, "photourl"), image);
        changed.put(userguid, now());
        return ok(obj("photourl", str(card, "photourl")));
    }

    /** The image kept at a photo address (as photourl gives it), or null. */
    byte[] photo(String photourl) {
        return photos.get(photourl);
    }

    private JsonElement editCard(String guid, JsonObject p) {
        if (p.size() != 1) return fail("参数错误");
        String key = p.keySet().iterator().next();
        JsonObject card = cards.get(guid);
        if (FIXED.contains(key) || !person(guid).has(key)) return fail("该信息不可修改");
        card.addProperty(key, str(p, key));
        changed.put(guid, now());
        return ok(new JsonObject());
    }

    /** The old password must be the login's; both come as given or encrypted (the client's EncryptUtil). */
    private JsonElement changePassword(JsonObject login, String oldPwd, String newPwd) {
        String stored = str(login, "password");
        boolean encrypted = !oldPwd.equals(stored);
        if (encrypted && !stored.equals(decrypt.apply(oldPwd))) return fail("原密码错误");
        String next = encrypted ? decrypt.apply(newPwd) : newPwd;
        if (next == null || next.isEmpty()) return fail("新密码不能为空");
        login.addProperty("password", next);
        login.remove("forcemodifypwd");
        return ok(new JsonObject());
    }

    private JsonElement detail(String guid) {
        return guid == null || !cards.containsKey(guid) ? fail("人员不存在") : ok(person(guid));
    }

    /** A user: the login's fields (no password), the card's over them, the department names. */
    private JsonObject person(String guid) {
        JsonObject u = new JsonObject();
        for (JsonElement l : users) {
            if (guid.equals(str(l.getAsJsonObject(), "userguid"))) {
                for (Map.Entry<String, JsonElement> e : l.getAsJsonObject().entrySet()) u.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        u.remove("password");
        for (Map.Entry<String, JsonElement> e : cards.get(guid).entrySet()) u.add(e.getKey(), e.getValue().deepCopy());
        JsonObject ou = ou(str(u, "ouguid"));
        if (ou != null) {
            u.addProperty("ouname", str(ou, "ouname"));
            u.addProperty("baseouname", str(ou, "fullouname").split("-")[0]);
            u.addProperty("fullouname", str(ou, "fullouname"));
        }
        if (u.has("secondoulist")) {
            for (JsonElement s : u.getAsJsonArray("secondoulist")) {
                JsonObject so = ou(str(s.getAsJsonObject(), "ouguid"));
                if (so != null) s.getAsJsonObject().addProperty("ouname", str(so, "fullouname"));
            }
        }
        return u;
    }

    /** Users that pass the filter, in card order; flat (no nested lists) unless full. */
    private JsonArray people(Predicate<JsonObject> filter, boolean full) {
        JsonArray list = new JsonArray();
        for (String guid : cards.keySet()) {
            JsonObject u = person(guid);
            if (!filter.test(u)) continue;
            if (!full) u.remove("secondoulist");
            list.add(u);
        }
        return list;
    }

    private static boolean matches(JsonObject u, String keyword) {
        if (keyword.isEmpty()) return true;
        for (String key : new String[]{"displayname", "mobile", "telephoneoffice", "shortmobile", "pinyininitials"}) {
            if (str(u, key).toLowerCase().contains(keyword.toLowerCase())) return true;
        }
        return false;
    }

    private String guidOf(String key, String value) {
        for (String guid : cards.keySet()) if (!value.isEmpty() && value.equals(str(person(guid), key))) return guid;
        return null;
    }

    private String changedAt(String guid) {
        return changed.getOrDefault(guid, loadedAt);
    }

    private JsonObject ou(String guid) {
        for (JsonElement o : ous) if (!guid.isEmpty() && guid.equals(str(o.getAsJsonObject(), "ouguid"))) return o.getAsJsonObject();
        return null;
    }

    private JsonArray ouList(Predicate<JsonObject> filter) {
        JsonArray list = new JsonArray();
        for (JsonElement o : ous) if (filter.test(o.getAsJsonObject())) list.add(ouItem(o.getAsJsonObject()));
        return list;
    }

    /** A department with its counts: direct users, child departments. */
    private JsonObject ouItem(JsonObject o) {
        JsonObject item = o.deepCopy();
        String guid = str(o, "ouguid");
        int users = people(u -> guid.equals(str(u, "ouguid")), false).size();
        item.addProperty("usercount", String.valueOf(users));
        item.addProperty("haschilduser", users > 0 ? "1" : "0");
        item.addProperty("haschildou", ouList(c -> guid.equals(str(c, "parentouguid"))).size() > 0 ? "1" : "0");
        return item;
    }

    /** A group by guid; with an owner, only that owner's own group. */
    private JsonObject group(String guid, String owner) {
        for (JsonObject g : groups) {
            if (guid.equals(str(g, "groupguid")) && (owner == null || owner.equals(str(g, "owner")))) return g;
        }
        return null;
    }

    /** One page (currentpageindex from 1, pagesize; none or below 1 = all) under the key, with the whole count. */
    private static JsonElement page(JsonArray all, JsonObject p, String key) {
        int size = p.has("pagesize") ? p.get("pagesize").getAsInt() : -1;
        int index = p.has("currentpageindex") ? Math.max(1, p.get("currentpageindex").getAsInt()) : 1;
        JsonArray list = new JsonArray();
        for (int i = size < 1 ? 0 : (index - 1) * size; i < all.size() && (size < 1 || list.size() < size); i++) list.add(all.get(i));
        return ok(obj(key, list, "usercount", all.size()));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
