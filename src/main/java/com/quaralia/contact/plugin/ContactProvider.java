package com.quaralia.contact.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * Provider of the "contact" plug-in: "serverOperation" runs the address-book requests of
 * {@link ContactPlugin}.
 */
public class ContactProvider extends PluginProvider {

    @Override
    protected void initActions() {
        addAction("serverOperation", new ContactPlugin());
    }
}
