/*
 * Signs the app into the Easemob chat service with credentials saved earlier in SPUtil, either the
 * registered account or the anonymous one, and records the signed-in id in GalteDexHXSDKHelper so
 * getHXId can report it. The id is cleared before every login and logout and set only in the
 * success callback, so a failed or still-pending login leaves it empty. SPUtil must be initialised
 * before either login entry point runs.
 */
package com.galtedex.utils;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.galtedex.C;
import com.galtedex.chat.GalteDexHXSDKHelper;
import com.galtedex.listener.SuccessFailedListener;

/**
 * 环信用户操作类
 * 初始化、正式登录、匿名登录、登出；回调可能在后台线程
 */
public class HXUserUtil {
    private static final String TAG = "* HXUserUtil * ";

    public static void init(Context ctx) {
        GalteDexHXSDKHelper.getInstance().init(ctx);
    }

    /**
     * 用注册或登录时保存的环信帐号登录
     */
    public static void login(SuccessFailedListener listener) {
        // Missing saved values fall back to empty strings, which are passed to the SDK unchanged.
        login(SPUtil.getInstance().getString(C.SP.LOGIN_HX_USERNAME, ""),
                SPUtil.getInstance().getString(C.SP.LOGIN_HX_PASSWORD, ""), listener);
    }

    /**
     * 用匿名登录时保存的环信帐号登录
     */
    public static void anonymousLogin(SuccessFailedListener listener) {
        login(SPUtil.getInstance().getString(C.SP.ANONYMOUS_LOGIN_HX_USERNAME, ""),
                SPUtil.getInstance().getString(C.SP.ANONYMOUS_LOGIN_HX_PASSWORD, ""), listener);
    }

    private static void login(final String username, String password, final SuccessFailedListener listener) {
        // Clearing first means a caller polling getHXId cannot mistake the previous session's id
        // for a finished login.
        GalteDexHXSDKHelper.getInstance().setHXId("");
        EMChatManager.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.e(TAG + "环信登录成功 " + username);
                GalteDexHXSDKHelper.getInstance().setHXId(username);
                if (listener != null) listener.success();
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG + "环信登录失败 " + code + " " + message);
                if (listener != null) listener.failed();
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    public static void logout(EMCallBack callBack) {
        GalteDexHXSDKHelper.getInstance().setHXId("");
        EMChatManager.getInstance().logout(callBack);
    }

    /**
     * 当前登录的环信id，未登录时为空串
     */
    public static String getHXId() {
        return GalteDexHXSDKHelper.getInstance().getHXId();
    }
}
