/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this app. This is the request
 * builder that OkGo.get / OkGo.post return: tag, headers and params are collected, and execute
 * runs the call on OkHttp's worker threads. POST sends the params as a form body, GET as query
 * parameters. The callback's onSuccess or onError, then onFinish, run on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class Request<T> {

    private final String url;
    private final boolean post;
    private final Headers.Builder headers = new Headers.Builder();
    private final HttpParams params = new HttpParams();
    private Object tag;

    public Request(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Each call appends another value, so one header name can be sent more than once; OkGo's
     * headers(key, value) replaces any earlier value for that name.
     */
    public Request<T> headers(String key, String value) {
        headers.add(key, value);
        return this;
    }

    /** Adds every value of the given params to this request. */
    public Request<T> params(HttpParams more) {
        if (more != null) {
            for (Map.Entry<String, List<String>> e : more.entries().entrySet()) {
                for (String v : e.getValue()) {
                    params.put(e.getKey(), v, false);
                }
            }
        }
        return this;
    }

    /**
     * Unlike OkGo, this stub never calls the callback's onStart; only onSuccess or onError runs,
     * followed by onFinish.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request request;
        try {
            request = build();
        } catch (RuntimeException e) {
            deliverError(main, callback, e);
            return;
        }
        OkGo.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(main, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        deliverError(main, callback,
                                new IOException("HTTP " + raw.code() + " " + raw.message()));
                        return;
                    }
                    final T body;
                    try {
                        body = callback.convertResponse(raw);
                    } catch (Exception e) {
                        deliverError(main, callback, e);
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onSuccess(com.lzy.okgo.model.Response.success(body));
                            } finally {
                                callback.onFinish();
                            }
                        }
                    });
                } finally {
                    raw.close();
                }
            }
        });
    }

    private okhttp3.Request build() {
        Map<String, List<String>> all = params.entries();
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().headers(headers.build()).tag(tag);
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : all.entrySet()) {
                for (String v : e.getValue()) {
                    form.add(e.getKey(), v);
                }
            }
            b.url(url).post(form.build());
        } else {
            HttpUrl parsed = HttpUrl.get(url);
            HttpUrl.Builder u = parsed.newBuilder();
            for (Map.Entry<String, List<String>> e : all.entrySet()) {
                for (String v : e.getValue()) {
                    u.addQueryParameter(e.getKey(), v);
                }
            }
            b.url(u.build()).get();
        }
        return b.build();
    }

    private static <T> void deliverError(Handler main, final AbsCallback<T> callback,
                                         final Throwable error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(com.lzy.okgo.model.Response.<T>error(error));
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
