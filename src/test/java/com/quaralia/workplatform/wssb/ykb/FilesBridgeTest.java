/*
 * Robolectric tests that start the app from its launcher to the main screen, then act as the
 * page's script by sending bridge calls into a WebView. Each call goes through AppHost.prompt with
 * a fresh port number, and AppHost.waitForAnswer reads the answer sent back under that port. The
 * fields hold the state the tests share: the stub server given by the rule, the main activity, the
 * WebView that bridge calls go to, and the port counter. Every test calls start() before its first
 * bridge call. Screens that the bridge opens are built by hand from the intents they record.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.workplatform.wssb.ykb.AppHost.tap;
import static com.quaralia.workplatform.wssb.ykb.AppHost.findText;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.quaralia.app.project.view.EjsPageFragment;
import com.quaralia.app.project.view.WSSBH5LoginActivity;
import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.device.AudioRecorder;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.ejs.api.AudioApi;
import com.quaralia.stubs.server.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Files and the web bridge from the program's start: my files and its search, results and
 * permission answers to a page on a main tab, the storage module, the H5 login, device.beep and
 * util.cameraImage. Bridge calls are delivered as the page delivers them (AppHost.prompt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesBridgeTest {

    /**
     * Filled by the rule's callback before each test body runs; the H5 login test replaces it with
     * a restarted server, and download() builds file URLs from its base URL.
     */
    private PlatformServer server;
    private WSSBMainActivity main;
    /**
     * Target of every bridge call; the H5 login test points it at the login screen's WebView so
     * that later calls reach that page.
     */
    private WebView page;
    /**
     * Pre-incremented by prompt(), so the first call of a test uses 501, the next 502, and an
     * answer is always read under the latest number.
     */
    private int port = 500;

    /**
     * AppHost.platform hands the running PlatformServer to this lambda, which is how the server
     * field gets set.
     */
    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Test
    public void myFilesListedByTypeAndFoundBySearch() throws Exception {
        start();
        // Two files of different types in one folder: the screen's default list should show the
        // document, and only the media filter should show the photo.
        File dir = new File(AppInfo.getStoragePath(), "mine");
        dir.mkdirs();
        Files.write(new File(dir, "report.docx").toPath(), "report".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "photo.jpg").toPath(), "photo".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.STORAGE_PERMISSIONS);
        // The router's goShowDownloadFile opens the file manager on this folder; the application
        // shadow records the intent it starts.
        call("util", "invokePluginApi", "{\"path\":\"workplatform.provider.openNewPage\",\"dataMap\":{\"method\":\"goShowDownloadFile\",\"path\":\""
                + dir + "\",\"title\":\"我的文件\"}}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FileManageActivity files = Robolectric.buildActivity(FileManageActivity.class, intent).setup().get();
        // Listing can finish after setup, so this polls for up to 5000 ms rather than checking
        // once.
        assertTrue(AppHost.waitUntil(() -> onScreen(files, "report.docx"), 5000));
        assertFalse(onScreen(files, "photo.jpg"));
        files.findViewById(R.id.tv_media).performClick();
        // Runs the work the filter click posted on the main looper before checking the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onScreen(files, "photo.jpg"));

        // The first right-hand icon of the navigation bar opens the search screen.
        files.getNbViewHolder().nbRightIvs[0].performClick();
        Intent searchIntent = shadowOf(files).getNextStartedActivity();
        assertEquals(FileManageSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        FileManageSearchActivity search = Robolectric.buildActivity(FileManageSearchActivity.class, searchIntent).setup().get();
        ((TextView) search.findViewById(com.quaralia.ui.R.id.etKeyWord)).setText("repo");
        assertTrue(AppHost.waitUntil(() -> onScreen(search, "report.docx"), 5000));
        assertFalse(onScreen(search, "photo.jpg"));
    }

    @Test
    public void pageOnMainTabGetsChosenPersonAndPermissionAnswer() throws Exception {
        start();
        // prompt rather than call: the answer only arrives after the chooser returns.
        // selectedusers is a JSON string inside JSON, so its quotes are escaped twice.
        prompt("util", "invokePluginApi", "{\"path\":\"workplatform.provider.openNewPage\",\"dataMap\":{\"method\":\"goSelectPerson\","
                + "\"issingle\":\"1\",\"selectedusers\":\"[{\\\"userguid\\\":\\\"u-0002\\\",\\\"displayname\\\":\\\"李四\\\"}]\"}}");
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<ChoosePersonActivity> chooser = Robolectric.buildActivity(ChoosePersonActivity.class, choose.intent).setup();
        // Confirms with the preselected user u-0002, which must come back in resultData.
        chooser.get().findViewById(R.id.choose_person_confirm_dt).performClick();
        assertTrue(AppHost.waitUntil(chooser.get()::isFinishing, 5000));
        // Robolectric does not pass a result between activities, so the chooser's result code and
        // intent are given to the main activity by hand.
        shadowOf(main).receiveResult(choose.intent, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
        JSONArray chosen = AppHost.waitForAnswer(page, port).getJSONObject("result").getJSONArray("resultData");
        assertEquals("u-0002", chosen.getJSONObject(0).getString("userguid"));

        // Also sent with prompt, since the answer waits on the permission dialog.
        prompt("device", "requestPermissions", "{\"permissionsType\":1}");
        assertTrue(AppHost.waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 5000));
        AppHost.allowRequestedPermissions(main);
        // After the requested permissions are allowed, the page receives "0" as resultData.
        assertEquals("0", AppHost.waitForAnswer(page, port).getJSONObject("result").getString("resultData"));
    }

    @Test
    public void h5LoginSignsInAndOpensGatedTab() throws Exception {
        // the platform's menu has the login module, so the gated tab opens the H5 login page
        server = AppHost.restartServer(server, "modules.json", "{\"moduleguid\": \"m-guide\"", "{\"moduleguid\": \"m-login\", \"modulename\": \"登录\", "
                + "\"params\": [], \"loadBean\": {\"h5Enter\": \"${base}h5/login/login_index.html\", \"params\": []}}, {\"moduleguid\": \"m-guide\"");
        start();
        // Tabs depend on the module list, so the test waits up to 10 s for the config flag saying
        // modules loaded.
        assertTrue(AppHost.waitUntil(() -> "1".equals(AppConfig.getConfigValue("ejs_key_modules_success")), 10000));
        tap(main, "我的");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WSSBH5LoginActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<WSSBH5LoginActivity> login = Robolectric.buildActivity(WSSBH5LoginActivity.class, next).setup();
        // Later calls in this test go to the login page, not the main tab.
        page = AppHost.findWebView(login.get().getWindow().getDecorView());
        assertTrue(page.getUrl().endsWith("h5/login/login_index.html"));

        // what the page's script sends when the user signs in
        JSONObject token = call("util", "invokePluginApi", "{\"path\":\"sso.provider.serverOperation\",\"dataMap\":{\"method\":\"getToken\","
                + "\"loginid\":\"zhangsan\",\"password\":\"Zs#2026pass\"}}");
        // token.toString() is the failure message, so a failed sign-in shows the whole answer.
        assertEquals(token.toString(), 1, token.getInt("code"));
        // the session id that the cookie mode writes as JSESSIONID comes with the sign-in
        assertFalse(AppConfig.getInstance().getUserInfo().optString("jsessionid").isEmpty());
        assertEquals(1, call("storage", "setItem", "{\"key\":\"key_isLogin\",\"value\":\"1\"}").getInt("code"));
        assertEquals("1", call("storage", "getItem", "{\"key\":\"key_isLogin\"}").getJSONObject("result").getString("value"));
        // A key that was never set reads back as an empty string, not as a missing value.
        assertEquals("", call("storage", "getItem", "{\"key\":\"neverSet\"}").getJSONObject("result").getString("value"));
        call("storage", "setItem", "{\"key\":\"WSSB_LoginId\",\"value\":\"zhangsan\"}");
        // The display name comes from the sign-in answer, which the test later expects to be 张三.
        call("storage", "setItem", new JSONObject().put("key", "WSSB_UserName").put("value", token.getJSONObject("result").getString("displayname")).toString());
        call("page", "close", "{}");
        assertTrue(login.get().isFinishing());
        // Finishing alone does not run the lifecycle in Robolectric, so pause, stop and destroy
        // are driven to let the main screen take over again.
        login.pause().stop().destroy();
        // Storage keys are kept in AppConfig under the "ejs_" prefix, as both checks show.
        assertEquals("zhangsan", AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        assertEquals("张三", AppConfig.getConfigValue("ejs_WSSB_UserName"));

        tap(main, "我的");
        // After sign-in the same tab no longer opens the login page and becomes current, at index
        // 2.
        assertEquals(2, main.currentTabIndex);
    }

    @Test
    public void beepAnswersThePage() throws Exception {
        start();
        // Code 1 is a successful answer, as in the other calls.
        assertEquals(1, call("device", "beep", "{}").getInt("code"));
    }

    @Test
    public void cameraImageComesBackAtTheAskedWidth() throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        // on a device the app's external files lie under the external storage that the file provider names
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath());
        // FileProvider keeps its path strategies in the static map sCache; clearing it makes the
        // next lookup use the external storage directory set above.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((HashMap<?, ?>) cache.get(null)).clear();
        shadowOf(app).grantPermissions(PermissionUtil.CAMERA_PERMISSIONS);
        // Asks for a photo 200 pixels wide at JPEG quality 40.
        prompt("util", "cameraImage", "{\"width\":200,\"quality\":40}");
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(capture);
        // the camera app writes its photo where the code asked
        EjsPageFragment tab = (EjsPageFragment) main.pages.get(main.currentTabIndex).fragment;
        // A 1600x1200 photo keeps its 4:3 ratio when scaled to width 200, giving 200x150.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(tab.getEjsControl().getImageChooser().getCapturePath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo is already in the capture file, so an empty intent with RESULT_OK is enough.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        String path = AppHost.waitForAnswer(page, port).getJSONObject("result").getString("resultData");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image's size and type without decoding its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(150, bounds.outHeight);
    }

    @Test
    public void downloadFinishesByItsEventsFailsWithTheAppsTextAndOpensAnExistingFile() throws Exception {
        start();
        // Installs OkDownload's content provider, through which that library gets its context.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Gives the doc directory 1000 blocks with 900 free and 900 available, so the free-space
        // figures the download reads are set by the test.
        ShadowStatFs.registerStats(AppInfo.getTypeDirectory("doc"), 1000, 900, 900);
        // The first file is expected to fail, ending in the app's download_error toast.
        DownloadActivity missing = download("missing.txt", "0");
        assertTrue(AppHost.waitUntil(() -> missing.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        DownloadActivity sample = download("sample.txt", "0");
        assertTrue(AppHost.waitUntil(() -> onScreen(sample, sample.getString(R.string.download_openremind)), 10000));
        // sample.txt is already downloaded and redownload is "0", so with autoopen "1" the screen
        // shows the open prompt at once and starts an ACTION_VIEW intent, with no waiting.
        DownloadActivity again = download("sample.txt", "1");
        assertTrue(onScreen(again, again.getString(R.string.download_openremind)));
        assertEquals(Intent.ACTION_VIEW, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void audioRecordedThenPlayed() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.AUDIO_PERMISSIONS);
        // Taken before recording starts, so the elapsed time bounds the reported duration.
        long before = System.currentTimeMillis();
        assertEquals(1, call("audio", "startRecord", "{\"fileName\":\"memo\"}").getInt("code"));
        // The recorder is a private field of the AudioRecorder singleton, read by reflection to
        // reach its shadow.
        Field recorder = AudioRecorder.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) recorder.get(AudioRecorder.getInstance()));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        // what the microphone gives, written where the code asked
        Files.write(new File(mic.getOutputPath()).toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        // Sleeps past one second so the reported duration can be at least 1.
        Thread.sleep(1100);
        JSONObject memo = call("audio", "stopRecord", "{}").getJSONObject("result");
        // Whole seconds since before, e.g. 1.3 s gives 1, the upper bound for the duration.
        long seconds = (System.currentTimeMillis() - before) / 1000;
        assertEquals(mic.getOutputPath(), memo.getString("path"));
        assertTrue(memo.getString("path").endsWith("/memo.amr"));
        assertTrue(memo.getInt("duration") >= 1 && memo.getInt("duration") <= seconds);

        // The shadow player needs media info for a data source before it can prepare it; 2000 ms
        // is the duration it reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getString("path")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertEquals(1, call("audio", "startPlay", new JSONObject().put("path", memo.getString("path")).toString()).getInt("code"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AudioApi.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(memo.getString("path")), shadowOf(AudioApi.mediaPlayer).getDataSource());
        call("audio", "stopPlay", "{}");
        // stopPlay releases the static player and sets it to null.
        assertNull(AudioApi.mediaPlayer);
    }

    @Test
    public void screenShotOfThePageSavedAsJpeg() throws Exception {
        start();
        // Image permissions are granted first so the call goes through without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.IMAGE_PERMISSIONS);
        String path = call("io", "screenShot", "{\"captureType\":0}").getJSONObject("result").getString("path");
        // The picture is saved under the app's screenshot directory.
        assertTrue(path.startsWith(AppInfo.getScreenshotDirectory()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // the page itself, not the window: Robolectric's WebView stays 0x0, so its picture has the 1x1 minimum size
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1, bounds.outWidth);
    }

    /** The page asks the router for the download screen of a served file; the screen is shown. */
    private DownloadActivity download(String name, String autoopen) throws Exception {
        // redownload "0" and autostart "1" are the same on every call; type "doc" matches the
        // directory registered with ShadowStatFs.
        call("util", "invokePluginApi", new JSONObject().put("path", "workplatform.provider.openNewPage").put("dataMap", new JSONObject()
                .put("method", "goDownloadFile").put("url", server.baseUrl() + "files/" + name).put("filename", name).put("type", "doc")
                .put("redownload", "0").put("autoopen", autoopen).put("autostart", "1")).toString());
        // The router starts the screen from the application context, so the intent is read from
        // the application shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** The program from its launcher to the main screen and the page on its current tab. */
    private void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Follows each started activity from the launch intent until WSSBMainActivity is reached.
        main = AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        page = AppHost.findWebView(main.getWindow().getDecorView());
    }

    private void prompt(String module, String method, String params) throws Exception {
        // Pre-incrementing gives each call its own port, so an answer cannot be confused with an
        // earlier one.
        AppHost.prompt(page, module, ++port, method, params);
    }

    private JSONObject call(String module, String method, String params) throws Exception {
        prompt(module, method, params);
        // Waits on the same port prompt() just used.
        return AppHost.waitForAnswer(page, port);
    }

    /** Whether a view showing that text is visible within the activity's window. */
    private static boolean onScreen(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // Null when no view shows the text; getGlobalVisibleRect is false when the view is hidden
        // or fully clipped.
        return view != null && view.getGlobalVisibleRect(new Rect());
    }
}
