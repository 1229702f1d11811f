/*
 * Converts JSON between two libraries: an org.json array into a String array, and a Gson object
 * tree into a plain Java Map.
 */
package com.quaralia.core.util.common;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON转换：org.json数组转字符串数组，Gson对象转Map(嵌套对象、数组转为Map、List，数字为Double)
 */
public class JsonUtil {

    /**
     * @return array为null时返回defaultValue；null元素转为""
     */
    public static String[] toStringArray(JSONArray array, String[] defaultValue) {
        if (array == null) {
            return defaultValue;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // isNull is checked first, so a JSON null entry always gives "".
            result[i] = array.isNull(i) ? "" : array.optString(i);
        }
        return result;
    }

    /**
     * @return json为null时返回空Map
     */
    public static Map<String, Object> toMap(JsonObject json) {
        if (json == null) {
            return new HashMap<>();
        }
        // The anonymous TypeToken subclass keeps the generic map type at run time, so {"n":3}
        // gives n = 3.0 inside a HashMap.
        Map<String, Object> map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // Falls back to an empty map, so callers never get null.
        return map == null ? new HashMap<String, Object>() : map;
    }
}
