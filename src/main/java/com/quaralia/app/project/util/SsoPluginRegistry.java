package com.quaralia.app.project.util;

import com.quaralia.plugin.PluginProvider;

/**
 * Provider of the "sso" plug-in: "serverOperation" serves the session token (TokenPlugin).
 */
public class SsoPluginRegistry extends PluginProvider {

    @Override
    protected void initActions() {
        addAction("serverOperation", new TokenPlugin());
    }
}
