/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this app. AbsCallback is the
 * base of StringCallback and FileCallback: onSuccess, onError, onFinish and downloadProgress are
 * called on the main thread; convertResponse turns the raw OkHttp response into the body type on
 * the worker thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

public abstract class AbsCallback<T> {

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Reads the body of a 2xx response; runs off the main thread. */
    public abstract T convertResponse(okhttp3.Response raw) throws IOException;
}
