/*
 * Edits one setting whose key and value come from the launching intent. start hands that pair to
 * the saver to display. save checks the new value against a rule chosen by key, sends it through
 * source.fetchItem, and on success returns key and value to the calling activity and finishes it.
 * init nulls saver and pageControl, after which start does nothing and save stops before sending.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.HintView;
import com.quaralia.app.contract.KeyValueSource;
import com.quaralia.app.contract.SettingSaver;
import com.quaralia.app.settings.IntentKeyValueSource;
import com.quaralia.core.util.common.ValidatorUtils;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SettingEditPresenter implements HintView {
    private PageControl pageControl;
    private SettingSaver saver;
    private KeyValueSource source;

    public SettingEditPresenter(PageControl pageControl, SettingSaver saver) {
        this.pageControl = pageControl;
        this.saver = saver;
        source = new IntentKeyValueSource(pageControl.getActivity().getIntent());
    }

    @Override
    public void init() {
        if (this.saver != null)
            saver = null;
        if (this.pageControl != null)
            pageControl = null;
    }

    @Override
    public void start() {
        if (saver != null) {
            saver.saveSetting(source.getKey(), source.getValue());
        }
    }

    /**
     * Validation by key: mobile must pass isMobile, telephonehome accepts either isPhone or
     * isMobile, email must pass isEmail, and any other key must pass isNumber. For example, key
     * shortmobile with value "12a" fails isNumber and shows user_num_format_error.
     */
    @Override
    public void save(final String value) {
        String key = this.source.getKey();
        // An empty string skips every check, so a field can be cleared.
        if (!"".equals(value)) {
            if (TextUtils.equals(key, "mobile")) {
                if (!ValidatorUtils.isMobile(value)) {
                    if (pageControl != null) {
                        pageControl.toast(pageControl.getContext().getString(R.string.user_mobile_format_error));
                        return;
                    }
                }
            } else if (TextUtils.equals(key, "telephonehome")) {
                if (!ValidatorUtils.isPhone(value) && !ValidatorUtils.isMobile(value)) {
                    if (pageControl != null) {
                        pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                        return;
                    }
                }
            } else if (TextUtils.equals(key, "email")) {
                if (!ValidatorUtils.isEmail(value)) {
                    if (pageControl != null) {
                        pageControl.toast(pageControl.getContext().getString(R.string.user_email_format_error));
                        return;
                    }
                }
            } else {
                if (!ValidatorUtils.isNumber(value)) {
                    if (pageControl != null) {
                        pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                        return;
                    }
                }
            }
        }
        // Also stops an invalid value when pageControl is null, since the validation returns above
        // sit inside pageControl checks.
        if (pageControl == null) {
            return;
        }
        pageControl.showLoading();
        // fetchItem carries the save request; on failure an empty message falls back to the
        // toast_save_fail string.
        source.fetchItem(this.pageControl.getContext(), value, new ResponseCallback<JsonElement>() {
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject data) {
                if (pageControl != null) {
                    pageControl.hideLoading();
                    pageControl.toast(TextUtils.isEmpty(message) ? pageControl.getContext().getString(R.string.toast_save_fail) : message);
                }
            }

            @Override
            public void onSuccess(JsonElement data) {
                if (pageControl != null) {
                    pageControl.hideLoading();
                    pageControl.toast(pageControl.getContext().getString(R.string.toast_save_success));
                    Intent intent = new Intent();
                    intent.putExtra("key", source.getKey());
                    intent.putExtra("text", value);
                    // The caller reads the edited key and new value from the "key" and "text" extras.
                    pageControl.getActivity().setResult(Activity.RESULT_OK, intent);
                    // finish runs after setResult so the result is delivered to the caller.
                    pageControl.getActivity().finish();
                }
            }
        });
    }
}
