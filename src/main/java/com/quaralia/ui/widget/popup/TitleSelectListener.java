package com.quaralia.ui.widget.popup;

/**
 * Hears which row of a TitleSelectPopup was picked.
 */
public interface TitleSelectListener {
    void onSelect(int index);
}
