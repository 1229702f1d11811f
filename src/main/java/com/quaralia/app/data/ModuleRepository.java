package com.quaralia.app.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.bean.MenuBean;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.util.common.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local copy of the platform's module list (saved by ModuleCardManager from the "modulelist"
 * endpoint and by the module manager page, with favourite flag, order and tip count) and of the
 * entry menus (the "entermenuparams" common parameter saved by the startup config). Modules are
 * kept per user in the app's store, as JSON, and returned in their display order.
 */
public class ModuleRepository {

    private static final String KEY_MODULES = "key_moduleList_";

    private static final String KEY_MENUS = "entermenuparams";

    private static final Gson gson = new Gson();

    /** The modules shown to the user: the favourites ("1") or the others ("0"), in order. */
    public static synchronized List<ModuleBean> getModules(String isFav) {
        List<ModuleBean> result = new ArrayList<>();
        int flag = "1".equals(isFav) ? 1 : 0;
        for (ModuleBean bean : readAll()) {
            if (bean.isFav == flag) {
                result.add(bean);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Replaces the stored list with these modules and returns how many of them are new or changed
     * (0 when the list is the same as before).
     */
    public static synchronized long saveModules(List<ModuleBean> modules) {
        List<ModuleBean> previous = readAll();
        Map<String, String> before = new HashMap<>();
        for (ModuleBean bean : previous) {
            before.put(bean.moduleguid, gson.toJson(bean));
        }
        long changed = 0;
        for (ModuleBean bean : modules) {
            if (!gson.toJson(bean).equals(before.remove(bean.moduleguid))) {
                changed++;
            }
        }
        // Modules that disappeared count as changes too.
        changed += before.size();
        writeAll(new ArrayList<>(modules));
        return changed;
    }

    /** Stores the state (favourite, order, tips) of one module, matched by its guid. */
    public static synchronized void updateModule(ModuleBean module) {
        List<ModuleBean> all = readAll();
        for (int i = 0; i < all.size(); i++) {
            if (TextUtils.equals(all.get(i).moduleguid, module.moduleguid)) {
                all.set(i, module);
                writeAll(all);
                return;
            }
        }
    }

    /**
     * The entry menus (main tabs) from the startup config's "entermenuparams": a JSON array of
     * menus, or an object holding one. Empty when none are configured.
     */
    public static List<MenuBean> getMenus() {
        String json = AppConfig.getConfigValue(KEY_MENUS);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            if (element.isJsonPrimitive()) {
                // The menus were sent as JSON text inside a string.
                element = new JsonParser().parse(element.getAsString());
            }
            JsonArray array = null;
            if (element.isJsonArray()) {
                array = element.getAsJsonArray();
            } else if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        array = entry.getValue().getAsJsonArray();
                        break;
                    }
                }
            }
            if (array == null) {
                return new ArrayList<>();
            }
            List<MenuBean> menus = gson.fromJson(array, new TypeToken<ArrayList<MenuBean>>() {
            }.getType());
            return menus == null ? new ArrayList<MenuBean>() : menus;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The entry menus as shortcuts: a relative H5 entry gets the "ejs_h5-enter-url" prefix, as the
     * main screen's tabs get it.
     */
    public static List<MenuBean> loadMenus() {
        List<MenuBean> menus = getMenus();
        for (MenuBean menu : menus) {
            if (!TextUtils.isEmpty(menu.loadBean.h5Enter) && !menu.loadBean.h5Enter.startsWith("http://") && !menu.loadBean.h5Enter.startsWith("https://")) {
                menu.loadBean.h5Enter = AppConfig.getConfigValue("ejs_h5-enter-url") + menu.loadBean.h5Enter;
            }
        }
        return menus;
    }

    private static String storeKey() {
        return KEY_MODULES + AppConfig.getInstance().getUserAccount();
    }

    /** The current user's stored modules (fresh objects on every read). */
    private static List<ModuleBean> readAll() {
        String json = AppConfig.getConfigValue(storeKey());
        if (!TextUtils.isEmpty(json)) {
            try {
                List<ModuleBean> loaded = gson.fromJson(json, new TypeToken<ArrayList<ModuleBean>>() {
                }.getType());
                if (loaded != null) {
                    return loaded;
                }
            } catch (RuntimeException ignored) {
                // A damaged copy is dropped; the next module load writes it again.
            }
        }
        return new ArrayList<>();
    }

    private static void writeAll(List<ModuleBean> modules) {
        AppConfig.setConfigValue(storeKey(), gson.toJson(modules));
    }
}
