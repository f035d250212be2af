/*
 * Base64-encodes with the URL-safe alphabet and no line breaks. toBase64 keeps "=" padding and
 * encodeStringToBase64 drops it, so "ab" gives "YWI=" from the first but "YWI" from the second.
 * encodeStringToBase64 encodes the string as UTF-8 and falls back to the default charset.
 */
package com.teltarix.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeStringToBase64(String string) {
        try {
            return Base64.encodeToString(string.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            return Base64.encodeToString(string.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
