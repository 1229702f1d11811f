/*
 * Builds Retrofit calls to the platform server for device registration, user checks, feedback, app
 * parameters, the module list, update checks and error-log upload. Each public method first
 * resolves the base URL through getPlatformUrl and creates a PlatformService proxy, returning null
 * if that proxy is null. It then fills a JsonObject from AppConfig values, Build fields and the
 * device id, and sends its string form as the single params field. When the saved platform
 * override is active, getPlatformUrl also writes that override back into AppConfig. The same
 * condition makes appguid the saved project guid instead of AppConfig's app guid.
 */
package com.quaralia.app.api;

import android.os.Build;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.net.NetClient;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.security.SecurityParam;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PlatformApi {
    
    /**
     * Builds the addReliableDevice request from the code argument plus identity and device fields.
     * Unlike the other requests in this class, its proxy is created with NetClient.create and no
     * SecurityParam.
     */
    public static Call<ResponseBody> addReliableDevice(String userGuid,String code){
        PlatformService service = NetClient.create(getPlatformUrl(),PlatformService.class);
        if(service==null){
            return null;
        }
        JsonObject params=new JsonObject();
        params.addProperty("code", code);
        // The user guid is the configured login id when one is set, otherwise the device id, so a
        // device with no login still sends an identifier.
        params.addProperty("userguid", TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_LoginId"))?DeviceUtil.getDeviceId(AppContext.getContext()):AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        params.addProperty("appversion", AppInfoUtils.getVersionName(AppContext.getContext()));
        // Manufacturer and model are joined by one space, so "Maker" and "M1" give "Maker M1". The
        // same string is sent again as deviceInfo.
        params.addProperty("deviceDetailInfo", Build.MANUFACTURER+" "+Build.MODEL);
        // The saved project guid replaces the app guid only when ejs_set_platform_url is exactly
        // "1" and ejs_save_platform_url is non-empty. getPlatformUrl uses the same test, so the
        // guid matches the server chosen for this request.
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            params.addProperty("appguid", AppConfig.getConfigValue("ejs_save_project_guid"));
        }else{
            params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        }
        params.addProperty("deviceId", DeviceUtil.getDeviceId(AppContext.getContext()));
        params.addProperty("deviceInfo", Build.MANUFACTURER+" "+Build.MODEL);
        return service.addReliableDevice(params.toString());
    }
    
    /**
     * Builds the checkUser request over a client created with a SecurityParam. loginid and userid
     * carry the same value: the configured login id, or else the device id.
     */
    public static Call<ResponseBody> checkUser(String loginId, String userId,
            String devicedetailinfo){
        PlatformService service = NetClient.createWithSecurity(getPlatformUrl(),PlatformService.class,new SecurityParam());
        if(service==null){
            return null;
        }
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("loginid", TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_LoginId"))?DeviceUtil.getDeviceId(AppContext.getContext()):AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        jsonObject.addProperty("userid", TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_LoginId"))?DeviceUtil.getDeviceId(AppContext.getContext()):AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        // Device description with the OS release, for example "Maker M1 9". It doubles as the
        // display name when no user name is configured.
        String mDeviceInfo=Build.MANUFACTURER+" "+Build.MODEL+" "+Build.VERSION.RELEASE;
        jsonObject.addProperty("devicedetailinfo", mDeviceInfo);
        jsonObject.addProperty("displayname",TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_UserName"))?mDeviceInfo:AppConfig.getConfigValue("ejs_WSSB_UserName"));
        jsonObject.addProperty("deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            jsonObject.addProperty("appguid", AppConfig.getConfigValue("ejs_save_project_guid"));
        }else{
            jsonObject.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        }
        jsonObject.addProperty("appversion", AppInfoUtils.getVersionName(AppContext.getContext()));
        jsonObject.addProperty("deviceinfo", Build.MANUFACTURER+" "+Build.MODEL+" "+Build.VERSION.RELEASE);
        
        return service.checkUser(jsonObject.toString());
    }

    
    /**
     * Sends the feedback content with the user id, app guid, device info and display name. Here
     * deviceinfo comes from DeviceUtil.getDeviceInfo, not from the Build string that checkUser
     * sends.
     */
    public static Call<ResponseBody> sendFeedback(String content){
        PlatformService service = NetClient.createWithSecurity(getPlatformUrl(),PlatformService.class,new SecurityParam());
        if(service==null){
            return null;
        }
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("userid", TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_LoginId"))?DeviceUtil.getDeviceId(AppContext.getContext()):AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        jsonObject.addProperty("content", content);
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            jsonObject.addProperty("appguid", AppConfig.getConfigValue("ejs_save_project_guid"));
        }else{
            jsonObject.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        }
        jsonObject.addProperty("deviceinfo", DeviceUtil.getDeviceInfo());
        String mDeviceInfo=Build.MANUFACTURER+" "+Build.MODEL+" "+Build.VERSION.RELEASE;
        // When ejs_WSSB_UserName is empty, the display name falls back to manufacturer, model and
        // release.
        jsonObject.addProperty("displayname",TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_UserName"))?mDeviceInfo:AppConfig.getConfigValue("ejs_WSSB_UserName"));
        return service.sendFeedback(jsonObject.toString());
    }
    
    /**
     * Requests the app's parameters. The payload carries only appguid.
     */
    public static Call<ResponseBody> getAppParams(){
        PlatformService service = NetClient.createWithSecurity(getPlatformUrl(),PlatformService.class,new SecurityParam());
        if(service==null){
            return null;
        }
        JsonObject params=new JsonObject();
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            params.addProperty("appguid", AppConfig.getConfigValue("ejs_save_project_guid"));
        }else{
            params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        }
        return service.getAppParams(params.toString());
    }
    
    /**
     * Returns the platform base URL ending in a slash. When ejs_set_platform_url is "1" and
     * ejs_save_platform_url is non-empty, the saved URL replaces the configured one.
     */
    private static String getPlatformUrl(){
        String platformUrl = AppConfig.getInstance().getPlatformUrl();
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            platformUrl = AppConfig.getConfigValue("ejs_save_platform_url");
            // Storing the override in AppConfig is a side effect of every request built in this
            // class, since each one calls this method before building its payload.
            AppConfig.getInstance().setPlatformUrl(platformUrl);
        }
        // Retrofit resolves the relative paths in PlatformService against this base, so it must
        // end in "/"; "x/platform" becomes "x/platform/".
        if(!platformUrl.endsWith("/"))
        {
            platformUrl += "/";
        }
        return platformUrl;
    }
    
    /**
     * Fetches the module list for this app guid and platform name. The name is read from the
     * string resource called platform, looked up through ResManager.
     */
    public static Call<ResponseBody> getModuleList(){
        PlatformService service = NetClient.createWithSecurity(getPlatformUrl(),PlatformService.class,new SecurityParam());
        if(service==null){
            return null;
        }
        JsonObject params=new JsonObject();
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            params.addProperty("appguid", AppConfig.getConfigValue("ejs_save_project_guid"));
        }else{
            params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        }
        params.addProperty("platform", AppContext.getContext().getString(ResManager.getStringInt("platform")));
        return service.getModuleList(params.toString());
    }
    
    /**
     * Sends the same appguid and platform pair as getModuleList, but to the update endpoint.
     */
    public static Call<ResponseBody> checkUpdate(){
        PlatformService service = NetClient.createWithSecurity(getPlatformUrl(),PlatformService.class,new SecurityParam());
        if(service==null){
            return null;
        }
        JsonObject params=new JsonObject();
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            params.addProperty("appguid", AppConfig.getConfigValue("ejs_save_project_guid"));
        }else{
            params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        }
        params.addProperty("platform", AppContext.getContext().getString(ResManager.getStringInt("platform")));
        return service.checkUpdate(params.toString());
    }
    
    /**
     * Uploads an error log with the app version, OS version, model, manufacturer and identity
     * fields. userid and loginid always carry the same value, the configured login id or else the
     * device id.
     */
    public static Call<ResponseBody> uploadErrorLog(String logContent){
        PlatformService service = NetClient.createWithSecurity(getPlatformUrl(),PlatformService.class,new SecurityParam());
        if(service==null){
            return null;
        }
        AppConfig.getInstance().getUploadErrorLogCount();
        JsonObject params=new JsonObject();
        if(AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && !AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()){
            params.addProperty("appguid", AppConfig.getConfigValue("ejs_save_project_guid"));
        }else{
            params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        }
        params.addProperty("logcontent", logContent);
        params.addProperty("appversion", AppInfoUtils.getVersionName(AppContext.getContext()));
        params.addProperty("systemversion", Build.VERSION.RELEASE);
        params.addProperty("devicemodel", Build.MODEL);
        params.addProperty("manufacturer", Build.MANUFACTURER);
        params.addProperty("userid",
                TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_LoginId"))
                        ? DeviceUtil.getDeviceId(AppContext.getContext())
                        : AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        params.addProperty("loginid",
                TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_LoginId"))
                        ? DeviceUtil.getDeviceId(AppContext.getContext())
                        : AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        String mDeviceInfo=Build.MANUFACTURER+" "+Build.MODEL+" "+Build.VERSION.RELEASE;
        params.addProperty("displayname",TextUtils.isEmpty(AppConfig.getConfigValue("ejs_WSSB_UserName"))?mDeviceInfo:AppConfig.getConfigValue("ejs_WSSB_UserName"));
        return service.uploadErrorLog(params.toString());
    }
}
