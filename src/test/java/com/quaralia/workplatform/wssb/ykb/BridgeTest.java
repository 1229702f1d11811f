/*
 * Drives the app's JavaScript bridge under Robolectric from the web page on the main screen that
 * the launch intent leads to. Each call is sent as a prompt to the page's WebView with a fresh
 * port number. The answer is read back from the last `javascript:` URL loaded into that WebView.
 * call() waits until that URL carries the call's port, answer() parses the JSON between its outer
 * parentheses, and result() requires code 1 and unwraps "result". The tests cover login data,
 * events, file I/O, QR codes, SM2/SM3/SM4 crypto, downloads, page routing, load errors and the
 * segment bar, all against the server handed over by the platform rule.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridge calls from the web page the running app loaded on its main screen: each is delivered
 * as the page would deliver it (the prompt with the bridge URL to the WebView's own chrome
 * client) and its answer read back from the `javascript:` URL the code loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {

    private PlatformServer server;
    private WSSBMainActivity main;
    private WebView page;
    /**
     * Pre-incremented for every prompt, so the first prompt uses 101 and each later one a new
     * number. These values never reach the fixed port "7" that event registrations use, so an
     * event answer cannot be taken for a call's answer.
     */
    private int port = 100;

    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Before
    public void showMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        main = AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        page = AppHost.findWebView(main.getWindow().getDecorView());
        assertTrue(page.getUrl().startsWith(server.baseUrl() + "h5/"));
    }

    @Test
    public void tokenAndUserInfoAfterLogin() throws Exception {
        // Signs in first so the session exists whose token and user the bridge then reports.
        AppHost.logIn(main, "zhangsan", "Zs#2026pass");
        assertTrue(result(call("auth", "getToken", "{}")).getString("access_token").length() > 0);
        JSONObject user = new JSONObject(result(call("auth", "getUserInfo", "{}")).getString("userInfo"));
        assertEquals("u-0001", user.getString("userguid"));
    }

    @Test
    public void eventsRegisteredAndRemoved() throws Exception {
        // Sent without waiting, because a registration is answered on its own port "7" and not on
        // the prompt's port.
        prompt("event", "registerEvent", "{\"key\":\"OnClickBack\",\"port\":\"7\"}");
        assertEquals(1, result(call("event", "isRegisterEvent", "{\"key\":\"OnClickBack\"}")).getInt("isRegister"));
        // unRegisterEvent is checked only by its code, so the raw answer is read instead of
        // result().
        assertEquals(1, call("event", "unRegisterEvent", "{\"key\":\"OnClickBack\"}").getInt("code"));
        assertEquals(0, result(call("event", "isRegisterEvent", "{\"key\":\"OnClickBack\"}")).getInt("isRegister"));
    }

    @Test
    public void fileWrittenThenReadBack() throws Exception {
        File source = new File(AppInfo.getStoragePath(), "note.txt");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "twelve bytes".getBytes(StandardCharsets.UTF_8));
        File copy = new File(source.getParentFile(), "copy.txt");
        // json() turns each File into its path string through String.valueOf.
        assertEquals(1, call("io", "copyFile", json("path", source, "newPath", copy)).getInt("code"));
        // The rename reports the new path, and the size and delete calls use that path. The new
        // name is passed without an extension.
        String renamed = result(call("io", "renameFile", json("path", copy, "newName", "renamed"))).getString("path");
        // "twelve bytes" is 12 UTF-8 bytes, and the size comes back as the string "12".
        assertEquals("12", result(call("io", "getFileSize", json("path", renamed))).getString("size"));
        assertEquals(1, call("io", "deleteFile", json("path", renamed)).getInt("code"));
        // After the delete, getFileSize answers code 0, which is read raw because result() would
        // fail on it.
        assertEquals(0, call("io", "getFileSize", json("path", renamed)).getInt("code"));
    }

    @Test
    public void qrCodeEncodedThenDecoded() throws Exception {
        String img = result(call("util", "createQRCode", "{\"qrCodeStr\":\"hello bridge\",\"size\":300}")).getString("img");
        // createQRCode returns a data URL. The text after its first comma is the bare base64 image
        // that recognizeQRCode expects as "imgBase64".
        String base64 = img.substring(img.indexOf(',') + 1);
        JSONObject decoded = result(call("util", "recognizeQRCode", new JSONObject().put("imgBase64", base64).toString()));
        assertEquals("hello bridge", decoded.getString("corePath"));
    }

    @Test
    public void sm2EncryptThenDecryptThroughPlugin() throws Exception {
        // The plugin path selects the crypto provider, and dataMap.method selects the operation.
        // The SM2 cipher text is not compared, only fed back to decryptSM2 for the round trip.
        JSONObject enc = result(call("util", "invokePluginApi",
                "{\"path\":\"sm.provider.operation\",\"dataMap\":{\"method\":\"encryptSM2\",\"plaintext\":\"hello sm2\"}}"));
        String cipher = enc.getString("result");
        JSONObject dec = result(call("util", "invokePluginApi", new JSONObject().put("path", "sm.provider.operation")
                .put("dataMap", new JSONObject().put("method", "decryptSM2").put("ciphertext", cipher)).toString()));
        assertEquals("hello sm2", dec.getString("result"));
    }

    @Test
    public void fileDownloadedFromServer() throws Exception {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(AppInfo.getTypeDirectory(""), 1000, 900, 900);
        String path = result(call("io", "downloadFile", "{\"url\":\"" + server.baseUrl() + "files/sample.txt\",\"fileName\":\"sample.txt\",\"isBackground\":\"1\"}")).getString("filePath");
        // The expected bytes are read from the server's data directory relative to the working
        // directory.
        byte[] expected = Files.readAllBytes(Paths.get("stubs/server/data/files/sample.txt"));
        assertEquals(new String(expected, StandardCharsets.UTF_8), new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        // signed in, a file from another host (which sends it on) is fetched without the session token
        AppHost.logIn(main, "zhangsan", "Zs#2026pass");
        // Thread-safe list, because the handler below runs on the HttpServer's own thread while
        // the test reads the list.
        List<String> authorization = new CopyOnWriteArrayList<>();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        other.createContext("/", exchange -> {
            authorization.addAll(exchange.getRequestHeaders().getOrDefault("Authorization", Collections.emptyList()));
            exchange.getResponseHeaders().set("Location", server.baseUrl() + "files/sample.txt");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        other.start();
        try {
            String otherPath = result(call("io", "downloadFile", "{\"url\":\"http://localhost:" + other.getAddress().getPort()
                    + "/other.txt\",\"fileName\":\"other.txt\",\"isBackground\":\"1\"}")).getString("filePath");
            assertEquals(expected.length, new File(otherPath).length());
            // The signed-in download sent no Authorization header to the redirecting host.
            assertEquals(Collections.emptyList(), authorization);
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void unknownMethodGetsErrorAnswer() throws Exception {
        // An unknown method answers code 0 with a message naming module.method, instead of going
        // unanswered.
        JSONObject answer = call("device", "noSuchMethod", "{}");
        assertEquals(0, answer.getInt("code"));
        assertEquals("API不存在: device.noSuchMethod", answer.getString("msg"));
    }

    @Test
    public void pageRouterOpensItsScreens() throws Exception {
        // Prefix of the page-router request. Each call appends its own dataMap object and the two
        // closing braces.
        String router = "{\"path\":\"workplatform.provider.openNewPage\",\"dataMap\":";
        call("util", "invokePluginApi", router + "{\"method\":\"goContactDetail\",\"userguid\":\"u-0002\"}}");
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("u-0002", contact.getStringExtra("userguid"));
        // With openAfterComplete set, downloadFile starts DownloadActivity carrying the URL and
        // flag instead of downloading in place.
        call("io", "downloadFile", "{\"url\":\"" + server.baseUrl() + "files/sample.txt\",\"fileName\":\"sample.txt\",\"openAfterComplete\":\"1\"}");
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/sample.txt", download.getStringExtra("url"));
        assertTrue(download.getBooleanExtra("openAfterComplete", false));
        // Sent without waiting for an answer; only the started intent is checked.
        prompt("util", "invokePluginApi", router + "{\"method\":\"goSelectPerson\",\"issingle\":\"1\",\"maxchoosecount\":\"3\"}}");
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("1", choose.getStringExtra("singleSelect"));
        assertEquals("3", choose.getStringExtra("maxChooseCount"));
    }

    @Test
    public void openedPageGetsTheUserInItsUrlAndItsTelAndSmsLinksCallAndCompose() throws Exception {
        AppHost.logIn(main, "zhangsan", "Zs#2026pass");
        call("util", "invokePluginApi", "{\"path\":\"ejs.provider.openNewPage\",\"dataMap\":{\"pageurl\":\"" + server.baseUrl() + "h5/home/home_index.html?u={userguid}&id={loginid}&ou={ouguid}&n={username}\"}}");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EJSWebLoader loader = Robolectric.buildActivity(EJSWebLoader.class, open).setup().get();
        WebView opened = AppHost.findWebView(loader.getWindow().getDecorView());
        assertEquals(server.baseUrl() + "h5/home/home_index.html?u=u-0001&id=zhangsan&ou=ou-01&n=张三", opened.getUrl());
        // Granting the phone permissions lets the tel: link start ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.PHONE_PERMISSIONS);
        assertTrue(shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "tel:0512-6688001"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0512-6688001", dial.getDataString());
        // An sms: link becomes an ACTION_SENDTO intent with the smsto: scheme.
        shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "sms:13800000002");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
    }

    @Test
    public void pageThatFailsToLoadShowsTheErrorPageAndTellsThePage() throws Exception {
        String start = page.getUrl();
        // Simulates a main-frame load failure with error code -2. The page is told through a
        // `_handleNativeError(...)` URL carrying the message and the failed URL, and the native
        // error text is shown.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_CONNECTION_REFUSED", start);
        assertTrue(AppHost.waitUntil(() -> lastAnswer().contains("_handleNativeError"), 5000));
        String url = lastAnswer();
        // The JSON argument is the text between the first '(' and the last ')'.
        JSONObject error = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        assertEquals("net::ERR_CONNECTION_REFUSED", error.getString("msg"));
        assertEquals(start, error.getJSONObject("result").getString("url"));
        assertNotNull(AppHost.findText(main.getWindow().getDecorView(), main.getString(com.quaralia.ui.R.string.frm_status_load_error)));
    }

    @Test
    public void sm4EncryptThenDecryptThroughUtilAndSm3Hash() throws Exception {
        String keys = ",\"type\":\"1\",\"keys\":[\"0123456789abcdeffedcba9876543210\"]}";
        String cipher = result(call("util", "encrypt", "{\"text\":\"hello sm4\"" + keys)).getString("text");
        // openssl enc -sm4-ecb with the same key gives the same cipher text
        assertEquals("cgJs70p0rZVLNvODxkQH9g==", cipher);
        assertEquals("hello sm4", result(call("util", "decrypt", "{\"text\":\"" + cipher + "\"" + keys)).getString("text"));
        // the SM3 standard's example: "abc"
        JSONObject hash = result(call("util", "invokePluginApi",
                "{\"path\":\"sm.provider.operation\",\"dataMap\":{\"method\":\"encryptSM3\",\"plaintext\":\"abc\"}}"));
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", hash.getString("result"));
    }

    /** Delivers the page's prompt to the WebView's own chrome client. */
    private void prompt(String module, String method, String params) throws Exception {
        // A new port for every prompt is what lets call() tell its own answer from earlier ones.
        AppHost.prompt(page, module, ++port, method, params);
    }

    /** Delivers the prompt and returns the answer the page gets. */
    private JSONObject call(String module, String method, String params) throws Exception {
        prompt(module, method, params);
        // Matches the exact "port":"N" token, so for example port 11 does not match an answer for
        // 110.
        String expected = "\"port\":\"" + port + "\"";
        // Waits up to 15 s. On failure the message includes the last loaded URL.
        assertTrue("no answer to " + module + "." + method + ", last: " + lastAnswer(), AppHost.waitUntil(() -> lastAnswer().contains(expected), 15000));
        return answer();
    }

    private String lastAnswer() {
        String url = shadowOf(page).getLastLoadedUrl();
        // Before any load the shadow returns null, and an empty string keeps the contains() checks
        // from throwing.
        return url == null ? "" : url;
    }

    private JSONObject answer() throws Exception {
        String url = lastAnswer();
        // The answer must be a call of the bridge's native-message handler. Any other loaded URL
        // fails with that URL as the message.
        assertTrue(url, url.startsWith("javascript:window.EpointJSBridge&&EpointJSBridge._handleMessageFromNative("));
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    private static JSONObject result(JSONObject answer) throws Exception {
        // Any code other than 1 fails, printing the whole answer.
        assertEquals(answer.toString(), 1, answer.getInt("code"));
        return answer.getJSONObject("result");
    }

    private static String json(Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        // Reads the arguments as key/value pairs. An odd count throws on the missing value, and
        // every value is stored as its String.valueOf text.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return json.toString();
    }

    @Test
    public void segmentTapReachesPage() throws Exception {
        prompt("event", "registerEvent", "{\"key\":\"OnSegmentChanged\",\"port\":\"7\"}");
        call("navigator", "setSegment", "{\"titles\":[\"待办\",\"已办\"]}");
        AppHost.tap(main, "已办");
        assertEquals(1, AppHost.waitForAnswer(page, 7).getJSONObject("result").getInt("index"));
        // a second call replaces the first row
        call("navigator", "setSegment", "{\"titles\":[\"草稿\",\"在办\",\"办结\"]}");
        // The old titles are gone and the new ones are shown.
        assertNull(AppHost.findText(main.getWindow().getDecorView(), "待办"));
        assertNotNull(AppHost.findText(main.getWindow().getDecorView(), "办结"));
    }
}
