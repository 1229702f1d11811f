package com.quaralia.ui.component.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * QR code scan screen: shows the camera preview, decodes its frames with zxing until one holds a
 * QR code, and returns the text under SCAN_RESULT.
 */
public class ScanCaptureActivity extends FrmBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Request code the callers compare in onActivityResult. */
    public static final int REQUEST_CODE = 0x3A01;

    /** Result extra holding the decoded text. */
    public static final String SCAN_RESULT = "scan_result";

    private SurfaceHolder holder;
    private Camera camera;

    public static void go(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ScanCaptureActivity.class), REQUEST_CODE);
    }

    public static void go(Fragment fragment) {
        go(fragment, null);
    }

    /**
     * showHistory is passed on as an extra; this screen keeps no scan history.
     */
    public static void go(Fragment fragment, String showHistory) {
        Intent intent = new Intent(fragment.getActivity(), ScanCaptureActivity.class);
        intent.putExtra("showHistory", showHistory);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_scan_capture_activity);
        setTitle(R.string.scan_title);
        ((SurfaceView) findViewById(R.id.sv_scan_preview)).getHolder().addCallback(this);
        if (!PermissionUtil.hasPermissions(this, PermissionUtil.CAMERA_PERMISSIONS)) {
            PermissionUtil.requestPermissions2(this, PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
        }
    }

    /**
     * Without the camera permission the screen closes with no result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.CAMERA_REQUEST_CODE) {
            if (PermissionUtil.hasPermissions(this, PermissionUtil.CAMERA_PERMISSIONS)) {
                openCamera();
            } else {
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        closeCamera();
    }

    /**
     * Starts the preview once both the surface and the permission are there; each frame is taken
     * one at a time, the next asked for after a frame held no code.
     */
    private void openCamera() {
        if (camera != null || holder == null || !PermissionUtil.hasPermissions(this, PermissionUtil.CAMERA_PERMISSIONS)) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            closeCamera();
            toast(getString(R.string.scan_camera_error));
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes the QR code in an NV21 preview frame, whose first width * height bytes are its
     * luminance.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        closeCamera();
        Intent result = new Intent();
        result.putExtra(SCAN_RESULT, text);
        setResult(RESULT_OK, result);
        finish();
    }
}
