/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), written for this app. FileCallback writes
 * the response body to a file in the public Download directory, named after the last segment
 * of the URL path, reports downloadProgress on the main thread while writing (at most about
 * every 100 ms, and once at the end) and hands the finished File to onSuccess.
 */
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    public FileCallback() {
    }

    @Override
    public File convertResponse(okhttp3.Response raw) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            throw new IOException("no download directory");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<String> segments = raw.request().url().pathSegments();
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (name.isEmpty()) {
            name = "download";
        }
        File file = new File(dir, name);

        ResponseBody body = raw.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        final long total = body.contentLength();
        Handler main = new Handler(Looper.getMainLooper());
        long current = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    postProgress(main, new Progress(current, total));
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        postProgress(main, new Progress(current, total > 0 ? total : current));
        return file;
    }

    private void postProgress(Handler main, final Progress progress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
