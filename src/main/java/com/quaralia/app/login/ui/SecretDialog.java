/*
 * Modal agreement dialog that shows the security agreement page in a WebView and records the
 * user's choice in AppConfig under "secretagree". Agreeing stores "1" and closes the dialog;
 * declining stores "0", closes it and finishes the host Activity.
 */
package com.quaralia.app.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.workplatform.wssb.ykb.R;

/**
 * 同意安全协议
 */
public class SecretDialog extends Dialog
{
    /**
     * Cast to Activity for display size and finish, so this dialog must be built with an Activity
     * context.
     */
    private Context context;

    public SecretDialog(@NonNull Context context) {
        super(context, R.style.SecretDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.secretdialog);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window takes 80% of the display in each direction, e.g. 1080x1920 gives 864x1536.
        params.width = display.getWidth() * 4 / 5;
        params.height = display.getHeight() * 4 / 5;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // With touch-outside and back cancelling both off, the only way out is one of the two
        // buttons.
        setCancelable(false);
        WebView wv = (WebView) findViewById(R.id.wv_secret);
        // A configured secret_url takes priority; an empty one falls back to the page bundled in
        // the app assets.
        if (!AppConfig.getConfigValue("secret_url").equals("")) {
            wv.loadUrl(AppConfig.getConfigValue("secret_url"));
        } else {
            wv.loadUrl("file:///android_asset/secret.html");
        }
        final Button btnAgree = (Button) findViewById(R.id.bt_commit);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecretDialog.this.dismiss();
                // "1" records agreement for code that reads secretagree later.
                AppConfig.setConfigValue("secretagree", "1");
            }
        });
        final Button btnCancel = (Button) findViewById(R.id.bt_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecretDialog.this.dismiss();
                // Declining records "0" and closes the host Activity as well.
                AppConfig.setConfigValue("secretagree", "0");
                ((Activity) context).finish();
            }
        });
    }
}
