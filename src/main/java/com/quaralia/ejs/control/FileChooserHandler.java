/*
 * Turns WebView file-input requests into native camera, gallery or file pickers and returns the
 * chosen files to the page. Each entry point first stores the page's callback, then
 * launchForAcceptType maps the accept type to option labels and either launches one picker
 * directly or shows an ActionSheet. The picker's answer comes back through handleActivityResult,
 * which matches the request code used at launch, turns paths or intent data into Uri arrays and
 * passes them to deliverResult. deliverResult answers whichever stored callback exists and clears
 * it, so a callback must be stored before anything is launched. The option labels, the multiple
 * flag and the reused sheet are shared by all these steps.
 */
package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaralia.core.device.MediaPicker;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSFileChooser;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.component.filechoose.FileChooseActivity;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * @Description: 文件选择
 */
public class FileChooserHandler implements EJSFileChooser
{
    /**
     * 是否允许多选
     */
    protected boolean multiple = false;
    /**
     * Built lazily by showChooserMenu and reused on later calls; clearFileChooser drops it so the
     * next menu builds a new sheet with fresh listeners.
     */
    protected ActionSheet popupMenu;
    protected EJSHost host;
    /**
     * The same instance that starts a capture is later asked for the captured path, so it must
     * live as long as a pending request.
     */
    protected MediaPicker intentHelper;

    /**
     * These four labels serve both as menu item text and as the tokens launchForAcceptType
     * substitutes in, so clicks are matched by comparing the shown text with them.
     */
    protected String videoText;
    protected String takePhotoText;
    protected String albumText;
    protected String fileNameText;

    /**
     * Pending callback for the Uri-array API, set by showFileChooser.
     */
    protected ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Pending single-Uri callback, set by chooseFile and chooseFileWithCapture.
     */
    protected ValueCallback uploadMessage;

    /**
     * Needs a host whose base control already has a context, since all labels are read from
     * resources here.
     */
    public FileChooserHandler(EJSHost host)
    {
        this.host = host;
        intentHelper = new MediaPicker();
        albumText = host.getBaseControl().getContext().getString(R.string.album);
        takePhotoText = host.getBaseControl().getContext().getString(R.string.take_photo);
        videoText = host.getBaseControl().getContext().getString(R.string.ejs_video);
        fileNameText = host.getBaseControl().getContext().getString(R.string.file_name);
    }

    @Override
    public void clearFileChooser()
    {
        if (popupMenu != null)
        {
            popupMenu = null;
        }
    }

    /**
     * Each branch matches a request code passed when a picker was launched in this class, and
     * every path ends in deliverResult so the stored callback gets answered.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 结果不是RESULT_OK时，把null return给web
        if (resultCode != Activity.RESULT_OK)
        {
            deliverResult(null);
            return;
        }
        // 8193 is the code both photo-capture launches use; compressing is asynchronous, so the
        // result is delivered from inside the callback.
        if (requestCode == 8193)
        {
            intentHelper.compressCapture(path ->
            {
                Uri[] results = toUriArray(path);
                deliverResult(results);
            });
        }
        else if (requestCode == 8196)
        {
            // 8196 comes from the video-capture launches; the recorded path is read back from
            // intentHelper and sent without compression.
            String path = intentHelper.getCapturePath();
            Uri[] results = toUriArray(path);
            deliverResult(results);
        }
        else if (requestCode == 8194 || requestCode == 12289)
        {
            // 8194 comes from pickImages and 12289 from pickFiles; both read Uris from the
            // returned intent, compress them and deliver once the stream emits.
            Uri[] results = intentHelper.getIntentUris(data);
            intentHelper.compressImages(host.getBaseControl().getActivity(), results)
                    .subscribe(this::deliverResult);
        }
        else if (requestCode == 8195)
        {
            // 8195 comes from the file chooser activities, whose result is a JSON array of paths
            // or a single path, e.g. ["/a.txt","/b.txt"] becomes a two-element list for
            // filesToUriArray.
            String result = FileUtil.getSelectedFilePath(host.getBaseControl().getActivity(), data);
            try
            {
                if (new JsonParser().parse(result).isJsonArray())
                {
                    List<String> paths = new Gson()
                            .fromJson(new JsonParser().parse(result)
                                    , new TypeToken<List<String>>() {
                            }.getType());
                    Uri[] results = filesToUriArray(paths);
                    deliverResult(results);
                }
                else
                {
                    Uri[] results = toUriArray(result);
                    deliverResult(results);
                }
            }
            catch (Exception e)
            {
                // When the text cannot be parsed as JSON, it is still tried as one plain path if
                // it is not blank.
                if (!TextUtils.isEmpty(result.trim()))
                {
                    Uri[] results = toUriArray(result);
                    deliverResult(results);
                }
            }
        }
    }

    /**
     * 获取文件路径的Uri数组
     */
    @Nullable
    private Uri[] toUriArray(String path)
    {

        // Returns null for an empty path, a missing file or a file over 50 * 1024 * 1024 =
        // 52,428,800 bytes, with a toast for the last two; otherwise a one-element array.
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file.exists())
            {
                if (file.length() > 50 * 1024 * 1024)
                {
                    host.getBaseControl().toast(host.getBaseControl().getContext().getString(R.string.file_too_large));
                }
                else
                {
                    Uri[] uris = new Uri[1];
                    uris[0] = FileUtil.getUri(file);
                    return uris;
                }

            }
            else
            {
                host.getBaseControl()
                        .toast(host.getBaseControl().getContext().getString(R.string.file_not_found));
            }
        }
        return null;
    }

    /**
     * The array is sized to the list, and empty paths leave a null slot; the first missing or
     * oversized file stops the loop, so ["a", "gone", "c"] yields [uri of a, null, null].
     */
    private Uri[] filesToUriArray(List<String> paths)
    {
        Uri[] uris = new Uri[paths.size()];
        for (int i = 0; i < paths.size(); i++)
        {
            String filePath = paths.get(i);
            if (!TextUtils.isEmpty(filePath))
            {
                File file = new File(filePath);
                if (file.exists())
                {
                    if (file.length() > 50 * 1024 * 1024)
                    {
                        host.getBaseControl()
                                .toast(host.getBaseControl().getContext().getString(R.string.file_too_large));
                        break;
                    }
                    else
                    {
                        uris[i] = FileUtil.getUri(file);
                    }

                }
                else
                {
                    host.getBaseControl()
                            .toast(host.getBaseControl().getContext().getString(R.string.file_not_found));
                    break;
                }
            }
        }
        return uris;
    }

    /**
     * Single-Uri entry point; the accept type goes straight to launchForAcceptType.
     */
    @Override
    public void chooseFile(ValueCallback uploadMsg, String acceptType)
    {
        setUploadMessage(uploadMsg);
        launchForAcceptType(acceptType);
    }

    @Override
    public void showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
        setUploadMessageArray(filePathCallback);
        // Stays empty below Lollipop, so launchForAcceptType then gets "" and falls back to the
        // camera-and-album options.
        String[] accepts = new String[]{};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            accepts = fileChooserParams.getAcceptTypes();
            multiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        }
        String acceptType = accepts.length > 0 ? accepts[0] : "";
        launchForAcceptType(acceptType);

    }

    /**
     * Follows the same path as chooseFile.
     */
    @Override
    public void chooseFileWithCapture(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
        setUploadMessage(uploadMsg);
        launchForAcceptType(acceptType);
    }

    /**
     * 通过accept类型启动选择相应的模块
     *
     * @param acceptType image*_camera*_file
     */
    public void launchForAcceptType(String acceptType)
    {
        if (TextUtils.isEmpty(acceptType))
        {
            // Empty input gives two options, album and take photo, so the menu is shown.
            acceptType = "image" + "_" + "camera";
        }
        else if ("*/*".equals(acceptType))
        {
            acceptType = "image"
                    + "_" + "camera"
                    + "_" + "file";
        }
        else
        {
            // Keeps only the MIME major type, e.g. "image/png" becomes "image" and "video/mp4"
            // becomes "video".
            acceptType = acceptType.split("/")[0];
        }
        // The combined token is checked before substitution, because once "imagevideo" is replaced
        // the video flag can no longer be found.
        boolean hasVideo = acceptType.contains("imagevideo");
        // "imagevideo" is replaced first, so its "video" part is not later turned into the video
        // label.
        acceptType = acceptType.replace("imagevideo", albumText).replace("image", albumText);
        acceptType = acceptType.replace("camera", takePhotoText);
        acceptType = acceptType.replace("video", videoText);
        acceptType = acceptType.replace("file", fileNameText);
        // Substitution happens before splitting, so "image/jpeg" ends up as the single album label
        // and opens the gallery with 8194.
        String[] optionsTemp = acceptType.split("_");
        if (optionsTemp.length == 1)
        {
            if (takePhotoText.equals(optionsTemp[0]))
            {
                // Without permission the request is made and the page is answered with null at
                // once, so the user must choose again after granting.
                if (!PermissionUtil.hasPermissions(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS))
                {
                    PermissionUtil.requestPermissions2(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
                    deliverResult(null);
                    return;
                }
                // Launched with 8193, which handleActivityResult sends through compressCapture.
                intentHelper.captureImageV4(host.getBaseControl().getFragment(), 8193);
            }
            else if (videoText.equals(optionsTemp[0]))
            {
                if (!PermissionUtil.hasPermissions(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS))
                {
                    PermissionUtil.requestPermissions2(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
                    deliverResult(null);
                    return;
                }
                intentHelper.startCaptureV4(host.getBaseControl().getFragment(), MediaStore.ACTION_VIDEO_CAPTURE, 8196);
            }
            else if (albumText.equals(optionsTemp[0]))
            {
                if (!PermissionUtil.hasPermissions(host.getBaseControl().getContext(), PermissionUtil.STORAGE_PERMISSIONS))
                {
                    PermissionUtil.requestPermissions2(host.getBaseControl().getContext(), PermissionUtil.STORAGE_PERMISSIONS, PermissionUtil.STORAGE_REQUEST_CODE);
                    deliverResult(null);
                    return;
                }
                try
                {
                    // The combined image-and-video token picks general files with 12289, plain
                    // image picks use 8194, and both are handled the same way on return.
                    if (hasVideo)
                    {
                        intentHelper.pickFiles(host.getBaseControl().getFragment(), 12289, multiple);
                    }
                    else
                    {
                        intentHelper.pickImages(host.getBaseControl().getFragment(), 8194, multiple);
                    }
                }
                catch (Exception e)
                {
                    // A failed launch still answers the page with null so the callback is not left
                    // pending.
                    host.getBaseControl().toast(host.getBaseControl().getContext().getString(R.string.toast_no_album));
                    deliverResult(null);
                }

            }
            else if (fileNameText.equals(optionsTemp[0]))
            {

                try
                {
                    // Probes whether FileChoose2Activity is on the classpath; if not, the older
                    // FileChooseActivity starts with the same 8195 code, and multiple is passed as
                    // 1 or 0.
                    Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
                    FileChoose2Activity.start(host.getBaseControl().getFragment(),multiple?1:0,true, 8195);
                }
                catch (ClassNotFoundException e)
                {
                    FileChooseActivity.start(host.getBaseControl().getFragment(), 8195);
                    e.printStackTrace();
                }
            }
            else
            {
                //展示对话框
                showChooserMenu(optionsTemp);
            }
        }
        else
        {
            //展示对话框
            showChooserMenu(optionsTemp);
        }
    }

    /**
     * Answers each stored callback at most once and then clears it, so a later call with nothing
     * stored does nothing. A callback that throws has its exception printed and swallowed, so the
     * other callback still runs and both fields are still cleared. The single-Uri callback gets
     * only the first element, or null.
     */
    public void deliverResult(Uri[] results)
    {
        if (uploadMessageArray != null)
        {
            try
            {
                uploadMessageArray.onReceiveValue(results);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            uploadMessageArray = null;
        }
        if (uploadMessage != null)
        {
            try
            {
                uploadMessage.onReceiveValue(results == null ? null : results[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            uploadMessage = null;
        }
    }

    /**
     * The callback must be set before launching, since the answer arrives later through
     * deliverResult.
     */
    public void setUploadMessage(ValueCallback callback)
    {
        this.uploadMessage = callback;
    }

    public void setUploadMessageArray(ValueCallback<Uri[]> callback)
    {
        this.uploadMessageArray = callback;
    }

    public void showChooserMenu(String[] menuString)
    {
        // A null or empty first label falls back to take photo and album.
        if (menuString == null || TextUtils.isEmpty(menuString[0]))
        {
            menuString = new String[]{takePhotoText, albumText};
        }
        // Listeners are attached only when the sheet is first built; later calls just replace the
        // items.
        if (popupMenu == null)
        {
            popupMenu = new ActionSheet(host.getBaseControl().getActivity());
            popupMenu.setOnItemClickListener(new ActionSheet.OnItemClickListener()
            {
                @Override
                public void onItemClick(int position, View view)
                {
                    // Items are matched by their visible text, so the four labels must differ from
                    // one another.
                    String name = ((TextView) (view)).getText().toString();
                    if (albumText.equals(name))
                    {
                        if (!PermissionUtil.hasPermissions(host.getBaseControl().getContext(), PermissionUtil.STORAGE_PERMISSIONS))
                        {
                            PermissionUtil.requestPermissions2(host.getBaseControl().getContext(), PermissionUtil.STORAGE_PERMISSIONS, PermissionUtil.STORAGE_REQUEST_CODE);
                            deliverResult(null);
                            return;
                        }
                        try
                        {
                            // Album from the menu always uses pickImages with 8194, whatever the
                            // hasVideo flag was.
                            intentHelper.pickImages(host.getBaseControl().getFragment(), 8194, multiple);
                        }
                        catch (Exception e)
                        {
                            host.getBaseControl().toast(host.getBaseControl().getContext().getString(R.string.toast_no_album));
                            deliverResult(null);
                        }
                    }
                    else if (takePhotoText.equals(name))
                    {
                        if (!PermissionUtil.hasPermissions(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS))
                        {
                            PermissionUtil.requestPermissions2(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
                            deliverResult(null);
                            return;
                        }
                        // Launched with 8193 like the direct capture, so its result is compressed
                        // the same way.
                        intentHelper.captureImageAny(host.getBaseControl().getFragment(), 8193);
                    }
                    else if (videoText.equals(name))
                    {
                        if (!PermissionUtil.hasPermissions(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS))
                        {
                            PermissionUtil.requestPermissions2(host.getBaseControl().getContext(), PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
                            deliverResult(null);
                            return;
                        }
                        intentHelper.startCaptureV4(host.getBaseControl().getFragment(), MediaStore.ACTION_VIDEO_CAPTURE, 8196);
                    }
                    else if (fileNameText.equals(name))
                    {
                        try
                        {
                            Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
                            FileChoose2Activity.start(host.getBaseControl().getFragment(),multiple?1:0,true, 8195);
                        }
                        catch (ClassNotFoundException e)
                        {
                            FileChooseActivity.start(host.getBaseControl().getFragment(), 8195);
                            e.printStackTrace();
                        }
                    }
                }
            });
            popupMenu.setOnDismissListener(new ActionSheet.OnDismissListener()
            {
                @Override
                public void onDismiss(boolean dismiss)
                {
                    // When the sheet reports dismiss as true, the pending request is answered with
                    // null.
                    if (dismiss)
                    {
                        deliverResult(null);
                    }
                }
            });
        }
        // Items are set on every call so the reused sheet shows the current options.
        popupMenu.setItems(menuString);
        popupMenu.show();
    }


}
