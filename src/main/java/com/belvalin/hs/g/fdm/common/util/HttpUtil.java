/*
 * Sends HTTP requests with OkHttp and reports each one to a RequestCallback on the main thread.
 * The get, post and subclass methods set the URL and method on RequestParams and funnel into send.
 * send builds the request, may rewrite its host from a system property, applies the callback's
 * cache and retry choices and enqueues it. Failures go through fail, which posts onError then
 * onFinish; a successful response goes to the callback and then finish, so each request gets one
 * posted onFinish. One OkHttpClient and one main-thread Handler are shared by all instances.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.http.ApiException;
import com.belvalin.hs.g.fdm.common.http.RequestParams;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发送请求：onStart → 请求 → handleResponse（成功/失败回调）→ onFinish，回调均在主线程
 */
public class HttpUtil {

    /**
     * Shared by every instance and call; requests that must not retry get a client derived from
     * this one.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, RequestParams params, RequestCallback<?> callback) {
        params.setUrl(url);
        get(params, callback);
    }

    public void get(RequestParams params, RequestCallback<?> callback) {
        send("GET", params, callback);
    }

    public void post(String url, RequestParams params, RequestCallback<?> callback) {
        params.setUrl(url);
        post(params, callback);
    }

    public void post(RequestParams params, RequestCallback<?> callback) {
        send("POST", params, callback);
    }

    protected void send(String method, RequestParams params, final RequestCallback<?> callback) {
        params.setMethod(method);
        // onStart runs at once when send is called on the main thread and is posted otherwise;
        // later callbacks are posted to the same handler afterwards, so onStart still comes first.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });

        Request request;
        try {
            // A params object that fails to build ends the call here with onError and onFinish,
            // and nothing is sent.
            request = redirect(params.buildRequest());
        } catch (Exception e) {
            fail(callback, new ApiException("请求地址有误"));
            return;
        }
        if (!callback.isCacheable()) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
        }

        OkHttpClient http = callback.isRetryable() ? client : client.newBuilder().retryOnConnectionFailure(false).build();
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check, and the response is closed in
                    // finally on every path.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        fail(callback, new ApiException(response.code(), "服务器异常（" + response.code() + "）"));
                        return;
                    }
                    // If handleResponse throws, the failure path runs and its return skips the
                    // success finish below.
                    callback.handleResponse(body, mainHandler);
                } catch (Exception e) {
                    fail(callback, new ApiException("数据获取失败！"));
                    return;
                } finally {
                    response.close();
                }
                finish(callback);
            }
        });
    }

    /**
     * 设置了 patient.server（如 http://127.0.0.1:8089）时，请求都发往该服务器，路径和参数不变
     */
    private static Request redirect(Request request) {
        HttpUrl server = HttpUrl.parse(System.getProperty("patient.server", ""));
        if (server == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return request.newBuilder().url(url).build();
    }

    private static void fail(final RequestCallback<?> callback, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
        finish(callback);
    }

    private static void finish(final RequestCallback<?> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
