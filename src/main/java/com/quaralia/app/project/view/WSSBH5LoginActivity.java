package com.quaralia.app.project.view;

import android.os.Bundle;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.workplatform.wssb.ykb.R;

public class WSSBH5LoginActivity extends EJSWebLoader
{
    @Override
    public void initBean(Bundle savedInstanceState) {
        // When the activity is recreated, the saved bean wins over the intent's pageUrl.
        if (savedInstanceState != null && savedInstanceState.containsKey("bean")) {
            bean = (EJSBean) savedInstanceState.getSerializable("bean");
        }
        else {
            if (getIntent().hasExtra("pageUrl")) {
                String pageUrl = getIntent().getStringExtra("pageUrl");
                // A URL not starting with "http://" or "https://" is treated as relative. For
                // example, "a/b.html" becomes the configured H5 entry URL followed by "a/b.html".
                if(!pageUrl.startsWith("http://") && !pageUrl.startsWith("https://")) {
                    pageUrl = AppConfig.getConfigValue("ejs_h5-enter-url") + pageUrl;
                }
                bean = new EJSBean(pageUrl);
            }
        }
        // With neither a saved bean nor a pageUrl extra, there is nothing to load, so the page
        // closes.
        if (bean == null) {
            toast(getString(R.string.status_data_error));
            finish();
        }
    }
}
