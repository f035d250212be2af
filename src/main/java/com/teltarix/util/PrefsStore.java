/*
 * Static wrappers over private SharedPreferences files chosen by name. Each call fetches the file
 * by name again, so callers only pass names. Every write uses commit(), which stores synchronously
 * before returning, so a read right after a put sees the new value. The success flag commit
 * returns is not passed on.
 */
package com.teltarix.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * defValue comes back when the key is absent.
     */
    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).commit();
    }

    /**
     * True even when the stored value is of another type than the one about to be read.
     */
    public static boolean contains(Context context, String name, String key) {
        return prefs(context, name).contains(key);
    }

    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).commit();
    }

    /**
     * Removes every key of that one named file; other files are untouched.
     */
    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().commit();
    }
}
