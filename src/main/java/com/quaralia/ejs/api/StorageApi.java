package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.IBridgeImpl;

/**
 * storage类(本地存储)：JS桥模块，以"storage"登记；本应用中没有调用它的方法
 */
public class StorageApi implements IBridgeImpl {

    public static String RegisterName = "storage";//注册名称
}
