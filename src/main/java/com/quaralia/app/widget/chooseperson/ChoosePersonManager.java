/*
 * Holds the state of a single, app-wide person picker: chosen people, whole organizations, groups,
 * discussion rooms, and ids that may not be removed. initFromIntent sets the modes and preloads
 * selections from launch extras. The add and remove methods edit the shared lists in place, and
 * the adapters in this package read the same lists. Before returning, fetchOuPersons expands each
 * chosen organization into its users and fetchUserInfo fills in missing names through the contact
 * plugin. returnResult then serializes the lists to JSON and finishes the calling activity.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ChooseResultHelper;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoosePersonManager
{
    /**
     * volatile lets getInstance's double-checked locking publish a fully constructed instance to
     * other threads.
     */
    private volatile static ChoosePersonManager instance = null;

    /**
     * Organizations chosen as a whole, keyed by "ouguid". Their "usercount" adds to
     * getSelectedCount until fetchOuPersons drains the list into selectedPersons.
     */
    public List<Map<String, String>> ouList;

    /**
     * Person maps, matched by "userguid" or, failing that, "sequenceid". addPerson also sets
     * "username" on each entry it adds.
     */
    public List<Map<String, String>> selectedPersons;

    public List<Map<String, String>> selectedGroups;

    public List<Map<String, String>> selectedRooms;


    /**
     * 不可操作的人员
     */
    public List<String> unableSelectIds;

    /**
     * 最大选择人数
     */
    private int maxChooseCount;

    /**
     * 是否支持单选
     */
    public boolean singleSelect;

    /**
     * 是否隐藏选框
     */
    public boolean hideCheckBox;

    /**
     * 是否支持群组
     */
    private int groupMode;


    private Gson gson;

    private ChoosePersonManager()
    {
        ouList = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        selectedRooms = new ArrayList<>();
        unableSelectIds = new ArrayList<>();
        groupMode = 0;
        maxChooseCount = 0;
        gson = new Gson();
    }

    /**
     * The first null check skips the lock once the instance exists; the second stops two threads
     * that both saw null from each creating one.
     */
    public static ChoosePersonManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ChoosePersonManager.class)
            {
                if (instance == null)
                {
                    instance = new ChoosePersonManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回结果
     *
     * @param activity
     */
    public void returnResult(Activity activity)
    {
        // finish() runs right after the result is set, so this must be the last call an activity
        // makes on the picker.
        if (groupMode == 1)
        {
            ChooseResultHelper.setChooseResultWithGroups(activity, gson.toJson(selectedPersons), gson.toJson(selectedGroups), gson.toJson(selectedRooms));
        }
        else
        {
            ChooseResultHelper.sendResult(activity, gson.toJson(selectedPersons));
        }
        activity.finish();
    }

    /**
     * 加载默认选中人员
     */
    public void loadSelectedUsers(String selectedUsersArray)
    {
        // Null or empty input leaves the current selection untouched.
        if (!TextUtils.isEmpty(selectedUsersArray))
        {
            try
            {
                // Malformed JSON throws here, before the clears, so the existing selection and
                // ouList survive a bad string.
                List<Map<String, String>> selected = gson.fromJson(selectedUsersArray, new TypeToken<List<Map<String, String>>>()
                {
                }.getType());
                selectedPersons.clear();
                // Organization picks are dropped too, so a preload replaces the whole person-side
                // selection.
                ouList.clear();
                selectedPersons.addAll(selected);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * 加载不可选人员
     *
     * @param unableSelectUsers
     */
    public void loadUnableSelectUsers(String unableSelectUsers)
    {
        // Empty input keeps whatever unselectable ids were loaded before.
        if (TextUtils.isEmpty(unableSelectUsers))
        {
            return;
        }
        // Cleared before parsing, so input that fails to parse leaves no unselectable ids at all.
        unableSelectIds.clear();
        List<String> unableIds = null;
        try
        {
            // A colon marks a list of objects, such as [{"userguid":"a"}], rather than a plain id
            // array such as ["a","b"]. Each object gives its userguid if that key exists,
            // otherwise its sequenceid, otherwise nothing.
            if (unableSelectUsers.contains(":"))
            {
                List<Map<String, String>> unableSelecteds = gson.fromJson(unableSelectUsers, new TypeToken<List<Map<String, String>>>()
                {
                }.getType());
                if (unableSelecteds != null)
                {
                    unableIds = new ArrayList<>();
                    try
                    {
                        for (Map<String, String> unableSelected : unableSelecteds)
                        {
                            if (unableSelected.containsKey("userguid"))
                            {
                                unableIds.add(unableSelected.get("userguid"));
                            }
                            else
                            {
                                if (unableSelected.containsKey("sequenceid"))
                                {
                                    unableIds.add(unableSelected.get("sequenceid"));
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
            else
            {
                //数组形式
                unableIds = gson.fromJson(unableSelectUsers, new TypeToken<ArrayList<String>>()
                {
                }.getType());
            }
        }
        catch (Exception e)
        {

        }
        // Stays null when parsing threw, so nothing is added in that case.
        if (unableIds != null)
        {
            unableSelectIds.addAll(unableIds);
        }
    }

    /**
     * 是否选中
     *
     * @param compare
     * @return
     */
    public boolean containsSelectedValue(String compare, String mapKey)
    {
        if (compare != null)
        {
            for (Map<String, String> o : selectedPersons)
            {
                // Empty stored values are skipped, so entries missing mapKey never match.
                if (!TextUtils.isEmpty(o.get(mapKey)) && TextUtils.equals(compare, o.get(mapKey)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 人员是否已经被选择（userGuid或者sequenceId）
     *
     * @param user
     * @return
     */
    public boolean isPersonSelected(Map<String, String> user)
    {

        // userguid is tried first; sequenceid is the fallback when no stored person has a matching
        // userguid.
        if (containsSelectedValue(user.get("userguid"), "userguid"))
        {
            return true;
        }
        else
        {
            return containsSelectedValue(user.get("sequenceid"), "sequenceid");
        }
    }

    /**
     * 是否禁选
     *
     * @param userguid
     * @param sequenceid
     * @return
     */
    public boolean isUnableSelect(String userguid, String sequenceid)
    {
        // True if either id is in the list, because unableSelectIds mixes both kinds.
        return unableSelectIds.contains(userguid) || unableSelectIds.contains(sequenceid);
    }

    /**
     * 添加群组或讨论组
     *
     * @param info
     */
    public void addGroupOrRoom(Map<String, String> info)
    {
        // In single-select mode every removable person, group and room is cleared before adding.
        // This happens before the ids are checked, so even an item with no id empties the
        // selection.
        if (singleSelect)
        {
            removeSelectablePersons();
            selectedGroups.clear();
            selectedRooms.clear();
        }
        // groupid wins over roomid. An item with neither is ignored, and a repeated id is not
        // added twice.
        if (info.containsKey("groupid") && !TextUtils.isEmpty(info.get("groupid")))
        {
            if (!containsGroup(info.get("groupid")))
            {
                selectedGroups.add(info);
            }
        }
        else if (info.containsKey("roomid") && !TextUtils.isEmpty(info.get("roomid")))
        {
            if (!containsRoom(info.get("roomid")))
            {
                selectedRooms.add(info);
            }
        }
    }

    /**
     * 添加群组
     *
     * @param groups
     */
    public void addGroupsOrRooms(List<Map<String, String>> groups)
    {
        for (Map<String, String> g : groups)
        {
            addGroupOrRoom(g);
        }
    }

    /**
     * 添加组织
     *
     * @param item
     */
    public void addOu(Map<String, String> item)
    {
        // Two organizations are treated as the same when their "ouguid" values are equal, so a
        // repeat is not added.
        boolean isExist = false;
        for (Map<String, String> o : ouList)
        {
            if (o.get("ouguid").equals(item.get("ouguid")))
            {
                isExist = true;
            }
        }
        if (!isExist)
        {
            ouList.add(item);
        }
    }

    /**
     * add组织或者add人员
     *
     * @param source
     */
    public void addOusOrPersons(List<Map<String, String>> source)
    {
        for (int i = 0; i < source.size(); i++)
        {
            // Any map with a "userguid" key counts as a person; every other map is treated as an
            // organization.
            if (source.get(i).containsKey("userguid"))
            {
                addPerson(source.get(i));
            }
            else
            {
                addOu(source.get(i));
            }
        }
    }

    /**
     * if sequenceId==null {search by userguid} else {search by userguid or search by sequenceId}
     *
     * @param person
     */
    public void addPerson(Map<String, String> person)
    {
        String userguid;
        boolean isExist = false;
        // A person with neither id cannot be matched later, so it is ignored.
        if (TextUtils.isEmpty(person.get("userguid")) && TextUtils.isEmpty(person.get("sequenceid")))
        {
            return;
        }
        for (Map<String, String> o : selectedPersons)
        {
            // Matches an existing entry on equal non-empty userguid or equal non-empty sequenceid.
            if ((!TextUtils.isEmpty(person.get("userguid")) && TextUtils.equals(o.get("userguid"), person.get("userguid")))
                    ||
                    (!TextUtils.isEmpty(person.get("sequenceid")) && TextUtils.equals(o.get("sequenceid"), person.get("sequenceid"))))
            {
                isExist = true;
                //若用户已存在，但username为空，则更新
                if (!o.containsKey("username") || TextUtils.isEmpty(o.get("username")))
                {
                    userguid = person.containsKey("displayname") ? person.get("displayname") : "";
                    o.put("username", userguid);
                }
                break;
            }
        }
        if (!isExist)
        {
            if (singleSelect)
            {
                removeSelectablePersons();
                selectedGroups.clear();
                selectedRooms.clear();
            }
            // The local userguid holds the display name here. The incoming map itself is changed
            // and stored: {"objectguid":"x","displayname":"Li"} becomes {objectguid:x,
            // displayname:Li, username:Li, sequenceid:"", userguid:x}.
            userguid = person.containsKey("displayname") ? person.get("displayname") : "";
            person.put("username", userguid);
            String sequenceid = person.containsKey("sequenceid") ? person.get("sequenceid") : "";
            person.put("sequenceid", sequenceid);

            // objectguid is copied into userguid only when the userguid key is absent, so that
            // removePerson and isPersonSelected can match the entry.
            if (!person.containsKey("userguid") && person.containsKey("objectguid"))
            {
                person.put("userguid", person.get("objectguid"));
            }
            selectedPersons.add(person);
        }
    }

    /**
     * add人员
     *
     * @param source
     */
    public void addPersons(List<Map<String, String>> source)
    {
        for (int i = 0; i < source.size(); i++)
        {
            addPerson(source.get(i));
        }
    }

    /**
     * A null id returns false; otherwise this is a linear scan on "groupid".
     */
    public boolean containsGroup(String compare)
    {
        if (compare != null)
        {
            for (Map<String, String> o : selectedGroups)
            {
                if (TextUtils.equals(compare, o.get("groupid")))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same groupid-before-roomid order as addGroupOrRoom, so the check agrees with how
     * the item would be stored.
     */
    public boolean isGroupOrRoomSelected(Map<String, String> item)
    {
        if (item.containsKey("groupid") && !TextUtils.isEmpty(item.get("groupid")))
        {
            return this.containsGroup(item.get("groupid"));
        }
        else if (item.containsKey("roomid") && !TextUtils.isEmpty(item.get("roomid")))
        {
            return this.containsRoom(item.get("roomid"));
        }
        return false;
    }

    /**
     * A null id returns false; otherwise this is a linear scan on "roomid".
     */
    public boolean containsRoom(String compare)
    {
        if (compare != null)
        {
            for (Map<String, String> o : selectedRooms)
            {
                if (TextUtils.equals(compare, o.get("roomid")))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void fetchUserInfo(final Context context, final ResponseCallback<String> callback)
    {
        final List<Map<String, String>> resultList = new ArrayList<>();
        String userGuids = "";
        String sequenceids = "";
        for (Map<String, String> info : selectedPersons)
        {
            // Only persons with no username or a blank username are sent for lookup. userguid is
            // used when present; otherwise sequenceid is used.
            if (info.containsKey("userguid") && (!info.containsKey("username") || (info.containsKey("username") && TextUtils.isEmpty(info.get("username")))))
            {
                // Ids are joined with trailing semicolons, for example "a;b;". The request is
                // still sent when both strings are empty.
                userGuids += info.get("userguid") + ";";
                resultList.add(info);
            }
            else if (info.containsKey("sequenceid") && (!info.containsKey("username") || (info.containsKey("username") && TextUtils.isEmpty(info.get("username")))))
            {
                sequenceids += info.get("sequenceid") + ";";
                resultList.add(info);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "getUserInfoList");
        params.put("userguid", userGuids);
        params.put("sequenceid", sequenceids);
        // getUserInfoList goes through the contact plugin. A failure is passed to the caller
        // unchanged, and selectedPersons is left as it was.
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback<com.google.gson.JsonObject>()
        {
            @Override
            public void onFailure(int statusCode, @Nullable String message, @Nullable com.google.gson.JsonObject data)
            {
                if (callback != null)
                {
                    callback.onFailure(statusCode, message, data);
                }
            }

            @Override
            public void onSuccess(com.google.gson.JsonObject data)
            {
                // A returned entry is merged only if it has a non-empty userguid. It overwrites
                // matching keys on every selected person whose userguid matches, or whose
                // sequenceid equals the entry's non-empty sequenceid. The callback receives null;
                // callers read the updated selectedPersons.
                if (data.has("infolist"))
                {
                    // A missing or non-array infolist merges nothing, but onSuccess(null) is still
                    // called.
                    if (data.get("infolist") instanceof JsonArray)
                    {
                        com.google.gson.JsonArray infoList = data.get("infolist").getAsJsonArray();
                        for (int i = 0; i < infoList.size(); i++)
                        {
                            com.google.gson.JsonObject userInfoObject = infoList.get(i).getAsJsonObject();
                            String userguid = userInfoObject.has("userguid") ? userInfoObject.get("userguid")
                                    .getAsString() : null;
                            String sequenceid = userInfoObject.has("sequenceid") ? userInfoObject.get("sequenceid")
                                    .getAsString() : null;
                            // Converts the entry to string pairs so it can be merged with putAll
                            // into the stored maps.
                            Map<String, String> userInfoMap = gson.fromJson(userInfoObject, new TypeToken<Map<String, String>>()
                            {
                            }.getType());
                            if (userInfoMap != null)
                            {
                                if (!TextUtils.isEmpty(userguid))
                                {
                                    for (Map<String, String> resultObj : selectedPersons)
                                    {
                                        if ((resultObj.containsKey("userguid") && TextUtils.equals(resultObj.get("userguid"), userguid))
                                                ||
                                                (!TextUtils.isEmpty(sequenceid) && resultObj.containsKey("sequenceid") && TextUtils.equals(resultObj.get("sequenceid"), sequenceid)))
                                        {
                                            resultObj.putAll(userInfoMap);
                                            if (userInfoMap.containsKey("displayname"))
                                            {
                                                // username mirrors the looked-up displayname, which
                                                // the adapters and addPerson rely on.
                                                resultObj.put("username", userInfoMap.get("displayname"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (callback != null)
                {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * 清除选择的人员
     */
    public void clearSelection()
    {
        // Groups and rooms are kept here. initFromIntent clears them separately.
        selectedPersons.clear();
        ouList.clear();
        unableSelectIds.clear();
    }

    /**
     * 移除可操作的已选人员，仅保留不可操作的人员
     */
    public void removeSelectablePersons()
    {
        // Uses the iterator's remove to delete while looping. Entries in unableSelectIds survive,
        // so preset locked people stay selected.
        Iterator<Map<String, String>> iterator = selectedPersons.iterator();
        while (iterator.hasNext())
        {
            Map<String, String> info = iterator.next();
            if (!isUnableSelect(info.get("userguid"), info.get("sequenceid")))
            {
                iterator.remove();
            }
        }
    }

    /**
     * 移除群组
     * @param info
     */
    public void removeGroupOrRoom(Map<String, String> info)
    {

        // groupid is checked before roomid. Only the first entry with a matching id is removed.
        if (info.containsKey("groupid") && !TextUtils.isEmpty(info.get("groupid")))
        {
            for (Map<String, String> o : selectedGroups)
            {
                if (TextUtils.equals(o.get("groupid"), info.get("groupid")))
                {
                    selectedGroups.remove(o);
                    // The loop stops right after the removal because continuing a for-each over a
                    // changed ArrayList throws ConcurrentModificationException.
                    break;
                }
            }
        }
        else if (info.containsKey("roomid") && !TextUtils.isEmpty(info.get("roomid")))
        {
            for (Map<String, String> o : selectedRooms)
            {
                if (TextUtils.equals(o.get("roomid"), info.get("roomid")))
                {
                    selectedRooms.remove(o);
                    break;
                }
            }
        }
    }

    /**
     * 移除组织
     *
     * @param item
     */
    public void removeOu(Map<String, String> item)
    {
        // The first organization with an equal ouguid is removed, and break ends the loop right
        // after the change.
        for (Map<String, String> o : ouList)
        {
            if (o.get("ouguid").equals(item.get("ouguid")))
            {
                ouList.remove(o);
                break;
            }
        }
    }

    /**
     * 移除组织或移除人员
     *
     * @param source
     */
    public void removeOusOrPersons(List<Map<String, String>> source)
    {
        for (int i = 0; i < source.size(); i++)
        {
            // Classifies by the "userguid" key in the same way as addOusOrPersons, so an add can
            // be undone with the same list.
            if (source.get(i).containsKey("userguid"))
            {
                removePerson(source.get(i));
            }
            else
            {
                removeOu(source.get(i));
            }
        }
    }

    /**
     * 移除人员
     *
     * @param person
     */
    public void removePerson(Map<String, String> person)
    {
        for (Map<String, String> o : selectedPersons)
        {
            // Matches on userguid only. A null userguid matches the first entry that also lacks
            // one.
            if (TextUtils.equals(o.get("userguid"), person.get("userguid")))
            {
                selectedPersons.remove(o);
                break;
            }
        }
    }

    /**
     * 移除人员
     *
     * @param source
     */
    public void removePersons(List<Map<String, String>> source)
    {
        for (int i = 0; i < source.size(); i++)
        {
            removePerson(source.get(i));
        }
    }

    public int getSelectedCount()
    {
        // Persons, groups and rooms count as one each, and each organization adds its usercount.
        // For example, 2 persons + 1 group + an organization with "15" gives 18. A non-numeric
        // usercount throws NumberFormatException.
        int count = selectedPersons.size() + selectedGroups.size() + selectedRooms.size();
        for (Map<String, String> o : ouList)
        {
            if (o.get("usercount") != null && !o.get("usercount").isEmpty())
            {
                count += Integer.valueOf(o.get("usercount"));
            }
        }
        return count;
    }

    public void fetchOuPersons(final Context context, final ResponseCallback<String> callback)
    {
        // Treats ouList as a queue. Each call takes the first organization and removes it before
        // the request, then calls itself again on success. The callback gets a single onSuccess
        // once the queue is empty, or an immediate onSuccess when ouList starts empty.
        if (!ouList.isEmpty())
        {
            String guid = ouList.get(0).get("ouguid");
            ouList.remove(0);
            final Map<String, String> params = new HashMap<>();
            params.put("method", "getAllUserListWithOUGuid");
            params.put("ouguid", guid);
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback<com.google.gson.JsonObject>()
            {

                @Override
                public void onFailure(int statusCode, @Nullable String message, @Nullable com.google.gson.JsonObject data)
                {
                    if (callback != null)
                    {
                        // A failure stops the chain. The failed organization is already removed,
                        // and any later ones stay in ouList.
                        callback.onFailure(statusCode, message, data);
                    }
                }

                @Override
                public void onSuccess(com.google.gson.JsonObject data)
                {
                    if (data.has("userlist"))
                    {
                        if (data.get("userlist") instanceof JsonArray)
                        {
                            com.google.gson.JsonArray userList = data.getAsJsonArray("userlist");
                            List<Map<String, String>> tempList = new ArrayList<>();
                            for (int i = 0; i < userList.size(); i++)
                            {
                                com.google.gson.JsonObject item = userList.get(i).getAsJsonObject();
                                if (item.has("secondoulist"))
                                {
                                    // Dropped before the object becomes a string map, so that
                                    // field never reaches the selected person maps.
                                    item.remove("secondoulist");
                                }
                                item.addProperty("username", item.has("displayname") ? item.get("displayname")
                                        .getAsString() : "");
                                boolean isExit = false;
                                for (Map<String, String> o : selectedPersons)
                                {
                                    // Users already selected under the same userguid are not added
                                    // again. They only get their blank username filled.
                                    if (TextUtils.equals(o.get("userguid"), item.get("userguid").getAsString()))
                                    {
                                        if (!o.containsKey("username") || TextUtils.isEmpty(o.get("username")))
                                        {
                                            o.put("username", item.get("username").getAsString());
                                        }
                                        isExit = true;
                                        break;
                                    }
                                }
                                if (!isExit)
                                {
                                    Map<String, String> map = gson.fromJson(item, new TypeToken<Map<String, String>>()
                                    {
                                    }.getType());
                                    if (map != null)
                                    {
                                        tempList.add(map);
                                    }
                                }
                            }
                            // New users are collected in tempList and added after the loop, so
                            // selectedPersons is not changed while it is being searched.
                            selectedPersons.addAll(tempList);
                        }
                    }
                    if (ouList.isEmpty())
                    {
                        if (callback != null)
                        {
                            callback.onSuccess(null);
                        }
                    }
                    else
                    {
                        fetchOuPersons(context, callback);
                    }
                }
            });
        }
        else
        {
            if (callback != null)
            {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * 获取最大可选人数
     *
     * @return
     */
    public int getMaxChooseCount()
    {
        return maxChooseCount;
    }

    /**
     * 获取是否支持群组
     *
     * @return
     */
    public int getGroupMode()
    {
        return groupMode;
    }

    /**
     * 从intent中初始化数据
     *
     * @param intent
     */
    public void initFromIntent(Intent intent)
    {
        // Each flag is on only when its extra is exactly "1".
        groupMode = TextUtils.equals("1", intent.getStringExtra("groupEnable")) ? 1 : 0;
        singleSelect = TextUtils.equals("1", intent.getStringExtra("singleSelect"));
        hideCheckBox = TextUtils.equals("1", intent.getStringExtra("isHideCheckBox"));
        if (hideCheckBox)
        {
            // A hidden checkbox implies single selection, whatever the singleSelect extra says.
            singleSelect = true;
        }
        maxChooseCount = ConfigUtil.parseInt(intent.getStringExtra("maxChooseCount"));
        if (maxChooseCount == 0)
        {
            // When the extra gives 0, the limit comes from the contact_select_maxcount string
            // resource, with 500 passed to parseInt alongside it.
            maxChooseCount = ConfigUtil.parseInt(AppContext.getContext().getString(R.string.contact_select_maxcount), 500);
        }
        //传入userguids时按userguid列表加载已选人员
        if (intent.hasExtra("userguids"))
        {
            // A JSON array of ids, for example ["a","b"], becomes
            // [{"userguid":"a"},{"userguid":"b"}] and goes through loadSelectedUsers. These
            // entries have no username, so fetchUserInfo will look them up. Malformed JSON here is
            // not caught and reaches the caller.
            String userguids = intent.getStringExtra("userguids");
            List<Map<String, String>> tempList = new ArrayList<>();
            List<String> temp = gson.fromJson(userguids, new TypeToken<ArrayList<String>>()
            {
            }.getType());
            if (temp != null)
            {
                for (String id : temp)
                {
                    Map<String, String> map = new HashMap<>();
                    map.put("userguid", id);
                    tempList.add(map);
                }
                loadSelectedUsers(gson.toJson(tempList));
            }
        }
        else
        {
            // When selectedUsers is absent, loadSelectedUsers does nothing, so persons left from
            // the singleton's earlier use remain selected.
            loadSelectedUsers(intent.getStringExtra("selectedUsers"));
        }
        selectedRooms.clear();
        selectedGroups.clear();
        // Loaded last, after the selection, so it replaces any unselectable ids from an earlier
        // session.
        loadUnableSelectUsers(intent.getStringExtra("unableSelectUsers"));
    }

    public boolean isSelectionEmpty()
    {
        // Groups and rooms are not counted here; only organizations and persons are.
        return ouList.isEmpty() && selectedPersons.isEmpty();
    }

    public boolean containsOu(String orgGuid)
    {
        for (Map<String, String> o : ouList)
        {
            if (o.get("ouguid").equals(orgGuid))
            {
                return true;
            }
        }
        return false;
    }
}
