package com.quaralia.ui.component.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.core.device.QrCodeUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.io.InputStream;

/**
 * QR code scan screen. The camera preview is not part of this build: the screen offers picking an
 * image, decodes the QR code in it with zxing and returns the text under SCAN_RESULT.
 */
public class ScanCaptureActivity extends FrmBaseActivity implements View.OnClickListener {

    /** Request code the callers compare in onActivityResult. */
    public static final int REQUEST_CODE = 0x3A01;

    /** Result extra holding the decoded text. */
    public static final String SCAN_RESULT = "scan_result";

    private static final int PICK_IMAGE = 1;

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
        findViewById(R.id.btn_scan_pick).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        if (TextUtils.isEmpty(text)) {
            toast(getString(R.string.scan_no_code));
            return;
        }
        Intent result = new Intent();
        result.putExtra(SCAN_RESULT, text);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Reads the picked image and decodes its QR code; "" when unreadable or no code is found.
     */
    private String decode(Uri uri) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return "";
        }
        return QrCodeUtil.decodeQrBitmap(bitmap);
    }
}
