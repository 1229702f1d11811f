/*
 * Two no-argument hooks, reload and init, with no return values.
 */
package com.quaralia.app.contract;

public interface ReloadView {
    void reload();
    void init();
}
