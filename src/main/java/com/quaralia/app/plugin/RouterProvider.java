package com.quaralia.app.plugin;

import com.quaralia.plugin.PluginProvider;

public class RouterProvider extends PluginProvider {
    @Override
    protected void registerPlugins() {
        registerPlugin("openNewPage", new PageRouterPlugin());
    }
}
