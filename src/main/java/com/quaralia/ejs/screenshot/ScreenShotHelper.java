/*
 * Takes a page screenshot in three hops. capture stores the request on the shared singleton.
 * execute copies the view and callback into locals, clears the fields and posts the drawing to the
 * view's thread. A new worker thread then writes the JPEG and reports {path} or a failure through
 * the callback. capture and execute both lock the instance, so execute takes the request stored by
 * the latest capture.
 */
package com.quaralia.ejs.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebView;

import com.quaralia.ejs.jsbridge.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面截图(io.screenShot)：capture登记一次截图，execute在主线程绘制WebView，
 * 在后台线程写成JPEG，结果{path}回传页面。类型"1"截整页内容，"0"截可见区域。
 */
public class ScreenShotHelper {
    private static final ScreenShotHelper instance = new ScreenShotHelper();

    private WebView webView;
    private String dir;
    private String type;
    private String fileName;
    private Context context;
    private Callback callback;

    public static ScreenShotHelper getInstance() {
        return instance;
    }

    public synchronized ScreenShotHelper capture(WebView webView, String dir, String type, String fileName,
                                                 Context context, Callback callback) {
        this.webView = webView;
        this.dir = dir;
        this.type = type;
        this.fileName = fileName;
        this.context = context;
        this.callback = callback;
        return this;
    }

    public synchronized void execute() {
        final WebView view = webView;
        final Callback cb = callback;
        final File file = new File(dir, fileName);
        final boolean wholePage = "1".equals(type);
        // After this clearing, a second execute without a new capture returns early because view
        // is null.
        webView = null;
        callback = null;
        context = null;
        if (view == null || cb == null) {
            return;
        }
        // Drawing a View must happen on its UI thread, hence post. The slower compression is moved
        // off that thread afterwards.
        view.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = draw(view, wholePage);
                } catch (Throwable e) {
                    cb.applyFail("截图失败: " + e.getMessage());
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        save(bitmap, file, cb);
                    }
                }).start();
            }
        });
    }

    private static Bitmap draw(WebView view, boolean wholePage) {
        int width = Math.max(view.getWidth(), 1);
        int height = view.getHeight();
        if (wholePage) {
            float scale = view.getResources().getDisplayMetrics().density;
            // Example: a view 600px high at density 3 with content height 2000 gives max(600,
            // 6000) = 6000px.
            height = Math.max(height, (int) (view.getContentHeight() * scale));
        }
        height = Math.max(height, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, and the white fill gives areas the page leaves undrawn a defined
        // colour in the JPEG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static void save(Bitmap bitmap, File file, Callback cb) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            Map<String, Object> result = new HashMap<>();
            result.put("path", file.getAbsolutePath());
            cb.applySuccess(result);
        } catch (IOException e) {
            cb.applyFail("截图保存失败: " + e.getMessage());
        } finally {
            // The bitmap is recycled on success and failure alike, since nothing uses it after
            // saving.
            bitmap.recycle();
        }
    }
}
