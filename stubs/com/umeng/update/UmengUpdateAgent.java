package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the UMeng update SDK (not on Maven Central), written from the app's callers: there
 * is no update service to ask, so every check reports that no update is available.
 */
public class UmengUpdateAgent {
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "no update for " + context.getPackageName());
    }
}
