/*
 * Opens a keyword's group chat. With a non-empty id, it first fetches the keyword from the server,
 * showing and hiding a loading indicator around the request when the context is a
 * GaltedexBaseActivity. On error 0 it notifies the listener and starts ChatIndexActivity with the
 * raw response attached. On any other error code it notifies failure and shows a toast.
 */
package com.galtedex.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.GaltedexBaseActivity;
import com.galtedex.chat.ui.ChatIndexActivity;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;

/**
 * 关键字管理
 */
public class KeywordManage {

    public static void createKeyword(String keyword){

    }

    /**
     * ctx must be able to start an activity from inside the response callback. The id and name are
     * passed on as the hxGroupId and hxGroupName extras.
     */
    public static void joinKeyword(final Context ctx, final String keywordId, final String keywordName, final SuccessFailedListener successFailedListener){
        // An empty id opens the chat screen at once; there is nothing to request for it.
        if(TextUtils.isEmpty(keywordId)){
            ctx.startActivity(new Intent(ctx,ChatIndexActivity.class)
                    .putExtra("hxGroupId",keywordId)
                    .putExtra("hxGroupName",keywordName));
            return;
        }

        NetRequest.getInstance().get(ctx, NI.Keyword_Get(keywordId), new RequestHandler() {
            @Override
            public void onStart() {
                // The loading indicator only appears when ctx is a GaltedexBaseActivity; other
                // contexts get no indicator.
                if(ctx instanceof GaltedexBaseActivity){
                    ((GaltedexBaseActivity) ctx).showLoading();
                }
            }

            @Override
            public void onSuccess(String responseBody) {
                JsonObject jsonObject = new Gson().fromJson(responseBody,JsonObject.class);
                // A missing "error" member makes this line throw. On error 0, the listener's
                // success() runs before the chat screen is started.
                int error = jsonObject.get("error").getAsInt();
                switch (error){
                    case 0:
                        if(successFailedListener != null){
                            successFailedListener.success();
                        }
                        // The fetched keyword data reaches ChatIndexActivity as the
                        // keywordGetResult extra, alongside the id and name.
                        ctx.startActivity(new Intent(ctx,ChatIndexActivity.class)
                                .putExtra("hxGroupId",keywordId)
                                .putExtra("hxGroupName",keywordName)
                                .putExtra("keywordGetResult",responseBody));
                        break;
                    default:
                        // Non-zero error codes call failed() and show a fixed toast; the server's
                        // own error text is not displayed.
                        if(successFailedListener != null){
                            successFailedListener.failed();
                        }
                        ToastAlone.show("进入关键词失败");
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Hides the indicator that onStart showed, using the same type check.
                if(ctx instanceof GaltedexBaseActivity){
                    ((GaltedexBaseActivity) ctx).dismissLoading();
                }
            }
        });
    }

}
