/*
 * Single-field edit screen, opened for a result with a page title, a key and the current text as
 * extras. The presenter calls saveSetting to choose the keyboard from the key and fill the field.
 * The navigation bar's left text cancels by finishing, and its first right button passes the
 * trimmed text to presenter.save. A clear icon empties the field and is shown only while the field
 * has text.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.quaralia.app.contract.HintView;
import com.quaralia.app.contract.SettingSaver;
import com.quaralia.app.presenter.SettingEditPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.wssb.ykb.R;

public class PersonalInfoEditActivity extends FrmBaseActivity implements SettingSaver
{
    @BindView(R.id.et) EditText et;
    @BindView(R.id.iv_clear) ImageView ivClear;
    private HintView           presenter;

    public static void go(Activity activity, String title, String tag, String text, int requestCode)
    {
        Intent intent = new Intent(activity, PersonalInfoEditActivity.class);
        intent.putExtra("pageTitle", title);
        intent.putExtra("text", text);
        intent.putExtra("key", tag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void saveSetting(String key, String hint)
    {
        if (key != null)
        {
            // The key is matched by substring, phone first: "user_mobile" gets the phone keypad,
            // "work_mail" the email keyboard, and a key containing both "phone" and "mail" gets
            // the phone keypad; other keys keep the layout's input type.
            if (key.contains("mobile") || key.contains("phone"))
            {
                et.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            else if (key.contains("mail"))
            {
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            et.setText(hint);
            // The cursor goes to the end of the text; hint must be non-null whenever key is.
            et.setSelection(hint.length());
        }
    }

    public void initView()
    {
        // The back arrow is replaced by the cancel text on the left, and the first right slot
        // becomes the save button.
        pageControl.getNavigationBar().hideNbBack();
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
        getNbViewHolder().nbLeftText.setText(getString(R.string.cancel));
        
        getNbViewHolder().nbRight[0].setText(getString(R.string.save));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        ivClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                et.setText("");
            }
        });

        et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The clear icon tracks the text length on every change, including the setText
                // calls from saveSetting and from the clear icon itself.
                if (s.length() < 1)
                {
                    ivClear.setVisibility(View.GONE);
                }
                else
                {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_edit_activity);
        initView();
        presenter = new SettingEditPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            presenter.init();
        }
    }

    @Override
    public void onNbLeft(View leftView)
    {
        super.onNbLeft(leftView);
        this.finish();
    }

    @Override
    public void onNbRight(View rightView, int index)
    {
        super.onNbRight(rightView, index);
        // Leading and trailing spaces are dropped, so an all-space entry is saved as an empty
        // string.
        String save = et.getText().toString().trim();
        presenter.save(save);
    }
}
