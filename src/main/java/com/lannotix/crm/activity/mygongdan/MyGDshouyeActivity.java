/*
 * Shows a server-rendered work-order home page in a pull-to-refresh WebView, with a URL built from
 * the stored uid and "paras" preference values. onCreate sets up three things: pull-down refresh,
 * a WebViewClient that keeps same-host links in the view and hands other links to the system, and
 * a JavaScript bridge named uWorkOreder. Page scripts use that bridge to open native screens, show
 * or hide the progress dialog, or force a sign-out. After each page load, the client sends the
 * page body back to the bridge's show method. For pages on the app host, it also passes the
 * serialized permission entry to the page's GetPower function. The page reloads on every onStart
 * and stays hidden after onRestart until that reload finishes.
 */
package com.lannotix.crm.activity.mygongdan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.gongdan.DaichuliActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

public class MyGDshouyeActivity extends AppCompatActivity {

    @Bind(R.id.wgd_shouye_back)
    ImageView imgback;
    @Bind(R.id.wgd_shouye_web)
    PullToRefreshWebView refreshWebView;
    /**
     * uid and info are read once in onCreate, so url stays fixed for the activity's lifetime and
     * is reused by pull-down refresh and onStart.
     */
    private String uid;
    private String info;
    private String url;
    /**
     * Stays null when no permission entry has series "0009"; in that case GetPower is never
     * called.
     */
    private String json;

    private WebView webView;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gdshouye);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        // Missing preferences default to "", giving for example GONGDAN_SHOUYE +
        // "?uid=&source=2&paras="; with uid "42" and paras "abc" the result is
        // "?uid=42&source=2&paras=abc".
        url = URL.GONGDAN_SHOUYE + "?uid=" + uid + "&source=2&paras=" + info;

        // Must follow ButterKnife.bind, which assigns refreshWebView. The listener reads webView,
        // which is assigned below; that works because a refresh only fires after a user pull.
        reFresh();

        // Only the first entry with series "0009" is serialized to JSON; the break skips any later
        // duplicates.
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0009".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(antcheBean, type);
                break;
            }
        }

        // Shown by onPageStarted and Saveing; dismissed by onPageFinished and SaveError.
        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        webView = refreshWebView.getRefreshableView();

        /** 设置 WebView属性 */
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself. Same-host links
                // are reloaded explicitly so the page callbacks still fire. Any other scheme or
                // host goes to ACTION_VIEW; if no app can handle it, the exception is only
                // printed.
                if (isAppHost(url)) {
                    //跳转本站网页时还是在此应用内部打开网页
                    view.loadUrl(url);
                } else {
                    //其它网页交给系统浏览器打开
                    try {
                        MyGDshouyeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Passes the whole body HTML to the bridge's show method, which acts only when the
                // body is exactly "signout".
                webView.loadUrl("javascript:uWorkOreder.show(document.body.innerHTML);");
                // The JSON is inserted between single quotes inside the GetPower call and is sent
                // only to pages whose host matches GONGDAN_SHOUYE.
                if (json != null && isAppHost(url)) {
                    webView.loadUrl("javascript:GetPower('" + json + "')");
                }
                // Ends the refresh spinner for pull-down loads as well as for loads started in
                // onStart.
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Undoes the hiding done in onRestart.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // The name must match what page scripts and the onPageFinished call use.
        webView.addJavascriptInterface(new JavaScriptInterface(), "uWorkOreder");
    }

    /**
     * Returns true only for http or https URLs whose host equals the GONGDAN_SHOUYE host, ignoring
     * case. Ports and paths are not compared. A null target, a "javascript:" URL or a "tel:" URL
     * gives false.
     */
    private boolean isAppHost(String target) {
        if (target == null) {
            return false;
        }
        Uri base = Uri.parse(URL.GONGDAN_SHOUYE);
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    private void reFresh() {
        // Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<WebView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<WebView> refreshView) {
                        // Reloads the fixed home url rather than the current page, so pulling
                        // after navigating inside the view returns to the home page.
                        webView.loadUrl(url);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

                    }
                });
    }

    @OnClick(R.id.wgd_shouye_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wgd_shouye_back:
                finish();
                break;
        }
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread, which is why
     * Saveing and SaveError post their dialog work with runOnUiThread.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void show(String data) {
            // Clears the stored user info and closes every activity registered with MyApplication,
            // this one included. It then starts LoginActivity from the application context, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (data.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }

        @JavascriptInterface
        public void Saveing(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void SaveError(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        /**
         * 待处理工单
         */
        @JavascriptInterface
        public void TobeProce() {
            Intent intent = new Intent(MyGDshouyeActivity.this, DaichuliActivity.class);
            startActivity(intent);
        }

        /**
         * 跟单工单
         */
        @JavascriptInterface
        public void HaveSentaSingle() {
            Intent intent = new Intent(MyGDshouyeActivity.this, GendanzhongActivity.class);
            startActivity(intent);
        }

        /**
         * 工单完成
         */
        @JavascriptInterface
        public void USuccessfulWorkOrder() {
            Intent intent = new Intent(MyGDshouyeActivity.this, XiugaiActivity.class);
            // XiugaiActivity receives type/flag pairs 1/4 for success, 2/3 for failure and 3/5 for
            // refusal.
            intent.putExtra("type", 1);
            intent.putExtra("flag", 4);
            startActivity(intent);
        }

        /**
         * 工单失败
         */
        @JavascriptInterface
        public void UFailWorkOrder() {
            Intent intent = new Intent(MyGDshouyeActivity.this, XiugaiActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("flag", 3);
            startActivity(intent);
        }

        /**
         * 工单拒单
         */
        @JavascriptInterface
        public void URefuselWorkOrder() {
            Intent intent = new Intent(MyGDshouyeActivity.this, XiugaiActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("flag", 5);
            startActivity(intent);
        }

        /**
         * 预览图片
         */
        @JavascriptInterface
        public void OpenPic(String[] list) {
            Intent intent = new Intent(MyGDshouyeActivity.this, PhotoPreviewActivity.class);
            // The image list from the page is passed through unchanged as a String array extra.
            intent.putExtra("list", list);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including right after onCreate's own load, so the page is requested
        // again each time the activity becomes visible.
        webView.loadUrl(url);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so the old content stays hidden until the reload reaches
        // onPageFinished.
        webView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes later page callbacks and bridge calls skip the dialog
        // through their null checks.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
