/*
 * When the application is created, an SmProvider is registered with the plugin manager under
 * plugin name "sm" and role "provider".
 */
package com.quaralia.sm.plugin;

import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

public class ApplicationLogic extends BaseApplicationLogic {

    private String pluginName = "sm";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().register(pluginName, "provider", new SmProvider());
    }
}
