/*
 * Hosts one customer-detail web subpage whose title and address come from the "title" and "url"
 * extras. Links on the same host as URL.KEHU_H5_URL stay in the WebView, while others go to
 * whatever app handles ACTION_VIEW. The page calls back through the "kehu" JavaScript object to
 * show the wait dialog, report a submit result that closes the screen on success, or sign the user
 * out. The wait dialog is shared by the page-load callbacks and those JavaScript calls.
 */
package com.lannotix.crm.activity.kuhu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情的子页面（共享客户、添加提醒、业务往来）：标题和网址由 KehuDetailActivity 传入
 */
public class KehuDeatailDoSomethingActivity extends Activity {

    private WebView webView;
    private CustomProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kehu_dosomething);
        MyApplication.getInstance().addActivity(this);
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);

        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.txt_kehu_title)).setText(title);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加提醒页面由标题栏的保存按钮提交
        TextView save = (TextView) findViewById(R.id.add_kehu_save);
        // Only the exact title "添加提醒" makes the save button visible here.
        if ("添加提醒".equals(title)) {
            save.setVisibility(View.VISIBLE);
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the page's SubmitRemind function. webView is read at tap time, by which
                // point it has been assigned below.
                webView.loadUrl("javascript:SubmitRemind()");
            }
        });

        webView = (WebView) findViewById(R.id.web_kehu_do);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hosts are compared case-insensitively. A link on KEHU_H5_URL's host loads here,
                // and any other host, or a URL with no host such as a tel: link, goes to an
                // external app. Returning true skips the WebView's default handling in both
                // branches; the same-host branch loads the URL explicitly.
                if (Uri.parse(URL.KEHU_H5_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (waitDialog != null) {
                    waitDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes the bridge to page scripts as window.kehu. Only methods marked
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new JavaScriptInterface(), "kehu");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
    }

    /**
     * Its methods are called by page JavaScript on the WebView's bridge thread, not the UI thread,
     * which is why dialog changes are posted with runOnUiThread.
     */
    class JavaScriptInterface {
        /**
         * Lets the page show the wait dialog. onPageFinished or submitSuccess dismisses it again.
         */
        @JavascriptInterface
        public void StartReload(String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.show();
                    }
                }
            });
        }

        //提交结果 {"state":"1","message":""}，成功后回到客户详情（详情页在 onStart 中重新加载）
        @JavascriptInterface
        public void submitSuccess(String result) {
            try {
                if (result != null && result.startsWith("\ufeff")) {
                    result = result.substring(1);
                }
                JSONObject jsonObject = new JSONObject(result);
                // Only state "1" counts as success and closes the screen; any other state shows
                // the server's message. A missing "state" or "message" key throws JSONException,
                // which also skips the dismiss below.
                if (jsonObject.getString("state").equals("1")) {
                    finish();
                } else {
                    ToastUtil.contantShow(KehuDeatailDoSomethingActivity.this, jsonObject.getString("message"));
                }
                // Posted for both outcomes, because this method runs on the bridge thread and the
                // dialog must be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SignOut(String message) {
            // Clears stored user data and closes the activities tracked by MyApplication, then
            // starts LoginActivity from MyApplication.context. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work from a context that is not an Activity.
            SPUserInfoUtil.clear(MyApplication.context);
            MyApplication.getInstance().exit();
            Intent intent = new Intent(MyApplication.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
            ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
        }
    }
}
