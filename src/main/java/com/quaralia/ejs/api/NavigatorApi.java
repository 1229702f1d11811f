/*
 * Bridge module whose setSegment replaces the title of the host page's navigation bar with a
 * segment bar built from titles the page supplies. Each call replaces any segment bar set by an
 * earlier call.
 */
package com.quaralia.ejs.api;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ui.baseactivity.control.NavigationBar;
import com.quaralia.ui.widget.segbar.ActionBarSeg;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * navigator类(导航栏)：JS桥模块，以"navigator"登记；在页面所在导航栏上
 * 以分段代替标题(页面登记了OnClickNbBack时，点返回键由该事件交给页面；登记了OnSegmentChanged时，
 * 点某一段由该事件交给页面)
 */
public class NavigatorApi implements IBridgeImpl {

    public static String RegisterName = "navigator";//注册名称

    /**
     * 以分段代替标题：{titles: [每段文字]}
     */
    public static void setSegment(EJSHost host, WebView view, JSONObject data, Callback callback) {
        JSONArray array = data.optJSONArray("titles");
        // optString turns each entry into text, so a number 2 becomes the text 2.
        String[] titles = new String[array.length()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = array.optString(i);
        }
        NavigationBar.NavigationViewHolder holder = host.getPageControl().getNavigationBar().getViewHolder();
        // The plain title text is hidden so that only the segment bar shows in the title area.
        holder.nbTitle.setVisibility(View.GONE);
        // 标题区布局里有标题和图标两个子view，其后是上一次设置的分段，以新的分段代替
        ((ViewGroup) holder.titleLayout).removeViews(2, ((ViewGroup) holder.titleLayout).getChildCount() - 2);
        ((ViewGroup) holder.titleLayout).addView(new ActionBarSeg(host.getPageControl().getContext(), titles, host.getEjsControl()).getView());
        // Success is reported only after the bar is in place, and the page gets an empty result
        // object.
        callback.applySuccess();
    }
}
