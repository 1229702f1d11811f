/*
 * Encodes text into a QR code as a black-and-white Bitmap or a Base64 JPEG string using ZXing. It
 * also decodes QR codes from a Bitmap, a Base64 string, a local image path or an http(s) URL.
 * Every decode path ends in decodeQrBitmap, which returns an empty string when nothing can be read
 * and recycles the bitmap it was given. Encoding to Base64 likewise recycles the generated bitmap.
 * Network images are fetched on a lazily created shared pool while the calling thread waits for
 * the result.
 */
package com.quaralia.core.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import com.quaralia.core.util.thread.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 二维码编码/解码
 *
 *【主要功能】
 *
 * 二维码编码
 * 二维码解码
 */

public class QrCodeUtil {

    /**
     * The pool is created on the first download under the class lock, then reused by every later
     * download.
     */
    private static ThreadPool threadPool;

    /**
     * 将二维码图片从base64还原成Bitmap对象
     * @param base64 字符串形式的二维码图片
     * @return 二维码图片
     */
    private static Bitmap decodeBase64Bitmap(String base64) {
        // If the decoded bytes are not an image, decodeByteArray gives null, which decodeQrBitmap
        // turns into an empty result.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * base64 编码生成的二维码图片
     * @param bitmap 二维码图片(内存消耗较大，记得回收)
     * @return String字符串
     */
    private static String encodeBitmapToBase64(Bitmap bitmap) {
        StringBuffer qrCode = new StringBuffer();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Uses JPEG at quality 100; NO_WRAP keeps the Base64 output on one line with no
            // newline characters.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            byte[] bytes = bos.toByteArray();
            qrCode.append(Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs even when compression fails, so the caller's bitmap cannot be used
            // afterwards.
            bitmap.recycle();
            System.gc();
        }
        return qrCode.toString();
    }

    /**
     * 将内容转成二维码对应的Bitmap对象
     * Creates a QR code.
     * @param contents  内容
     * @param format : QRCODE etc
     * @param width : 宽度
     * @param height : 高度
     * @return Bitmap object.
     */
    public static Bitmap encodeQrBitmap(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        // A margin of 0 removes the quiet-zone border, so the code's modules fill the image up to
        // its edges.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix bitMatrix = new QRCodeWriter().encode(contents, format, width, height, hints);
        // The size is read back from the matrix because it can be larger than requested when the
        // symbol needs more pixels.
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitMatrix.get(x, y)) {
                    // Set modules become opaque black and the rest opaque white. The index y * w +
                    // x is row-major, matching setPixels with stride w.
                    pixels[y * w + x] = 0xff000000;
                } else {
                    pixels[y * w + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 创建二维码
     * @param contents  内容
     * @param format : QRCODE etc
     * @param width : 宽
     * @param height : 高
     * @return 返回base64格式化后的二维码图片
     */
    public static String createQrBase64(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        // The intermediate bitmap is recycled inside encodeBitmapToBase64.
        return encodeBitmapToBase64(encodeQrBitmap(contents, format, width, height));
    }

    /**
     * 另开子线程下载网络图片
     * @param url 图片地址
     * @return 下载的图片，失败时为null
     */
    private static Bitmap downloadBitmap(final String url) {
        synchronized (QrCodeUtil.class) {
            if(threadPool==null){
                ThreadPool.ThreadPoolBuilder builder = ThreadPool.ThreadPoolBuilder.builder();
                builder.setThreadCount(10);
                threadPool = builder.build();
            }
        }
        // 在线程池中下载图片，并获取子线程返回的Bitmap对象
        Future<Bitmap> submit = threadPool.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Only a 200 response is decoded. Any other status gives null, and an exception
                // inside call() becomes null through the catch below.
                URL imgUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) imgUrl.openConnection();
                try {
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setRequestMethod("GET");
                    if (httpURLConnection.getResponseCode() == 200) {
                        InputStream in = httpURLConnection.getInputStream();
                        try {
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                    return null;
                } finally {
                    httpURLConnection.disconnect();
                }
            }
        });
        try {
            // 子线程下载图片完成后就会返回Bitmap，否则阻塞当前线程
            return submit.get();
        } catch (Exception e) {
            // Covers ExecutionException from a failed download and InterruptedException while
            // waiting.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 二维码图片解码
     * decode qr code
     * @param bitmap 二维码图片(内存消耗较大，记得回收)
     * @return String字符串
     */
    public static String decodeQrBitmap(Bitmap bitmap) {
        String resultStr = "";
        if (bitmap == null) {
            return resultStr;
        }

        Hashtable<DecodeHintType, String> mapHint = new Hashtable<>();
        //设置解析该二维码字符的格式
        mapHint.put(DecodeHintType.CHARACTER_SET, "utf-8");
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // 获取当前二维码的所有像素点
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing reads luminance from the ARGB ints, and HybridBinarizer thresholds each region
        // locally before the reader looks for the code.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        HybridBinarizer hybridBinarizer = new HybridBinarizer(source);
        BinaryBitmap binaryBitmap = new BinaryBitmap(hybridBinarizer);

        QRCodeReader qrCodeReader = new QRCodeReader();
        try {
            resultStr = qrCodeReader.decode(binaryBitmap, mapHint).getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        } finally {
            // The input is recycled in every outcome, so callers must not draw the bitmap after
            // decoding it.
            qrCodeReader.reset();
            bitmap.recycle();
        }
        return resultStr;
    }

    /**
     * 解码二维码
     * decode qrcode from file path/network url
     * @param path 二维码图片地址(URL/文件路径)
     * @return 解码后的二维码字符串
     */
    public static String decodeQrFromSource(String path) {
        // An empty path gives null, while a failure after this point gives an empty string.
        if (TextUtils.isEmpty(path)) return null;

        if (path.startsWith("http://") || path.startsWith("https://")) {
            return decodeQrBitmap(downloadBitmap(path));
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //设置此参数是仅仅读取图片的宽高到options中
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        // 假设size为2，则宽和高都为原来的1/2，那么图片的总大小为原来的1/4
        opts.inSampleSize = (int) (opts.outHeight / (float) 200);
        if (opts.inSampleSize <= 0) {
            //防止其值小于或等于0
            opts.inSampleSize = 1;
        }
        return decodeQrBitmap(BitmapFactory.decodeFile(path, opts));
    }

    /**
     * 解码二维码
     * decode qrcode from base64 String
     * @param base64 base64编码过的二维码
     * @return 解码后的二维码字符串
     */
    public static String decodeQrFromBase64(String base64) {
        return decodeQrBitmap(decodeBase64Bitmap(base64));
    }

}
