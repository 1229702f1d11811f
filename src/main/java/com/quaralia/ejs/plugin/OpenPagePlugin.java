/*
 * Builds this provider's action table with one action, "openNewPage", handled by an
 * OpenPageHandler.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * 跳转到新的页面的插件。
 * 
 * 
 */
public class OpenPagePlugin extends PluginProvider
{
    @Override
    protected void initActions() {
        addAction("openNewPage", new OpenPageHandler());// 新页面打开ejs页面
    }
}
