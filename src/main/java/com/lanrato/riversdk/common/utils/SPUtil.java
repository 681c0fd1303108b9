/*
 * Reads and writes single string, boolean and int values in private SharedPreferences files chosen
 * by name, asking the context for the file on every call.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences by file name. */
public class SPUtil {

    /**
     * MODE_PRIVATE limits the file to this app; the same name gives the same SharedPreferences
     * object within a process, so the calls share state.
     */
    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String def) {
        return sp(context, name).getString(key, def);
    }

    public static void putString(Context context, String name, String key, String value) {
        // apply updates memory at once, so a following get sees the value, then writes to disk in
        // the background without reporting failure.
        sp(context, name).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean def) {
        return sp(context, name).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        sp(context, name).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String name, String key, int def) {
        return sp(context, name).getInt(key, def);
    }

    public static void putInt(Context context, String name, String key, int value) {
        sp(context, name).edit().putInt(key, value).apply();
    }
}
