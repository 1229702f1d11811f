package com.quaralia.ejs.jsbridge;

/**
 * 标记接口：实现它的类的公共静态方法可以作为JS桥接口被页面调用
 */
public interface IBridgeImpl {
}
