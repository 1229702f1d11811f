package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.IBridgeImpl;

/**
 * navigator类(导航栏)：JS桥模块，以"navigator"登记；本应用中没有调用它的方法
 */
public class NavigatorApi implements IBridgeImpl {

    public static String RegisterName = "navigator";//注册名称
}
