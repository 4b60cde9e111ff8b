/*
 * Uploads one file plus text fields as a multipart form POST on OkHttp's threads and reports the
 * outcome through ResultCallback on the main thread. postAsyn builds the body, takes the lazily
 * created singleton for its shared client and main-thread handler, and enqueues the call. A
 * non-2xx reply goes to the same onError path as a network failure, so callers handle both kinds
 * of error in one place.
 */
package com.lannotix.crm.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * 图片上传（multipart表单），回调在主线程
 */
public class OkHttpClientManager {
    private static OkHttpClientManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls still create only one client and handler.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /** 上传文件：文件放在表单字段fileKey中，params为其它表单字段 */
    public static void postAsyn(String url, final ResultCallback<String> callback, File file, String fileKey, Param... params) throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // Text fields come first in the form, followed by the file part.
        for (Param param : params) {
            builder.addFormDataPart(param.key, param.value);
        }
        // The file goes out as application/octet-stream under its own name; OkHttp reads it while
        // writing the request body, not at this point.
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        final OkHttpClientManager manager = getInstance();
        manager.client.newCall(new Request.Builder().url(url).post(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                manager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read on the OkHttp thread before anything is posted, so the main
                // thread never blocks on network reads.
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    // Example: a 500 reply becomes onError with an IOException whose message is
                    // "HTTP 500"; the error body that was read is not delivered.
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }
                manager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body);
                    }
                });
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
