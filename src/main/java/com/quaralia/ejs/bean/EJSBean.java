/*
 * Plain serializable holder whose public fields describe one page; the defaults give a portrait
 * page with a navigation bar.
 */
package com.quaralia.ejs.bean;

import java.io.Serializable;

/**
 * EJS页面参数：页面地址、屏幕方向、页面样式和打开方式，随Intent或Fragment参数传递
 */
public class EJSBean implements Serializable {
    /**
     * Kept fixed so that serialized beans still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 页面地址(http/https/file，其他内容作为纯文本显示)
     */
    public String pageUrl;

    /**
     * 屏幕方向，取值同ActivityInfo.SCREEN_ORIENTATION_*，默认竖屏
     */
    public int orientation = 1;

    /**
     * 页面样式：-1 无导航栏(卡片、个人中心)，1 带导航栏
     */
    public int pageStyle = 1;

    /**
     * 打开方式：1 从底部滑入且不可滑动关闭，其他为默认
     */
    public int openStyle = 0;

    public EJSBean() {
    }

    public EJSBean(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
