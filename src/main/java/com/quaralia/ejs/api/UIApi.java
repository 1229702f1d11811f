/*
 * Declares only the bridge registration name "ui", without callable static methods.
 */
package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.IBridgeImpl;

/**
 * ui类(界面组件)：JS桥模块，以"ui"登记；本应用中没有调用它的方法
 */
public class UIApi implements IBridgeImpl {

    public static String RegisterName = "ui";//注册名称
}
