/*
 * Opens a URL in a new EJSWebLoader activity in response to a plugin call. It reads pageurl,
 * orientation and pagestyle from the parameter map, packs them into an EJSBean and starts the
 * activity. It then reports success. Nothing happens unless both checkParams and checkNotEmpty
 * pass.
 */
package com.quaralia.ejs.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 根据传入参数在新页面中打开EJS页面的插件类。
 * 
 * 
 */
public class OpenPageHandler extends PluginAction
{
    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (checkParams(params, callback)) {
            String pageurl = params.get("pageurl");
            String orientation = params.get("orientation");
            String pagestyle = params.get("pagestyle");
            if (checkNotEmpty(pageurl, callback)) {
                Uri uri = Uri.parse(pageurl);
                if (uri != null) {
                    // 地址中带有ejs_orientation时优先使用
                    String urlOrientation = uri.getQueryParameter("ejs_orientation");
                    if (!TextUtils.isEmpty(urlOrientation)) {
                        // Example: pageurl "a.html?ejs_orientation=0" with an orientation
                        // parameter of "1" ends with orientation "0".
                        orientation = urlOrientation;
                    }
                }
                Intent intent = new Intent(context, EJSWebLoader.class);
                EJSBean bean = new EJSBean(pageurl);
                if (!TextUtils.isEmpty(orientation)) {
                    // This is parsed with 1 passed as the default. It is sent inside the bean and
                    // also as its own "orientation" extra, while pagestyle goes only into the
                    // bean.
                    bean.orientation = ConfigUtil.parseInt(orientation, 1);
                    intent.putExtra("orientation", bean.orientation);
                }
                if (!TextUtils.isEmpty(pagestyle)) {
                    bean.pageStyle = ConfigUtil.parseInt(pagestyle, 1);
                }
                intent.putExtra("bean", bean);
                context.startActivity(intent);
                // The callback is optional. Success carries a null body and is sent as soon as
                // startActivity returns, not after the page loads.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        }
    }
}
