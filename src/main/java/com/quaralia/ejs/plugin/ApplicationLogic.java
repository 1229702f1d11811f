/*
 * Registers an OpenPagePlugin with the PluginManager singleton under the name "ejs" and type
 * "provider" once super.onCreate has finished the base setup.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

/**
 * 跳转到新的页面的插件安装。
 * 
 * 
 */
public class ApplicationLogic extends BaseApplicationLogic
{
    private String pluginName = "ejs";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().register(pluginName, "provider",
                new OpenPagePlugin());
    }

}
