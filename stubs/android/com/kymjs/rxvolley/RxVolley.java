// Stand-in for RxVolley (com.kymjs.rxvolley): a small form-POST client over HttpURLConnection.
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RxVolley {

    /** 表单POST：在子线程请求，结果回到主线程 */
    public static void post(final String url, HttpParams params, final HttpCallback callback) {
        StringBuilder sb = new StringBuilder();
        // Only the form fields are sent, because this stub's params carry no headers.
        for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        final byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call gets a new thread in this stub; the library sends requests through its shared
        // request queue instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String text;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(15000);
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body);
                    }
                    code = c.getResponseCode();
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    text = in == null ? c.getResponseMessage() : read(in);
                    c.disconnect();
                } catch (IOException e) {
                    code = -1;
                    text = String.valueOf(e);
                }
                final int fc = code;
                final String ft = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fc >= 200 && fc < 300) callback.onSuccess(ft);
                        else callback.onFailure(fc, ft);
                    }
                });
            }
        }).start();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) bos.write(buf, 0, n);
            return bos.toString("UTF-8");
        }
    }
}
