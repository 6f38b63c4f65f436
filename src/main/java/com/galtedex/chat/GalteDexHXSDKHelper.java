/*
 * Process-wide singleton around the Easemob chat manager. init keeps the application context and
 * reruns the SDK init on every call, but registers its two listeners only once. An
 * account-conflict disconnect reopens HomeActivity with a "conflict" extra on the main thread.
 * Each new message becomes one notification titled from the local group and user caches. hxId is a
 * separate holder behind setHXId and getHXId.
 */
package com.galtedex.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galtedex.C;
import com.galtedex.R;
import com.galtedex.activity.HomeActivity;
import com.galtedex.bean.db.CMGroupBaseInfoBean;
import com.galtedex.bean.db.CMUserBaseInfoBean;
import com.galtedex.utils.CMGroupInfoManager;
import com.galtedex.utils.CMUserInfoManager;
import com.galtedex.utils.SPUtil;

/**
 * 环信SDK帮助类
 * 启动SDK，保存当前环信id；帐号在别处登录时回到首页执行登出；别人发来新消息时提醒
 */
public class GalteDexHXSDKHelper {
    /**
     * A fixed id, so each new-message notification replaces the previous one instead of stacking.
     */
    private static final int NEW_MESSAGE_NOTIFY_ID = 1;

    private static GalteDexHXSDKHelper instance;

    private Context appContext;
    private String hxId = "";
    /**
     * Set on the first init, so later calls skip adding duplicate listeners.
     */
    private boolean listening;

    public static synchronized GalteDexHXSDKHelper getInstance() {
        if (instance == null) {
            instance = new GalteDexHXSDKHelper();
        }
        return instance;
    }

    public void init(Context ctx) {
        // Keeps the application context, so an activity passed in is not held by the singleton.
        appContext = ctx.getApplicationContext();
        EMChatManager.getInstance().init(appContext);
        if (listening) return;
        listening = true;
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                // Other disconnect causes are ignored. Only an account conflict reopens
                // HomeActivity.
                if (error != EMError.ACCOUNT_CONFLICT) return;
                // 登录冲突,回到主线程打开首页
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, HomeActivity.class);
                        intent.putExtra("conflict", true);
                        // NEW_TASK is needed to start an activity from an application context.
                        // CLEAR_TOP drops anything above an existing HomeActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appContext.startActivity(intent);
                    }
                });
            }
        });
        EMChatManager.getInstance().addMessageListener(new EMChatManager.MessageListener() {
            @Override
            public void onMessagesChanged() {
            }

            @Override
            public void onNewMessage(EMMessage message) {
                notifyNewMessage(message);
            }
        });
    }

    /**
     * 新消息通知：声音、震动照设置里的"sound"、"shake"（免打扰由设置页换成两者都关），点开回到首页
     */
    private void notifyNewMessage(EMMessage message) {
        // A group message is titled by the group id in getTo, and a one-to-one message by the
        // sender's id.
        boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
        String name = nameOf(isGroup ? message.getTo() : message.getFrom(), isGroup);
        int defaults = 0;
        // Both settings default to on. Example: sound on and shake off gives DEFAULT_SOUND only,
        // and both off gives 0, a silent notification.
        if (SPUtil.getInstance().getBoolean(C.SP.SOUND, true)) defaults |= Notification.DEFAULT_SOUND;
        if (SPUtil.getInstance().getBoolean(C.SP.SHAKE, true)) defaults |= Notification.DEFAULT_VIBRATE;
        // With CLEAR_TOP, SINGLE_TOP reuses a running HomeActivity instead of recreating it.
        Intent intent = new Intent(appContext, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // An uncached name falls back to the app name, and any non-text message shows the picture
        // placeholder. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
        Notification notification = new Notification.Builder(appContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(name == null ? appContext.getString(R.string.app_name) : name)
                .setContentText(message.getType() == EMMessage.Type.TXT
                        ? ((TextMessageBody) message.getBody()).getMessage() : "[图片]")
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NEW_MESSAGE_NOTIFY_ID, notification);
    }

    /**
     * 群名、用户名取本地缓存，没有时为 null
     */
    public static String nameOf(String id, boolean isGroup) {
        // Groups are looked up by id in the group cache, and users in the map from
        // getAllUserList(false). An empty cached name also returns null.
        if (isGroup) {
            CMGroupBaseInfoBean group = CMGroupInfoManager.getGroupInfo(id);
            return group == null || TextUtils.isEmpty(group.keywordName) ? null : group.keywordName;
        }
        CMUserBaseInfoBean user = CMUserInfoManager.getAllUserList(false).get(id);
        return user == null || TextUtils.isEmpty(user.userName) ? null : user.userName;
    }

    public String getHXId() {
        return hxId;
    }

    public void setHXId(String hxId) {
        // Null becomes an empty string, so getHXId never returns null.
        this.hxId = hxId == null ? "" : hxId;
    }
}
