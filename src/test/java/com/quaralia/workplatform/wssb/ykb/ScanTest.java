/*
 * Exercises the QR scanner under Robolectric. The first test launches the app from its launch
 * intent and has the main screen's web page make the scan call. It builds the scan screen from the
 * intent that call started, fires the preview surface's creation by hand, and feeds the camera two
 * NV21 frames from nv21: a blank one that must leave the screen open, then a coded one that must
 * end it with the text. That result is passed back to the main screen and must reach the page. The
 * second test denies the camera and expects a cancelled finish.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The camera scanner: a web page's scan call opens it, the camera's preview frames are decoded,
 * and the page gets the text of the QR code; without the camera permission it closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    /**
     * The callback receives the platform server, as StartupTest shows; these tests need nothing
     * from it, so it is ignored.
     */
    @Rule
    public final TestRule platform = AppHost.platform(s -> { });

    @Test
    public void pageScansQrCodeWithCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WSSBMainActivity main = AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        WebView page = main.findViewById(com.quaralia.ejs.R.id.ejs_webview);
        AppHost.prompt(page, "util", 7, "scan", "{}");

        // The scan call must have started an activity for a result; its intent is reused both to
        // build the scan screen and to route the result back to the main screen.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanCaptureActivity scan = Robolectric.buildActivity(ScanCaptureActivity.class, opened).setup().get();
        // The scan screen asks for the camera permission during setup, as the denied test shows,
        // so it is granted before the surface appears.
        AppHost.allowRequestedPermissions(scan);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) scan.findViewById(com.quaralia.ui.R.id.sv_scan_preview)).getFakeSurfaceHolder();
        // The fake surface holder only stores its callbacks, so the test calls surfaceCreated on
        // each one itself; the camera preview checked next depends on this.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // The screen's Camera is read from its private field named camera; renaming that field
        // breaks this test.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame with no code must not end the screen, so an undecodable frame never counts as a
        // result.
        shadowOf(camera).invokePreviewCallback(nv21(null, size.width, size.height));
        assertFalse(scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(nv21("hello scan", size.width, size.height));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("hello scan", shadowOf(scan).getResultIntent().getStringExtra(ScanCaptureActivity.SCAN_RESULT));

        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        // The text must come back inside a URL the page loaded, as the JSON pair
        // "resultData":"hello scan"; the test polls for it with a limit of 5000.
        assertTrue(AppHost.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("\"resultData\":\"hello scan\""), 5000));
    }

    @Test
    public void deniedCameraClosesWithoutResult() {
        // Built without the page's intent: the permission request made in setup is all this test
        // needs.
        ScanCaptureActivity scan = Robolectric.buildActivity(ScanCaptureActivity.class).setup().get();
        assertEquals(PermissionUtil.CAMERA_REQUEST_CODE, shadowOf(scan).getLastRequestedPermission().requestCode);
        // Simulates the system's answer to that request as a denial.
        scan.onRequestPermissionsResult(PermissionUtil.CAMERA_REQUEST_CODE, PermissionUtil.CAMERA_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    /** A camera frame in NV21: the QR code of the text (none when null) as luminance, grey chroma. */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        // NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
        // samples, two bytes each; a 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the luminance part is overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        // An empty BitMatrix has every bit clear, so a null text gives an all-white frame;
        // QRCodeWriter scales the code to fill width by height.
        BitMatrix code = text == null ? new BitMatrix(width, height) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        for (int i = 0; i < width * height; i++) {
            // The luminance plane is row-major, so index i is pixel (i % width, i / width); with
            // width 640, i = 1283 is x 3, y 2. Set bits become black (0) and clear bits white
            // (255).
            frame[i] = (byte) (code.get(i % width, i / width) ? 0 : 255);
        }
        return frame;
    }
}
