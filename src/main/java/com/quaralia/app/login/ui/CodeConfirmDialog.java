/*
 * Image-captcha dialog that must be passed before an SMS code is sent. A caller sets a
 * ConfirmListener and calls fetchCaptcha with the mobile number, which stores the number, loads
 * the captcha image and keeps the server's codeuuid. On confirm, verifyCode sends mobile, uuid and
 * the typed text through LoginRequests.requestValidateCode; on success it notifies the listener
 * and dismisses. Tapping the image refetches a captcha for the stored number, and failures with a
 * message are shown as toasts.
 */
package com.quaralia.app.login.ui;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaralia.app.login.api.LoginRequests;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.device.DensityUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CodeConfirmDialog extends BaseDialogFragment implements View.OnClickListener
{
    private EditText codeInput;
    private ImageView codeImage;
    private TextView confirmButton;
    private TextView cancelButton;
    private ConfirmListener confirmListener;
    /**
     * Set only by fetchCaptcha and reused when the image is tapped and when verifying.
     */
    private String mobile;
    /**
     * Identifies the captcha image on the server; the typed code is checked against it, so it must
     * come from the latest fetch.
     */
    private String codeUuid;

    @Override
    protected void setupDialogParams() {
        layoutRes = R.layout.ly_codeconfirm_dialog;
        // Width is 80% of the screen, e.g. 1080 px gives 864 px; applyWindowSize applies it in
        // onStart.
        width = FrmApplication.getInstance().getResources().getDisplayMetrics().widthPixels * 0.8f;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void initViews(@NonNull View dialogView) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.CENTER;
                // With CENTER gravity a negative y offset lifts the dialog 20 dp above the screen
                // centre.
                attributes.y = -DensityUtil.dp2px(FrmApplication.getInstance(),20.0f);
                window.setAttributes(attributes);
            }
        }
        codeInput = dialogView.findViewById(R.id.et_code);
        codeImage = dialogView.findViewById(R.id.img_code);
        cancelButton = dialogView.findViewById(R.id.btn_cancael);
        confirmButton = dialogView.findViewById(R.id.btn_confirm);
        codeImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }
    public void verifyCode(String code){
        Call<ResponseBody> requests = LoginRequests.requestValidateCode(mobile,codeUuid,code);
        SimpleRequest codeRequest = new SimpleRequest(requests, new ResponseCallback<JsonObject>() {

            @Override
            public void onSuccess(JsonObject response) {
                if (confirmListener != null)
                    confirmListener.onConfirmed();
                // Dismissal allows state loss because the response can arrive after the host has
                // saved its state.
                CodeConfirmDialog.this.dismissAllowingStateLoss();
            }

            @Override
            public void onFailure(int code, String msg, JsonObject originRsp) {
                if (!TextUtils.isEmpty(msg))
                    ToastUtil.show(FrmApplication.getInstance(), msg);
            }

        });
        codeRequest.call();
    }
    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }
    public void showDialog(FragmentManager fragmentManager){
        this.show(fragmentManager,"codeconfirm_dialog");
    }

    public void fetchCaptcha(String mobile){
        this.mobile = mobile;
        Call<ResponseBody> fetchCaptchaRequests = LoginRequests.fetchImageCode();
        SimpleRequest captchaRequest = new SimpleRequest(fetchCaptchaRequests, new ResponseCallback<JsonObject>(){

            @Override
            public void onSuccess(JsonObject response) {
                // Both keys are required. The image is loaded by Glide from the codebase64 string
                // into codeImage, which must already be bound by initViews when the response
                // arrives.
                if(response.has("codeuuid") && response.has("codebase64")){
                    codeUuid = response.get("codeuuid").getAsString();
                    String codeBase64 = response.get("codebase64").getAsString();
                    Glide.with(codeImage).load(codeBase64).into(codeImage);
                }else{
                    ToastUtil.show(FrmApplication.getInstance(), getString(R.string.getcode_fail));
                }
            }
            @Override
            public void onFailure(int code, String msg, JsonObject originRsp) {
                if (!TextUtils.isEmpty(msg))
                    ToastUtil.show(FrmApplication.getInstance(), msg);
            }
        });
        captchaRequest.call();
    }
    @Override
    public void onClick(View view) {
        // Clicks are routed by comparing view identity with the three bound views.
        if (view == confirmButton) {
            String code = codeInput.getText().toString();
            if (!TextUtils.isEmpty(code)){
                verifyCode(code);
            }else{
                // An empty input never reaches the server; the user is asked to enter the code
                // instead.
                ToastUtil.show(FrmApplication.getInstance(), getString(R.string.input_verification_code));
            }

        } else if (view == cancelButton) {
            dismiss();
        } else if (view == codeImage) {
            // A refresh reuses the stored mobile and replaces codeUuid on success, so older typed
            // codes no longer match.
            fetchCaptcha(mobile);
        }
    }

    public interface ConfirmListener {
        void onConfirmed();
    }
}
