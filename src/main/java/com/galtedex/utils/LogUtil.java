/*
 * Writes error-level lines under one shared tag; until init turns output on, isShow is false and
 * nothing is written.
 */
package com.galtedex.utils;

import android.util.Log;

/**
 * 日志工具，init 决定是否输出
 */
public class LogUtil {
    private static boolean isShow;
    private static String tag = "";

    public static void init(boolean show, String logTag) {
        isShow = show;
        tag = logTag;
    }

    public static void e(String msg) {
        if (isShow) {
            Log.e(tag, msg);
        }
    }
}
