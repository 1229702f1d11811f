/*
 * Builds the requests for the contact directory: address-book groups, personal info and photo,
 * password, departments, users and sync changes. Most methods put their arguments into a Gson
 * JsonObject, turn it into a string and pass it to the matching ContactService method. Each call
 * creates a new ContactService through NetClient against the base URL from getBaseUrl, so a change
 * to the configured server applies from the next call on. The Call that comes back has not run
 * yet; the caller executes or enqueues it. uploadPhoto is the one method that sends multipart
 * parts instead of a JSON string.
 */
package com.quaralia.contact.api;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.net.NetClient;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录API
 * 
 */
public class ContactApi {

	// 添加群组
	public static Call<ResponseBody> addGroup(String name) {
		// Every method here returns null when NetClient cannot create the service, so callers
		// must check for null before using the result.
		JsonObject params = new JsonObject();
		// The type is always sent empty and ordernumber always 0, so the caller picks only the
		// group name.
		params.addProperty("type", "");
		params.addProperty("groupname", name);
		params.addProperty("ordernumber", 0);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.addGroup(params.toString());
		}
		return null;
	}

	// 添加人员到群组
	public static Call<ResponseBody> addUserToGroup(String groupId, String userId) {
		JsonObject params = new JsonObject();
		params.addProperty("groupguid", groupId);
		params.addProperty("objectguid", userId);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.addUserToGroup(params.toString());
		}
		return null;
	}

	// 删除一个群组
	public static Call<ResponseBody> deleteGroup(String groupId) {
		JsonObject params = new JsonObject();
		params.addProperty("groupguid", groupId);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.deleteGroup(params.toString());
		}
		return null;
	}

	// 从群组删除人员
	public static Call<ResponseBody> removeUserFromGroup(String groupId, String userId) {
		JsonObject params = new JsonObject();
		params.addProperty("groupguid", groupId);
		params.addProperty("objectguid", userId);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.removeUserFromGroup(params.toString());
		}
		return null;
	}

	/**
	 * Renames a group: groupname holds the new name, groupguid picks the group, and ordernumber is
	 * sent as the fixed 0 that addGroup also uses.
	 */
	public static Call<ResponseBody> editGroup(String newName, String groupId) {
		JsonObject params = new JsonObject();
		params.addProperty("groupname", newName);
		params.addProperty("groupguid", groupId);
		params.addProperty("ordernumber", 0);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.editGroup(params.toString());
		}
		return null;
	}

	// 修改个人信息
	public static Call<ResponseBody> editPersonalInfo(String field, String value) {
		JsonObject params = new JsonObject();
		params.addProperty(field, value);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.editPersonalInfo(params.toString());
		}
		return null;
	}

	// 上传个人头像-base64
	public static Call<ResponseBody> editPhotoBase64(String type, String photoBase64) {
		JsonObject params = new JsonObject();
		// The image travels inside the JSON as a base64 string, and piccontenttype tells the
		// server its content type.
		params.addProperty("piccontenttype", type);
		params.addProperty("piccontent", photoBase64);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.editPhotoBase64(params.toString());
		}
		return null;
	}

	// 更新个人头像
	public static Call<ResponseBody> uploadPhoto(String type, File photo) {
		// The multipart body is built only after the service exists, so the file is not read when
		// the method returns null.
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
			// type serves both as the MediaType of the file body and as the value of the
			// piccontenttype part, so it should be a media type string such as "image/jpeg".
			// MediaType.parse returns null for a string it cannot parse, and the file part then
			// has no content type.
			RequestBody haedBody = RequestBody.create(MediaType.parse(type), photo);
			MultipartBody.Part headPart = MultipartBody.Part.createFormData("piccontenttype", type);
			// The file part is named "file" and carries the photo's own file name.
			MultipartBody.Part contentPart = MultipartBody.Part.createFormData("file", photo.getName(), haedBody);
			parts.add(headPart);
			parts.add(contentPart);
			return mService.uploadPhoto(parts);
		}
		return null;
	}

	// 修改密码
	public static Call<ResponseBody> changePassword(String oldPasw, String newPasw) {
		JsonObject params = new JsonObject();
		// loginid comes from the user info cached in AppConfig, not from the caller, so that info
		// must be stored before the password is changed.
		params.addProperty("loginid", AppConfig.getInstance().getUserInfo().optString("loginid"));
		params.addProperty("oldpwd", oldPasw);
		params.addProperty("newpwd", newPasw);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.changePassword(params.toString());
		}
		return null;
	}

	// 获取部门列表
	public static Call<ResponseBody> getAllOuList() {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			// An empty object still goes out as "{}", because the endpoint always reads the params
			// field.
			JsonObject params = new JsonObject();
			return mService.getAllOuList(params.toString());
		}
		return null;
	}

	/**
	 * 得到人员列表
	 */

	public static Call<ResponseBody> getTopLevelUserList(int pageIndex, 
			int pageSize) {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			JsonObject params = new JsonObject();
			// An empty parentouguid and keyword request users from the top level. getUserListByOu
			// calls the same endpoint and differs only in parentouguid.
			params.addProperty("parentouguid", "");
			params.addProperty("keyword", "");
			// The page index is passed through unchanged; ContactSyncManager counts it from 1.
			params.addProperty("currentpageindex", pageIndex);
			params.addProperty("pagesize", pageSize);
			return mService.getAllUserList(params.toString());
		}
		return null;
	}

	/**
	 * 得到部门人员列表
	 */

	public static Call<ResponseBody> getUserListByOu(String ouGuid, int pageIndex, int pageSize) {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			JsonObject params = new JsonObject();
			params.addProperty("parentouguid", ouGuid);
			params.addProperty("keyword", "");
			params.addProperty("currentpageindex", pageIndex);
			params.addProperty("pagesize", pageSize);
			return mService.getAllUserList(params.toString());
		}
		return null;
	}

	// 获取人员上级部门列表
	public static Call<ResponseBody> getParentOuList(String ouguid) {
		JsonObject params = new JsonObject();
		params.addProperty("ouguid", ouguid);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		// Null also comes back when ouguid is null, so here a null result does not only mean that
		// the service could not be created.
		if (ouguid != null && mService != null) {
			return mService.getParentOuList(params.toString());
		}
		return null;
	}

	private static String getBaseUrl(){
		String url = AppConfig.getInstance().getBaseUrl();
		if(url != null && !url.endsWith("/")){
			url += "/";
		}
		return url;
	}

	// 获取我的群组列表
	public static Call<ResponseBody> getGroups(boolean flag) {
		JsonObject params = new JsonObject();
		// true asks for the "public" groups; false sends an empty type.
		params.addProperty("type", flag ? "public" : "");
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null)
			return mService.getGroupList(params.toString());
		return null;
	}

	// 获取群组成员
	public static Call<ResponseBody> getGroupMembers(boolean flag, String groupGuid, String keyword, int pageIndex,
			int pageSize) {
		JsonObject params = new JsonObject();
		params.addProperty("type", flag ? "public" : "");
		// Null ids and keywords become empty strings, so both properties are always sent as
		// strings and never as JSON null.
		params.addProperty("groupguid", groupGuid == null ? "" : groupGuid);
		params.addProperty("keyword", keyword == null ? "" : keyword);
		params.addProperty("currentpageindex", pageIndex);
		params.addProperty("pagesize", pageSize);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.getGroupMembers(params.toString());
		}
		return null;
	}

	/**
	 * 部门增量
	 */
	public static Call<ResponseBody> getOuChanges(String lastSynTime) {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService == null) {
			return null;
		}
		JsonObject params = new JsonObject();
		// ContactSyncManager passes the start time it saved after the last successful sync, and
		// the answer holds add, update and delete lists of changes since then.
		params.addProperty("lasttime", lastSynTime);
		return mService.getOuChanges(params.toString());
	}

	/**
	 * 人员增量
	 */
	public static Call<ResponseBody> getUserChanges(String lastSynTime) {
		JsonObject params = new JsonObject();
		params.addProperty("lasttime", lastSynTime);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService == null) {
			return null;
		}
		return mService.getUserChanges(params.toString());
	}

	// 获取部门下所有人员
	public static Call<ResponseBody> getOuListWithUsers(String guid) {
		JsonObject params = new JsonObject();
		params.addProperty("ouguid", guid);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		// A null department id yields null without a request.
		if (guid != null && mService != null) {
			return mService.getOuListWithUsers(params.toString());
		}
		return null;
	}

	// 获取部门详细信息
	public static Call<ResponseBody> getOuDetail(String ouguid) {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			JsonObject params = new JsonObject();
			params.addProperty("ouguid", ouguid);
			return mService.getOuDetail(params.toString());
		}
		return null;
	}

	// 获取个人详细信息
	public static Call<ResponseBody> getPersonalDetail() {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			JsonObject params = new JsonObject();
			// No id is sent here, so nothing in the arguments chooses whose details come back.
			return mService.getPersonalDetail(params.toString());
		}
		return null;
	}

	// 获取人员详细信息
	public static Call<ResponseBody> getUserDetail(String userGuid) {
		JsonObject params = new JsonObject();
		params.addProperty("userguid", userGuid);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		// A null user id yields null without a request.
		if (userGuid != null && mService != null) {
			return mService.getUserDetail(params.toString());
		}
		return null;
	}

	// 根据sequenceid获取人员详细信息
	public static Call<ResponseBody> getUserDetailBySeqId(String seqId) {
		JsonObject params = new JsonObject();
		params.addProperty("sequenceid", seqId);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.getUserDetailBySeqId(params.toString());
		}
		return null;
	}

	// 获取当前设备绑定的用户信息
	public static Call<ResponseBody> getUserByDevice() {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			JsonObject params = new JsonObject();
			// The device number is read from the application context, so the caller has no context
			// to supply.
			params.addProperty("devicenumber", DeviceUtil.getDeviceId(AppContext.getContext()));
			return mService.getUserByDevice(params.toString());
		}
		return null;
	}

	// 获取人员列表
	public static Call<ResponseBody> getUserInfoList(String userguid, String sequenceid) {
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			JsonObject params = new JsonObject();
			// Either id may be null; each is then sent as an empty string, so both properties are
			// always present.
			params.addProperty("userguid", userguid == null ? "" : userguid);
			params.addProperty("sequenceid", sequenceid == null ? "" : sequenceid);
			return mService.getUserInfoList(params.toString());
		}
		return null;
	}

	/**
	 * 联系人搜索
	 */
	public static Call<ResponseBody> searchUsers(String keyword, int pageIndex, int pageSize) {
		JsonObject params = new JsonObject();
		// keyword is not defaulted like it is in getGroupMembers: Gson stores a null value as JSON
		// null.
		params.addProperty("keyword", keyword);
		params.addProperty("currentpageindex", pageIndex);
		params.addProperty("pagesize", pageSize);
		ContactService mService = (ContactService) NetClient.create(getBaseUrl(), ContactService.class);
		if (mService != null) {
			return mService.searchUsers(params.toString());
		}
		return null;
	}

}
