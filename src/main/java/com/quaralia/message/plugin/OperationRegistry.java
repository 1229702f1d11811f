/*
 * Exposes the plugin's two actions, server-backed and local, under the names callers use to select
 * them.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.PluginProvider;

public class OperationRegistry extends PluginProvider {

    @Override
    protected void initActions() {
        addAction("serverOperation", new ServerOperation());
        addAction("localOperation", new LocalOperation());
    }
}
