/*
 * Reads the app's own package data from the PackageManager: a string meta-data value from the
 * application element, and the version name, with null or an empty string when the package lookup
 * fails.
 */
package com.galtedex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class AppUtil {

    /**
     * 读取manifest中application的meta-data，没有时为null
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required or metaData stays null; a key holding a non-string value
            // also yields null from Bundle.getString.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
