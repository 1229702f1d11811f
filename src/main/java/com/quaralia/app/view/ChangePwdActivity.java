/*
 * Lets the user change their password. When the navigation bar's save button is tapped, three text
 * fields are read, checked locally, and sent through the plugin bridge to the contact provider's
 * editPersonalPwd operation. On success, a dialog that cannot be cancelled leads to relogin. On
 * failure, a toast shows the server message or a fallback text. The back arrow is replaced by a
 * cancel text that finishes the page, and the window is marked secure.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.TipDialog.MessageDialogBuilder;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends FrmBaseActivity {

    @BindView(R.id.et_oldpwd)
    EditText etOldPwd;
    @BindView(R.id.et_newpwd)
    EditText etNewPwd;
    @BindView(R.id.et_confirmnewpwd)
    EditText etConfirmNewPwd;

    public static void go(Context context) {
        context.startActivity(new Intent(context, ChangePwdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_changedpwd_activity);
        setTitle(getString(R.string.pwd_change_title));

        initView();
    }

    public void initView() {
        // The back arrow is hidden and the left text becomes the cancel action; nbRight[0] becomes
        // the save action that onNbRight handles.
        pageControl.getNavigationBar().hideNbBack();
        getNbViewHolder().nbLeftText.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRight[0].setText(getString(R.string.save));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        finish();
    }

    @Override
    public void onNbRight(View v, int rightPosition) {
        super.onNbRight(v, rightPosition);
        // Values are trimmed, so a field holding only spaces counts as empty and surrounding
        // spaces are never sent.
        String oldPassword = etOldPwd.getText().toString().trim();
        final String newPassword = etNewPwd.getText().toString().trim();
        String confirmNewPassword = etConfirmNewPwd.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure: old empty, new empty,
        // confirmation empty, new differs from confirmation, new equals old. Each empty-field case
        // focuses that field and puts the cursor at its end.
        if (TextUtils.isEmpty(oldPassword)) {
            toast(getString(R.string.pwd_input_old));
            etOldPwd.requestFocus();
            etOldPwd.setSelection(etOldPwd.getText().length());
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            toast(getString(R.string.pwd_input_new));
            etNewPwd.requestFocus();
            etNewPwd.setSelection(etNewPwd.getText().length());
            return;
        }

        if (TextUtils.isEmpty(confirmNewPassword)) {
            toast(getString(R.string.pwd_confirm_new));
            etConfirmNewPwd.requestFocus();
            etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length());
            return;
        }
        if (!TextUtils.equals(newPassword, confirmNewPassword)) {
            toast(getString(R.string.pwd_notsame_error));
            return;
        }

        // Example: old "abc" with new and confirmation "abc" passes the earlier checks but is
        // rejected here.
        if (TextUtils.equals(newPassword, oldPassword)) {
            toast(getString(R.string.pwd_same_error));
            return;
        }

        // The loading dialog shown here is hidden in both callbacks.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "editPersonalPwd");
        params.put("oldpwd", oldPassword);
        params.put("newpwd", newPassword);
        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                hideLoading();

                MessageDialogBuilder builder = new MessageDialogBuilder(getContext());
                // The dialog cannot be cancelled, so the only way out is the confirm button, which
                // calls relogin.
                builder.setCancelable(false);
                builder.setImage(R.mipmap.img_modify_success_pic);
                builder.setTitle(getString(R.string.pwd_change_success));
                builder.setMessage(getString(R.string.pwd_relogin));
                builder.setConfirmButton(getString(R.string.pwd_change_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppContext.getInstance().relogin(getContext());
                    }
                });
                builder.build().show();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject dataObject) {
                hideLoading();
                // A null or empty server message falls back to the pwd_change_fail string.
                pageControl.toast(TextUtils.isEmpty(errorMessage) ? getString(R.string.pwd_change_fail) : errorMessage);
            }
        });
    }

    @Override
    public void setScreenShotEnable() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

}
