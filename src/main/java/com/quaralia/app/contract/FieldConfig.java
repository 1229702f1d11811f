/*
 * Exposes a form field's settings as read-only boolean flags and string getters, with no setters.
 */
package com.quaralia.app.contract;

public interface FieldConfig {
    boolean isVisible();
    boolean isRequired();
    String getLabel();
    String getSubtitle();
    boolean isChecked();
    String getPattern();
    boolean isEnabled();
    String getHint();
    String getDefaultValue();
}
