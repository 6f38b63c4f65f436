/*
 * Holds one process-wide SharedPreferences file, picked by name in init, behind static access.
 * getInstance returns null until init runs, so every read or write before that throws a
 * NullPointerException. Writes use apply: values change in memory at once and reach disk in the
 * background.
 */
package com.galtedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 管理，应用启动时 init
 */
public class SPUtil {
    private static SPUtil instance;
    private SharedPreferences sp;

    public static void init(Context context, String name) {
        // A second init replaces the instance and points later calls at the new file.
        instance = new SPUtil();
        instance.sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }
}
