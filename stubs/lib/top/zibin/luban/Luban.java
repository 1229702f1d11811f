/*
 * Replacement for the Luban image compression library (top.zibin.luban), which no registry
 * serves here. It carries only the members this app calls.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compresses images to JPEG files: each image is scaled down by powers of two until its longer
 * side is at most {@link #MAX_SIDE} pixels and written at quality {@link #QUALITY}.
 */
public class Luban {

    static final int MAX_SIDE = 1280;
    static final int QUALITY = 60;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Collects the images, the target folder, the filter and the listener of one compression.
     */
    public static class Builder {

        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /** Adds the image at path to the images to compress. */
        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Sets the folder the compressed files go to; without it they go to the cache dir. */
        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Compresses on a background thread. The listener hears onStart at once, then onSuccess
         * or onError for each image on the main thread.
         */
        public void launch() {
            final OnCompressListener l = listener;
            final List<String> todo = new ArrayList<>(paths);
            if (l != null) {
                l.onStart();
            }
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : todo) {
                        File result = null;
                        Throwable error = null;
                        try {
                            result = process(path);
                        } catch (IOException | RuntimeException e) {
                            error = e;
                        }
                        final File file = result;
                        final Throwable failure = error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (l == null) {
                                    return;
                                }
                                if (failure != null) {
                                    l.onError(failure);
                                } else {
                                    l.onSuccess(file);
                                }
                            }
                        });
                    }
                }
            }, "luban").start();
        }

        /**
         * Compresses on the calling thread and returns one file per image, in order; an image
         * that cannot be read or written is left out.
         */
        public List<File> get() {
            List<File> files = new ArrayList<>();
            for (String path : paths) {
                try {
                    files.add(process(path));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
            return files;
        }

        /** The compressed copy of path, or path itself when the filter rejects it. */
        private File process(String path) throws IOException {
            File in = new File(path == null ? "" : path);
            if (!in.isFile()) {
                throw new FileNotFoundException(path);
            }
            if (predicate != null && !predicate.apply(path)) {
                return in;
            }
            return compress(in);
        }

        private File compress(File in) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(in, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + in);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(in, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + in);
            }
            if (bitmap.hasAlpha()) {
                // JPEG has no alpha: transparent parts become white rather than black
                Bitmap opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(opaque);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
                bitmap = opaque;
            }
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File out = new File(dir, System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
            boolean written = false;
            OutputStream stream = new FileOutputStream(out);
            try {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
                if (!written) {
                    out.delete();
                }
            }
            if (!written) {
                throw new IOException("cannot write " + out);
            }
            return out;
        }

        private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
            InputStream stream = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
        }
    }
}
