/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this app because the library is
 * not served by any registry. It only offers what the app calls: OkGo.get / OkGo.post return a
 * small request builder that performs a real HTTP call through OkHttp 3 and reports the result
 * to a callback on the Android main thread.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.Request;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkGo {

    private static OkHttpClient client;

    private OkGo() {
    }

    /** Starts a GET request; params are sent as query parameters. */
    public static <T> Request<T> get(String url) {
        return new Request<>(url, false);
    }

    /** Starts a POST request; params are sent as a form body. */
    public static <T> Request<T> post(String url) {
        return new Request<>(url, true);
    }

    /** The shared OkHttp client used by every request (stand-in plumbing). */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
