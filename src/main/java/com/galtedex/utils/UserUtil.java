/*
 * Manages the session stored through SPUtil. Anonymous login fetches server-issued chat
 * credentials and a token. Password login stores the account's credentials and profile, then signs
 * in to the chat SDK through HXUserUtil. Logout clears the stored account, signs out of the chat
 * SDK, and then chains an anonymous server login and an anonymous chat login. Both logins write
 * USER_ID and USER_TOKEN and logout clears them, so these keys reflect whichever of the three ran
 * last. isLogin depends only on LOGIN_USER_ID.
 */
package com.galtedex.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galtedex.C;
import com.galtedex.listener.SuccessFailedListener;
import com.galtedex.net.NI;
import com.galtedex.net.NetRequest;
import com.galtedex.net.RequestHandler;

/**
 * 用户操作类
 * 登录
 * 登出
 */
public class UserUtil {
    private static final String TAG = "* UserUtil * ";
    //判断是否存有匿名登录的用户信息
    public static boolean isHaveAnonymousLoginHXUsername(){
        // Becomes true once anonymousLogin has stored a chat user name. logout does not clear the
        // ANONYMOUS_* keys, so this stays true after logging out.
        return !TextUtils.isEmpty(SPUtil.getInstance().getString(C.SP.ANONYMOUS_LOGIN_HX_USERNAME,""));
    }

    /**
     * 用户匿名登录,不同于环信SDK自带匿名登录
     * @param anonymousLoginListener 成功或失败的监听器
     */
    public static void anonymousLogin(Context ctx,final SuccessFailedListener anonymousLoginListener){
        LogUtil.e(TAG+"用户匿名登录");
        NetRequest.getInstance().post(ctx, NI.User_Login_First(), new RequestHandler(false) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseBody) {
                LogUtil.e(TAG+"用户匿名登录成功");
                JsonObject jo = new Gson().fromJson(responseBody,JsonObject.class);
                // Error 0 stores the anonymous credentials under the ANONYMOUS_* keys and also
                // overwrites USER_ID and USER_TOKEN, which makes the anonymous account the active
                // one for later requests. LOGIN_USER_ID is left as it was.
                int error = jo.get("error").getAsInt();
                switch (error){
                    case 0: //正确执行
                        //匿名聊天使用的环信信息
                        SPUtil.getInstance().putString(C.SP.ANONYMOUS_LOGIN_HX_USERNAME,jo.get("easemobUserName").getAsString());
                        SPUtil.getInstance().putString(C.SP.ANONYMOUS_LOGIN_HX_PASSWORD,jo.get("easemobPassword").getAsString());
                        SPUtil.getInstance().putString(C.SP.ANONYMOUS_LOGIN_USER_ID,jo.get("userId").getAsString());
                        SPUtil.getInstance().putString(C.SP.ANONYMOUS_LOGIN_USERNAME,jo.get("userName").getAsString());
                        //当前使用的id
                        SPUtil.getInstance().putString(C.SP.USER_ID,jo.get("userId").getAsString());
                        //接口token
                        SPUtil.getInstance().putString(C.SP.USER_TOKEN,jo.get("token").getAsString());
                        if (anonymousLoginListener != null) {
                            anonymousLoginListener.success();
                        }
                        break;
                    default:
                        // The server's errorMsg is shown as a toast before failed() is called.
                        String errorMsg = jo.get("errorMsg").getAsString();
                        ToastAlone.show(errorMsg);
                        if (anonymousLoginListener != null) anonymousLoginListener.failed();
                        break;
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String responseBody, Throwable error) {
                // A network failure still gets RequestHandler's default handling through super,
                // and then failed() is reported.
                super.onFailure(responseBody, error);
                if(anonymousLoginListener != null) anonymousLoginListener.failed();
            }
        });
    }

    /**
     * 判断是否登录
     */
    public static boolean isLogin(){
        // Only the password-login user id counts. anonymousLogin never writes LOGIN_USER_ID, so an
        // anonymous session alone returns false.
        return !TextUtils.isEmpty(SPUtil.getInstance().getString(C.SP.LOGIN_USER_ID,""));
    }

    /**
     * 登录
     * @param ctx 上下文
     * @param password 密码
     * @param listener 成功或失败
     */
    public static void login(Activity ctx,String password,SuccessFailedListener listener){
        NetRequest.getInstance().post(ctx, NI.User_Login(password), new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseBody) {
                JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
                // Here error is compared as a string, while the other handlers read it with
                // getAsInt. Only "0", "9" and "3" get their own handling.
                String error = jsonObject.get("error").getAsString();
                if ("0".equals(error)) {
                    SPUtil.getInstance().putString(C.SP.LOGIN_HX_USERNAME, jsonObject.get("easemobUserName").getAsString());
                    SPUtil.getInstance().putString(C.SP.LOGIN_HX_PASSWORD, jsonObject.get("easemobPassword").getAsString());
                    SPUtil.getInstance().putString(C.SP.LOGIN_USER_ID, jsonObject.get("userId").getAsString());
                    SPUtil.getInstance().putString(C.SP.LOGIN_USERNAME, jsonObject.get("userName").getAsString());
                    //当前使用的id
                    SPUtil.getInstance().putString(C.SP.USER_ID, jsonObject.get("userId").getAsString());

                    //接口token
                    SPUtil.getInstance().putString(C.SP.USER_TOKEN,jsonObject.get("token").getAsString());

                    //其他信息
                    SPUtil.getInstance().putString(C.SP.USER_LOCATION,jsonObject.get("location").getAsString());
                    // Every profile field is required: a missing or JSON-null member makes
                    // getAsString or getAsInt throw before the chat login starts, and the listener
                    // is not called.
                    SPUtil.getInstance().putInt(C.SP.SEX,jsonObject.get("sex").getAsInt());
                    SPUtil.getInstance().putInt(C.SP.AGE,jsonObject.get("age").getAsInt());
                    SPUtil.getInstance().putString(C.SP.INTRO,jsonObject.get("intro").getAsString());
                    SPUtil.getInstance().putString(C.SP.HEADIMAGE,jsonObject.get("headImage").getAsString());
                    // The chat SDK login starts on ctx's UI thread. The caller's listener hears
                    // success only after that login succeeds, not when the server login does.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HXUserUtil.login(new SuccessFailedListener() {
                                @Override
                                public void success() {
                                    if (listener != null) {
                                        listener.success();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (listener != null) {
                                        listener.failed();
                                    }
                                }
                            });
                        }
                    });
                } else if ("9".equals(error)) {
                    ToastAlone.show("密码错误");
                    if (listener != null) {
                        listener.failed();
                    }
                } else if ("3".equals(error)) {
                    ToastAlone.show("手机号未注册");
                    if (listener != null) {
                        listener.failed();
                    }
                } else {
                    // Any other error code fails with a generic toast.
                    ToastAlone.show("失败失败失败");
                    if (listener != null) {
                        listener.failed();
                    }
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String responseBody, Throwable error) {
                super.onFailure(responseBody, error);
                if (listener != null) listener.failed();
            }
        });
    }

    /**
     * 缓存用户信息
     */
    public static void cacheUser(){

    }

    /**
     * 登出操作
     * 将不再保存用户登录信息
     * @param ctx 上下文
     * @param listener 成功或失败的监听器
     */
    public static void logout(final Activity ctx,final SuccessFailedListener listener){
        //登录信息重置
        SPUtil.getInstance().putString(C.SP.LOGIN_HX_USERNAME,"");
        // Local state is cleared before HXUserUtil.logout runs, so it is gone even if the chat
        // sign-out then fails.
        SPUtil.getInstance().putString(C.SP.LOGIN_HX_PASSWORD,"");
        SPUtil.getInstance().putString(C.SP.LOGIN_USER_ID,"");
        SPUtil.getInstance().putString(C.SP.LOGIN_USERNAME,"");
        // The token, now_use_user_id and profile are cleared too, so a failed anonymous login
        // leaves no part of the old session in use.
        SPUtil.getInstance().putString(C.SP.USER_TOKEN,"");
        SPUtil.getInstance().putString(C.SP.USER_ID,"");
        SPUtil.getInstance().putString(C.SP.USER_LOCATION,"");
        SPUtil.getInstance().putInt(C.SP.SEX,0);
        SPUtil.getInstance().putInt(C.SP.AGE,0);
        SPUtil.getInstance().putString(C.SP.INTRO,"");
        SPUtil.getInstance().putString(C.SP.HEADIMAGE,"");
        // The chain runs chat SDK sign-out, then the server anonymous login on the UI thread, then
        // the chat SDK anonymous login on the UI thread. Only failures in the first two steps call
        // listener here; the last step reports both outcomes itself.
        HXUserUtil.logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                //注销完成后进入匿名登录
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserUtil.anonymousLogin(ctx, new SuccessFailedListener() {
                            @Override
                            public void success() {
                                //进入环信匿名登录
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The caller's listener is handed to
                                        // HXUserUtil.anonymousLogin, so the final success or
                                        // failure of logout is reported from that call.
                                        HXUserUtil.anonymousLogin(listener);
                                    }
                                });
                            }

                            @Override
                            public void failed() {
                                // listener is called here and in onError without a null check, so
                                // logout needs a non-null listener.
                                listener.failed();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                listener.failed();
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }
}
