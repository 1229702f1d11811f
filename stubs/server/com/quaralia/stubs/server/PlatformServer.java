/*
 * Every request goes through handle. It maps /EMP7/platform/ onto /platform/ and records the
 * request, then answers page, file and photo reads directly. Any other method than POST is
 * refused. Uploads and photo edits are read as multipart. For other POST requests, handle reads
 * the body within MAX_BODY, parses it into one JSON params object, and lets route build the reply
 * while holding the instance lock. A reply's httpStatus field only sets the response code and is
 * removed before sending. Login and refresh keep tokens in memory, which bearerUser looks up from
 * the Authorization header. start must run before the other methods, since it loads every data
 * file and puts the bound address in place of ${base}.
 */
package com.quaralia.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the platform server this app talks to (platform REST, the sign-in token service
 * mobilelogin/mobilerefreshlogin, the OAuth sign-in service token, SSO captcha/SMS
 * service, register service, H5 pages, file download/upload), for
 * tests and the start class only. Listens on 127.0.0.1, serves from the data files beside it
 * (stubs/server/data), keeps what is changed in memory; every store is bounded.
 */
public class PlatformServer {

    private static final int MAX_BODY = 1 << 20, MAX_UPLOAD = 5 << 20, MAX_KEPT = 500;
    private static final long SMS_TTL = 5 * 60_000L, REFRESH_TTL = 7 * 24 * 3600_000L;
    /** Marks an SMS code sent as a password, the same value as the app's AuthManager prefix. */
    private static final String SMS_PASSWORD_PREFIX = "smscode:";

    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    private String base;
    private JsonObject app;
    private JsonArray users, modules, messages;
    private JsonObject messageData;
    /** loginid -> that user's own message service: read, deleted, pinned and muted are kept per user */
    private final Map<String, MessageService> messageServices = new HashMap<>();
    private ContactService contacts;

    private final Map<String, List<JsonObject>> stored = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    /** captcha uuid -> {text, time}; mobile -> {code, time, tries} */
    private final Map<String, String[]> captchas = new LinkedHashMap<>(), smsCodes = new LinkedHashMap<>();
    /** access token / refresh token -> {loginid, expiry millis} */
    private final Map<String, Object[]> tokens = new LinkedHashMap<>(), refreshTokens = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, String> uploadNames = new HashMap<>();
    private String lastCaptcha;
    private final SignInService signIn = new SignInService();
    private final DeviceService devices = new DeviceService();

    /** Data from the system property platform.server.data, else stubs/server/data under the working dir. */
    public PlatformServer() {
        this(Paths.get(System.getProperty("platform.server.data", "stubs/server/data")));
    }

    public PlatformServer(Path dataDir) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port), loads the data files, returns the base URL "http://127.0.0.1:PORT/". */
    public synchronized String start(int port) throws IOException {
        if (http != null) return base;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        app = load("app.json").getAsJsonObject();
        users = load("users.json").getAsJsonObject().getAsJsonArray("users");
        modules = load("modules.json").getAsJsonObject().getAsJsonArray("modules");
        messageData = load("messages.json").getAsJsonObject();
        messages = messageData.getAsJsonArray("messages");
        contacts = new ContactService(load("contacts.json").getAsJsonObject(), users, this::decryptPassword);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return base;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    public String baseUrl() { return base; }

    /** The platform REST base the app's ejs_save_platform_url should hold. */
    public String platformUrl() { return base + "EMP7/platform/"; }

    /** The attendance service (daily sign-in). */
    public SignInService signIn() { return signIn; }

    /** Requests served, as "METHOD /path", oldest first. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** The SMS code last sent to a mobile number (what the user would read on the phone), or null. */
    public synchronized String smsCode(String mobile) {
        String[] c = smsCodes.get(mobile);
        return c == null ? null : c[0];
    }

    /** The code issued for adding a device of that user (what the administrator would tell the user), or null. */
    public synchronized String deviceCode(String loginId) { return devices.code(loginId); }

    public synchronized String lastCaptchaUuid() { return lastCaptcha; }

    /** The text drawn in a captcha image, or null when unknown or used. */
    public synchronized String captchaText(String uuid) {
        String[] c = captchas.get(uuid);
        return c == null ? null : c[0];
    }

    /** Changes one of the startup config's common parameters (e.g. app-apk-hash). */
    public synchronized void setAppParam(String key, String value) {
        app.getAsJsonObject("commonparams").addProperty(key, value);
    }

    /** Adds a message to the message service, as the platform does before it pushes one. */
    public synchronized void addMessage(JsonObject message) {
        messages.add(message);
        for (MessageService of : messageServices.values()) of.messages.add(message.deepCopy());
    }

    /** The signed-in user's message service, made from the data file's messages and those added since. */
    private MessageService messagesOf(JsonObject user) {
        return messageServices.computeIfAbsent(str(user, "loginid"), k -> new MessageService(messageData.deepCopy()));
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the platform REST also under /EMP7/, where platform_url has it
            String path = ex.getRequestURI().getPath().replaceFirst("^/EMP7/platform/", "/platform/");
            synchronized (this) {
                keep(requests, ex.getRequestMethod() + " " + path);
            }
            if (path.startsWith("/h5/")) {
                serveFile(ex, dataDir.resolve("h5"), path.substring(4));
                return;
            }
            if (path.startsWith("/EMP7/ejs.m7.emp7.h5/")) {  // the platform's own pages, beside rest-url
                serveFile(ex, dataDir.resolve("h5"), path.substring(6));
                return;
            }
            if (path.startsWith("/files/")) {
                download(ex, path.substring(7));
                return;
            }
            if (path.startsWith(ContactService.PREFIX + "photo/")) {  // an uploaded photo, at the address it was given
                byte[] photo;
                synchronized (this) {
                    photo = contacts.photo(path.substring(ContactService.PREFIX.length()));
                }
                send(ex, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(UTF_8));
                return;
            }
            if (path.equals("/platform/uploadattach_v7")) {
                upload(ex);
                return;
            }
            if (path.equals(ContactService.PREFIX + "personalphoto_edit2_v7")) {  // multipart: the photo as a file part
                byte[] body = readBody(ex, MAX_UPLOAD), photo = body == null ? null : filePart(ex, body, new JsonObject(), new String[1]);
                JsonObject reply, me;
                synchronized (this) {
                    me = bearerUser(ex);
                    reply = me == null ? unauthorized() : photo == null ? fail("没有文件") : contacts.setPhoto(str(me, "userguid"), photo).getAsJsonObject();
                }
                sendJson(ex, reply.has("httpStatus") ? reply.remove("httpStatus").getAsInt() : 200, reply);
                return;
            }
            byte[] body = readBody(ex, MAX_BODY);
            if (body == null) {
                send(ex, 413, "text/plain", new byte[0]);
                return;
            }
            JsonObject p = params(ex, body);
            JsonElement reply;
            synchronized (this) {
                reply = route(ex, path, p);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(UTF_8));
            } else if (reply instanceof JsonObject && reply.getAsJsonObject().has("httpStatus")) {
                int code = reply.getAsJsonObject().remove("httpStatus").getAsInt();
                sendJson(ex, code, reply);
            } else {
                sendJson(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            sendJson(ex, 400, envelope(0, "bad request: " + e.getMessage(), new JsonObject()));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(HttpExchange ex, String path, JsonObject p) {
        switch (path) {
            // ---- platform REST (form field params)
            case "/platform/getAppParams": {
                if (!appGuidOk(p)) return fail("应用标识不存在");
                return ok(obj("commonparams", app.get("commonparams"), "entermenuparams", app.get("entermenuparams")));
            }
            case "/platform/modulelist": {
                if (!appGuidOk(p)) return fail("应用标识不存在");
                String platform = str(p, "platform");
                JsonArray list = new JsonArray();
                for (JsonElement m : modules) {
                    String mp = str(m.getAsJsonObject(), "platform");
                    if (platform.isEmpty() || mp.isEmpty() || mp.equalsIgnoreCase(platform)) list.add(m.deepCopy());
                }
                return ok(list);
            }
            case "/platform/uploaderrorlog":
                if (str(p, "logcontent").isEmpty()) return fail("日志内容为空");
                return store("uploaderrorlog", p);
            case "/platform/feedback":
                if (str(p, "content").isEmpty()) return fail("反馈内容为空");
                return store("feedback", p);
            case "/platform/addReliableDevice": {
                JsonObject user = bearerUser(ex);
                boolean added = devices.add(user != null ? user : findUser(str(p, "userguid")), str(p, "deviceId"), str(p, "code"));
                return added ? ok(new JsonObject()) : fail("验证码错误");
            }
            case "/platform/checkUser": {
                JsonObject user = bearerUser(ex);
                // a session token the server does not know (any more)
                if (user == null && !String.join("", ex.getRequestHeaders().getOrDefault("Authorization", Collections.emptyList())).trim().isEmpty())
                    return unauthorized();
                int code = !appGuidOk(p) ? 1001 : devices.check(user != null ? user : findUser(str(p, "loginid")), str(p, "deviceid"));
                return ok(obj("code", code, "desc", code == 1001 ? "应用标识不存在" : code == 1002 ? "用户不存在" : "", "version", app.get("platformVersion")));
            }
            case "/platform/getcornercountlist_v7": {
                // unread messages of each requested type ("t1;t2;")
                JsonArray list = new JsonArray();
                JsonObject user = bearerUser(ex);
                for (String type : str(p, "typestr").split(";")) {
                    if (type.isEmpty()) continue;
                    int count = 0;
                    for (JsonElement m : user == null ? messages : messagesOf(user).messages) {
                        JsonObject o = m.getAsJsonObject();
                        if (type.equals(str(o, "typeid")) && !"1".equals(str(o, "status"))) count++;
                    }
                    list.add(obj("type", type, "count", count));
                }
                return ok(obj("cornerlist", list));
            }
            case "/platform/update":
                return ok(app.get("update").deepCopy());
            // ---- mobile-app token service
            case "/mobileapp/mobilelogin":
                return mobileLogin(p);
            case "/mobileapp/mobilerefreshlogin":
                return refresh(str(p, "refresh_token"));
            // ---- OAuth sign-in service (oauth-rest-url): client checked, password SM4 with password-key
            case "/sso/rest/token": {
                JsonObject c = app.getAsJsonObject("commonparams");
                if (!str(p, "client_id").equals(str(c, "oauth-client-id")) || !str(p, "client_secret").equals(str(c, "oauth-client-secret")))
                    return unauthorized("客户端无效");
                if ("refresh_token".equals(str(p, "grant_type"))) return refresh(str(p, "refresh_token"));
                JsonObject user = findUser(str(p, "username"));
                String pwd = decryptPassword(str(p, "password"));
                return user == null || pwd == null || !same(str(user, "password"), pwd) ? fail("用户名或密码错误") : ok(issueToken(user));
            }
            // ---- SSO captcha + SMS code
            case "/sso/getimagecode": {
                trim(captchas);
                String text = digits(4), uuid = hex(16);
                captchas.put(uuid, new String[]{text, String.valueOf(System.currentTimeMillis())});
                lastCaptcha = uuid;
                return ok(obj("codeuuid", uuid, "codebase64",
                        "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(text))));
            }
            case "/sso/getValidateCode": {
                String[] c = captchas.remove(str(p, "imguuid"));
                if (c == null || expired(c[1]) || !c[0].equalsIgnoreCase(str(p, "imgcode"))) return fail("图片验证码错误");
                String mobile = str(p, "mobile");
                if (!mobile.matches("1[0-9]{10}")) return fail("手机号格式不正确");
                if (findUser(mobile) == null) return fail("该手机号未注册");
                sendSms(mobile);
                return ok(new JsonObject());
            }
            // ---- register service: the reply's custom carries code (0 = refused) and text
            case "/zwdt/zwdtRegister/sendCode": {
                JsonObject inner = p.has("params") && p.get("params").isJsonObject() ? p.getAsJsonObject("params") : new JsonObject();
                String mobile = str(inner, "mobile");
                if (!str(p, "token").equals(str(app, "serviceToken"))) return ok(obj("code", 0, "text", "服务令牌无效"));
                if (!mobile.matches("1[0-9]{10}")) return ok(obj("code", 0, "text", "手机号格式不正确"));
                sendSms(mobile);
                return ok(obj("code", 1, "text", "验证码已发送"));
            }
            case "/userinfo/userInfoIntoDb":
                if (!str(p, "token").equals(str(app, "serviceToken"))) return unauthorized("服务令牌无效");
                return store("userInfoIntoDb", p);
            default:
                if (path.startsWith("/message/")) return bearerUser(ex) == null ? unauthorized() : messagesOf(bearerUser(ex)).route(path.substring(9), p);
                JsonElement contact = contacts.route(path, p, bearerUser(ex));
                return contact != null ? contact : signIn.route(path, p, bearerUser(ex), modules);
        }
    }

    // ------------------------------------------------------------------ login and tokens

    private JsonElement mobileLogin(JsonObject p) {
        JsonObject user;
        if ("P".equals(str(p, "usertype"))) {
            // personal: mobile + SMS code
            String mobile = str(p, "mobile");
            if (mobile.isEmpty() || str(p, "validatecode").isEmpty()) return fail("请输入手机号和验证码");
            user = findUser(mobile);
            String err = checkSms(mobile, str(p, "validatecode"));
            if (err != null) return fail(err);
            if (user == null) return fail("该手机号未注册");
        } else {
            String id = str(p, "loginno"), pwd = str(p, "loginpassword");
            if (id.isEmpty() || pwd.isEmpty()) return fail("请输入用户名和密码");
            user = findUser(id);
            if (user == null) return fail("用户名或密码错误");
            if (pwd.startsWith(SMS_PASSWORD_PREFIX) && id.equals(str(user, "mobile"))) {
                // SMS-code login sent through the password path (WSSBMobileLoginActivity)
                String err = checkSms(id, pwd.substring(SMS_PASSWORD_PREFIX.length()));
                if (err != null) return fail(err);
            } else if (!same(str(user, "password"), pwd)) {
                return fail("用户名或密码错误");
            }
        }
        return ok(issueToken(user));
    }

    private JsonElement refresh(String refreshToken) {
        Object[] r = refreshTokens.remove(refreshToken);
        if (r == null || (long) r[1] < System.currentTimeMillis()) return unauthorized();
        JsonObject user = findUser((String) r[0]);
        return user == null ? unauthorized() : ok(issueToken(user));
    }

    private JsonObject issueToken(JsonObject user) {
        trim(tokens);
        trim(refreshTokens);
        long now = System.currentTimeMillis(), expiresIn = app.get("tokenExpiresIn").getAsLong();
        String access = hex(20), refresh = hex(20), loginid = str(user, "loginid");
        tokens.put(access, new Object[]{loginid, now + expiresIn * 1000});
        refreshTokens.put(refresh, new Object[]{loginid, now + REFRESH_TTL});
        JsonObject t = publicUser(user);
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        t.addProperty("token_type", "bearer");
        t.addProperty("expires_in", expiresIn);
        // the session id that the app's cookie mode writes as JSESSIONID/sid (userInfo.jsessionid)
        t.addProperty("jsessionid", access);
        return t;
    }

    /** A password the app encrypted (EncryptUtil: SM4 with the platform's password-key, Base64), or null. */
    private String decryptPassword(String base64) {
        try {
            byte[] key = hexBytes(str(app.getAsJsonObject("commonparams"), "password-key"));
            javax.crypto.Cipher sm4 = javax.crypto.Cipher.getInstance("SM4/ECB/PKCS5Padding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            sm4.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "SM4"));
            return new String(sm4.doFinal(Base64.getDecoder().decode(base64)), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] hexBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** The user of a live access token in any Authorization header ("Bearer X" or "X"), else null. */
    private JsonObject bearerUser(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Authorization", Collections.emptyList())) {
            Object[] t = tokens.get(h.replaceFirst("(?i)^bearer\\s+", "").trim());
            if (t != null && (long) t[1] > System.currentTimeMillis()) return findUser((String) t[0]);
        }
        return null;
    }

    private void sendSms(String mobile) {
        trim(smsCodes);
        String code = digits(6);
        smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis()), "0"});
        System.out.println("[platform-server] SMS to " + mobile + ": " + code);
    }

    /** Null when the code is the live one issued to that mobile (then used up), else the error text. */
    private String checkSms(String mobile, String code) {
        String[] c = smsCodes.get(mobile);
        if (c == null || expired(c[1])) return "验证码已失效，请重新获取";
        if (!c[0].equals(code)) {
            // five wrong tries use the code up
            c[2] = String.valueOf(Integer.parseInt(c[2]) + 1);
            if (Integer.parseInt(c[2]) >= 5) smsCodes.remove(mobile);
            return "验证码错误";
        }
        smsCodes.remove(mobile);
        return null;
    }

    /** A user by login id or mobile number. */
    private JsonObject findUser(String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonElement u : users) {
            JsonObject o = u.getAsJsonObject();
            if (id.equals(str(o, "loginid")) || id.equals(str(o, "mobile"))) return o;
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("password");
        return u;
    }

    // ------------------------------------------------------------------ files

    private void serveFile(HttpExchange ex, Path root, String rel) throws IOException {
        Path f = root.resolve(URLDecoder.decode(rel, UTF_8)).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        send(ex, 200, contentType(f.getFileName().toString()), Files.readAllBytes(f));
    }

    /** GET/HEAD /files/NAME: a data file or an uploaded one (by its attachguid), with single Range, ETag and If-Match. */
    private void download(HttpExchange ex, String name) throws IOException {
        name = URLDecoder.decode(name, UTF_8);
        byte[] data;
        String fileName = name;
        synchronized (this) {
            data = uploads.get(name);
            if (data != null) fileName = uploadNames.get(name);
        }
        if (data == null) {
            Path root = dataDir.resolve("files"), f = root.resolve(name).normalize();
            if (name.contains("/") || !f.startsWith(root) || !Files.isRegularFile(f)) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            data = Files.readAllBytes(f);
        }
        String etag = "\"" + hexOf(sha256(data)).substring(0, 16) + "\"";
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !ifMatch.equals(etag) && !ifMatch.equals("*")) {
            send(ex, 412, "text/plain", new byte[0]);
            return;
        }
        int from = 0, to = data.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] r = range.substring(6).split("-", -1);
            if (r[0].isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(r[1]));
            } else {
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment; filename*=UTF-8''" + URLEncoder.encode(fileName, UTF_8).replace("+", "%20"));
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(ex, code, contentType(fileName), part);
    }

    /** Multipart upload: text parts are kept as fields, the file part becomes downloadable at /files/ATTACHGUID. */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = readBody(ex, MAX_UPLOAD);
        if (!String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("boundary=") || body == null) {
            sendJson(ex, body == null ? 413 : 400, envelope(0, "需要multipart上传", new JsonObject()));
            return;
        }
        JsonObject info = new JsonObject();
        String[] name = new String[1];
        byte[] file = filePart(ex, body, info, name);
        String fileName = name[0];
        if (file == null) {
            sendJson(ex, 200, envelope(0, "没有文件", new JsonObject()));
            return;
        }
        String guid = hex(16);
        synchronized (this) {
            if (uploads.size() >= 20) {
                String old = uploads.keySet().iterator().next();
                uploads.remove(old);
                uploadNames.remove(old);
            }
            uploads.put(guid, file);
            uploadNames.put(guid, fileName);
            for (Map.Entry<String, JsonElement> e : obj("attachguid", guid, "attachfilename", fileName,
                    "size", file.length, "url", base + "files/" + guid).entrySet()) info.add(e.getKey(), e.getValue());
            keep(stored.computeIfAbsent("upload", k -> new ArrayList<>()), info.deepCopy());
        }
        sendJson(ex, 200, ok(info));
    }

    /** A multipart body's file part (its name into fileName[0]), or null; its text parts go into fields. */
    private static byte[] filePart(HttpExchange ex, byte[] body, JsonObject fields, String[] fileName) {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (b < 0) return null;
        byte[] delim = ("--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, value, 0, value.length);
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn != null) {
                file = value;
                fileName[0] = fn.isEmpty() ? "upload.bin" : Paths.get(fn).getFileName().toString();
            } else if (name != null) {
                fields.addProperty(name, new String(value, UTF_8));
            }
            pos = next;
        }
        return file;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject params(HttpExchange ex, byte[] body) {
        String text = new String(body, UTF_8).trim();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // a JSON body is read as it is, whatever type the client's media type claims
        if (ct.contains("x-www-form-urlencoded") && !text.startsWith("{")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
            // a form without a params field (the OAuth calls) is read field by field
            if (!form.containsKey("params")) {
                JsonObject fields = new JsonObject();
                form.forEach(fields::addProperty);
                return fields;
            }
            text = form.get("params").trim();
        }
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private boolean appGuidOk(JsonObject p) {
        String guid = str(app, "appguid");
        return guid.isEmpty() || guid.equals(str(p, "appguid"));
    }

    private JsonElement store(String endpoint, JsonObject p) {
        JsonObject copy = p.deepCopy();
        copy.addProperty("receivedAt", System.currentTimeMillis());
        keep(stored.computeIfAbsent(endpoint, k -> new ArrayList<>()), copy);
        return ok(new JsonObject());
    }

    private static <T> void keep(List<T> list, T item) {
        if (list.size() >= MAX_KEPT) list.remove(0);
        list.add(item);
    }

    private static void trim(Map<String, ?> map) {
        Iterator<String> it = map.keySet().iterator();
        while (map.size() >= MAX_KEPT && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    private static boolean expired(String issuedAt) {
        return System.currentTimeMillis() - Long.parseLong(issuedAt) > SMS_TTL;
    }

    /** A JSON object from key, value pairs (values: JsonElement, copied; Number; else text). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], ((JsonElement) v).deepCopy());
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static JsonObject envelope(int code, String text, JsonElement custom) {
        return obj("status", obj("code", code, "text", text), "custom", custom);
    }

    static JsonObject ok(JsonElement custom) { return envelope(1, "", custom); }

    static JsonObject fail(String text) { return envelope(0, text, new JsonObject()); }

    static JsonObject unauthorized() { return unauthorized("登录已过期，请重新登录"); }

    private static JsonObject unauthorized(String text) {
        JsonObject o = envelope(401, text, new JsonObject());
        o.addProperty("httpStatus", 401);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static boolean same(String a, String b) {
        return MessageDigest.isEqual(sha256(a.getBytes(UTF_8)), sha256(b.getBytes(UTF_8)));
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexOf(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hexOf(b);
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private JsonElement load(String file) throws IOException {
        String text = new String(Files.readAllBytes(dataDir.resolve(file)), UTF_8);
        return JsonParser.parseString(text.replace("${base}", base));
    }

    /** Reads the body, or null when it is longer than max. */
    private static byte[] readBody(HttpExchange ex, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                if (out.size() + n > max) return null;
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ captcha image

    /** A grey-scale PNG of the digits drawn as seven-segment figures with some noise. */
    private byte[] captchaPng(String text) {
        int w = 20 * text.length() + 12, h = 40;
        byte[][] px = new byte[h][w];
        for (byte[] row : px) java.util.Arrays.fill(row, (byte) 0xF0);
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        // segment rectangles a..g: x, y, width, height inside a 14 x 24 cell
        int[][] seg = {{0, 0, 14, 3}, {11, 0, 3, 12}, {11, 12, 3, 12}, {0, 21, 14, 3}, {0, 12, 3, 12}, {0, 0, 3, 12}, {0, 11, 14, 3}};
        for (int i = 0; i < text.length(); i++) {
            int mask = masks[text.charAt(i) - '0'], x0 = 8 + 20 * i, y0 = 8 + random.nextInt(5);
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) == 0) continue;
                for (int y = 0; y < seg[s][3]; y++)
                    for (int x = 0; x < seg[s][2]; x++) px[y0 + seg[s][1] + y][x0 + seg[s][0] + x] = 0x20;
            }
        }
        for (int i = 0; i < w * h / 12; i++) px[random.nextInt(h)][random.nextInt(w)] = (byte) random.nextInt(200);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (byte[] row : px) {
                    z.write(0);
                    z.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0);
            chunk(png, "IHDR", ihdr.array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
