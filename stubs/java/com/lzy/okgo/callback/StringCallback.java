/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this app. StringCallback hands
 * the response body to onSuccess as a String.
 */
package com.lzy.okgo.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    public StringCallback() {
    }

    @Override
    public String convertResponse(okhttp3.Response raw) throws IOException {
        ResponseBody body = raw.body();
        return body == null ? "" : body.string();
    }
}
