/*
 * Invisible entry screen for a file shared into the app. It resolves the file path from the
 * incoming intent, stores it in SendToManager and then routes on login state. When not logged in
 * it calls SendToManager.sendFile; when logged in it either restarts the app if needed or opens
 * SendToActivity, which finishes this screen.
 */
package com.quaralia.app.widget.sendto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class SendToCheckActivity extends FrmBaseActivity
{
    /**
     * Handles ACTION_VIEW, and ACTION_SEND with an EXTRA_STREAM; any other intent yields an empty
     * path.
     */
    private String resolveSharedFile()
    {
        Intent intent = pageControl.getActivity().getIntent();
        String sendType = intent.getAction();
        Bundle bundle = intent.getExtras();
        String resultFileUrl;
        if (TextUtils.equals(sendType, Intent.ACTION_VIEW))
        {
            resultFileUrl = FileUtil.getFilePath(getContext(), intent);
        } else if (TextUtils.equals(sendType, Intent.ACTION_SEND) && bundle != null && bundle.containsKey(Intent.EXTRA_STREAM))
        {
            Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
            // The stream Uri is copied into the intent data so that FileUtil.getFilePath reads it
            // the same way as for ACTION_VIEW.
            intent.setData(uri);
            resultFileUrl = FileUtil.getFilePath(getContext(), intent);
        } else
        {
            resultFileUrl = "";
        }
        return resultFileUrl;
    }

    /**
     * The empty override keeps base-class restarts from running on this screen; the restart in
     * onCreate calls super directly.
     */
    @Override public void restartApp()
    {
        // 不在此页面重启应用
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SendToManager.getInstance().fileUrl = resolveSharedFile();

        // Both the content and the window alpha are set to zero, so the screen stays invisible
        // while routing.
        pageControl.getContentView().setAlpha(0.0f);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.0f;
        getWindow().setAttributes(params);

        if (!AppConfig.getInstance().isLogin())
        {
            SendToManager.getInstance().sendFile(pageControl.getContext());
        } else
        {
            if (AppContext.getInstance().isNeedRestart())
            {
                super.restartApp();
            } else
            {
                SendToActivity.go(this);
            }
        }
    }
}
