package com.quaralia.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plug-in's provider: the named actions it serves. Registered with the PluginManager under a
 * plug-in name and a provider name; a subclass adds its actions in {@link #initActions()}. Needs a
 * public no-argument constructor (providers are also created by class name).
 */
public abstract class PluginProvider {

    private final Map<String, PluginAction> actions = new LinkedHashMap<>();

    private boolean initialized;

    /** Adds the actions of this provider with {@link #addAction}. */
    protected abstract void initActions();

    /** Adds or replaces an action under its name. */
    protected void addAction(String name, PluginAction action) {
        if (name != null && action != null) {
            actions.put(name, action);
        }
    }

    /** The action of that name, or null. */
    public synchronized PluginAction getAction(String name) {
        ensureInitialized();
        return name == null ? null : actions.get(name);
    }

    private void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            initActions();
        }
    }
}
