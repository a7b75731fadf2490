/*
 * Stand-in for OkGo's request base (see com.lzy.okgo.OkGo): runs the call on okhttp3's dispatcher
 * and posts onStart, onSuccess or onError, then onFinish, to the main thread. HTTP 404 and 5xx are
 * errors, as in OkGo; other statuses are converted and delivered as successes.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request generateRequest();

    /**
     * No caching or retries happen here, whereas OkGo applies its cache mode and retry count to
     * the call.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                Call call;
                try {
                    call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
                } catch (Throwable e) {
                    callback.onError(Response.<T>error(e, null));
                    return;
                }
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(callback, Response.<T>error(e, null), false);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response raw) {
                        int code = raw.code();
                        if (code == 404 || code >= 500) {
                            raw.close();
                            deliver(callback, Response.<T>error(new IOException("network error " + code), raw), false);
                            return;
                        }
                        try {
                            T body = callback.convertResponse(raw);
                            deliver(callback, Response.success(body, raw), true);
                        } catch (Throwable e) {
                            deliver(callback, Response.<T>error(e, raw), false);
                        } finally {
                            raw.close();
                        }
                    }
                });
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final boolean success) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
