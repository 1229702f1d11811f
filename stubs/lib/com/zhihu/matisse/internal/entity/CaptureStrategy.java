/*
 * Replacement for the Matisse media picker (com.zhihu.matisse), which no registry serves here.
 * It carries only the members this app calls.
 */
package com.zhihu.matisse.internal.entity;

/**
 * Where a capture made from the picking screen is kept: public storage or not, and the
 * FileProvider authority that shares it.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
