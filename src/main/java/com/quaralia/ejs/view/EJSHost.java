/*
 * Defines what an EJS page host exposes: the page bean, web view, controller, progress bar, card
 * actions and page control, plus setters for orientation, progress visibility, title visibility
 * and card mode.
 */
package com.quaralia.ejs.view;

import android.widget.ProgressBar;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.cardview.CardActions;

/**
 * EJS页面宿主对象的接口
 */
public interface EJSHost
{
    /**
     * 返回基础控制逻辑
     */
    PageControl getBaseControl();

    /**
     * Holds the settings the host was opened with, such as pageUrl, orientation and pageStyle.
     */
    EJSBean getBean();

    EJSWebController getEjsControl();

    /**
     * 页面控制(与getBaseControl相同)，宿主页面用它控制导航栏
     */
    PageControl getPageControl();

    ProgressBar getProgressBar();

    CardActions getCardView();

    /**
     * 设置方向
     *
     * @param orientation
     */
    void setOrientation(int orientation);

    EJSWebView getWebView();

    void setProgressVisible(boolean visible);

    void setTitleVisible(boolean visibility);
    /**
     * 设置为卡片模式
     * @param cardMode
     *                  false代表非卡片模式
     */
    void setCardMode(boolean cardMode);
}
