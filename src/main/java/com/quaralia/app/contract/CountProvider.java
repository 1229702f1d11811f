/*
 * A single getter returning an int count; nothing else is required.
 */
package com.quaralia.app.contract;

public interface CountProvider {
    int getCount();
}
