/*
 * Receives two boolean flags, top and noDisturb, in a single call.
 */
package com.quaralia.app.contract;

public interface EnabledFlagsView {
    void setEnabledFlags(boolean top, boolean noDisturb);
}
