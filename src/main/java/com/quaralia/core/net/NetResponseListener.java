package com.quaralia.core.net;

/**
 * Told when data a view shows has been loaded again (a list, an object, or null when nothing
 * came).
 */
public interface NetResponseListener {

    void onDataChanged(Object result);
}
