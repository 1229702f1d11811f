package com.quaralia.app.login.api;

import g.h0;
import g.j0;

import j.a0.n;

/**
 * Register calls; RegisterRequests joins each path to a base URL that ends with a slash.
 */
public interface RegisterApi
{
    /**
     * 发送验证码
     */
    @n("zwdtRegister/sendCode")
    j.d_2<j0> sendRegisterCode(@j.a0.a_2 h0 body);

}
