/*
 * Stores values in the separate "longtime" preferences file through SPUserInfoUtil's file-taking
 * put and get, so SPUserInfoUtil.clear, which empties only "user_info", leaves these values in
 * place.
 */
package com.lannotix.crm.utils;

import android.content.Context;

/**
 * 长期存储（退出登录后仍保留）
 */
public class SPLongtimeUtil {
    private static final String FILE_NAME = "longtime";

    public static void put(Context context, String key, Object value) {
        SPUserInfoUtil.put(context, FILE_NAME, key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return SPUserInfoUtil.get(context, FILE_NAME, key, defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }
}
