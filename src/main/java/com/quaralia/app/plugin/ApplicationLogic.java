/*
 * When the plugin application logic is created, registers a RouterProvider with the shared
 * PluginManager under the module name workplatform and the key provider.
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

/**
 * 应用启动的插件接口，进行插件的注册
 */
public class ApplicationLogic extends BaseApplicationLogic {
    /**
     * 当前模块名称
     */
    private String pluginName = "workplatform";

    @Override
    public void onCreate() {
        super.onCreate();
        //予以插件注册
        PluginManager.getInstance().register(pluginName, "provider", new RouterProvider());
    }
}
