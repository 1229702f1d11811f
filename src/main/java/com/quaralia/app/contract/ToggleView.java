package com.quaralia.app.contract;

/**
 * Three independent boolean flags, each set by its own method.
 */
public interface ToggleView {
    void setAutoRefresh(boolean autoRefresh);
    void setCompact(boolean compact);
    void setShowTitle(boolean showTitle);
}
