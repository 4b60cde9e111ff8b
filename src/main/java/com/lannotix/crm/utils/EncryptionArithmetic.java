/*
 * Encodes the input's UTF-8 bytes with Base64, then reorders the encoded text so that
 * even-position characters come first and odd-position ones follow, with the salt appended.
 */
package com.lannotix.crm.utils;

import java.io.UnsupportedEncodingException;

public class EncryptionArithmetic {

    public static String Encrypt(String str_input, String salt) {
        StringBuilder eventStringBuilder = new StringBuilder();
        StringBuilder oddStringBuilder = new StringBuilder();
        try {
            byte[] input = str_input.getBytes("UTF-8");
            String output = new String(Base64.encode(input));
            // For encoded text QUJD, the even indices give QJ and the odd ones give UD, so the
            // result is QJUD plus the salt.
            for (int i = 0; i < output.length(); i++) {
                if (i % 2 == 0) {
                    eventStringBuilder.append(output.charAt(i));
                } else {
                    oddStringBuilder.append(output.charAt(i));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If the encoding step throws, both builders stay empty and only the salt is returned.
        return eventStringBuilder.toString() + oddStringBuilder.toString() + salt;
    }
}
