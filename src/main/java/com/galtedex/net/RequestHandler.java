/*
 * Base callback for NetRequest: subclasses implement start, success and finish. By default a
 * failure logs the body and error and shows a toast, unless the toast is turned off through the
 * constructor.
 */
package com.galtedex.net;

import com.galtedex.utils.LogUtil;
import com.galtedex.utils.ToastAlone;

/**
 * 网络请求回调，顺序为 onStart、onSuccess 或 onFailure、onFinish
 */
public abstract class RequestHandler {
    /** 请求失败时是否提示 */
    private boolean isShowError = true;

    public RequestHandler() {
    }

    /**
     * Pass false for requests whose failures should only be logged, with no toast.
     */
    public RequestHandler(boolean isShowError) {
        this.isShowError = isShowError;
    }

    public abstract void onStart();

    public abstract void onSuccess(String responseBody);

    public abstract void onFinish();

    /**
     * 网络或服务器错误，默认记录日志并提示
     */
    public void onFailure(String responseBody, Throwable error) {
        LogUtil.e("* RequestHandler * 请求失败：" + responseBody + " " + error);
        if (isShowError) {
            ToastAlone.show("网络连接失败");
        }
    }
}
