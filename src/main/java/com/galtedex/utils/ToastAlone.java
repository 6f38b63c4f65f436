/*
 * Shows toasts through a single shared Toast built on the Application context, so a new message
 * replaces the text of the current toast instead of queueing another one. init must run first,
 * because the toast is created from the stored Application.
 */
package com.galtedex.utils;

import android.app.Application;
import android.widget.Toast;

/**
 * 可以不受生命周期影响的提示框
 */
public class ToastAlone {
    private static Application mApplication;
    private static Toast mToast = null;

    public static void init(Application application){
        mApplication = application;
    }

    public static void show(String text) {
        // The first call creates the toast; later calls only change its text and show it again.
        if (mToast == null) {
            mToast = Toast.makeText(mApplication, text, Toast.LENGTH_SHORT);
        }
        mToast.setText(text);
        mToast.show();
    }

    public static void show(int resId){
        if(mToast == null){
            mToast = Toast.makeText(mApplication,resId,Toast.LENGTH_SHORT);
        }
        mToast.setText(resId);
        mToast.show();
    }
}
