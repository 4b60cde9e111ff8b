/*
 * Loads the page named by the "Url" extra in a WebView with JavaScript on. A progress dialog shows
 * from page start until page finish. Result code 300 is set in onCreate, so the caller receives it
 * however the screen closes, including the system Back key.
 */
package com.lannotix.crm.activity.gonggao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.widget.CustomProgressDialog;

/**
 * 公告详情：显示公告列表传来的"Url"页面，返回时结果码300让列表刷新已读标记
 */
public class GongGaoActivity extends Activity {
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_gao);
        MyApplication.getInstance().addActivity(this);
        // Set before anything can close the screen, so every exit path returns 300.
        setResult(300);
        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.gonggao_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null check matters because onDestroy clears the dialog while page callbacks
                // may still arrive.
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("Url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            // cancel removes the dialog before the window goes away. Nulling it makes later page
            // callbacks skip it.
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
