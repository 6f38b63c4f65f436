package com.galtedex.net;

import android.content.Context;

import com.galtedex.utils.LogUtil;
import com.galtedex.utils.SPUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

/**
 * 网络请求，每个请求都带上接口token
 */
public class NetRequest {
    private static NetRequest instance;
    private AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized NetRequest getInstance() {
        if (instance == null) {
            instance = new NetRequest();
        }
        return instance;
    }

    public void get(Context ctx, UrlParamsBean bean, RequestHandler handler) {
        LogUtil.e("GET " + bean.getUrl() + " " + bean.getParams());
        client.addHeader("token", SPUtil.getInstance().getString("user_token", ""));
        client.get(ctx, bean.getUrl(), new RequestParams(bean.getParams()), wrap(handler));
    }

    /**
     * 有文件参数时以multipart上传
     */
    public void post(Context ctx, UrlParamsBean bean, RequestHandler handler) {
        LogUtil.e("POST " + bean.getUrl() + " " + bean.getParams());
        RequestParams params = new RequestParams(bean.getParams());
        if (bean.getFile() != null) {
            try {
                params.put(bean.getFileKey(), bean.getFile());
            } catch (FileNotFoundException e) {
                handler.onFailure(null, e);
                return;
            }
        }
        client.addHeader("token", SPUtil.getInstance().getString("user_token", ""));
        client.post(ctx, bean.getUrl(), params, wrap(handler));
    }

    private TextHttpResponseHandler wrap(final RequestHandler handler) {
        return new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handler.onSuccess(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onFailure(responseString, throwable);
            }

            @Override
            public void onFinish() {
                handler.onFinish();
            }
        };
    }
}
