/*
 * Binds the action name openNewPage to a new PageRouterPlugin when the provider's actions are
 * initialised.
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.PluginProvider;

public class RouterProvider extends PluginProvider {
    @Override
    protected void initActions() {
        addAction("openNewPage", new PageRouterPlugin());
    }
}
