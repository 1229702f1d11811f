package com.quaralia.app.nav;

/**
 * 页面路径
 * 
 *
 */
public class PageUrls
{
    // 个人名片页面路径
    public static String businessCardPath = "/ejs.m7.emp7.h5/pages/brand/business_card.html";
    // 反馈页面路径
    public static String feedbackPath = "/ejs.m7.emp7.h5/pages/feedback/feedback_index.html";
    // 在线升级页面路径
    public static String versionUpdatePath = "/ejs.m7.emp7.h5/pages/versionupdate/version_update.html";
    // 全文检索地址对应key
    public static String fullTextSearchUrlKey = "ejs_fulltextsearch-url";
}
