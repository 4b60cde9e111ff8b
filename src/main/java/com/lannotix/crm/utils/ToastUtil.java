/*
 * Shows toasts from any thread by running the work on the main looper, and creates each toast with
 * the application context rather than the caller's context. Text that starts with an opening brace
 * and parses as JSON is reduced to its message field before display.
 */
package com.lannotix.crm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示工具，可在任意线程调用（在主线程显示）
 */
public class ToastUtil {
    /**
     * The last toast from contantShow, kept so the next call can cancel it; it is only read and
     * written on the main thread.
     */
    private static Toast toast;

    /** 连续提示：取消上一条后显示 */
    public static void contantShow(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context.getApplicationContext(), text(msg), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String msg, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text(msg), duration).show();
            }
        });
    }

    /** MyHttpCallback 把完整返回体交给调用方：失败时直接提示返回体的界面显示其中的 message 文字 */
    private static String text(String msg) {
        if (msg != null && msg.startsWith("{")) {
            try {
                // Example: {"message":"bad code"} displays bad code; a JSON body without message,
                // or text starting with an opening brace that is not valid JSON, is shown
                // unchanged.
                return new JSONObject(msg).optString("message", msg);
            } catch (JSONException e) {
                return msg;
            }
        }
        return msg;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
