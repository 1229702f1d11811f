/*
 * Lets the user edit one configuration text value and sends it back to the caller. The value
 * arrives in the "value" extra and is shown in an edit field. The save button in the navigation
 * bar rejects empty input. Otherwise it asks for confirmation and returns the text as the "data"
 * extra with RESULT_OK.
 */
package com.quaralia.app.project.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;

public class SettingChangeActivity extends FrmBaseActivity
{
    @BindView(R.id.value_et)
    EditText valueEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_setting_change);
        setTitle("配置项");
        // The first right-hand navigation bar slot becomes the save button, and onNbRight handles
        // its taps.
        getNbViewHolder().nbRight[0].setText(getString(R.string.save));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        valueEt.setText(getIntent().getStringExtra("value"));
    }

    @Override
    public void onNbRight(View v, int which) {
        super.onNbRight(v, which);
        // There is no trim here, so text made only of spaces still passes this check.
        if (valueEt.getText().toString().isEmpty()) {
            toast("数据不能为空");
            return;
        }
        // The result is set only from the dialog's confirm listener. Because the cancel listener
        // is null, dismissing the dialog leaves the activity open with no result set.
        AlertDialogHelper.showConfirmDialog(this,
                "提示",
                "修改移动管理平台地址和项目GUID之后，必须要注销彻底关闭APP（进程杀死）之后才能生效，如遇到配置错误导致不能访问，请到安卓系统中把应用的缓存数据清空或者直接卸载重装",
                true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reusing the launching intent means the returned intent still carries the
                        // original "value" extra next to "data".
                        Intent intent = getIntent();
                        intent.putExtra("data", valueEt.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, null);
    }
}
