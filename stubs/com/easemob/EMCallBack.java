package com.easemob;

/**
 * IM SDK（com.easemob）回调接口的替身，照本项目调用方写成。回调可能在后台线程到达。
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
