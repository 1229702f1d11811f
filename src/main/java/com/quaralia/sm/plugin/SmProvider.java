/*
 * Exposes SmCryptoHandler to the plugin system as the action named "operation".
 */
package com.quaralia.sm.plugin;

import com.quaralia.plugin.PluginProvider;

public class SmProvider extends PluginProvider {

    @Override
    protected void initActions() {
        addAction("operation", new SmCryptoHandler());
    }
}
