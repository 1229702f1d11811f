/*
 * Runs a contact-details page. start shows loading, hands the cached user record to the sink, then
 * calls model.load; 200 ms after either outcome it calls model.loadInfo, and each success passes
 * model.getParams() to the sink. addMapRow builds five label/value rows and fillRows inflates
 * them, storing each row map as its view's tag. addRow later uses that tag to find a row by field
 * and replace its text, and a tap sends the row map and shown text to sink.applyFilter. init
 * cancels pending work and nulls sink and pageControl, so later callbacks that check them do
 * nothing.
 */
package com.quaralia.app.presenter;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.contract.RecordSink;
import com.quaralia.app.contract.RowView;
import com.quaralia.app.contract.VerifiableFormModel;
import com.quaralia.app.settings.VerifiableModelImpl;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.DialogInterface;

import org.json.JSONObject;

public class ContactInfoPresenter implements RowView {
    private PageControl pageControl;
    private RecordSink    sink;
    private VerifiableFormModel       model;
    private Handler handler;

    /**
     * The model is built from the application context, not the page context itself; pageControl
     * must be non-null here because it is dereferenced directly.
     */
    public ContactInfoPresenter(PageControl pageControl, RecordSink sink) {
        this.pageControl = pageControl;
        this.sink = sink;
        model = new VerifiableModelImpl(pageControl.getContext().getApplicationContext());
    }

    /**
     * Clears the layout first, so each call replaces the rows instead of appending to them.
     */
    private void fillRows(LinearLayout linearLayout, List<Map<String, String>> data) {
        linearLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(pageControl.getContext());
        for (int i = 0; i < data.size(); i++) {
            View contentView = layoutInflater.inflate(R.layout.wpl_textinfo_signline_adapter, null);
            View view01 = contentView.findViewById(R.id.toplien);
            View view02 = contentView.findViewById(R.id.middlelien);
            View view03 = contentView.findViewById(R.id.bottomlien);
            TextView title = contentView.findViewById(R.id.tv_title);
            DrawableText info = contentView.findViewById(R.id.tv_value);
            // Row 0 shows the top divider and every later row shows the middle one; the last row
            // also shows the bottom divider, so a single row shows both top and bottom.
            if (i == 0) {
                view01.setVisibility(View.VISIBLE);
            } else {
                view02.setVisibility(View.VISIBLE);
            }
            if (i == data.size() - 1) {
                view03.setVisibility(View.VISIBLE);
            }
            String _title = data.get(i).get("KEY_TITLE");
            String _info = data.get(i).get("KEY_INFO");
            // The row map is kept as the view tag; the click listener below and addRow both read
            // it back, and addRow needs its KEY_TAG entry.
            contentView.setTag(data.get(i));
            title.setText(_title);
            info.setText(_info);
            info.setDrawable(R.mipmap.img_arrows_btn, 3, -1, -1);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the model has params, which happens only after a load
                    // or loadInfo has completed on the model side.
                    if(model.getParams()==null){

                    }
                    else if (v.getTag() != null) {
                        DrawableText tv_value = v.findViewById(R.id.tv_value);
                        if(sink!=null) {
                            // The cast holds because every row view gets its Map tag in this
                            // method; the current text is read from the view, so it reflects any
                            // later addRow update.
                            sink.applyFilter((Map<String, String>) v.getTag(), tv_value.getText().toString());
                        }
                    }
                }
            });
            linearLayout.addView(contentView);
        }
    }

    /**
     * With a null item or field the row shows an empty value and gets no KEY_TAG, so addRow can
     * never target it. If item simply lacks the field, KEY_INFO is null but KEY_TAG is still set,
     * so the row stays updatable.
     */
    private Map<String, String> buildRow(String title, Map<String, String> item, String field) {
        Map<String, String> map = new HashMap();
        map.put("KEY_TITLE", title);
        if (item == null || field == null) {
            map.put("KEY_INFO", "");
        } else {
            map.put("KEY_INFO", item.get(field));
            map.put("KEY_TAG", field);
        }
        return map;
    }

    /**
     * Second fetch, scheduled by start. On success it refreshes the user record and pushes the
     * params again. On failure it toasts errDesc as given, with no fallback text unlike setTitle.
     */
    private void loadInfo() {
        model.loadInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject data) {
                if(pageControl!=null){
                    pageControl.hideLoading();
                    pageControl.toast(errDesc);
                }
            }

            @Override
            public void onSuccess(JsonObject data) {
                if(pageControl!=null&&sink!=null){
                    pageControl.hideLoading();
                    refreshUserInfo();
                    sink.setParams(model.getParams());
                }
            }
        });
    }

    /**
     * Reads the stored user JSON from AppConfig; optString yields "" for a missing displayname or
     * ouname, so the sink never gets null for those two.
     */
    private void refreshUserInfo() {
        JSONObject userobj = AppConfig.getInstance().getUserInfo();
        if (sink != null) {
            sink.saveRecord(AppConfig.getInstance().getUserPhotoUrl(), userobj.optString("displayname"), userobj.optString("ouname"));
        }
    }

    /**
     * Submits the given value through model.verify with loading shown; on failure an empty errDesc
     * falls back to the user_change_fail string, and on success the user record and params are
     * refreshed as in loadInfo.
     */
    @Override
    public void setTitle(String title) {
        if (pageControl != null) {
            pageControl.showLoading();
        }
        model.verify(title, new ResponseCallback() {
            @Override
            public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject exts) {
                if (pageControl != null) {
                    pageControl.hideLoading();
                    pageControl.toast(TextUtils.isEmpty(errDesc) ? pageControl.getContext().getString(R.string.user_change_fail) : errDesc);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (pageControl != null&& sink != null) {
                    pageControl.hideLoading();
                    pageControl.toast(pageControl.getContext().getString(R.string.user_change_success));
                    refreshUserInfo();
                    sink.setParams(model.getParams());
                }
            }
        });
    }

    @Override
    public void addRow(LinearLayout linearLayout, String key, String value) {
        if(TextUtils.isEmpty(key)||linearLayout==null){
            return;
        }
        for(int i=0;i<linearLayout.getChildCount();i++){
            View view = linearLayout.getChildAt(i);
            if(view.getTag()!=null){
                // Assumes every tagged child is a row built by fillRows, since the tag is cast to
                // Map without a check.
                String _key = (String)((Map)(view.getTag())).get("KEY_TAG");
                if(TextUtils.equals(key, _key)){
                    TextView tv_value = view.findViewById(R.id.tv_value);
                    tv_value.setText(value);
                    break;
                }
            }
        }
    }

    @Override
    public void addMapRow(LinearLayout linearLayout, Map<String, String> item) {
        List<Map<String, String>> datas = new ArrayList<>();
        if (pageControl != null) {
            datas.add(buildRow(pageControl.getContext().getString(R.string.contact_mobile_num), item, "mobile"));
            datas.add(buildRow(pageControl.getContext().getString(R.string.contact_office_num), item, "telephoneoffice"));
            datas.add(buildRow(pageControl.getContext().getString(R.string.contact_short_num), item, "shortmobile"));
            datas.add(buildRow(pageControl.getContext().getString(R.string.contact_home_num), item, "telephonehome"));
            datas.add(buildRow(pageControl.getContext().getString(R.string.contact_mail_address), item, "email"));
            fillRows(linearLayout, datas);
        }
    }

    @Override
    public void clearRows() {
        AlertDialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.user_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pageControl != null) {
                    AppContext.getInstance().logout(pageControl.getContext());
                }
            }
        }, null);
    }

    @Override
    public void init() {
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (sink != null) {
            sink = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void start() {
        if (pageControl != null) {
            pageControl.showLoading();
        }
        // Fills the header from the locally cached user info before any network answer arrives.
        refreshUserInfo();
        // The handler is created once and reused across start calls until init clears it.
        if(handler==null){
            handler = new Handler();
        }
        // Whatever load's outcome, loadInfo follows 200 ms later, unless init has cleared the
        // handler by then. On success the sink therefore receives params twice.
        model.load(new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errCode, @Nullable String errDesc, @Nullable JsonObject data) {
                if(pageControl!=null){
                    pageControl.toast(errDesc);
                }
                if(handler!=null) handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInfo();
                    }
                },200);
            }

            @Override
            public void onSuccess(JsonObject data) {
                if(sink!=null){
                    sink.setParams(model.getParams());
                }
                if(handler!=null) handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInfo();
                    }
                },200);
            }
        });
    }
}
