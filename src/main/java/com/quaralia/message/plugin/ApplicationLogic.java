/*
 * Registers an OperationRegistry with the plugin manager under the name "message" and the kind
 * "provider" when the application logic is created.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.manager.PluginManager;

public class ApplicationLogic extends com.quaralia.plugin.application.BaseApplicationLogic {
    private String pluginName = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().register(pluginName, "provider", new OperationRegistry());
    }
}
