/*
 * Show and hide, plus setState taking a boxed Boolean edit flag and an int type.
 */
package com.quaralia.app.contract;

public interface VisibilityControl {
    void show();
    void hide();
    void setState(Boolean edit, int type);
}
