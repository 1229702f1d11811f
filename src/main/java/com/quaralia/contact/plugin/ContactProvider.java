package com.quaralia.contact.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * Provider of the "contact" plug-in: "serverOperation" runs the address-book requests of
 * {@link ContactPlugin}, "localOperation" answers from the synced local copy ({@link ContactLocalPlugin}).
 */
public class ContactProvider extends PluginProvider {

    @Override
    protected void initActions() {
        addAction("serverOperation", new ContactPlugin());
        addAction("localOperation", new ContactLocalPlugin());
    }
}
