/*
 * Runs a page's search box, found by id in a content view. Typed text reaches
 * NavigationListener.onNbSearch only after 500 ms without a new value, through a Handler whose
 * pending message each new key replaces. Enter searches at once and cancels the pending message,
 * and emptying the box calls onNbSearchClear. The right-hand button has two modes, kept in its
 * tag: with text present it clears the box, and with an empty box it is a voice button. The voice
 * button asks for audio permission, then invokes the speech plugin, whose onSuccess writes the
 * recognized text back into the box and so starts a normal delayed search.
 */
package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class SearchBar implements View.OnClickListener, View.OnKeyListener,
        ResponseCallback<JsonObject> {
    public RelativeLayout searchLayout;
    public EditText keyWordEdit;
    public ImageView clearButton;
    public Context context;
    public NavigationBar.NavigationListener listener;
    private boolean voiceEnabled;

    /**
     * Uses the default constructor, so it is bound to the looper of the thread that builds the
     * SearchBar; msg.obj is the trimmed key.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onNbSearch(msg.obj.toString());
            }
        }
    };

    @Override
    public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject errData) {
        ToastUtil.show(context, errDesc);
    }

    /**
     * The page's content view must contain rl_search, etKeyWord and ivClear, or the lookups below
     * return null.
     */
    public SearchBar(PageControl pageControl) {
        this(pageControl.getContext(), pageControl.getContentView(), pageControl.getNavigationListener());
    }

    public SearchBar(Context context, View contentView, NavigationBar.NavigationListener listener) {

        this.context = context;
        this.listener = listener;
        searchLayout = (RelativeLayout) contentView.findViewById(R.id.rl_search);
        keyWordEdit = (EditText) contentView.findViewById(R.id.etKeyWord);
        keyWordEdit.clearFocus();
        keyWordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearchTextChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tag holds the trimmed text after each change; onTextChanged fires first, so
                // onSearchTextChanged still sees the previous value here.
                keyWordEdit.setTag(keyWordEdit.getText().toString().trim());
            }
        });
        clearButton = (ImageView) contentView.findViewById(R.id.ivClear);
        // Tag 0 means voice mode and tag 1 means clear mode; onClick casts it to int.
        clearButton.setTag(0);
        clearButton.setOnClickListener(this);
        keyWordEdit.setOnKeyListener(this);
        // The voice button is shown only when the "speech" plugin is enabled in AppConfig.
        voiceEnabled = AppConfig.getInstance().isPluginEnabled("speech");
        updateVoiceButton();
    }

    private void updateVoiceButton() {
        if (voiceEnabled) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    public void clearText() {
        keyWordEdit.setText("");
    }

    public void hideSearchLayout() {
        searchLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(JsonObject data) {
        if (data != null) {
            // Expects a "voiceString" member; setting the text fires the watcher, so the
            // recognized words are searched after the usual delay, with the cursor placed at the
            // end.
            String txt = data.get("voiceString").getAsString();
            keyWordEdit.setText(txt);
            keyWordEdit.setSelection(txt.length());
        }
    }

    public void onSearchTextChanged(String key) {
        if (key.length() == 0) {
            // INVISIBLE is then replaced by updateVoiceButton with VISIBLE or GONE, depending on
            // voiceEnabled.
            clearButton.setVisibility(View.INVISIBLE);
            clearButton.setImageResource(R.mipmap.img_voice_search_btn);
            clearButton.setTag(0);
            updateVoiceButton();
        } else {
            clearButton.setImageResource(R.mipmap.img_empty_search_btn);
            clearButton.setTag(1);
            clearButton.setVisibility(View.VISIBLE);
        }

        String lastSearch = keyWordEdit.getTag() != null ? keyWordEdit.getTag().toString() : "";
        key = key.trim();
        // Whitespace-only text counts as empty: any pending search is dropped and the listener
        // hears a clear.
        if (TextUtils.isEmpty(key)) {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNbSearchClear();
            }
        } else if (!TextUtils.equals(lastSearch, key)) {
            handler.removeCallbacksAndMessages(null);
            Message msg = new Message();
            msg.obj = key;
            // Only the last distinct key typed within 500 ms reaches onNbSearch.
            handler.sendMessageDelayed(msg, 500);
        }
    }

    public void setOnSearchClickListener(final View.OnClickListener onClickListener) {
        // Taps open something else instead of typing; the long click returns true, so the default
        // text-selection action does not run.
        keyWordEdit.setFocusable(false);
        keyWordEdit.setOnClickListener(onClickListener);

        keyWordEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onClickListener.onClick(v);
                return true;
            }
        });

        // Replaces this object as the button's listener, so the clear and voice modes no longer
        // apply and every tap goes through the audio-permission check.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.hasPermissions(context, PermissionUtil.AUDIO_PERMISSIONS)) {
                    PermissionUtil.requestPermissions2(context, PermissionUtil.AUDIO_PERMISSIONS, PermissionUtil.AUDIO_REQUEST_CODE);
                } else {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    public void showSearchLayout() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            if ((int) v.getTag() == 1) {
                clearText();
            } else if ((int) v.getTag() == 0) {
                if (!PermissionUtil.hasPermissions(context, PermissionUtil.AUDIO_PERMISSIONS)) {
                    PermissionUtil.requestPermissions2(context, PermissionUtil.AUDIO_PERMISSIONS, PermissionUtil.AUDIO_REQUEST_CODE);
                } else {
                    HashMap<String, String> h5Params = new HashMap<>();
                    // The parameter map is empty, and the result comes back to this object through
                    // onSuccess or onFailure.
                    PluginManager.getInstance().invoke(context, "speech.provider.recognize", h5Params, this);
                }

            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter acts; returning false lets the EditText still handle the key
        // itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                DeviceUtil.hideSoftInput(keyWordEdit);
                String key = keyWordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    if (listener != null) {
                        // The pending delayed search is cancelled so the same key is not reported
                        // twice.
                        handler.removeCallbacksAndMessages(null);
                        listener.onNbSearch(key);
                    }
                }
            }
        }
        return false;
    }
}
