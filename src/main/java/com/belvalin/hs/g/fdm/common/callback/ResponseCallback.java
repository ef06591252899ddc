/*
 * Parses a raw JSON response body into a BaseResponse and dispatches the outcome through a
 * caller-supplied handler, so onSuccess, onListSuccess and onError run on that handler's thread.
 * On success the element type is read from the subclass's generic superclass and used to convert
 * an object payload into T or an array payload into List<T>. On failure, selected codes post
 * app-wide events before onError receives an ApiException. The lifecycle hooks are empty defaults
 * for subclasses to override.
 */
package com.belvalin.hs.g.fdm.common.callback;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.g.fdm.common.entity.BaseResponse;
import com.belvalin.hs.g.fdm.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.g.fdm.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.g.fdm.common.http.ApiException;
import com.belvalin.hs.g.fdm.common.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class ResponseCallback<T> implements ResultCallback<T> {

    public void onStart() {

    }

    public void onFinish() {

    }

    public void onProgress(long current, long total, boolean done) {

    }

    public void onCancel() {

    }

    /**
     * Every callback is posted to handler, including a final logResponse queued after the outcome;
     * nothing here catches an exception from parsing source, so that reaches the caller with no
     * callback.
     */
    public void handleResponse(String source, Handler handler) {
        final BaseResponse response = JSON.parseObject(source, BaseResponse.class);

        if (response.isSuccess()) {
            // Resolve the result type from the generic superclass
            Type superclass = getClass().getGenericSuperclass();
            // Example: for new ResponseCallback<User>(){} the direct superclass gives User; for an
            // anonymous subclass of a non-generic subclass, the grandparent's type argument is
            // used instead.
            if (!(superclass instanceof ParameterizedType)) {
                superclass = getClass().getSuperclass().getGenericSuperclass();
            }
            if (superclass instanceof ParameterizedType) {
                Class<T> clazz = null;
                try {
                    // A type argument that is not a plain class, such as List<User> or a type
                    // variable, fails this cast, so clazz stays null and the data is passed
                    // through unconverted.
                    clazz = (Class<T>) ((ParameterizedType) superclass).getActualTypeArguments()[0];
                } catch (ClassCastException e) {
                }

                if (clazz == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess((T) response.data);
                        }
                    });
                } else {
                    try {
                        if (response.data instanceof JSONObject) {
                            // The payload is written back to text and parsed again as clazz; a
                            // null result is reported as an error rather than as a null success.
                            final T data = JSON.parseObject(response.data.toString(), clazz);
                            if (data == null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onError(new Exception("数据获取失败！"));
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSuccess(data);
                                    }
                                });
                            }
                        } else if (response.data instanceof JSONArray) {
                            // Array payloads go to onListSuccess, not onSuccess.
                            final List<T> list = JSON.parseArray(response.data.toString(), clazz);
                            if (list == null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onError(new Exception("数据获取失败！"));
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onListSuccess(list);
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Scalar or null payloads are cast and passed along without
                                    // conversion.
                                    onSuccess((T) response.data);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any conversion failure becomes the same fixed message, so the parser's
                        // own message is not passed on.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onError(new Exception("数据获取失败！"));
                            }
                        });
                    }
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess((T) response.data);
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first match of this chain fires: isTokenExpired or code 14 posts
                    // TokenExpiredEvent, code 10 posts TokenEmptyEvent.
                    if (response.isTokenExpired()) {
                        EventBus.getDefault().post(new TokenExpiredEvent(response.data));
                    } else if (response.code == 10) {
                        EventBus.getDefault().post(new TokenEmptyEvent(response.data));
                    } else if (response.code == 14) {
                        EventBus.getDefault().post(new TokenExpiredEvent(response.data));
                    }
                    // Checked apart from the chain, so code 16 stores the server's time_diff in
                    // the shared static sTimeDiff; onError still follows for every failure.
                    if (response.code == 16) {
                        BaseResponse.sTimeDiff = response.time_diff;
                    }
                    onError(new ApiException(response.code, response.msg));
                }
            });
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                logResponse(response);
            }
        });
    }

    /**
     * Runs on the handler after the outcome is posted; override to change what is logged.
     */
    public void logResponse(BaseResponse response) {
        Logger.log("okhttp:response->" + response);
    }

    /**
     * Receives array payloads; empty by default, so list results are dropped unless a subclass
     * overrides it.
     */
    public void onListSuccess(List<T> list) {

    }
}
