/*
 * Declares only the bridge registration name "stream", with no callable static methods.
 */
package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.IBridgeImpl;

/**
 * stream类(数据流)：JS桥模块，以"stream"登记；本应用中没有调用它的方法
 */
public class StreamApi implements IBridgeImpl {

    public static String RegisterName = "stream";//注册名称
}
