/*
 * Registers TokenPlugin as "serverOperation" once the base registry's plugins are in.
 */
package com.quaralia.app.project.util;

import com.quaralia.sso.plugin.PluginRegistry;

public class SsoPluginRegistry extends PluginRegistry {

    @Override
    protected void registerPlugins() {
        super.registerPlugins();
        register("serverOperation", new TokenPlugin());
    }
}
