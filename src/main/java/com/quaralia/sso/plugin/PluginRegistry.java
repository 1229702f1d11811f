package com.quaralia.sso.plugin;

import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;

/**
 * Provider of the sso module's plug-ins: "serverOperation" serves the OAuth session of
 * SsoManager. An app adds or replaces plug-ins by overriding registerPlugins.
 */
public class PluginRegistry extends PluginProvider {

    @Override
    protected void initActions() {
        registerPlugins();
    }

    protected void registerPlugins() {
        register("serverOperation", new ServerOperation());
    }

    protected void register(String name, PluginAction action) {
        addAction(name, action);
    }
}
