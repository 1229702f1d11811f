package com.quaralia.workplatform.wssb.ykb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownload;
import com.quaralia.app.overlay.OverlayToast;
import com.quaralia.app.project.util.TokenManager;
import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.view.LoginActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.sendto.SendToManager;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.app.yulingz.sso.SsoTokenManager;
import com.quaralia.contact.db.ContactDbHelper;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.message.cache.MessageDbHelper;
import com.quaralia.message.config.MessageManager;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.util.lockpattern.gesture.storage.GestureStorage;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The host's part shared by the start and the tests: the platform server replacement with the
 * app's own setting pointed at it, the user's answer to a permission request, the main looper
 * run until the app moves on, and what a screen shows.
 */
public class AppHost {

    /** The platform servers the running test started. */
    private static final List<PlatformServer> servers = new ArrayList<>();

    /**
     * Each test of a class as the program's start in a new process (one line in the class):
     * before it the state the program keeps in static fields is dropped and the platform server
     * started and handed to the class; after it the requests still under way end and every
     * server the test started stops.
     */
    public static TestRule platform(Consumer<PlatformServer> use) {
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                newProcess();
                use.accept(started(startServer()));
                try {
                    test.evaluate();
                } finally {
                    // a connection the stopped server leaves open would hold the next test's requests
                    settle(2000);
                    servers.forEach(PlatformServer::stop);
                    servers.clear();
                }
            }
        };
    }

    /**
     * Drops what the program keeps in static fields for the process: the token managers (with
     * their request-in-flight flags), the contact and message database helpers, the caller-ID
     * overlay, MessageManager with the MQTT client, the send-to path and the gesture store; and
     * the download library's and the file provider's, which hold the files of an earlier test.
     */
    private static void newProcess() {
        MessageMqttService.unregister(RuntimeEnvironment.getApplication());
        for (Class<?> holder : new Class<?>[]{TokenManager.class, SsoTokenManager.class, ContactDbHelper.class,
                MessageDbHelper.class, MessageManager.class, SendToManager.class, GestureStorage.class}) {
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
        ReflectionHelpers.setStaticField(MessageDbHelper.class, "loginId", "");
        for (String field : new String[]{"layoutParams", "windowManager", "overlayView"}) {
            ReflectionHelpers.setStaticField(OverlayToast.class, field, null);
        }
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The server, kept to be stopped after the test. */
    private static PlatformServer started(PlatformServer server) {
        servers.add(server);
        return server;
    }

    /** Starts the platform server, points the app at it and publishes the installed APK's hash. */
    public static PlatformServer startServer() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start(0);
        AppConfig.setConfigValue("ejs_set_platform_url", "1");
        AppConfig.setConfigValue("ejs_save_platform_url", server.platformUrl());
        server.setAppParam("app-apk-hash", apkHash());
        return server;
    }

    /** The platform server again on the running one's port (that one stops), knowing no session of it. */
    public static PlatformServer restartServer(PlatformServer running) throws Exception {
        running.stop();
        PlatformServer server = started(new PlatformServer());
        server.start(URI.create(running.baseUrl()).getPort());
        return server;
    }

    /** The platform server again (the running one stops), on a copy of its data where the file has the text changed. */
    public static PlatformServer restartServer(PlatformServer running, String file, String text, String changed) throws Exception {
        running.stop();
        Path data = Files.createTempDirectory("platform-data");
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, data.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String json = new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
        if (!json.contains(text)) {
            throw new AssertionError(file + " has no " + text);
        }
        Files.write(data.resolve(file), json.replace(text, changed).getBytes(StandardCharsets.UTF_8));
        System.setProperty("platform.server.data", data.toString());
        try {
            return started(startServer());
        } finally {
            System.clearProperty("platform.server.data");
        }
    }

    /** SHA-1 of the installed package file, in the form the platform lists it. */
    public static String apkHash() throws Exception {
        String path = RuntimeEnvironment.getApplication().getApplicationInfo().publicSourceDir;
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get(path)));
        return new BigInteger(1, digest).toString(16);
    }

    /** The user allows what the activity asked for last, and the activity gets the answer. */
    public static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper (with its clock) until the activity starts another or time is up. */
    public static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /**
     * Follows the program from the given start as LaunchApp does (each screen built, what it asks
     * for allowed) until it shows a screen of the target class, which is returned.
     */
    public static <T extends Activity> T followTo(Intent intent, Class<T> target) throws Exception {
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            if (target.isInstance(activity)) {
                return target.cast(activity);
            }
            allowRequestedPermissions(activity);
            intent = waitForNextActivity(activity, 15000);
        }
        throw new AssertionError("the program never showed " + target.getName());
    }

    /** Runs the main looper (with its clock) until the condition holds or time is up. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** Runs the main looper for a while, letting network answers arrive. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Prints the visible view tree of the activity's window and saves it as a PNG. */
    public static void show(Activity activity, String name) throws Exception {
        System.out.println("Screen " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String image = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " [image]" : "";
        String page = view instanceof WebView ? " url=" + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + image + page);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * The system's part when an activity started another for a result: the started one is built,
     * and what it set as its result is handed back to the caller's onActivityResult.
     */
    public static void returnResult(Activity caller, Intent started) throws Exception {
        Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        returnResult(caller, started, Robolectric.buildActivity(cls, started).setup().get());
    }

    /** The result the started activity set is handed back to its caller. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(started, result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The program from its launcher to the web-tab main screen, signed in as the user through the
     * login that its gated tab "我的" opens.
     */
    public static WSSBMainActivity signedIn(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WSSBMainActivity main = followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        logIn(main, account, password);
        return main;
    }

    /** The user taps the gated tab "我的" of the main screen and signs in on the YL login it opens. */
    public static void logIn(WSSBMainActivity main, String account, String password) throws Exception {
        waitUntil(() -> "1".equals(AppConfig.getConfigValue("ejs_key_modules_success")), 10000);
        tap(main, "我的");
        YLLoginActivity login = Robolectric.buildActivity(YLLoginActivity.class, waitForNextActivity(main, 5000)).setup().get();
        tap(login.findViewById(R.id.ll_fr));
        ((TextView) login.findViewById(R.id.wssb_login_et)).setText(account);
        ((TextView) login.findViewById(R.id.wssb_login_psd)).setText(password);
        tap(login.findViewById(R.id.wssb_btn_login));
        if (!waitUntil(login::isFinishing, 5000)) {
            throw new AssertionError("login refused: " + account);
        }
    }

    /** The program started (the splash loads the platform's settings), then the native login as "log in again" opens it. */
    public static LoginActivity nativeLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    /** The native login signed in as the user, this device added by the code the server issues, up to the main screen it opens. */
    public static MainActivity nativeSignedIn(PlatformServer server, String id, String password) throws Exception {
        LoginActivity login = nativeLogin();
        ((TextView) login.findViewById(R.id.et_loginid)).setText(id);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        tap(login.findViewById(R.id.btn_login));
        DeviceCheckActivity check = followTo(waitForNextActivity(login, 10000), DeviceCheckActivity.class);
        ((TextView) ((ViewGroup) check.findViewById(R.id.verifycode)).getChildAt(0)).setText(server.deviceCode(id));
        return followTo(waitForNextActivity(check, 5000), MainActivity.class);
    }

    /** A finger on the visible text (its nearest clickable parent takes the tap). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** A finger on the visible text in the view tree (its nearest clickable parent or list item takes the tap). */
    public static void tap(View root, String text) {
        tapHolder(findText(root, text), text);
    }

    private static void tapHolder(View view, String text) {
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            tap(view);
        }
    }

    /** A tap on the view, then the frame ends. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view holding the text, or null. */
    public static TextView findText(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown());
    }

    /** The first view of the tree (depth first) that passes the test, or null. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the text shown in any window (a popup menu, a dialog, a screen), the newest first. */
    public static void tapInWindows(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View view = null;
        for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
            view = findText(windows.get(i), text);
        }
        tapHolder(view, text);
    }

    private static io.moquette.broker.Server broker;

    /** While set, the broker turns every login away, as an unreachable one would, and counts them. */
    public static volatile boolean refuseMqtt;
    public static final java.util.concurrent.atomic.AtomicInteger mqttRefused = new java.util.concurrent.atomic.AtomicInteger();

    private static boolean mqttLoginRefused() {
        boolean refused = refuseMqtt;
        if (refused) {
            mqttRefused.incrementAndGet();
        }
        return refused;
    }

    /**
     * The MQTT broker beside the platform server (one per JVM) on a free port of 127.0.0.1; it
     * accepts the account MessageManager sends, and message-mqtt-uri points at it.
     */
    public static io.moquette.broker.Server startBroker(PlatformServer server) throws Exception {
        if (broker == null) {
            java.util.Properties config = new java.util.Properties();
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                config.setProperty("port", String.valueOf(socket.getLocalPort()));
            }
            config.setProperty("host", "127.0.0.1");
            config.setProperty("websocket_port", "disabled");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("allow_anonymous", "false");
            broker = new io.moquette.broker.Server();
            broker.startServer(new io.moquette.broker.config.MemoryConfig(config), java.util.Collections.emptyList(), null,
                    (client, user, password) -> !mqttLoginRefused() && "exampleco".equals(user) && password != null && "YOUR_MQTT_PASSWORD".equals(new String(password)), null);
        }
        server.setAppParam("message-mqtt-uri", "tcp://127.0.0.1:" + broker.getPort());
        return broker;
    }

    /** The web page (the code's EJSWebView) in the view tree, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof EJSWebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Delivers a page's bridge call as the page does: the prompt with the bridge URL, to the WebView's own chrome client. */
    public static void prompt(WebView page, String module, int port, String method, String params) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class[]{receiverType}, (p, m, a) -> null);
        Constructor<JsPromptResult> constructor = JsPromptResult.class.getDeclaredConstructor(receiverType);
        constructor.setAccessible(true);
        String url = "EpointJSBridge://" + module + ":" + port + "/" + method + "?" + params;
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), url, "", constructor.newInstance(receiver));
    }

    /** Runs the main looper until the code answers the page on that port (a javascript: URL), and returns the answer. */
    public static JSONObject waitForAnswer(WebView page, int port) throws Exception {
        String expected = "\"port\":\"" + port + "\"";
        if (!waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(expected), 15000)) {
            throw new AssertionError("no answer on port " + port + ", last: " + shadowOf(page).getLastLoadedUrl());
        }
        String url = shadowOf(page).getLastLoadedUrl();
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }
}
