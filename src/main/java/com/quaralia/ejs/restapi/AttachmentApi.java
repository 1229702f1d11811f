package com.quaralia.ejs.restapi;

import g.c0;
import g.h0;
import g.j0;

import j.a0.f_2;
import j.a0.k;
import j.a0.n;
import j.a0.p;
import j.a0.w;
import j.d_2;

public interface AttachmentApi
{
    /**
     * 下载服务器文件
     * 
     * @param url
     *            文件地址
     */
    @f_2
    d_2<j0> downloadFile(@w String url);

    /**
     * The path "uploadattach_v7" and each key such as "clientguid" must match the server's names
     * exactly.
     */
    @k
    @n("uploadattach_v7")
    d_2<j0> uploadAttachment(@p("attachfilename") h0 attachFileName,
                             @p("contenttype") h0 contentType, @p("documenttype") h0 docType,
                             @p("clienttag") h0 clientTag, @p("clientinfo") h0 clientInfo,
                             @p("clientguid") h0 clientGuid, @p c0.b_2 part);
}
