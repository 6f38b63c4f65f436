/*
 * Shared HTTP client wrapper. get and post log the request, put the token saved in preferences
 * into a token header and send through the async client. wrap turns replies into the app's
 * RequestHandler callbacks, passing on only the response body and the error; status codes and
 * headers are dropped.
 */
package com.galtedex.net;

import android.content.Context;

import com.galtedex.C;
import com.galtedex.utils.LogUtil;
import com.galtedex.utils.SPUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 网络请求，每个请求都带上接口token
 */
public class NetRequest {
    private static NetRequest instance;
    // 每个请求用自己的HttpContext：共用时并发请求可能拿到别的请求已释放的连接
    private AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // The new context wraps the passed one as its parent, so values set during this
            // request stay in it while shared ones remain readable.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * Synchronized lazy singleton, so every caller shares one client and its headers.
     */
    public static synchronized NetRequest getInstance() {
        if (instance == null) {
            instance = new NetRequest();
        }
        return instance;
    }

    public void get(Context ctx, UrlParamsBean bean, RequestHandler handler) {
        LogUtil.e("GET " + bean.getUrl() + " " + bean.getParams());
        // Set before every request so that a token saved after login is picked up; with no saved
        // token the header still goes out with the default value.
        client.addHeader("token", SPUtil.getInstance().getString(C.SP.USER_TOKEN, ""));
        client.get(ctx, bean.getUrl(), new RequestParams(bean.getParams()), wrap(handler));
    }

    /**
     * 有文件参数时以multipart上传
     */
    public void post(Context ctx, UrlParamsBean bean, RequestHandler handler) {
        LogUtil.e("POST " + bean.getUrl() + " " + bean.getParams());
        // Copies the plain parameters first; a file, if present, is added under its key and makes
        // the body multipart.
        RequestParams params = new RequestParams(bean.getParams());
        if (bean.getFile() != null) {
            try {
                params.put(bean.getFileKey(), bean.getFile());
            } catch (FileNotFoundException e) {
                // A missing file goes straight to handler.onFailure with no response body, and the
                // request is not sent; onStart and onFinish are not called in this case.
                handler.onFailure(null, e);
                return;
            }
        }
        client.addHeader("token", SPUtil.getInstance().getString(C.SP.USER_TOKEN, ""));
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
