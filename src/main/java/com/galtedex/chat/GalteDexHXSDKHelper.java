package com.galtedex.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.galtedex.activity.HomeActivity;

/**
 * 环信SDK帮助类
 * 启动SDK，保存当前环信id；帐号在别处登录时回到首页执行登出
 */
public class GalteDexHXSDKHelper {
    private static GalteDexHXSDKHelper instance;

    private Context appContext;
    private String hxId = "";
    private boolean listening;

    public static synchronized GalteDexHXSDKHelper getInstance() {
        if (instance == null) {
            instance = new GalteDexHXSDKHelper();
        }
        return instance;
    }

    public void init(Context ctx) {
        appContext = ctx.getApplicationContext();
        EMChatManager.getInstance().init(appContext);
        if (listening) return;
        listening = true;
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                if (error != EMError.ACCOUNT_CONFLICT) return;
                // 登录冲突,回到主线程打开首页
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, HomeActivity.class);
                        intent.putExtra("conflict", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appContext.startActivity(intent);
                    }
                });
            }
        });
    }

    public String getHXId() {
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId == null ? "" : hxId;
    }
}
