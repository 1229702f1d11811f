/*
 * Routes contact-directory operations, named by the "method" entry of a string parameter map, to
 * private handlers. Each handler builds a ContactApi call, runs it through SimpleRequest and
 * reports the JSON result or failure to the caller's ResponseCallback. Many handlers wrap the
 * callback to reshape the reply: they rename "ccworksequenceid" to "sequenceid" when the "ccim"
 * plugin is enabled, move lists under "infolist", or cache user details in UserDetailStore and the
 * photo URL in AppConfig. The Gson instance, the search call and the sync manager are kept in
 * fields across invocations. Password changes with encrypttype "2" hand off to
 * PasswordEncryptCallback, which chains SM2 encryption of both passwords through another plugin
 * before the change is sent.
 */
package com.quaralia.contact.plugin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.contact.db.UserDetailStore;
import com.quaralia.contact.sync.ContactSyncManager;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPlugin extends BasePlugin {

    /**
     * Created on the first invoke, before any handler runs; the detail handlers' success callbacks
     * use it to turn the reply JSON into a UserDetailBean for UserDetailStore.
     */
    private Gson gson;
    /**
     * Created on the first sync request and kept, so later requests can ask it whether a sync is
     * still running.
     */
    private ContactSyncManager syncManager;
    /**
     * The most recent search request, kept so the next searchContacts call can cancel it before
     * starting its own.
     */
    private Call<ResponseBody> searchCall;

    /**
     * Reads every supported key up front, and absent keys come back as null. It then matches
     * method case-insensitively against the names below and passes only the values that handler
     * needs. checkParams runs first, and when it returns false no handler is called.
     */
    @Override
    public void invoke(final Context context, Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        if (gson == null) {
            gson = new Gson();
        }
        if (!checkParams(params, callback)) {
            //参数有误
            return;
        }
        String method = params.get("method");
        String guid = params.get("userguid");
        String ouguid = params.get("ouguid");
        String type = params.get("type");
        String keyword = params.get("keyword");
        String groupguid = params.get("groupguid");
        String groupname = params.get("groupname");
        String objectguid = params.get("objectguid");
        String piccontenttype = params.get("piccontenttype");
        String piccontent = params.get("piccontent");
        String picpath = params.get("picpath");
        String issynall = params.get("issynall");
        String key = params.get("key");
        String value = params.get("value");
        String oldpwd = params.get("oldpwd");
        String newpwd = params.get("newpwd");
        String currentpageindex = params.get("currentpageindex");
        String pagesize = params.get("pagesize");
        String sequenceId = params.get("sequenceid");
        String encrypttype = params.get("encrypttype");
        if ("getOUAndUserList".equalsIgnoreCase(method)) {
            //获取本部门及下级部门、人员列表
            loadOuAndUsers(context, ouguid, callback);
        } else if ("getParentOUList".equalsIgnoreCase(method)) {
            //获取父部门信息
            loadParentOuList(context, ouguid, callback);
        } else if ("getContactDetailInfo".equalsIgnoreCase(method)) {
            //个人信息
            loadContactDetail(context, guid, sequenceId, callback);
        } else if ("getPersonalDetailInfo".equalsIgnoreCase(method)) {
            //个人详细信息
            loadPersonalDetail(context, callback);
        } else if ("getUserInfo".equalsIgnoreCase(method)) {
            //当前用户基本信息
            loadCurrentUserInfo(context, callback);
        } else if ("getGroupList".equalsIgnoreCase(method)) {
            //个人或公共用户组
            loadGroupList(context, type, callback);
        } else if ("getGroupMemberList".equalsIgnoreCase(method)) {
            //分组成员列表
            loadGroupMembers(context, type, groupguid, keyword, currentpageindex, pagesize, callback);
        } else if ("addMyGroup".equalsIgnoreCase(method)) {
            //添加个人分组
            addGroup(context, groupname, callback);
        } else if ("editMyGroup".equalsIgnoreCase(method)) {
            //修改个人分组
            editGroup(context, groupname, groupguid, callback);
        } else if ("deleteMyGroup".equalsIgnoreCase(method)) {
            //删除个人分组
            deleteGroup(context, groupguid, callback);
        } else if ("addMyGroupMember".equalsIgnoreCase(method)) {
            //添加分组人员
            addGroupMember(context, groupguid, objectguid, callback);
        } else if ("deleteMyGroupMember".equalsIgnoreCase(method)) {
            //删除分组人员
            deleteGroupMember(context, groupguid, objectguid, callback);
        } else if ("updatePersonalPhoto".equalsIgnoreCase(method)) {
            //修改照片
            updatePersonalPhoto(context, piccontenttype, piccontent, picpath, callback);
        } else if ("editPersonalInfo".equalsIgnoreCase(method)) {
            //修改个人信息
            editPersonalInfo(context, key, value, callback);
        } else if ("editPersonalPwd".equalsIgnoreCase(method)) {
            //修改个人密码
            editPersonalPassword(context, oldpwd, newpwd, callback);
        } else if ("synOrganization".equalsIgnoreCase(method)) {
            //从服务器同步组织
            syncOrganization(context, issynall, callback);
        } else if ("searchContactsWithKeyword".equalsIgnoreCase(method)) {
            //通过关键字搜索人员
            searchContacts(context, keyword == null ? "" : keyword, currentpageindex, pagesize, callback);
        } else if ("getUserDetailWithSequenceid".equalsIgnoreCase(method)) {
            //通过sequenceid获取用户详细信息
            loadUserDetailBySequenceId(context, sequenceId, callback);
        } else if ("getAllUserListWithOUGuid".equalsIgnoreCase(method)) {
            //获取部门下所有用户
            loadAllUsersByOu(context, ouguid, callback);
        } else if ("getUserInfoList".equalsIgnoreCase(method)) {
            //获取用户信息列表
            loadUserInfoList(context, guid, sequenceId, callback);
        } else if ("getOUInfo".equalsIgnoreCase(method)) {
            //获取OU信息
            loadOuInfo(context, ouguid, callback);
        } else if ("editPwd".equalsIgnoreCase(method)) {
            //修改用户密码（通用接口，支持密码加密方式动态配置）
            editPassword(context, oldpwd, newpwd, encrypttype, callback);
        } else {
            // Also reached when method is null, because equalsIgnoreCase(null) returns false for
            // every branch.
            paramsError(callback);
        }
    }

    /**
     * 获取本部门及下级部门、人员列表
     *
     * @param context
     * @param ouguid
     * @param callback
     */
    private void loadOuAndUsers(Context context, @Nullable String ouguid, final ResponseCallback<JsonObject> callback) {
        // Both the identifier and the built call are checked before a request is sent, so a null
        // ouguid never reaches ContactApi.
        if (!checkNotNull(ouguid, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.getOuListWithUsers(ouguid);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject jsonObject) {
                if (callback != null) {
                    // The ccim rename on the "userlist" entries only runs when there is a callback
                    // to receive the object; the reply is otherwise passed on as received.
                    convertCcimList(jsonObject, "userlist");
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 获取父部门信息
     *
     * @param context
     * @param ouguid
     * @param callback
     */
    private void loadParentOuList(Context context, String ouguid, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(ouguid, callback)) {
            return;
        }
        // A blank ouguid answers at once with an empty object and sends no request; for example, "
        // " trims to "" and the caller gets {}.
        if ("".equals(ouguid.trim())) {
            callback.onSuccess(new JsonObject());
            return;
        }
        Call<ResponseBody> call = ContactApi.getParentOuList(ouguid);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Builds a new object that holds only the parent list under "infolist"; if
                // "parentoulist" is missing or not an array, the caller gets {}.
                JsonObject result = new JsonObject();
                if (jsonObject.has("parentoulist") && (jsonObject.get("parentoulist") instanceof JsonArray)) {
                    result.add("infolist", jsonObject.get("parentoulist"));
                }

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                callback.onFailure(code, message, jsonObject);
            }
        }).call();
    }

    /**
     * 获取用户详细信息
     *
     * @param context
     * @param guid
     * @param callback
     */
    private void loadContactDetail(Context context, @Nullable String guid, @Nullable String sequenceId, final ResponseCallback<JsonObject> callback) {
        // Either identifier is enough. When both are given, sequenceId wins, because the guid
        // request is only built when sequenceId is null.
        if (guid == null && sequenceId == null) {
            paramsError(callback);
            return;
        }
        Call<ResponseBody> call = null;
        if (sequenceId == null) {
            call = ContactApi.getUserDetail(guid);
        } else {
            call = ContactApi.getUserDetailBySeqId(sequenceId);
        }
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject jsonObject) {
                // The rename runs before the save, so the stored UserDetailBean and the caller see
                // the same "sequenceid" field; the save happens even without a callback.
                convertCcim(jsonObject);
                UserDetailStore.save(gson.fromJson(jsonObject.toString(), UserDetailBean.class));
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 个人详细信息
     *
     * @param context
     * @param callback
     */
    private void loadPersonalDetail(Context context, final ResponseCallback<JsonObject> callback) {
        // Loads the signed-in user's full details. It syncs the cached photo URL, applies the ccim
        // rename, saves a UserDetailBean and then returns the reply.
        Call<ResponseBody> call = ContactApi.getPersonalDetail();
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Keeps the cached user info's "photourl" in step with the server. A missing or
                // JSON-null "photourl" keeps the old value, and AppConfig is rewritten only when
                // the value differs.
                try {
                    //保存图片地址
                    String photourl_old = AppConfig.getInstance().getUserInfo().optString("photourl");
                    String photurl_new = jsonObject.has("photourl") && !jsonObject.get("photourl").isJsonNull() ? jsonObject.get("photourl").getAsString() : photourl_old;
                    if (!TextUtils.equals(photurl_new, photourl_old)) {
                        JSONObject userinfo = AppConfig.getInstance().getUserInfo();
                        userinfo.putOpt("photourl", photurl_new);
                        AppConfig.getInstance().setUserInfo(userinfo.toString());
                    }
                } catch (JSONException e) {
                    // A JSON error only skips the photo update; the detail is still converted,
                    // saved and returned below.
                    e.printStackTrace();
                }

                convertCcim(jsonObject);
                UserDetailStore.save(gson.fromJson(jsonObject.toString(), UserDetailBean.class));
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 获取当前用户基本信息
     *
     * @param context
     * @param callback
     */
    private void loadCurrentUserInfo(Context context, final ResponseCallback<JsonObject> callback) {
        // Looks up the user for this device. The request is run with setAutoRefreshToken(false),
        // and the reply only gets the ccim rename.
        Call<ResponseBody> call = ContactApi.getUserByDevice();
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject jsonObject) {
                convertCcim(jsonObject);
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * 个人或公共用户组
     *
     * @param context
     * @param type
     * @param callback
     */
    private void loadGroupList(Context context, String type, final ResponseCallback<JsonObject> callback) {
        // The flag passed to getGroups is true only for a type of exactly "public"
        // (case-sensitive); any other value, including null, gives false.
        Call<ResponseBody> call = ContactApi.getGroups(TextUtils.equals("public", type));
        if (!checkNotNull(call, callback)) {
            return;
        }
        // The caller's callback is handed straight to SimpleRequest, so the reply is not reshaped.
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 分组成员列表
     *
     * @param context
     * @param type
     * @param groupguid
     * @param callback
     */
    private void loadGroupMembers(Context context, String type, String groupguid, @Nullable String keyword, @Nullable String currentpageindex, @Nullable String pagesize, final ResponseCallback<JsonObject> callback) {
        // The paging strings are parsed with fallback values of -1 for the size and 1 for the
        // index; the same pair is used by searchContacts.
        int page_size = ConfigUtil.parseInt(pagesize, -1);
        int page_index = ConfigUtil.parseInt(currentpageindex, 1);
        // As in loadGroupList, only "public" sets the flag; groupguid and keyword are passed
        // through unchecked.
        Call<ResponseBody> call = ContactApi.getGroupMembers(TextUtils.equals("public", type), groupguid, keyword, page_index, page_size);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject jsonObject) {
                if (callback != null) {
                    convertCcimList(jsonObject, "userlist");
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 添加个人分组
     *
     * @param context
     * @param groupname
     * @param callback
     */
    private void addGroup(Context context, String groupname, ResponseCallback<JsonObject> callback) {
        // groupname is the only input checked; the reply goes to the caller unchanged.
        if (!checkNotNull(groupname, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.addGroup(groupname);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 修改个人分组
     *
     * @param context
     * @param groupname
     * @param groupguid
     * @param callback
     */
    private void editGroup(Context context, String groupname, String groupguid, ResponseCallback<JsonObject> callback) {
        // Only groupname is checked here; groupguid is passed through as given.
        if (!checkNotNull(groupname, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.editGroup(groupname, groupguid);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 删除个人分组
     *
     * @param context
     * @param groupguid
     * @param callback
     */
    private void deleteGroup(Context context, String groupguid, ResponseCallback<JsonObject> callback) {
        // Sends the delete request for the group id and returns the raw reply.
        if (!checkNotNull(groupguid, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.deleteGroup(groupguid);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 添加分组人员
     *
     * @param context
     * @param groupguid
     * @param objectguid
     * @param callback
     */
    private void addGroupMember(Context context, String groupguid, String objectguid, ResponseCallback<JsonObject> callback) {
        // Only groupguid is checked; objectguid is passed through as given.
        if (!checkNotNull(groupguid, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.addUserToGroup(groupguid, objectguid);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 删除分组人员
     *
     * @param context
     * @param groupguid
     * @param objectguid
     * @param callback
     */
    private void deleteGroupMember(Context context, String groupguid, String objectguid, ResponseCallback<JsonObject> callback) {
        // Mirrors addGroupMember with the removal endpoint: only groupguid is checked.
        if (!checkNotNull(groupguid, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.removeUserFromGroup(groupguid, objectguid);
        if (!checkNotNull(call, callback)) {
            return;
        }
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 修改照片
     *
     * @param context
     * @param piccontenttype
     * @param piccontent
     * @param callback
     */
    private void updatePersonalPhoto(Context context, String piccontenttype, @Nullable String piccontent, @Nullable String picPath, ResponseCallback<JsonObject> callback) {
        // The content type is required, and at least one of piccontent or picPath must be
        // non-null.
        if (!checkNotNull(piccontenttype, callback)) {
            return;
        }
        if (!checkNotNull(piccontent != null ? piccontent : picPath, callback)) {
            return;
        }
        Call<ResponseBody> call = null;
        // A non-empty picPath takes precedence over piccontent. If that file does not exist, call
        // stays null and the request ends in paramsError; it does not fall back to the base64
        // content.
        if (!TextUtils.isEmpty(picPath)) {
            File file = new File(picPath);
            if (file.exists()) {
                call = ContactApi.uploadPhoto(piccontenttype, file);
            }
        } else {
            call = ContactApi.editPhotoBase64(piccontenttype, piccontent);
        }
        if (call == null) {
            paramsError(callback);
            return;
        }
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Drops the image loader's disk-cache entry for the current photo URL, so the next
                // load fetches the new picture instead of the cached one.
                String userphoto = AppConfig.getInstance().getUserPhotoUrl();
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                //清除头像缓存
                imageLoader.getDiskCache().get(userphoto).delete();
                imageLoader.getDiskCache().remove(userphoto);
                // When the reply carries a new "photourl", it is written into the cached user info
                // in AppConfig before the caller is told.
                if (jsonObject.has("photourl")) {
                    String photourl = jsonObject.get("photourl").getAsString();
                    try {
                        JSONObject userinfo = AppConfig.getInstance().getUserInfo();
                        userinfo.putOpt("photourl", photourl);
                        AppConfig.getInstance().setUserInfo(userinfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 修改个人信息
     *
     * @param context
     * @param key
     * @param value
     * @param callback
     */
    private void editPersonalInfo(Context context, String key, String value, ResponseCallback<JsonObject> callback) {
        // Only key is checked; value may be null and is passed to ContactApi as is.
        if (!checkNotNull(key, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.editPersonalInfo(key, value);
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 获取OU信息
     *
     * @param context
     * @param ouguid
     * @param callback
     */
    private void loadOuInfo(Context context, String ouguid, final ResponseCallback<JsonObject> callback) {
        // A null ouguid is a parameter error; an empty one is still sent.
        if (ouguid == null) {
            paramsError(callback);
            return;
        }
        Call<ResponseBody> call = ContactApi.getOuDetail(ouguid);
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Unwraps "ouinfo" and returns it alone. A missing or non-object "ouinfo" is
                // routed into this wrapper's own onFailure with code -1 and the whole reply.
                if (jsonObject.has("ouinfo") && (jsonObject.get("ouinfo") instanceof JsonObject)) {
                    if (callback != null) {
                        callback.onSuccess(jsonObject.get("ouinfo").getAsJsonObject());
                    }
                } else {
                    onFailure(-1, null, jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 修改个人密码
     *
     * @param context
     * @param oldpwd
     * @param newpwd
     * @param callback
     */
    private void editPersonalPassword(Context context, String oldpwd, String newpwd, ResponseCallback<JsonObject> callback) {
        // Only newpwd is checked. Both passwords pass through EncryptUtil.encrypt before the
        // request is built, the same path editPassword takes for unrecognised encrypttype values.
        if (!checkNotNull(newpwd, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.changePassword(EncryptUtil.encrypt(oldpwd), EncryptUtil.encrypt(newpwd));
        new SimpleRequest(context, call, callback).call();
    }

    /**
     * 修改用户密码
     *
     * @param context
     * @param oldpwd
     * @param newpwd
     * @param callback
     */
    private void editPassword(Context context, String oldpwd, String newpwd, String encrypttype, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(newpwd, callback)) {
            return;
        }
        // encrypttype "0" sends both passwords as given, "2" hands off to SM2 encryption through
        // another plugin, and any other value, including null, uses EncryptUtil.encrypt.
        if (TextUtils.equals("0", encrypttype)) {
            Call<ResponseBody> call = ContactApi.changePassword(oldpwd, newpwd);
            new SimpleRequest(context, call, callback).call();
        } else if (TextUtils.equals("2", encrypttype)) {
            encryptPasswordSm2(context, oldpwd,  newpwd, encrypttype,callback);
        } else {
            Call<ResponseBody> call = ContactApi.changePassword(EncryptUtil.encrypt(oldpwd), EncryptUtil.encrypt(newpwd));
            new SimpleRequest(context, call, callback).call();
        }
    }

    /**
     * 密码加密
     *
     * @param context
     * @param oldpwd
     * @param newpwd
     * @param callback
     */
    private void encryptPasswordSm2(final Context context, final String oldpwd, final String newpwd, String encrypttype, final ResponseCallback<JsonObject> callback) {
        // Starts a two-step chain. The "sm.provider.operation" plugin encrypts oldpwd with method
        // "encryptSM2", then PasswordEncryptCallback encrypts newpwd the same way, and
        // EncryptedPasswordCallback sends the change. The caller's callback travels along and
        // receives the final result or the encryption failure.
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "encryptSM2");
        map.put("plaintext", oldpwd);
        PluginManager pluginManager = PluginManager.getInstance();
        pluginManager.invoke(context, "sm.provider.operation", map, new PasswordEncryptCallback(this, newpwd, context, callback));
    }

    /**
     * Fetches the OU's users in one request with page index 1 and page size -1. The "userlist"
     * entries get the ccim rename only when a callback is present.
     */
    private void loadAllUsersByOu(Context context, String ouguid, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(ouguid, callback)) {
            return;
        }
        Call<ResponseBody> call = ContactApi.getUserListByOu(ouguid, 1, -1);
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(final JsonObject jsonObject) {
                if (callback != null) {
                    convertCcimList(jsonObject, "userlist");
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 通过sequenceid获取用户详细信息
     *
     * @param context
     * @param sequenceId
     * @param callback
     */
    private void loadUserDetailBySequenceId(Context context, String sequenceId, final ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(sequenceId, callback)) {
            return;
        }
        // Unlike loadContactDetail, the reply is only renamed and returned, not saved to
        // UserDetailStore.
        Call<ResponseBody> call = ContactApi.getUserDetailBySeqId(sequenceId);
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (callback != null) {
                    convertCcim(jsonObject);
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * 通过关键字搜索人员
     *
     * @param context
     * @param keyword
     * @param currentpageindex
     * @param pagesize
     * @param callback
     */
    private void searchContacts(Context context, String keyword, String currentpageindex, String pagesize, final ResponseCallback<JsonObject> callback) {
        // Keyword is never null here, because invoke replaces a missing keyword with an empty
        // string.
        int page_size = ConfigUtil.parseInt(pagesize, -1);
        int page_index = ConfigUtil.parseInt(currentpageindex, 1);
        // Cancels the earlier search unless isCanceled() returns true, then replaces it with the new call.
        if (searchCall != null && !searchCall.isCanceled()) {
            searchCall.cancel();
        }
        // The new call is stored before it runs, so a later search can cancel this one.
        searchCall = ContactApi.searchUsers(keyword, page_index, page_size);
        if (!checkNotNull(searchCall, callback)) {
            return;
        }
        new SimpleRequest(context, searchCall, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (callback != null) {
                    // The reply is reshaped into a new object: the converted "userlist" array
                    // moves to "infolist" and "usercount" is copied, while other fields are
                    // dropped. For example, {userlist:[...], usercount:3, extra:1} becomes
                    // {infolist:[...], usercount:3}.
                    JsonObject x = new JsonObject();
                    convertCcimList(jsonObject, "userlist");
                    if (jsonObject.get("userlist") instanceof JsonArray) {
                        x.add("infolist", jsonObject.get("userlist"));
                    }
                    if (jsonObject.has("usercount")) {
                        x.add("usercount", jsonObject.get("usercount"));
                    }
                    callback.onSuccess(x);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(code, message, jsonObject);
                }
            }
        }).call();
    }

    /**
     * Applies the sequence-id rename to one user object, only while the "ccim" plugin is enabled
     * in AppConfig.
     */
    private void convertCcim(JsonObject jsonObject) {
        if (AppConfig.getInstance().isPluginEnabled("ccim")) {
            //ccim 转换
            renameSequenceIdField(jsonObject);
        }
    }

    /**
     * Applies the same rename to each object element of the array under listKey. A missing or
     * non-array value and non-object elements are left untouched.
     */
    private void convertCcimList(JsonObject jsonObject, String listKey) {
        if (AppConfig.getInstance().isPluginEnabled("ccim")) {
            //ccim 转换
            if (jsonObject.get(listKey) instanceof JsonArray) {
                JsonArray array = (JsonArray) jsonObject.get(listKey);
                for (int i = 0; i < array.size(); i++) {
                    if (array.get(i) instanceof JsonObject) {
                        renameSequenceIdField(array.get(i).getAsJsonObject());
                    }
                }
            }
        }
    }

    /**
     * Moves a non-null "ccworksequenceid" into "sequenceid" as a string, replacing any existing
     * "sequenceid", and removes the original key. For example, {ccworksequenceid:42} becomes
     * {sequenceid:"42"}.
     */
    private void renameSequenceIdField(JsonObject jsonObject) {
        //ccim 转换
        if (jsonObject.has("ccworksequenceid") && !jsonObject.get("ccworksequenceid").isJsonNull()) {
            jsonObject.addProperty("sequenceid", jsonObject.get("ccworksequenceid").getAsString());
            jsonObject.remove("ccworksequenceid");
        }
    }

    /**
     * 从服务器同步组织
     *
     * @param context
     * @param issynall
     * @param callback
     */
    private void syncOrganization(Context context, String issynall, ResponseCallback<JsonObject> callback) {
        if (syncManager == null) {
            syncManager = new ContactSyncManager();
        }
        // A running sync is reported as failure code -1 only when a callback exists. With a null
        // callback the else branch runs, setting the listener and calling startSync even while
        // syncing.
        if (syncManager.isSyncing() && callback != null) {
            callback.onFailure(-1, "正在同步...", null);
        } else {
            syncManager.setListener(callback);
            // Only issynall of exactly "1" asks for a full sync; anything else, including null,
            // does not.
            syncManager.setFullSync(TextUtils.equals("1", issynall));
            syncManager.startSync(context);
        }
    }

    /**
     * 获取用户信息列表
     *
     * @param context
     * @param guid
     * @param sequenceId
     * @param callback
     */
    private void loadUserInfoList(Context context, @Nullable String guid, @Nullable String sequenceId, final ResponseCallback<JsonObject> callback) {
        // At least one identifier is required, and both are passed to the request as given. The
        // ccim rename targets "infolist" here rather than "userlist".
        if (guid != null || sequenceId != null) {
            Call<ResponseBody> call = ContactApi.getUserInfoList(guid, sequenceId);
            new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    if (callback != null) {
                        convertCcimList(jsonObject, "infolist");
                        callback.onSuccess(jsonObject);
                    }
                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                    if (callback != null) {
                        callback.onFailure(code, message, jsonObject);
                    }
                }
            }).call();
        } else {
            paramsError(callback);
        }
    }

}
