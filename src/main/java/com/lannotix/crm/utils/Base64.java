/*
 * Delegates encoding to android.util.Base64 with the NO_WRAP flag.
 */
package com.lannotix.crm.utils;

/**
 * 标准Base64编码（不换行）
 */
public class Base64 {
    public static byte[] encode(byte[] input) {
        return android.util.Base64.encode(input, android.util.Base64.NO_WRAP);
    }
}
