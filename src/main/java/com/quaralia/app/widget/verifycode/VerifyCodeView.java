package com.quaralia.app.widget.verifycode;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry field for a device verification code of CODE_LENGTH characters; tells its listener when
 * the code is complete and when it stops being complete.
 */
public class VerifyCodeView extends LinearLayout {

    public static final int CODE_LENGTH = 6;

    /** Told when the typed code reaches CODE_LENGTH characters and when it drops below. */
    public interface InputCompleteListener {
        void onComplete();

        void onIncomplete();
    }

    private final EditText editText;
    private InputCompleteListener listener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setGravity(Gravity.CENTER);
        editText.setLetterSpacing(0.5f);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                if (s.length() == CODE_LENGTH) {
                    listener.onComplete();
                } else {
                    listener.onIncomplete();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    /** Fills the field (a scanned code, or "" to clear after a refused code) on the UI thread. */
    public void setEditContent(Activity activity, final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText.setText(content);
                editText.setSelection(editText.getText().length());
            }
        });
    }
}
