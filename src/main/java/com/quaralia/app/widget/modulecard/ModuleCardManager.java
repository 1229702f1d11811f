/*
 * Keeps the module cards' list in memory and in ModuleRepository in step with the server, then
 * fills in each module's corner count. loadRemoteModules fetches the module JSON and
 * processRemoteModules hands it to applyModuleJson on a background task. A true result (rows
 * saved) reloads the stored list through loadLocalModules, which then calls fetchTips; a false
 * result goes straight to fetchTips. The last module JSON is cached in a field and in AppConfig
 * under a per-user key, so an unchanged response is not parsed again. Changes reach the UI through
 * listener.onDataChanged.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.CornerCountApi;
import com.quaralia.app.api.PlatformApi;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.app.data.ModuleRepository;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.NetResponseListener;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 模块卡片数据管理
 */
public class ModuleCardManager
{
    /**
     * Base URL for the corner-count request, read once from the "tip-rest-url" config entry.
     */
    private String tipRestUrl;
    /**
     * AppConfig key for the cached module JSON, built from the user id and login id so each
     * account on the device keeps its own cache.
     */
    private String moduleCacheKey;

    /**
     * In-memory card list; loadLocalModules and refreshLocalModules clear and refill it in place,
     * and getModules returns this same list object.
     */
    private List<ModuleBean> modules = new ArrayList<>();
    public Call<ResponseBody> menuRequest;
    public Call<ResponseBody> tipsRequest;
    public NetResponseListener listener;

    private BackgroundTask asyncRunner;
    private BackgroundTask parseRunner;

    private int columnCount = 4;
    private int rowCount = 2;
    /**
     * Raw JSON of the last applied module list; isSameAsLast fills it from the AppConfig cache
     * when it is empty.
     */
    private String lastModuleJson;
    /**
     * Semicolon-joined tip types that tipsRequest was built for; a different value forces a new
     * request.
     */
    private String lastTipTypes;

    public ModuleCardManager()
    {
        tipRestUrl = AppConfig.getConfigValue("tip-rest-url");
        moduleCacheKey = AppConfig.getInstance().getUserId() + AppConfig.getInstance().getUserInfo().optString("loginid");
    }

    /**
     * Parses and stores a module list and returns true only when ModuleRepository reports saved
     * rows. It returns false for null data, or for JSON equal to the last applied JSON while the
     * in-memory list is non-empty.
     */
    private boolean applyModuleJson(JsonArray data)
    {
        boolean hasUpdate = false;
        if (data != null)
        {
            String incomingJson = data.toString();
            // isSameAsLast is evaluated first so that lastModuleJson is loaded from the cache
            // before the per-module check below reads it. An empty in-memory list forces a rebuild
            // even when the JSON is identical.
            if (!isSameAsLast(incomingJson) || modules.isEmpty())
            {
                List<ModuleBean> beans = new Gson().fromJson(data, new TypeToken<ArrayList<ModuleBean>>()
                {
                }.getType());
                for (int i = 0; i < beans.size(); i++)
                {
                    ModuleBean incoming = beans.get(i);
                    incoming.isFav = 0;
                    // A module counts as known when its guid occurs anywhere in the previous JSON
                    // text, and with no previous JSON every module is new. Example: old JSON holds
                    // guids "a" and "b", new JSON holds "b" and "c"; "b" keeps its local orderNum,
                    // isFav and tips, while "c" gets isFav 1 and orderNum 999.
                    boolean isNewModule = TextUtils.isEmpty(lastModuleJson) || !lastModuleJson.contains(incoming.moduleguid);
                    if (!isNewModule)
                    {
                        // Local values come from the first in-memory bean with the same guid; if
                        // none is found, the incoming bean keeps isFav 0 and its parsed orderNum.
                        for (ModuleBean local : modules)
                        {
                            if (incoming.moduleguid.equals(local.moduleguid))
                            {
                                incoming.orderNum = local.orderNum;
                                incoming.isFav = local.isFav;
                                incoming.tips = local.tips;
                                break;
                            }
                        }
                    } else
                    {
                        incoming.isFav = 1;
                        incoming.orderNum = 999;
                    }
                }

                // The JSON is recorded and cached before saving, so the next identical response is
                // skipped even if saveModules affected no rows.
                lastModuleJson = incomingJson;
                AppConfig.setConfigValue(moduleCacheKey, lastModuleJson);
                // Sorted by ModuleBean's natural ordering before being persisted.
                Collections.sort(beans);
                long affected = ModuleRepository.saveModules(beans);
                if (affected > 0) hasUpdate = true;
            }
        }
        return hasUpdate;
    }

    /**
     * Reads the stored modules with getModules("1"), replaces the in-memory list and notifies the
     * listener with it. It then fetches corner counts, so the counts land on the fresh beans. A
     * failed read is ignored.
     */
    private void loadLocalModules(Context context)
    {
        if (asyncRunner == null) asyncRunner = new BackgroundTask();
        asyncRunner.execute(new Callable<List<ModuleBean>>()
        {
            @Override public List<ModuleBean> call() throws Exception
            {
                return ModuleRepository.getModules("1");
            }
        }, new TaskCallback<List<ModuleBean>>()
        {
            @Override public void onSuccess(List<ModuleBean> list)
            {
                modules.clear();
                modules.addAll(list);
                if (listener != null) listener.onDataChanged(list);
                fetchTips(context);
            }

            @Override public void onFailed(Throwable throwable)
            {
            }
        });
    }

    private void fetchTips(Context context)
    {
        String tipParam = "";
        for (ModuleBean m : modules)
        {
            for (ParamBean p : m.params)
            {
                if ("tip-type".equals(p.name))
                {
                    if (!TextUtils.isEmpty(p.value))
                    {
                        tipParam += p.value + ";";
                    } else
                    {
                        m.tips = 0;
                    }
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(tipParam))
        {
            // The request is rebuilt only when none exists yet or the set of tip types has
            // changed.
            if (tipsRequest == null || !TextUtils.equals(lastTipTypes, tipParam))
            {
                tipsRequest = CornerCountApi.getCornerCountList(tipRestUrl, tipParam);
                lastTipTypes = tipParam;
            }
            // A Retrofit Call can run only once, so an already executed call is cloned into a
            // fresh one for the same request.
            if (tipsRequest != null && tipsRequest.isExecuted()) tipsRequest = tipsRequest.clone();
            new SimpleRequest(context, tipsRequest, new ResponseCallback<JsonObject>()
            {
                @Override public void onSuccess(JsonObject data)
                {
                    if (data.get("cornerlist") instanceof JsonArray)
                    {
                        JsonArray arr = data.get("cornerlist").getAsJsonArray();
                        if (arr.size() > 0)
                        {
                            // Each returned type's count goes to the first module whose "tip-type"
                            // matches and is persisted with updateModule; later modules with the
                            // same type are not updated.
                            for (int i = 0; i < arr.size(); i++)
                            {
                                JsonObject o = arr.get(i).getAsJsonObject();
                                String type = o.get("type").getAsString();
                                int count = o.get("count").getAsInt();
                                for (ModuleBean m : modules)
                                {
                                    boolean typeMatched = false;
                                    for (ParamBean p : m.params)
                                    {
                                        if ("tip-type".equals(p.name) && TextUtils.equals(p.value, type))
                                        {
                                            m.tips = count;
                                            ModuleRepository.updateModule(m);
                                            typeMatched = true;
                                            break;
                                        }
                                    }
                                    if (typeMatched) break;
                                }
                            }
                            // The listener is told only when the corner list is a non-empty array;
                            // a failure response changes nothing.
                            if (listener != null) listener.onDataChanged(data);
                        }
                    }
                }

                @Override public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject)
                {
                }
            }).setAutoRefreshToken(false).call();
        } else
        {
            // With no tip types no request is made, and the listener is notified with null
            // instead.
            if (listener != null) listener.onDataChanged(null);
        }
        lastTipTypes = tipParam;
    }

    /**
     * Sums only positive counts, so modules with zero or negative tips add nothing.
     */
    public int getTotalTips()
    {
        int total = 0;
        for (ModuleBean m : modules)
        {
            if (m.tips > 0) total += m.tips;
        }
        return total;
    }

    public List<ModuleBean> getModules()
    {
        return modules;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    /**
     * Same reload as loadLocalModules, but corner counts are not fetched afterwards.
     */
    public void refreshLocalModules()
    {
        if (asyncRunner == null) asyncRunner = new BackgroundTask();
        asyncRunner.execute(new Callable<List<ModuleBean>>()
        {
            @Override public List<ModuleBean> call()
            {
                return ModuleRepository.getModules("1");
            }
        }, new TaskCallback<List<ModuleBean>>()
        {
            @Override public void onSuccess(List<ModuleBean> res)
            {
                modules.clear();
                modules.addAll(res);
                if (listener != null) listener.onDataChanged(res);
            }

            @Override public void onFailed(Throwable throwable)
            {
            }
        });
    }

    /**
     * An empty field is treated as not yet loaded and is filled from the per-user cache before
     * comparing, so the first response after a restart can match the stored JSON.
     */
    private boolean isSameAsLast(String json)
    {
        if (TextUtils.isEmpty(lastModuleJson)) lastModuleJson = AppConfig.getConfigValue(moduleCacheKey);
        return TextUtils.equals(lastModuleJson, json);
    }

    /**
     * Runs applyModuleJson on its own BackgroundTask. On success it either reloads the stored
     * list, which then fetches tips, or fetches tips for the current list directly. A thrown parse
     * or save error is swallowed.
     */
    private void processRemoteModules(JsonArray data, Context context)
    {
        if (parseRunner == null) parseRunner = new BackgroundTask();
        parseRunner.execute(new Callable<Boolean>()
        {
            @Override public Boolean call() throws Exception
            {
                return applyModuleJson(data);
            }
        }, new TaskCallback<Boolean>()
        {
            @Override public void onSuccess(Boolean res)
            {
                if (res)
                {
                    loadLocalModules(context);
                } else
                {
                    fetchTips(context);
                }
            }

            @Override public void onFailed(Throwable throwable)
            {
            }
        });
    }

    public void loadRemoteModules(final Context context)
    {
        // Same reuse rule as tipsRequest: one module-list Call is kept and is cloned once it has
        // been executed.
        if (menuRequest == null) menuRequest = PlatformApi.getModuleList();
        if (menuRequest != null && menuRequest.isExecuted()) menuRequest = menuRequest.clone();
        new SimpleRequest(menuRequest, new ResponseCallback<JsonArray>()
        {
            @Override public void onFailure(int errcode, String errmsg, JsonObject data)
            {
                // A failed module-list request shows the server message and leaves the current
                // list unchanged.
                ToastUtil.show(context, errmsg);
            }

            @Override public void onSuccess(JsonArray data)
            {
                processRemoteModules(data, context);
            }
        }).call();
    }

    public void setListener(NetResponseListener listener)
    {
        this.listener = listener;
    }

    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
    }
}
