/*
 * Builds explicit intents for the single-chat screen and a user's profile screen, fills in the
 * extras each screen reads, and sends both through one private helper that sets the target class
 * and starts the activity from the caller's context. The chat launcher accepts either identifier
 * or both, and adds only the non-empty ones. The profile launcher throws before building any
 * intent when either id is missing.
 */
package com.galtedex.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtedex.activity.OtherActivity;
import com.galtedex.bean.UserBean;
import com.galtedex.chat.ui.SingleChatActivity;

import java.lang.ref.WeakReference;

/**
 * 启动新activity入口
 */
public class ActivityStartUtil {

    /**
     * 打开单聊activity
     * @param ctx  当前activity的context
     * @param userBean  该参数与hxUserId必传其一
     * @param hxUserId  该参数与userBean必传其一
     */
    public static void startSingleChatActivity(Context ctx,UserBean userBean,String hxUserId){
        Intent intent = new Intent();
        // A null or empty id is left out rather than stored as an empty extra. If both arguments
        // are absent, the screen still opens, but with no identifying extras.
        if(!TextUtils.isEmpty(hxUserId)) {
            intent.putExtra("hxUserId", hxUserId);
        }
        if(userBean != null){
            intent.putExtra("user", userBean);
        }
        startActivity(ctx,intent,SingleChatActivity.class);
    }

    /**
     * 打开个人主页activity
     * @param ctx  当前activity的context
     * @param userId 用户user id
     * @param hxUserId 用户环信id
     */
    public static void startOtherActivity(Context ctx,String userId,String hxUserId){
        // Unlike the chat launcher, this one needs both ids: a null or empty value for either
        // throws IllegalArgumentException back to the caller.
        if(TextUtils.isEmpty(hxUserId) || TextUtils.isEmpty(userId)){
            throw new IllegalArgumentException("环信id 用户id均不可为空");
        }
        Intent intent = new Intent();
        intent.putExtra("hx_id",hxUserId);
        intent.putExtra("userId",userId);
        startActivity(ctx,intent,OtherActivity.class);
    }

    private static void startActivity(Context ctx,Intent intent,Class activityClass){
        // A null context does nothing at all: no screen opens and no error reaches the caller.
        if(ctx == null) return;
        // The ctx parameter still holds the context strongly, so get() returns it right away and
        // the branch below runs whenever ctx is non-null.
        WeakReference<Context> weakReference = new WeakReference<>(ctx);
        Context reCtx = weakReference.get();
        if(reCtx != null) {
            intent.setClass(reCtx,activityClass);
            ctx.startActivity(intent);
            weakReference.clear();
        }
    }
}
