/*
 * Declares the contact directory endpoints as a Retrofit interface. Each form method posts one
 * url-encoded field named params that holds the JSON string built by ContactApi. uploadPhoto is
 * the one method that posts multipart parts instead. The paths are relative, so they resolve under
 * the base URL that ContactApi passes to NetClient.
 */
package com.quaralia.contact.api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.List;

/**
 * Each method returns a Call that has not run yet, and the raw ResponseBody is left for the caller
 * to parse.
 */
public interface ContactService {

	/**
	 * 添加群组
	 */
	@FormUrlEncoded
	@POST("frame_myaddressgroup_add_v7")
	Call<ResponseBody> addGroup(@Field("params") String params);

	/**
	 * 添加人员到群组
	 */
	@FormUrlEncoded
	@POST("frame_myaddressbook_add_v7")
	Call<ResponseBody> addUserToGroup(@Field("params") String params);

	/**
	 * 删除群组
	 */
	@FormUrlEncoded
	@POST("frame_myaddressgroup_delete_v7")
	Call<ResponseBody> deleteGroup(@Field("params") String params);

	/**
	 * 从群组删除人员
	 */
	@FormUrlEncoded
	@POST("frame_myaddressbook_delete_v7")
	Call<ResponseBody> removeUserFromGroup(@Field("params") String params);

	/**
	 * Group rename; it takes the same params field as the add and delete group endpoints.
	 */
	@FormUrlEncoded
	@POST("frame_myaddressgroup_edit_v7")
	Call<ResponseBody> editGroup(@Field("params") String params);

	/**
	 * The params JSON may name any one profile field, because the key is chosen by the caller of
	 * ContactApi.editPersonalInfo.
	 */
	@FormUrlEncoded
	@POST("personalinfo_edit_v7")
	Call<ResponseBody> editPersonalInfo(@Field("params") String params);

	// 上传个人头像
	@Multipart
	@POST("personalphoto_edit2_v7")
	Call<ResponseBody> uploadPhoto(@Part List<MultipartBody.Part> files);

	/**
	 * Base64 variant of the photo upload: the image goes inside the params JSON, unlike the
	 * multipart personalphoto_edit2_v7 endpoint.
	 */
	@FormUrlEncoded
	@POST("personalphoto_edit_v7")
	Call<ResponseBody> editPhotoBase64(@Field("params") String params);

	// 修改密码
	@FormUrlEncoded
	@POST("personalpasswod_edit_v7")
	Call<ResponseBody> changePassword(@Field("params") String params);

	/**
	 * 获取部门列表
	 */
	@FormUrlEncoded
	@POST("address_getalloulist_v7")
	Call<ResponseBody> getAllOuList(@Field("params") String params);

	/**
	 * 获得全部人员信息
	 */
	@FormUrlEncoded
	@POST("address_getalluserlist_v7")
	Call<ResponseBody> getAllUserList(@Field("params") String params);

	/**
	 * 获取上级部门列表
	 */

	@FormUrlEncoded
	@POST("address_getallparentou_v7")
	Call<ResponseBody> getParentOuList(@Field("params") String params);

	// 获取部门增量
	@FormUrlEncoded
	@POST("org_makesame_ou_v7")
	Call<ResponseBody> getOuChanges(@Field("params") String params);

	// 获取人员增量
	@FormUrlEncoded
	@POST("org_makesame_user_v7")
	Call<ResponseBody> getUserChanges(@Field("params") String params);

	// 获取群组列表
	@FormUrlEncoded
	@POST("frame_myaddressgrouplist_v7")
	Call<ResponseBody> getGroupList(@Field("params") String params);

	// 获取群组成员列表
	@FormUrlEncoded
	@POST("frame_myaddressbooklist_v7")
	Call<ResponseBody> getGroupMembers(@Field("params") String params);

	// 获取部门下的所有用户
	@FormUrlEncoded
	@POST("address_getoulistwithuser_v7")
	Call<ResponseBody> getOuListWithUsers(@Field("params") String params);

	// 获取部门详细信息
	@FormUrlEncoded
	@POST("address_getoudetail_v7")
	Call<ResponseBody> getOuDetail(@Field("params") String params);

	// 获取个人详细信息
	@FormUrlEncoded
	@POST("personal_getdetail_v7")
	Call<ResponseBody> getPersonalDetail(@Field("params") String params);

	// 获取用户信息
	@FormUrlEncoded
	@POST("address_getuserdetail_v7")
	Call<ResponseBody> getUserDetail(@Field("params") String params);

	// 根据sequenceId获取用户详细信息
	@FormUrlEncoded
	@POST("address_getuserdetail_seqid_v7")
	Call<ResponseBody> getUserDetailBySeqId(@Field("params") String params);

	// 获取当前设备绑定的用户信息
	@FormUrlEncoded
	@POST("getuserinfo_guid_v7")
	Call<ResponseBody> getUserByDevice(@Field("params") String params);

	// 获取人员列表
	@FormUrlEncoded
	@POST("address_getuserinfolist_v7")
	Call<ResponseBody> getUserInfoList(@Field("params") String params);

	/**
	 * Keyword search over users, paged by currentpageindex and pagesize inside the params JSON.
	 */
	@FormUrlEncoded
	@POST("address_searchuserbycondition_v7")
	Call<ResponseBody> searchUsers(@Field("params") String params);

}
