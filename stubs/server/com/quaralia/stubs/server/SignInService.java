package com.quaralia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the platform's attendance (daily sign-in) service, part of the platform server
 * replacement: the server clock (user_getdatetime_v7), a user's records of a day
 * (kq_getworkattendancerecord {dt}) and the sign-ins the app sends
 * (kq_mobileworkattendanceinsertmulti {attendinfo}: Base64 of AES-CBC JSON, decrypted with the
 * sign-in module's key1 (IV) and key2 (key) from the module list, then stored for the signed-in
 * user). Records are kept in memory, the last 500.
 */
public class SignInService {

    private static final String SIGN_IN_ENTER = "com.quaralia.app.widget.signin.SignInActivity";

    private final List<JsonObject> records = new ArrayList<>();

    /** The records stored so far, oldest first: {loginid, attendtime, attendlocation}. */
    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    /** The answer to a sign-in endpoint, or null when the path is none of them. */
    synchronized JsonElement route(String path, JsonObject p, JsonObject user, JsonArray modules) {
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (endpoint.equals("user_getdatetime_v7")) {
            return PlatformServer.ok(PlatformServer.obj("datetime", now()));
        } else if (!endpoint.equals("kq_getworkattendancerecord") && !endpoint.equals("kq_mobileworkattendanceinsertmulti")) {
            return null;
        } else if (user == null) {
            return PlatformServer.fail("请先登录");
        }
        String loginId = PlatformServer.str(user, "loginid");
        if (endpoint.equals("kq_getworkattendancerecord")) {
            String day = PlatformServer.str(p, "dt");
            JsonArray list = new JsonArray();
            for (int i = records.size() - 1; i >= 0; i--) {
                JsonObject r = records.get(i);
                if (loginId.equals(PlatformServer.str(r, "loginid")) && PlatformServer.str(r, "attendtime").startsWith(day + " ")) {
                    list.add(PlatformServer.obj("attendtime", r.get("attendtime"), "attendlocation", r.get("attendlocation")));
                }
            }
            return PlatformServer.ok(PlatformServer.obj("kqinfo", list));
        }
        JsonArray locations;
        try {
            locations = JsonParser.parseString(decrypt(PlatformServer.str(p, "attendinfo"), modules))
                    .getAsJsonObject().getAsJsonArray("attendlocation");
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return PlatformServer.fail("签到数据无效");
        }
        if (locations == null || locations.size() == 0) {
            return PlatformServer.fail("签到数据无效");
        }
        for (JsonElement e : locations) {
            JsonObject o = e.getAsJsonObject();
            String time = PlatformServer.str(o, "time").isEmpty() ? PlatformServer.str(o, "attendtime") : PlatformServer.str(o, "time");
            String location = PlatformServer.str(o, "location").isEmpty() ? PlatformServer.str(o, "attendlocation") : PlatformServer.str(o, "location");
            if (location.isEmpty()) {
                return PlatformServer.fail("签到地点为空");
            }
            records.add(PlatformServer.obj("loginid", loginId, "attendtime", time.isEmpty() ? now() : time, "attendlocation", location));
            if (records.size() > 500) {
                records.remove(0);
            }
        }
        return PlatformServer.ok(new JsonObject());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Decrypts attendinfo with the keys the module list gives the sign-in module. */
    private static String decrypt(String info, JsonArray modules) throws java.security.GeneralSecurityException {
        String iv = "", key = "";
        for (JsonElement m : modules) {
            JsonObject load = m.getAsJsonObject().getAsJsonObject("loadBean");
            if (load != null && SIGN_IN_ENTER.equals(PlatformServer.str(load, "androidEnter"))) {
                for (JsonElement param : load.getAsJsonArray("params")) {
                    String name = PlatformServer.str(param.getAsJsonObject(), "name");
                    String value = PlatformServer.str(param.getAsJsonObject(), "value");
                    if (name.equals("key1")) iv = value;
                    if (name.equals("key2")) key = value;
                }
            }
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv.getBytes(UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(info)), UTF_8);
    }
}
