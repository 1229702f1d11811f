/*
 * Presents one contact's detail page and turns taps on it into calls, texts, copies, chats, mail
 * pages or a new phone contact. The constructor reads the contact's keys from the launching intent
 * and builds the model; start() loads it and reloads the view. The view then calls bindHeader and
 * addFooter, which build rows and buttons whose integer tags route every click through onClick.
 * The handler, action sheet, view and page control are shared by the callbacks until init() clears
 * them. Every callback checks them for null so a late response after init() does nothing.
 */
package com.quaralia.app.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.contract.FormModel;
import com.quaralia.app.contract.HeaderView;
import com.quaralia.app.contract.ReloadView;
import com.quaralia.app.settings.ContactDetailModel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.core.device.DensityUtil;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.image.AvatarBinder;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录控制器
 *
 */
public class ContactDetailPresenter implements HeaderView, View.OnClickListener {

    /**
     * Set to null by init(); callbacks that touch the view check it first.
     */
    private ReloadView contactView;

    /**
     * Also nulled by init(); the load and plugin callbacks guard on it, although several click
     * paths use it directly.
     */
    private PageControl control;

    private FormModel model;

    /**
     * Event code posted on the default EventBus by isExpanded when a call or text was started from
     * this page.
     */
    public static int eventType = 10;

    /**
     * Set by dialNumber; makes isExpanded post the event before the page closes.
     */
    private boolean hasCalled = false;

    private ActionSheet actionSheet;
    /**
     * Created lazily in start() and cleared in init(), which also drops any pending retry posted
     * on it.
     */
    private Handler handler;

    /**
     * View tags that onClick switches on: -1 copies the row text, 0 texts, 1 calls, 2 opens chat,
     * 3 opens mail and 4 copies the department. The values only need to stay distinct.
     */
    private int tagUnknown = -1;
    private int tagMessage = 0;
    private int tagPhone = 1;
    private int tagIm = 2;
    private int tagMail = 3;
    private int tagCopy = 4;

    public ContactDetailPresenter(PageControl control, ReloadView contactView) {
        this.control = control;
        this.contactView = contactView;
        Intent intent = control.getActivity().getIntent();
        String userGuid = intent.getStringExtra("userguid");
        String sequenceID = intent.getStringExtra("sequenceid");
        // The flag arrives as an int extra; only the value 1 means offline, and a missing extra
        // counts as 0.
        boolean isOffline = intent.getIntExtra("isOffline", 0) == 1;
        model = new ContactDetailModel(control.getContext().getApplicationContext(), userGuid, sequenceID, isOffline);
        actionSheet = new ActionSheet(control.getActivity());
    }

    @Override
    public void start() {
        if (contactView != null) {
            contactView.init();
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Both outcomes reload the view. If the model is not enabled afterwards and init() has not
        // run yet, a loading state is shown and retryLoad runs 200 ms later through the handler, so
        // init() can cancel it.
        model.load(new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                // The error is toasted and the view reloaded only while both references are alive,
                // so nothing touches a page already torn down by init().
                if (control != null && contactView != null) {
                    control.toast(errorMsg);
                    contactView.reload();
                }

                if (!model.isEnabled() && handler != null) {
                    if (control != null) {
                        control.showLoading();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryLoad();
                        }
                    }, 200);
                }
            }

            @Override
            public void onSuccess(JsonObject data) {
                if (contactView != null) {
                    contactView.reload();
                }

                if (!model.isEnabled() && handler != null) {
                    if (control != null) {
                        control.showLoading();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryLoad();
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * 创建带图标的button
     */
    private DrawableText createActionItem(String title, int icon, int tag) {
        // The icon is 40 dp square and the vertical padding 10 dp, both converted to pixels for
        // the current screen density.
        int wh = DensityUtil.dp2px(control.getContext(), 40);
        DrawableText button = new DrawableText(control.getContext(), title, icon, 1, wh, wh);
        int padding = DensityUtil.dp2px(control.getContext(), 10);
        button.setCompoundDrawablePadding(10);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setTextColor(control.getContext().getResources().getColor(R.color.text_grey));
        // The tag is what onClick reads to choose the action, so it must be one of the tag fields.
        button.setTag(tag);
        button.setOnClickListener(this);
        button.setBackgroundResource(R.drawable.frm_click_listitem_bg);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding, 0, padding);
        return button;
    }

    /**
     * 复制文字
     */
    private void copyText(final String content) {
        // Empty text opens no sheet. Otherwise the sheet is titled with the text, and its first
        // item (position 0) copies it and toasts success.
        if (!TextUtils.isEmpty(content)) {
            actionSheet.setTitle(content);
            actionSheet.addItem(control.getContext().getString(R.string.copy));
            actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View itemView) {
                    if (position == 0 && control != null) {
                        //复制成功
                        AppInfoUtils.copyToClipboard(control.getContext(), content);
                        control.toast(control.getContext().getString(R.string.copy_success));
                    }
                }
            });
            actionSheet.show();

        }
    }


    /**
     * 带有标题的条目信息布局
     *
     * @param lineTag      1 首行  -1 底部  0 中部
     * @param tag          类型
     */
    private void addInfoRow(LinearLayout parentLayout, int lineTag, String title, String info, int tag) {
        TextView tvTitle, tvInfo;
        View line_middle, line_bottom;
        // Each call inflates a fresh row; its clickable root carries the tag and sends clicks to
        // onClick, where it is told apart from footer buttons by its type.
        View itemView = View.inflate(control.getContext(), R.layout.wpl_textinfo_adapter, null);
        View viewRoot = itemView.findViewById(R.id.ll_btn);
        line_middle = itemView.findViewById(R.id.ll_line_middle);
        line_bottom = itemView.findViewById(R.id.ll_line_bottom);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvInfo = (TextView) itemView.findViewById(R.id.tv_info);
        // Null title or info is shown as an empty string, so a row always exists even when the
        // field is missing.
        tvTitle.setText(title == null ? "" : title);
        tvInfo.setText(info == null ? "" : info);
        viewRoot.setTag(tag);
        viewRoot.setOnClickListener(this);
        // Line tag 1 starts a new block by clearing the parent first, so calling bindHeader again
        // rebuilds the rows instead of duplicating them. Tags 1 and 0 show the middle divider;
        // only -1, used for the last row, shows the bottom divider.
        if (lineTag == 1) {
            parentLayout.removeAllViews();
            line_middle.setVisibility(View.VISIBLE);
            line_bottom.setVisibility(View.GONE);
        } else if (lineTag == -1) {
            line_middle.setVisibility(View.GONE);
            line_bottom.setVisibility(View.VISIBLE);
        } else {
            line_middle.setVisibility(View.VISIBLE);
            line_bottom.setVisibility(View.GONE);
        }
        parentLayout.addView(itemView);
    }

    @Override
    public boolean isExpanded() {
        // Only after a call or text from this page is the event posted, so other screens can react
        // to it.
        if (hasCalled) {
            MessageEvent messageEvent = new MessageEvent(eventType);
            EventBus.getDefault().post(messageEvent);

        }
        // The page is always closed here and the method returns false in both branches.
        if (control != null) {
            control.getActivity().finish();
            return false;
        }
        return false;
    }

    @Override
    public void bindHeader(DrawableText button, ImageView avatarView, TextView nameView, LinearLayout contactinfoLayout) {
        Map<String, String> params = model.getParams();
        if (params != null) {

            // Each field is read by key from the model's parameter map; a missing key gives null,
            // which the rows turn into empty text.
            String displayName = params.get("displayname");
            String sex = params.get("sex");
            String avatarUrl = params.get("photourl");
            String ouName = params.get("ouname");
            String baseOuName = params.get("baseouname");
            String mobile = params.get("mobile");
            String phone_home = params.get("telephonehome");
            String phone_office = params.get("telephoneoffice");
            String email = params.get("email");
            String title = params.get("title");

            button.setText(displayName);
            int wh = DensityUtil.dp2px(control.getContext(), 18);
            // The gender icon is set only when the sex value equals one of the two localized
            // strings; any other value leaves the button without one.
            if (TextUtils.equals(control.getContext().getString(R.string.contact_man), sex)) {
                button.setDrawable(R.mipmap.img_boy_tag, 3, wh, wh);
            } else if (TextUtils.equals(control.getContext().getString(R.string.contact_woman), sex)) {
                button.setDrawable(R.mipmap.img_girl_tag, 3, wh, wh);
            }

            // A missing display name falls back to a localized placeholder so the avatar still has
            // a name to show.
            AvatarBinder.bindAvatar(avatarView, nameView, displayName == null ? control.getContext().getString(R.string.contact_no_net_username) : displayName, AppConfig.getInstance().getFullUrl(avatarUrl));

            String deptname = "";
            // With both parts present they are joined by a dash: base "Finance" and unit "Audit"
            // give "Finance-Audit". Otherwise the non-null parts are concatenated: base null and
            // unit "Audit" give "Audit".
            if (!TextUtils.isEmpty(baseOuName) && !TextUtils.isEmpty(ouName)) {
                deptname = baseOuName + "-" + ouName;
            } else {
                deptname = (baseOuName == null ? "" : baseOuName) + (ouName == null ? "" : ouName);
            }

            // The mobile row opens the block and clears old rows; the office and home rows share
            // the phone tag, so a tap offers call, copy and add-contact.
            addInfoRow(contactinfoLayout, 1, control.getContext().getString(R.string.contact_mobile_num), mobile, tagPhone);
            addInfoRow(contactinfoLayout, 0, control.getContext().getString(R.string.contact_office_num), phone_office, tagPhone);
            addInfoRow(contactinfoLayout, 0, control.getContext().getString(R.string.contact_home_num), phone_home, tagPhone);
            addInfoRow(contactinfoLayout, 0, control.getContext().getString(R.string.contact_mail_address), email, tagUnknown);
            // The department row uses the copy tag, so onClick may copy the model's URL instead of
            // the shown text.
            addInfoRow(contactinfoLayout, 0, control.getContext().getString(R.string.contact_dept), deptname, tagCopy);
            List<Map<String, String>> listMap = model.getItems();
            if (listMap != null && !listMap.isEmpty()) {
                // Each extra item adds another department row from its "secondouname" value,
                // placed before the closing title row.
                for (Map<String, String> map : listMap) {
                    addInfoRow(contactinfoLayout, 0, control.getContext().getString(R.string.contact_dept), map.get("secondouname"), tagUnknown);
                }
            }
            addInfoRow(contactinfoLayout, -1, control.getContext().getString(R.string.contact_duty), title, tagUnknown);
        }
    }

    @Override
    public void init() {
        if (handler != null) {
            // Removing all callbacks cancels a retry still waiting out its 200 ms delay.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (actionSheet != null) {
            actionSheet = null;
        }
        if (contactView != null) {
            contactView = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void addFooter(LinearLayout parentLayout) {
        parentLayout.addView(createActionItem(control.getContext().getString(R.string.contact_message), R.mipmap.img_note_address_btn, tagMessage));
        parentLayout.addView(createActionItem(control.getContext().getString(R.string.contact_phone), R.mipmap.img_phone_address_btn, tagPhone));
        // The chat button appears only when the model has a name, and the mail button only when
        // its code is non-empty, so onClick's chat and mail branches are reachable only in those
        // cases.
        if (model.getName() != null) {
            parentLayout.addView(createActionItem(control.getContext().getString(R.string.contact_im), R.mipmap.img_micro_msg_address_btn, tagIm));
        }
        if (!TextUtils.isEmpty(model.getCode())) {
            parentLayout.addView(createActionItem(control.getContext().getString(R.string.contact_mail), R.mipmap.img_email_address_btn, tagMail));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed from the clicked view; every view given this listener sets an int tag
        // first.
        int tag = (int) v.getTag();
        if (tag == tagPhone || tag == tagMessage) {  //电话和短信
            if (v instanceof TextView) {//点击底部的按钮
                if (tag == tagMessage) {
                    //判断有没有短信的权限
                    if (!PermissionUtil.hasPermissions(control.getContext(), PermissionUtil.SMS_PERMISSIONS)) {
                        PermissionUtil.requestPermissions2(control.getContext(), PermissionUtil.SMS_PERMISSIONS, PermissionUtil.SMS_REQUEST_CODE);
                        return;
                    }
                }

                List<String> phoneList = new ArrayList<>();
                Map<String, String> params = model.getParams();
                String mobile = params.get("mobile");
                String office_phone = params.get("telephoneoffice");
                String home_phone = params.get("telephonehome");
                // Numbers that are empty or masked with "*" are skipped, so the list holds at most
                // three numbers in the order mobile, office, home.
                if (!TextUtils.isEmpty(mobile) && !mobile.contains("*")) //去除*与空号码
                    phoneList.add(mobile);
                if (!TextUtils.isEmpty(office_phone) && !office_phone.contains("*"))
                    phoneList.add(office_phone);
                if (!TextUtils.isEmpty(home_phone) && !home_phone.contains("*"))
                    phoneList.add(home_phone);

                final String[] phones = phoneList.toArray(new String[phoneList.size()]);
                // Two or more numbers open a picker; exactly one is used directly; with none the
                // tap does nothing.
                if (phones.length > 1) {
                    actionSheet.setTitle(control.getContext().getString(R.string.contact_select_num));
                    actionSheet.setItems(phones);
                    actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View itemView) {
                            dialNumber(tag, phones[position]);
                        }
                    });
                    actionSheet.show();
                } else if (phones.length == 1) {
                    dialNumber(tag, phones[0]);
                }
            } else if (v instanceof LinearLayout) {  //点击的顶部内容区域
                // The number comes from the row's displayed text, trimmed, so it is whatever
                // bindHeader put in the info field.
                final String info = ((TextView) v.findViewById(R.id.tv_info)).getText().toString().trim();
                // Masked or empty numbers open no sheet. The three items map to positions 0 call,
                // 1 copy and 2 add to the phone's contacts.
                if (!info.contains("*") && !TextUtils.isEmpty(info)) {
                    actionSheet.setTitle(info);
                    actionSheet.addItems(control.getContext().getString(R.string.contact_call_phone), control.getContext().getString(R.string.copy), control.getContext().getString(R.string.contact_add_contact));
                    actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View itemView) {
                            if (position == 0) {
                                dialNumber(tag, info);
                            } else if (position == 1) {
                                //复制成功
                                AppInfoUtils.copyToClipboard(control.getContext(), info);
                                if (control != null) {
                                    control.toast(control.getContext().getString(R.string.copy_success));
                                }
                            } else if (position == 2) {
                                //添加到本地联系人
                                insertContact(model.getParams().get("displayname"), info);
                            }
                        }
                    });
                    actionSheet.show();
                }
            }
        } else if (tag == tagIm) {
            Map<String, String> params = model.getParams();
            String errorMsg = control.getContext().getString(R.string.status_data_error);
            if (params != null) {
                String sequenceid = params.get("sequenceid");
                if (!TextUtils.isEmpty(sequenceid)) {
                    // A chat with oneself through the "fastmsg" provider is refused: the error
                    // becomes a self-chat warning instead of opening the page.
                    if (("fastmsg").equals(model.getName()) && TextUtils.equals(sequenceid, AppConfig.getInstance().getUserInfo().optString("sequenceid"))) {
                        errorMsg = control.getContext().getString(R.string.contact_chatto_self_warning);
                    } else {
                        // The chat page is opened through the plugin named by the model. usertype
                        // "1" is sent with the contact's id and name, and on success this page
                        // closes.
                        Map<String, String> param = new HashMap<>();
                        param.put("method", "goChatting");
                        param.put("sequenceid", sequenceid);
                        param.put("name", params.get("displayname"));
                        param.put("usertype", "1");

                        PluginManager.getInstance().invoke(control.getContext(), model.getName(), "provider", "openNewPage", param, new ResponseCallback<JsonObject>() {
                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                                if (control != null) {
                                    control.toast(errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(JsonObject data) {
                                if (control != null) {
                                    control.getActivity().finish();
                                }
                            }
                        });
                        // Returning here skips the error toast below, which is reached only when
                        // there are no params, no sequence id, or a self-chat.
                        return;
                    }
                }
            }
            if (control != null) {
                control.toast(errorMsg);
            }
        } else if (tag == tagMail) {
            if (model.getParams() != null) {
                String userguid = model.getParams().get("userguid");
                String username = model.getParams().get("displayname");
                // Both the user id and display name are needed to address the mail page; either
                // missing gives a data-error toast.
                if (TextUtils.isEmpty(userguid) || TextUtils.isEmpty(username)) {
                    if (control != null) {
                        control.toast(control.getContext().getString(R.string.status_data_error));
                    }
                } else {
                    String code = model.getCode();
                    // The separator depends on whether the code already has a query:
                    // "mail/compose" becomes "mail/compose?touserguid=…", and "mail?x=1" becomes
                    // "mail?x=1&touserguid=…". Both values are percent-encoded by Uri.encode.
                    String pageUrl = code + (code.contains("?") ? "&" : "?");
                    pageUrl += "touserguid=" + Uri.encode(userguid) + "&tousername=" + Uri.encode(username);
                    Map<String, String> params = new HashMap<>();
                    params.put("pageurl", pageUrl);
                    PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", params, null);
                }
            }
        } else if (tag == tagCopy) {
            String info;
            String url = model.getUrl();
            // A non-empty model URL is copied instead of the row text; otherwise the displayed
            // department is copied.
            if (TextUtils.isEmpty(url)) {
                info = ((TextView) v.findViewById(R.id.tv_info)).getText().toString();
            } else {
                info = url;
            }
            copyText(info);
        } else if (tag == tagUnknown) {
            // Rows with the unknown tag (mail, extra departments, title) only offer to copy their
            // text.
            copyText(((TextView) v.findViewById(R.id.tv_info)).getText().toString());
        }
    }

    /**
     * 保存到本地联系人
     *
     * @param name
     * @param phone
     */
    private void insertContact(String name, String phone) {
        // Opens the system insert screen for a new contact, prefilled with the name and number;
        // nothing is saved until the user confirms there.
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, uri);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        control.getContext().startActivity(intent);
    }

    /**
     * 拨打电话或发送短信
     *
     * @param tag   点击类型 电话类型则拨号，否则发短信
     * @param phone 电话号码
     */
    private void dialNumber(int tag, String phone) {
        // Only the phone tag dials; any other tag, here the message tag, opens an SMS to the
        // number.
        if (tag == tagPhone) {
            if (control != null) {
                DeviceUtil.callPhone(control.getContext(), phone);
            }
        } else {
            if (control != null) {
                DeviceUtil.sendSms(control.getContext(), phone);
            }
        }
        // The model is reset and hasCalled set on every path, even if the null control meant
        // nothing was started.
        model.reset();
        hasCalled = true;
    }


    /**
     * 重新加载
     */
    private void retryLoad() {
        // A single follow-up load: failure hides the loading state and toasts only a non-empty
        // message, and no further retry is scheduled.
        model.loadInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (control != null) {
                    control.hideLoading();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        control.toast(errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess(JsonObject data) {
                // The view is reloaded only while both the view and control survive init().
                if (control != null && contactView != null) {
                    control.hideLoading();
                    contactView.reload();
                }
            }
        });
    }
}
