package com.quaralia.app.login.api;

import g.h0;
import g.j0;

import j.a0.e_2;
import j.a0.j_2;
import j.a0.n;

/**
 * Instances are built by LoginRequests and RegisterRequests, each against a base URL that has been
 * given a trailing slash.
 */
public interface LoginApi
{
    /**
     * 登录接口
     */
    @e_2
    @n("mobilelogin")
    j.d_2<j0> mobileLogin(@j.a0.c_2("params") String params);

    /**
     * 刷新登录
     */
    @e_2
    @n("mobilerefreshlogin")
    j.d_2<j0> refreshMobileLogin(@j.a0.c_2("params") String params);

    /**
     * 用户信息上传
     */
    @n("userInfoIntoDb")
    j.d_2<j0> uploadUserInfo(@j.a0.a_2 h0 body);

    /**
     * 获取图片验证码
     */
    @n("getimagecode")
    j.d_2<j0> getImageCode();

    /**
     * 验证图片并发送短信验证码
     */
    @j_2("Content-Type:application/json")
    @n("getValidateCode")
    j.d_2<j0> sendValidateCode(@j.a0.a_2 h0 body);
}
