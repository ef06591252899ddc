/*
 * Stores values under string keys in one private SharedPreferences file; fastjson turns objects
 * and lists into JSON text on write and parses it back on read. Every reader goes through
 * getString and every writer through putString. Storing null writes an empty string, which the
 * object and list readers treat like a missing key.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 以JSON形式按key保存对象、列表和字符串。
 */
public class CacheUtil {
    private static final String PREFS_NAME = "cache_util";

    /**
     * Looks up the preferences file by name on every call instead of holding a reference.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * 读取对象，未保存或已清空时返回null
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = getString(context, key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Text that is not valid JSON for clazz is logged and read as null, the same as a
            // missing key.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putObject(Context context, String key, Object object) {
        putString(context, key, object == null ? "" : JSON.toJSONString(object));
    }

    /**
     * 读取列表，未保存或已清空时返回空列表
     */
    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        String json = getString(context, key);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<T> list = JSON.parseArray(json, clazz);
            return list == null ? new ArrayList<T>() : list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static void putList(Context context, String key, List list) {
        putString(context, key, list == null ? "" : JSON.toJSONString(list));
    }
}
