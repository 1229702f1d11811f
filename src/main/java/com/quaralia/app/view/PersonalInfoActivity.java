/*
 * Profile screen showing avatar, name, department, title and sex, with extra rows added to
 * llParent by the presenter. The presenter calls saveRecord and setParams to fill the screen, and
 * applyFilter to open PersonalInfoEditActivity for one row. Request codes tie the flows together:
 * 0 is the camera, 1 the album picker and 2 the edit screen, and onActivityResult handles all
 * three. Compressed images come back through onResult, which hands the path to presenter.setTitle.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.contract.RecordSink;
import com.quaralia.app.contract.RowView;
import com.quaralia.app.presenter.ContactInfoPresenter;
import com.quaralia.core.device.MediaPicker;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.image.AvatarBinder;
import com.quaralia.core.permission.PermissionRequestQueue;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Map;

public class PersonalInfoActivity extends FrmBaseActivity implements RecordSink, MediaPicker.ResultCallback
{
    @BindView(R.id.iv_head) RoundedImageView iv_head;
    @BindView(R.id.tv_head) TextView tv_head;
    @BindView(R.id.tv_name) TextView tv_name;
    @BindView(R.id.tv_dept) TextView tv_dept;
    @BindView(R.id.tv_title) TextView tv_title;
    @BindView(R.id.tv_sex) TextView tv_sex;
    @BindView(R.id.ll_parent) LinearLayout llParent;
    private MediaPicker                imageHelper;
    private RowView                    presenter;
    private ActionSheet                headPhotoDialog;

    public static void go(Context context)
    {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void saveRecord(String mobile, String name, String dept)
    {
        // iv_head's tag holds the mobile number bound last, starting as "" from initView, so the
        // avatar is rebuilt only when the number changes or is empty; for example, a repeat call
        // with the same mobile skips the rebind.
        if (TextUtils.isEmpty(mobile) || !TextUtils.equals(mobile, iv_head.getTag().toString()))
        {
            AvatarBinder.bindAvatar(iv_head, tv_head, name, mobile);
            iv_head.setTag(mobile);
        }
        tv_name.setText(name);
        tv_dept.setText(dept);
        presenter.addMapRow(llParent, null);
    }

    @Override
    public void setParams(Map<String, String> option)
    {
        tv_title.setText(option.get("title"));
        tv_sex.setText(option.get("sex"));
        presenter.addMapRow(llParent, option);
    }

    /**
     * No ids are given here; the binding class attaches this method to rl_head.
     */
    @OnClick
    public void changeHeadPhoto()
    {
        // The action sheet is built once and reused. onDestroy dismisses it and drops the
        // reference.
        if (headPhotoDialog == null)
        {
            headPhotoDialog = new ActionSheet(getActivity());
            headPhotoDialog.setTitle(getString(R.string.user_change_head));
            headPhotoDialog.addItems(getString(R.string.take_photo), getString(R.string.album));
            headPhotoDialog.setOnItemClickListener(new ActionSheet.OnItemClickListener()
            {
                @Override
                public void onItemClick(int position, View view)
                {
                    // Position 0 is the first item added, the camera; position 1 is the album.
                    if (position == 0)
                    {
                        // Request code 0 brings the capture back to the camera branch of
                        // onActivityResult.
                        imageHelper.captureImage(pageControl.getActivity(), 0);
                    }
                    else if (position == 1)
                    {
                        // The album opens only after image permissions are granted through the
                        // shared request queue; the callback returns null on every path.
                        PermissionRequestQueue.instance.enqueueRequest(getSupportFragmentManager(), PermissionUtil.IMAGE_PERMISSIONS, granted -> {
                            if (granted)
                            {
                                // If the picker cannot be opened, the failure is reported with a
                                // toast instead of propagating.
                                try
                                {
                                    imageHelper.pickImage(pageControl.getActivity(), 1);
                                }
                                catch (Exception e)
                                {
                                    ToastUtil.show(getContext(), getString(R.string.toast_no_album));
                                    return null;
                                }
                            }
                            else
                            {
                                // On denial, a dialog offers to open the app settings; API 33 and
                                // up ask about image access, older versions about storage.
                                AlertDialogHelper.showConfirmDialog(getContext(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? getString(R.string.permission_image) : getString(R.string.permission_storage), (dialogInterface, i) -> {
                                    PermissionUtil.openAppSettings(getActivity());
                                    dialogInterface.dismiss();
                                }, (dialogInterface, i) -> dialogInterface.dismiss());
                            }
                            return null;
                        });
                    }
                }
            });
        }
        headPhotoDialog.show();
    }

    public void initView()
    {
        // The empty tag must be in place before saveRecord runs, since it reads the tag with
        // toString; onCreate calls initView before the presenter starts.
        iv_head.setTag("");
        imageHelper = new MediaPicker();
        imageHelper.onPermissionDenied(360);
    }

    /**
     * Bound to rl_quit by the binding class.
     */
    @OnClick
    public void logout()
    {
        presenter.clearRows();
    }

    @Override
    public void applyFilter(Map<String, String> option, String rowText)
    {
        // The row's title and key come from the option map under "KEY_TITLE" and "KEY_TAG", and
        // the edit screen is opened with request code 2.
        String title = option.get("KEY_TITLE");
        String key = option.get("KEY_TAG");
        PersonalInfoEditActivity.go(pageControl.getActivity(), title, key, rowText, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled capture, are ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 0) // 拍照
            {
                // showLoading follows each compression request, and the compressed path arrives
                // through onResult.
                imageHelper.compressCapture(this);
                showLoading();
            }
            else if (requestCode == 1) // picker 图片
            {
                imageHelper.compressIntentImage(pageControl.getContext(), data, this);
                showLoading();
            }
            else if (requestCode == 2)
            {
                // The edit screen's result must carry the extras "key" and "text";
                // presenter.addRow places the edited value in llParent.
                String key = data.getStringExtra("key");
                String text = data.getStringExtra("text");
                presenter.addRow(llParent, key, text);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_personalinfo_activity);
        setTitle(getString(R.string.user_title));
        initView();
        // initView runs first, so iv_head's tag and imageHelper exist before the presenter starts
        // calling back.
        presenter = new ContactInfoPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (headPhotoDialog != null)
        {
            headPhotoDialog.dismiss();
            headPhotoDialog = null;
        }
        if (presenter != null)
        {
            presenter.init();
        }
    }

    @Override
    public void onResult(String path)
    {
        presenter.setTitle(path);
    }
}
