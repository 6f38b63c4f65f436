/*
 * Chat fragment for one-to-one chats, keyed by the "hxUserId" argument, with chat type 1. sendSun
 * posts a like with NI.share_zan for the chat partner. It runs only when the host is
 * SingleChatActivity and that activity's opposingUserId is non-empty, and it ignores the response.
 * No server history is loaded for these chats.
 */
package com.galtedex.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;
import com.galtedex.net.UrlParamsBean;

public class SingleChatFragment extends ChatFragment{

    private String hxUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hxUserId = getArguments().getString("hxUserId");
    }

    @Override
    protected int getChatType() {
        return 1;
    }

    @Override
    protected String getChatUsername() {
        return hxUserId;
    }

    @Override
    protected void sendSun() {
        //进行赞操作
        if (getActivity() instanceof SingleChatActivity) {
            SingleChatActivity activity = (SingleChatActivity) getActivity();
            if (!TextUtils.isEmpty(activity.opposingUserId)) {
                UrlParamsBean url = NI.share_zan(activity.opposingUserId, "-1", "CHAT", "");
                NetRequest.getInstance().post(mContext, url, new RequestHandler() {
                    @Override
                    public void onSuccess(String result) {}

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        }
    }

    /**
     * Reports success() at once without any request, so the caller moves on immediately.
     */
    @Override
    protected void loadHistoryMessage(SuccessFailedListener listener) {
        listener.success();
    }
}
