/*
 * Declares only the bridge registration name "runtime"; it has no callable static methods.
 */
package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.IBridgeImpl;

/**
 * runtime类(运行环境)：JS桥模块，以"runtime"登记；本应用中没有调用它的方法
 */
public class RuntimeApi implements IBridgeImpl {

    public static String RegisterName = "runtime";//注册名称
}
