/*
 * Wraps SharedPreferences with a put that stores Boolean values as booleans and everything else as
 * strings, and a get that picks the matching type from the default. The package-private overloads
 * take the file name so that SPLongtimeUtil can reuse them for its own file.
 */
package com.lannotix.crm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储（退出登录时清空）
 */
public class SPUserInfoUtil {
    private static final String FILE_NAME = "user_info";

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    /** 返回值类型与默认值相同（String或Boolean） */
    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, FILE_NAME, key, defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static void clear(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Example: an int 5 is stored as "5" and a null value as "null", so to read it back,
            // get must be called with a non-Boolean default.
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously, so the value is saved before put returns.
        editor.commit();
    }

    static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
