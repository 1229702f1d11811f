package com.quaralia.contact.api;

import g.c0;
import g.j0;

import j.a0.c_2;
import j.a0.e_2;
import j.a0.k;
import j.a0.n;
import j.a0.p;
import j.d_2;

import java.util.List;

/**
 * Each call takes the JSON text built by ContactApi as a single field named params. Only
 * uploadPhoto takes a list of parts instead.
 */
public interface ContactService {

	/**
	 * 添加群组
	 */
	@e_2
	@n("frame_myaddressgroup_add_v7")
	d_2<j0> addGroup(@c_2("params") String params);

	/**
	 * 添加人员到群组
	 */
	@e_2
	@n("frame_myaddressbook_add_v7")
	d_2<j0> addUserToGroup(@c_2("params") String params);

	/**
	 * 删除群组
	 */
	@e_2
	@n("frame_myaddressgroup_delete_v7")
	d_2<j0> deleteGroup(@c_2("params") String params);

	/**
	 * 从群组删除人员
	 */
	@e_2
	@n("frame_myaddressbook_delete_v7")
	d_2<j0> removeUserFromGroup(@c_2("params") String params);

	/**
	 * params carries groupname, groupguid and an order number of 0.
	 */
	@e_2
	@n("frame_myaddressgroup_edit_v7")
	d_2<j0> editGroup(@c_2("params") String params);

	/**
	 * params holds exactly one field, keyed by the field's own name.
	 */
	@e_2
	@n("personalinfo_edit_v7")
	d_2<j0> editPersonalInfo(@c_2("params") String params);

	// 上传个人头像
	@k
	@n("personalphoto_edit2_v7")
	d_2<j0> uploadPhoto(@p List<c0.b_2> files);

	/**
	 * Sends the photo as base64 text inside params, as an alternative to uploadPhoto's file part.
	 */
	@e_2
	@n("personalphoto_edit_v7")
	d_2<j0> editPhotoBase64(@c_2("params") String params);

	// 修改密码
	@e_2
	@n("personalpasswod_edit_v7")
	d_2<j0> changePassword(@c_2("params") String params);

	/**
	 * 获取部门列表
	 */
	@e_2
	@n("address_getalloulist_v7")
	d_2<j0> getAllOuList(@c_2("params") String params);

	/**
	 * 获得全部人员信息
	 */
	@e_2
	@n("address_getalluserlist_v7")
	d_2<j0> getAllUserList(@c_2("params") String params);

	/**
	 * 获取上级部门列表
	 */

	@e_2
	@n("address_getallparentou_v7")
	d_2<j0> getParentOuList(@c_2("params") String params);

	// 获取部门增量
	@e_2
	@n("org_makesame_ou_v7")
	d_2<j0> getOuChanges(@c_2("params") String params);

	// 获取人员增量
	@e_2
	@n("org_makesame_user_v7")
	d_2<j0> getUserChanges(@c_2("params") String params);

	// 获取群组列表
	@e_2
	@n("frame_myaddressgrouplist_v7")
	d_2<j0> getGroupList(@c_2("params") String params);

	// 获取群组成员列表
	@e_2
	@n("frame_myaddressbooklist_v7")
	d_2<j0> getGroupMembers(@c_2("params") String params);

	// 获取部门下的所有用户
	@e_2
	@n("address_getoulistwithuser_v7")
	d_2<j0> getOuListWithUsers(@c_2("params") String params);

	// 获取部门详细信息
	@e_2
	@n("address_getoudetail_v7")
	d_2<j0> getOuDetail(@c_2("params") String params);

	// 获取个人详细信息
	@e_2
	@n("personal_getdetail_v7")
	d_2<j0> getPersonalDetail(@c_2("params") String params);

	// 获取用户信息
	@e_2
	@n("address_getuserdetail_v7")
	d_2<j0> getUserDetail(@c_2("params") String params);

	// 根据sequenceId获取用户详细信息
	@e_2
	@n("address_getuserdetail_seqid_v7")
	d_2<j0> getUserDetailBySeqId(@c_2("params") String params);

	// 获取当前设备绑定的用户信息
	@e_2
	@n("getuserinfo_guid_v7")
	d_2<j0> getUserByDevice(@c_2("params") String params);

	// 获取人员列表
	@e_2
	@n("address_getuserinfolist_v7")
	d_2<j0> getUserInfoList(@c_2("params") String params);

	/**
	 * params carries keyword, currentpageindex and pagesize.
	 */
	@e_2
	@n("address_searchuserbycondition_v7")
	d_2<j0> searchUsers(@c_2("params") String params);

}
