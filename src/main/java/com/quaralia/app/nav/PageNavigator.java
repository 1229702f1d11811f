/*
 * Routes module launches and URLs to the right screen for the PageControl it holds. openModule
 * tries, in order, the scan module, an H5 entry and a native activity class. H5 pages and QR
 * results go to the ejs.provider.openNewPage plugin with a pageurl parameter, and plugin failures
 * are toasted through the control. When the ccim plugin is enabled, QR results go to it first and
 * are opened as a page only if it fails. detach sets the control to null, after which
 * openNewPage's failure callback skips its toast.
 */
package com.quaralia.app.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.bean.ModuleLoadBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面跳转导航器
 * 
 *
 */
public class PageNavigator
{
    /**
     * Supplies the context, the fragment or activity used for scanning, and the toast. detach sets
     * it to null.
     */
    private PageControl uiControl;
    
    public PageNavigator(PageControl uiControl)
    {
        this.uiControl = uiControl;
    }
    
    /**
     * 打开模块：扫一扫、H5页面或原生界面
     */
    public void openModule(ModuleLoadBean moduleLoadBean)
    {
        if (moduleLoadBean == null)
        {
            return;
        }
        
        // Order matters: a menukey of "scan" wins even if the bean also has an H5 entry, and an H5
        // entry wins over androidEnter.
        if (tryOpenScan(moduleLoadBean.menukey))
        {
            return;
        }
        else if (tryOpenH5Page(moduleLoadBean))
        {
            return;
        }
        
        // Reached only when the bean is neither the scan module nor an H5 entry. A null intent,
        // from a missing or unloadable class name, means nothing is started.
        Intent intent = createModuleIntent(uiControl.getContext(), moduleLoadBean);
        if (intent != null)
        {
            uiControl.getContext().startActivity(intent);
        }
    }
    
    /**
     * 打开H5页面
     */
    public void openPage(String pageurl, boolean showTools)
    {
        if (TextUtils.isEmpty(pageurl))
        {
            return;
        }
        
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", pageurl);
        if (showTools)
        {
            // Page style "2" goes with showTools. Without showTools, the pagestyle key is left
            // out.
            params.put("pagestyle", "2");
        }
        openNewPage(params);
    }
    
    /**
     * 开始扫码
     */
    public void openScan()
    {
        // A fragment host is used first and an activity only when there is no fragment. If neither
        // exists, nothing happens.
        if (uiControl.getFragment() != null)
        {
            ScanCaptureActivity.go(uiControl.getFragment());
        }
        else if (uiControl.getActivity() != null)
        {
            ScanCaptureActivity.go(uiControl.getActivity());
        }
    }
    
    /**
     * 处理二维码识别结果
     */
    public void handleQrCodeResult(String result)
    {
        if (TextUtils.isEmpty(result))
        {
            return;
        }
        
        // With the ccim plugin enabled, the result is first handed to its goOtherClientLogin
        // method. Otherwise it is opened directly as a page URL.
        if (AppConfig.getInstance().isPluginEnabled("ccim"))
        {
            Map<String, String> params = new HashMap<>();
            params.put("method", "goOtherClientLogin");
            params.put("qrcoderesult", result);
            PluginManager.getInstance().invoke(uiControl.getContext(), "ccim.provider.openNewPage", params, new ResponseCallback<JsonObject>()
            {
                
                @Override
                public void onSuccess(JsonObject data)
                {
                }
                
                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data)
                {
                    // If the ccim plugin fails, the raw text is opened as a page URL, the same as
                    // when the plugin is disabled.
                    Map<String, String> params = new HashMap<>();
                    params.put("pageurl", result);
                    openNewPage(params);
                }
            });
        }
        else
        {
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", result);
            openNewPage(params);
        }
    }
    
    /**
     * 生成跳转Intent
     */
    public Intent createModuleIntent(Context context, ModuleLoadBean moduleLoadBean)
    {
        if (moduleLoadBean == null)
        {
            return null;
        }
        
        Intent intent = null;
        // No class name gives a null intent. A name that fails to load is printed and also gives
        // null, because createIntent returns null for a null class.
        if (!TextUtils.isEmpty(moduleLoadBean.androidEnter))
        {
            Class<?> clazz = null;
            try
            {
                clazz = Class.forName(moduleLoadBean.androidEnter);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            intent = createIntent(context, clazz, moduleLoadBean.params);
        }
        return intent;
    }
    
    /**
     * 生成跳转Intent
     */
    public Intent createIntent(Context context, Class<?> clazz, List<ParamBean> params)
    {
        Intent intent = null;
        if (clazz != null)
        {
            intent = new Intent(context, clazz);
            if (params != null)
            {
                for (ParamBean p : params)
                {
                    // Each ParamBean becomes an extra keyed by its name, so a repeated name keeps
                    // the last value.
                    intent.putExtra(p.name, p.value);
                }
            }
        }
        return intent;
    }
    
    /**
     * 如果原生实现为H5插件页面，那么打开H5
     */
    private boolean tryOpenH5Page(ModuleLoadBean moduleLoadBean)
    {
        // Returns true as soon as the request is handed to the plugin, before the page has opened.
        // A failure shows up later as a toast.
        if (!TextUtils.isEmpty(moduleLoadBean.h5Enter))
        {
            String pageurl = buildUrl(moduleLoadBean.h5Enter, moduleLoadBean.params);
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", pageurl);
            openNewPage(params);
            return true;
        }
        return false;
    }
    
    /**
     * 尝试打开扫一扫
     */
    private boolean tryOpenScan(String menuKey)
    {
        if (TextUtils.equals(menuKey, "scan"))
        {
            openScan();
            return true;
        }
        return false;
    }
    
    /**
     * 打开H5
     */
    private void openNewPage(Map<String, String> params)
    {
        // The call to PluginManager has no success action. On failure, the error message is
        // toasted if the control is still attached.
        PluginManager.getInstance().invoke(uiControl.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>()
        {
            @Override
            public void onSuccess(JsonObject data)
            {
            }
            
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data)
            {
                if (uiControl != null)
                {
                    uiControl.toast(errorMsg);
                }
            }
        });
    }
    
    /**
     * 生成H5跳转参数
     */
    private String buildUrl(String url, List<ParamBean> params)
    {
        // With no url or no params, the url is returned unchanged. An empty params list also gives
        // back the url, since the suffix stays empty.
        if (TextUtils.isEmpty(url) || params == null)
        {
            return url;
        }
        
        String _url = "";
        for (ParamBean p : params)
        {
            // Names are fully encoded, while values keep braces unencoded, so a value such as {id}
            // keeps its braces.
            _url += "&" + Uri.encode(p.name) + "=" + Uri.encode(p.value, "{}");
        }
        
        // For url "a.html" with x=1 and y=2, the suffix is "&x=1&y=2". Since there is no "?", the
        // first "&" becomes "?", giving "a.html?x=1&y=2". A url that already has a query keeps
        // both ampersands.
        if (!url.contains("?"))
        {
            _url = _url.replaceFirst("&", "?");
        }
        
        return url + _url;
    }
    
    public void detach()
    {
        if (uiControl != null)
        {
            uiControl = null;
        }
    }
    
}
