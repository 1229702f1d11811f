package com.quaralia.sso.plugin;

import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;

/**
 * Provider of the sso module's plug-ins. An app adds its plug-ins by overriding registerPlugins
 * (SsoPluginRegistry adds TokenPlugin as "serverOperation").
 */
public class PluginRegistry extends PluginProvider {

    @Override
    protected void initActions() {
        registerPlugins();
    }

    protected void registerPlugins() {
    }

    protected void register(String name, PluginAction action) {
        addAction(name, action);
    }
}
