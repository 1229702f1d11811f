/*
 * Lets the user type feedback text and send it to the server. The right navigation button trims
 * the text and answers empty input with a toast. Otherwise it shows a loading indicator while
 * PlatformApi.sendFeedback runs through a SimpleRequest. The left button just closes the screen.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.app.api.PlatformApi;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 意见反馈
 */

public class FeedbackActivity extends FrmBaseActivity {
    @BindView(R.id.et_content)
    EditText etContent;

    public static void go(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public void initView() {
        // The back arrow is hidden and replaced by a text cancel button on the left, which
        // onNbLeft handles.
        pageControl.getNavigationBar().hideNbBack();
        getNbViewHolder().nbLeftText.setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.cancel));
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.workplatform.wssb.ykb.R.string.submit));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_feedback_activity);
        setTitle(getString(com.quaralia.workplatform.wssb.ykb.R.string.feedback_title));
        initView();
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        finish();
    }

    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);
        // Trimming first means input made only of spaces counts as empty and is never sent.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast(getString(com.quaralia.workplatform.wssb.ykb.R.string.feedback_is_empty));
        } else {
            showLoading();
            Call<ResponseBody> callHandle = PlatformApi.sendFeedback(content);
            new SimpleRequest(pageControl.getContext(), callHandle, new ResponseCallback<JsonObject>() {
                // Both callbacks hide the loading indicator that was shown before the call. On
                // failure the server's message is shown if there is one, otherwise a generic
                // submit error. The screen stays open, so the same text can be sent again.
                @Override
                public void onFailure(int code, @Nullable String msg, @Nullable JsonObject response) {
                    hideLoading();
                    pageControl.toast(TextUtils.isEmpty(msg) ? getString(com.quaralia.workplatform.wssb.ykb.R.string.toast_submit_error) : msg);
                }

                @Override
                public void onSuccess(JsonObject response) {
                    hideLoading();
                    toast(getString(com.quaralia.workplatform.wssb.ykb.R.string.feedback_thanks));
                    finish();
                }
            }).call();
        }
    }
}
