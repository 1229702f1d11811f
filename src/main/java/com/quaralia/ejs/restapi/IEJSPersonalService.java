/*
 * Declares a single method, getPersonalUrl, returning an address as a string.
 */
package com.quaralia.ejs.restapi;

/**
 * 个人中心地址服务(经ServiceLoader加载)：访问该地址时先刷新token再重新加载认证前的地址
 */
public interface IEJSPersonalService {
    String getPersonalUrl();
}
