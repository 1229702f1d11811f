package com.quaralia.core.util.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.quaralia.core.application.AppContext;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Static file helpers: sizes and their display, delete/copy/create, content URIs through the
 * app's FileProvider, opening and sending files with other apps, and turning a picker's result
 * into file paths.
 */
public class FileUtil {

    /** Authority of the app's FileProvider (declared in the manifest with this value). */
    public static final String AUTHORITY = "com.quaralia.workplatform.wssb.ykb.fileprovider";

    // ---- sizes ----

    /** Bytes in the file, or in everything under the directory; 0 for null or missing. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** A size for display, a number with a one-letter unit: "0B", "512B", "1.50K", "2.25M", "1.00G". */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return trimZero(format.format(size / 1024.0)) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return trimZero(format.format(size / (1024.0 * 1024))) + "M";
        }
        return trimZero(format.format(size / (1024.0 * 1024 * 1024))) + "G";
    }

    private static String trimZero(String number) {
        return number.startsWith(".") ? "0" + number : number;
    }

    // ---- create, delete, copy, save ----

    public static void createDirs(String path) {
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /** Deletes the file or the directory tree; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Copies a file to a new path, creating its directory. */
    public static void copy(String fromPath, String toPath) throws IOException {
        File target = new File(toPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(fromPath);
        try {
            writeStream(in, target);
        } finally {
            in.close();
        }
    }

    /** Writes base64 content (a "data:...;base64," prefix is allowed) to the path. */
    public static void saveBase64(String base64, String path) throws IOException {
        String content = base64 == null ? "" : base64;
        int comma = content.indexOf("base64,");
        if (comma >= 0) {
            content = content.substring(comma + "base64,".length());
        }
        byte[] bytes = Base64.decode(content, Base64.DEFAULT);
        File target = new File(path);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static void writeStream(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    // ---- URIs ----

    /** content:// URI of the file through the app's FileProvider, else file:// URI. */
    public static Uri getUri(File file) {
        try {
            return FileProvider.getUriForFile(AppContext.getContext(), AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            // No provider or the file lies outside its paths.
            return Uri.fromFile(file);
        }
    }

    // ---- open, send, pick ----

    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    /** Opens the file with an app that views its type; false when it is missing or none can. */
    public static boolean openFile(Activity activity, File file) {
        return openFile(activity, file, false);
    }

    /**
     * Opens the file with an app that views its type (an .apk with the installer); with chooser
     * the user picks the app each time. False when the file is missing or no app can open it.
     */
    public static boolean openFile(Activity activity, File file, boolean chooser) {
        if (activity == null || file == null || !file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(chooser ? Intent.createChooser(intent, file.getName()) : intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Offers the file to other apps (share sheet). */
    public static void sendFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** The system's document picker for any openable file. */
    public static Intent getSystemChooserIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent, null);
    }

    /**
     * Path of the file shared to the app (ACTION_SEND's stream or ACTION_VIEW's data), or "" when
     * the intent carries none.
     */
    public static String getFilePath(Context context, Intent intent) {
        if (intent == null) {
            return "";
        }
        Uri uri = null;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null) {
            uri = intent.getData();
        }
        return uri == null ? "" : getPath(context, uri);
    }

    /**
     * Path(s) from a picker result: one path, or a JSON array of paths ["a","b"] when several
     * were picked; "" when none.
     */
    public static String getPathFromIntent(Context context, Intent intent) {
        if (intent == null) {
            return "";
        }
        ClipData clip = intent.getClipData();
        if (clip != null && clip.getItemCount() > 1) {
            JSONArray paths = new JSONArray();
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    paths.put(getPath(context, uri));
                }
            }
            return paths.toString().replace("\\/", "/");
        }
        Uri uri = intent.getData();
        if (uri == null && clip != null && clip.getItemCount() == 1) {
            uri = clip.getItemAt(0).getUri();
        }
        return uri == null ? "" : getPath(context, uri);
    }

    /**
     * Path(s) chosen in the app's own file choosers ("resultData": a path or a JSON array), else
     * from a system picker's result.
     */
    public static String getSelectedFilePath(Activity activity, Intent intent) {
        if (intent == null) {
            return "";
        }
        String result = intent.getStringExtra("resultData");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return getPathFromIntent(activity, intent);
    }

    /**
     * A local path for the URI: file:// as is; content:// by its data column where the provider
     * has one, else copied into the app's cache under its display name.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    if (!TextUtils.isEmpty(data) && new File(data).canRead()) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception ignored) {
            // Providers may refuse queries; the copy below still works.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        }
        name = new File(name).getName();
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        File target = new File(dir, name);
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return "";
            }
            try {
                writeStream(in, target);
            } finally {
                in.close();
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return "";
        }
    }

    // ---- icons ----

    /**
     * Icon resource for a file name by its type (img_file_word, img_file_excel, img_file_ppt,
     * img_file_pdf, img_file_txt, img_file_zip, img_file_image, img_file_video, img_file_audio,
     * img_file_apk); 0 when the type has no icon, and callers then show their default.
     */
    public static int getFileIcon(Context context, String fileName) {
        String category = getFileCategory(fileName);
        if (category == null) {
            return 0;
        }
        String name = "img_file_" + category;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id;
    }

    private static String getFileCategory(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "doc": case "docx": case "wps": case "rtf":
                return "word";
            case "xls": case "xlsx": case "et": case "csv":
                return "excel";
            case "ppt": case "pptx": case "dps":
                return "ppt";
            case "pdf":
                return "pdf";
            case "txt": case "log": case "xml": case "json":
                return "txt";
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return "zip";
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return "image";
            case "mp4": case "3gp": case "avi": case "mkv": case "mov": case "rmvb":
                return "video";
            case "mp3": case "wav": case "amr": case "aac": case "m4a":
                return "audio";
            case "apk":
                return "apk";
            default:
                return null;
        }
    }
}
