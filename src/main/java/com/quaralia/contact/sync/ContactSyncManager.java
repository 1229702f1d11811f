/*
 * Keeps the local contact store in step with the server. A full sync loads all departments,
 * replacing the stored ones, and then pages through all users. Later syncs fetch only the
 * department and user changes since the saved time. startSync picks the mode; the callback of each
 * step then starts the next one after the store writes finish, so departments always come before
 * users, and the last user step ends the run. The running flag, pageIndex and the saved time and
 * URL are shared between these callbacks, and the run ends by reporting success or failure to the
 * listener, if one is set.
 */
package com.quaralia.contact.sync;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.contact.bean.OUBean;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.contact.db.UserDetailStore;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 通讯录同步：首次全量，之后增量。
 */
public class ContactSyncManager {

	/**
	 * Counted from 1. startSync resets it, and so does the end of a user run, whether it succeeds
	 * or fails.
	 */
	private int pageIndex = 1;
	/**
	 * A page that returns at least this many users makes handleUserResult request the next page.
	 */
	private int pageSize = 500;
	/**
	 * startSync also sets this when no time is saved or the server URL has changed; saveSyncState
	 * clears it after a successful run.
	 */
	private boolean fullSync = false;
	/**
	 * Guards startSync and setFullSync while the step chain is in flight; completion and every
	 * failure path clear it.
	 */
	private boolean running = false;
	private ResponseCallback listener;
	private BackgroundTask ouTask, userTask;
	/**
	 * Persisted under key_lastSynTime and sent as lasttime in both change requests.
	 */
	private String lastSyncTime;
	private String lastSyncUrl;
	/**
	 * Taken before the first request and saved only after success, so changes the server makes
	 * during a run fall after the saved time and are fetched again next time.
	 */
	private String syncStartTime;
	/**
	 * Kept per kind, so that starting the same step again cancels the call stored before it.
	 */
	private Call<ResponseBody> ouFullCall, userFullCall, ouDeltaCall, userDeltaCall;

	/**
	 * Restores both values written by saveSyncState, so incremental mode survives a restart.
	 */
	public ContactSyncManager() {
		lastSyncTime = AppConfig.getConfigValue("key_lastSynTime");
		lastSyncUrl = AppConfig.getConfigValue("key_lastSynURL");
	}

	/**
	 * 启用ccim时，把ccworksequenceid的值写入sequenceid字段
	 */
	private void addSequenceIds(JsonObject object,String arrayName){

		// Only when the ccim plugin is enabled. Each object element of the named array gets its
		// ccworksequenceid copied over sequenceid, in place and before Gson maps it to beans.
		// Elements whose ccworksequenceid is missing or null keep their own sequenceid.
		if (AppConfig.getInstance().isPluginEnabled("ccim")){
			if (object.get(arrayName) instanceof JsonArray){
				JsonArray  arrayList = (JsonArray) object.get(arrayName);
				for (int i = 0; i < arrayList.size(); i++){
					if(arrayList.get(i) instanceof JsonObject) {
						JsonObject jsonObject = arrayList.get(i).getAsJsonObject();
						if (jsonObject.has("ccworksequenceid")&&!jsonObject.get("ccworksequenceid").isJsonNull()){
							jsonObject.addProperty("sequenceid",jsonObject.get("ccworksequenceid").getAsString());
						}
					}
				}
			}
		}

	}

	/**
	 * 按步骤同步 <br/>
	 * 0. 人员首次铺底 <br/>
	 * 1. 部门首次铺底 <br/>
	 * 2. 人员增量 <br/>
	 * 3. 部门增量
	 */
	private void syncByStep(Context context, int step) {
		// Any other step value does nothing.
		switch (step) {
		case 0:
			syncUsers(context);
			break;
		case 1:
			syncOu(context);
			break;
		case 2:
			syncUserChanges(context);
			break;
		case 3:
			syncOuChanges(context);
			break;
		}
	}

	private void syncAll(Context context) {
		int step;
		// A full sync starts with all departments (1) and an incremental one with department
		// changes (3); handleOuResult then moves on to the user step.
		if (fullSync) {
			step = 1;
		} else {
			step = 3;
		}
		syncByStep(context, step);

		// 同步群组
		String pluginId = null;
		// Group sync is handed to the first enabled plugin, fastmsg before qim, right after the
		// first contact step starts. It does not wait for the contact sync to finish.
		if (AppConfig.getInstance().isPluginEnabled("fastmsg")){
			pluginId = "fastmsg";
		}else if (AppConfig.getInstance().isPluginEnabled("qim")){
			pluginId = "qim";

		}
		if (pluginId != null) {
			PluginManager.getInstance().invoke(context, pluginId, "provider", "synGroups", null, null);
		}
	}

	private void requestOu(final Context context, Call<ResponseBody> call) {
		// A Retrofit Call can be executed only once, and clone() gives an unexecuted copy.
		SimpleRequest sq = new SimpleRequest(context, call.clone(), new ResponseCallback<JsonObject>() {

			@Override
			public void onSuccess(JsonObject data) {
				handleOuResult(context, data);
			}

			@Override
			public void onFailure(int errcode, String errmsg, JsonObject errorData) {
				// Clearing running lets a later startSync go ahead after a network failure.
				running = false;
				if (listener != null) {
					listener.onFailure(errcode, errmsg, errorData);
				}
			}
		});
		sq.call();
	}

	private void requestUsers(final Context context, Call<ResponseBody> call) {
		// No clone is needed here: syncUsers and syncUserChanges create a new Call for each
		// request.
		SimpleRequest sr = new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {

			@Override
			public void onSuccess(JsonObject data) {
				handleUserResult(context, data);
			}

			@Override
			public void onFailure(int errcode, String errmsg, JsonObject errorData) {
				running = false;
				if (listener != null) {
					listener.onFailure(errcode, errmsg, errorData);
				}
			}
		});
		sr.call();
	}

	private void saveSyncState() {
		// The start time becomes the base for the next incremental run. Clearing fullSync makes
		// that run incremental unless setFullSync(true) is called first.
		lastSyncTime = syncStartTime;
		fullSync = false;
		// The raw base URL is stored, the same form startSync compares against to detect a server
		// change.
		lastSyncUrl = AppConfig.getInstance().getBaseUrl();
		AppConfig.setConfigValue("key_lastSynTime", lastSyncTime);
		AppConfig.setConfigValue("key_lastSynURL", lastSyncUrl);
	}

	public void handleOuResult(final Context context ,final JsonObject object){
		if (ouTask==null){
			ouTask = new BackgroundTask();
		}

		// The store writes run through ouTask, and the TaskCallback below decides the next step
		// from the Boolean they return.
		ouTask.execute(new Callable() {
			public Object call() throws Exception {
				Boolean hand = false;
				// A full answer carries oulist: stored departments are cleared before the new ones
				// are saved, so departments the server no longer lists disappear.
				if(object.has("oulist")&&object.get("oulist") instanceof JsonArray){
					UserDetailStore.clearOus();
					UserDetailStore.saveOus(new Gson().fromJson(object.get("oulist").getAsJsonArray(),
							new TypeToken<List<OUBean>>() {
							}.getType()), null, null);
					hand= true;

				}else if(object.has("add") && object.has("update") && object.has("delete")){
					try{
						UserDetailStore.saveOus(new Gson().fromJson(object.get("add").getAsJsonArray(),
								new TypeToken<List<OUBean>>(){}.getType()),
								new Gson().fromJson(object.get("update").getAsJsonArray(),
										new TypeToken<List<OUBean>>(){}.getType()),
								new Gson().fromJson(object.get("delete").getAsJsonArray(),
										new TypeToken<List<OUBean>>(){}.getType()));
					}catch (Exception e){
						e.printStackTrace();
						return false;
					}
					hand = true;
				}
				// An answer in neither shape returns false, which also fails the run.
				return hand;
			}
		}, new TaskCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					int step;
					// After all departments the user pages follow (step 0); after department
					// changes the user changes follow (step 2).
					if (fullSync) {
						// 全量铺底部门完毕
						step = 0;
					} else {
						// 部门增量完毕
						step = 2;
					}
					syncByStep(context, step);
				} else {
					running = false;
					if (listener != null) {
						listener.onFailure(-1, "部门信息异常", null);
					}
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				// A failed task counts the same as a false result.
				this.onSuccess(false);
			}
		});


	}

	public void handleUserResult(final Context context , final JsonObject object){
		if (userTask==null){
			userTask= new BackgroundTask();
		}

		// The Integer result means 1 for all done, 0 for another page already requested, and -1
		// for failure.
		userTask.execute(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				Integer handle = 1;
				// Only full-sync answers carry userlist.
				if(object.has("userlist")){
					if (object.get("userlist") instanceof JsonArray){
						addSequenceIds(object,"userlist");
						List<UserDetailBean> users = new Gson().fromJson(object.get("userlist").getAsJsonArray(),
								new TypeToken<List<UserDetailBean>>() {
								}.getType());
						UserDetailStore.saveUsers(users, null, null);
						// With pageSize 500, a page of 500 users moves pageIndex to 2 and requests
						// again, while a page of 320 ends the run. When the total is a multiple of
						// 500, the final request returns an empty page and finishes.
						if (users.size() >= pageSize) {
							// 继续下一页
							pageIndex++;
							// The next page is requested from inside the task, and handle 0 makes
							// the callback do nothing, so running stays true.
							syncByStep(context, 0);
							handle=0;
						}
					}
				}else if(object.has("add") && object.has("update") && object.has("delete")){
					try{
						addSequenceIds(object,"add");
						addSequenceIds(object,"update");
						addSequenceIds(object,"delete");
						UserDetailStore.saveUsers(new Gson().fromJson(object.get("add").getAsJsonArray(),
								new TypeToken<List<UserDetailBean>>(){}.getType()),
								new Gson().fromJson(object.get("update").getAsJsonArray(),
										new TypeToken<List<UserDetailBean>>(){}.getType()),
								new Gson().fromJson(object.get("delete").getAsJsonArray(),
										new TypeToken<List<UserDetailBean>>(){}.getType()));
					}catch(Exception e){
						handle = -1;
						e.printStackTrace();
					}
				}

				// An answer with neither shape, or a userlist that is not an array, still returns
				// 1 and is treated as success.
				return handle;
			}
		}, new TaskCallback<Integer>() {

			@Override
			public void onSuccess(Integer result) {
				// The sync state is saved only here, so lastSyncTime moves on only after the users
				// have been stored.
				if (result == 1) {
					// 全部完毕
					running = false;
					pageIndex = 1;
					saveSyncState();
					if (listener != null) {
						listener.onSuccess(null);
					}
				} else if (result == -1) {
					running = false;
					pageIndex = 1;
					if (listener != null) {
						listener.onFailure(-1, "人员信息异常", null);
					}
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				// A failed task is handled like a -1 result.
				this.onSuccess(-1);
			}
		});
	}

	/**
	 * 当前是否正在同步
	 */
	public boolean isSyncing() {
		return running;
	}

	public void syncOu(Context context) {
		// A new request of this kind first cancels the one stored before it.
		if (ouFullCall != null) {
			ouFullCall.cancel();
		}
		ouFullCall = ContactApi.getAllOuList();
		if (ouFullCall != null) {
			requestOu(context, ouFullCall);
		} else {
			running = false;
			if (listener != null) {
				listener.onFailure(-1, "同步失败", null);
			}
		}
	}

	public void syncUsers(Context context) {
		if (userFullCall != null) {
			userFullCall.cancel();
		}
		// pageIndex is read here, so the value advanced by handleUserResult picks the page.
		userFullCall = ContactApi.getTopLevelUserList(pageIndex, pageSize);
		if (userFullCall != null) {
			requestUsers(context, userFullCall);
		} else {
			running = false;
			if (listener != null) {
				listener.onFailure(-1, "同步失败", null);
			}
		}
	}

	public void syncOuChanges(Context context) {
		if (ouDeltaCall != null) {
			ouDeltaCall.cancel();
		}
		// Uses the time restored in the constructor or saved after the last success.
		ouDeltaCall = ContactApi.getOuChanges(lastSyncTime);
		if (ouDeltaCall != null) {
			requestOu(context, ouDeltaCall);
		} else {
			running = false;
			if (listener != null) {
				listener.onFailure(-1, "同步失败", null);
			}
		}
	}

	public void syncUserChanges(Context context) {
		if (userDeltaCall != null) {
			userDeltaCall.cancel();
		}
		userDeltaCall = ContactApi.getUserChanges(lastSyncTime);
		if (userDeltaCall != null) {
			requestUsers(context, userDeltaCall);
		} else {
			running = false;
			if (listener != null) {
				listener.onFailure(-1, "同步失败", null);
			}
		}
	}

	/**
	 * 设置同步结果回调
	 */
	public void setListener(ResponseCallback listener) {
		this.listener = listener;
	}

	/**
	 * 设置为true时，非首次同步也会进行一次全量同步。<br>
	 * 正在同步时设置无效。
	 */
	public void setFullSync(boolean fullSyn) {
		// Ignored while running, so the mode cannot change in the middle of a chain.
		if (!running) {
			this.fullSync = fullSyn;
		}
	}

	public void startSync(Context context) {
		// A second start is rejected with a failure report, and the run already going is not
		// touched.
		if (running) {
			// 已经在进行数据同步操作。
			if (listener != null) {
				listener.onFailure(-1, "正在同步...", null);
			}
		} else {
			running = true;
			// For example, a first launch with no saved time, or a base URL that differs from
			// key_lastSynURL, forces a full sync even when fullSync was false.
			fullSync = fullSync || TextUtils.isEmpty(lastSyncTime) || !lastSyncUrl.equals(AppConfig.getInstance()
					.getBaseUrl());// 如果未保存同步时间或者服务器路径有变更，则进行全量同步
			pageIndex = 1;
			// Captured before any request; see syncStartTime.
			syncStartTime = DateUtil.now();
			syncAll(context);
		}

	}

}
