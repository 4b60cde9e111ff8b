/*
 * Shows a server web page built from URL.PAIDAN_ING inside a pull-to-refresh WebView, and bridges
 * that page to native screens. onCreate builds the page address from the saved uid and paras,
 * keeps the series "0016" permission entry as JSON, and installs the WebView client and the
 * workorder JavaScript bridge. The page is first loaded by onResume, and is loaded again on every
 * resume, pull-down or redirectToList(1). Each finished page on the same host is given the
 * permission JSON through GetPower. Links to other hosts go to outside apps, and the bridge
 * methods open other activities or log the user out.
 */
package com.lannotix.crm.activity.gongdan;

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

public class PandanIngActivity extends AppCompatActivity {
    @Bind(R.id.paidan_ing_iv)
    ImageView pandanIv;
    @Bind(R.id.paidan_web)
    PullToRefreshWebView paidanweb;
    /**
     * url is the only address this screen loads by itself, and isPageHost compares link hosts
     * against its host. json stays null unless a permission entry with series "0016" exists.
     */
    private String uid, username, url, info,json;
    private CustomProgressDialog progressdialog;
    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pandan_ing);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        // Missing saved values come back as empty strings, so the query is still well-formed, for
        // example "?uid=&source=2&paras=".
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        url = URL.PAIDAN_ING + "?uid=" + uid + "&source=2&paras=" + info;
        // The dialog is shown on every page start. It stays up until onPageFinished or SaveError
        // dismisses it or onDestroy cancels it, because touching outside it does nothing.
        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        //权限判断
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        // Only the first entry whose series is "0016" is serialized, then the loop stops. With no
        // match, json remains null and onPageFinished never calls GetPower. The TypeToken makes
        // Gson serialize the bean as the declared AntcheBean type.
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0016".equals(series)) {
                PermissionBean.MessageBean.AntcheBean bean = permissionBeanList.get(i);
                Type listType = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(bean, listType);
                break;
            }
        }
        // The inner WebView is taken from the pull-to-refresh wrapper. Both the pull listener set
        // up by onRefresh and the code below act on this same instance.
        webview = paidanweb.getRefreshableView();
        //初始化下拉刷新
        onRefresh();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置webview加载的页面
        webview.setWebViewClient(new WebViewClient() {
            // The method always returns true, so the WebView never navigates on its own. Same-host
            // links are loaded into it explicitly, and any other link is offered to an external
            // app through ACTION_VIEW. If no app can take the link, the exception is swallowed and
            // nothing happens.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                if (isPageHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 无可处理该链接的应用
                    }
                }
                return true;
            }
            //网页开始显示
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressdialog != null) {
                    progressdialog.show();
                }
            }
            //网页显示完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Asks the finished page to send its body HTML to show(). Only the exact text
                // "signout" triggers anything there.
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");

                // Stops the pull-to-refresh indicator that a pull-down started, whatever triggered
                // this load.
                if (paidanweb != null) {
                    paidanweb.onRefreshComplete();
                }
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                // The JSON is spliced into a single-quoted JavaScript string, and only when the
                // finished page shares url's host, so pages on other hosts never receive it.
                // Example: an entry that serializes to {"series":"0016"} produces
                // javascript:GetPower('{"series":"0016"}').
                if(json!=null && isPageHost(url))
                    webview.loadUrl("javascript:GetPower('"+json+"')");
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload fires for failed subresources as well as the main document, so a
                // single broken resource also ends the refresh and shows the failure toast.
                super.onReceivedError(view, request, error);
                if (paidanweb != null) {
                    paidanweb.onRefreshComplete();
                }
                ToastUtil.showLong(PandanIngActivity.this, "刷新失败");

            }
        });
        webview.setWebChromeClient(new WebChromeClient());
        // The bridge is exposed to page scripts as window.workorder, the name that the
        // workorder.show call in onPageFinished relies on.
        webview.addJavascriptInterface(new JavaScriptInterface(), "workorder");
    }
    /**
     * Compares the target's host with url's host, ignoring case, so the same host written in upper
     * case still matches. A null target returns false, and so does a relative or host-less link,
     * whose parsed host is null.
     */
    private boolean isPageHost(String target) {
        if (target == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }
    //初始化下拉刷新
    private void onRefresh() {
        // Only pulling from the start is enabled, which is why onPullUpToRefresh is left empty. A
        // pull-down reloads url, and the indicator stops in onPageFinished or onReceivedError.
        paidanweb.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(paidanweb);
        paidanweb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // 刷新
                webview.loadUrl(url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
    }
    /**
     * Bound to the back image through the view binder; for that id it simply finishes the
     * activity.
     */
    @OnClick(R.id.paidan_ing_iv)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paidan_ing_iv:
                //返回按钮
                finish();
                break;
        }
    }

    /**
     * onCreate never loads a page, so this call makes the first load. It also reloads url whenever
     * the activity returns to the foreground, for example after a screen opened by the bridge
     * closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 重新加载页面
        webview.loadUrl(url);

    }
    //销毁页面
    @Override
    protected void onDestroy() {
        // Cancelling and nulling the dialog lets the null checks in the page and bridge callbacks
        // skip it after destruction.
        super.onDestroy();
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
    }
    /*************************************************************
     * 与H5互相调用的接口类
     */
    class JavaScriptInterface {
        /**
         * Bridge methods run on a WebView background thread, not the UI thread, which is why the
         * dialog and loadUrl calls below are posted with runOnUiThread. For "signout", show clears
         * the stored user data, exits the tracked activities, and starts LoginActivity from the
         * application context, which requires FLAG_ACTIVITY_NEW_TASK.
         */
        @JavascriptInterface
        public void show(String msg) {
            if (msg.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }
        /**
         * Lets the page show the loading dialog, for example while it saves; SaveError hides it
         * again. msg is not used.
         */
        @JavascriptInterface
        public void Saveing(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressdialog != null) {
                        progressdialog.show();
                    }
                }
            });

        }

        @JavascriptInterface
        public void SaveError(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressdialog != null) {
                        progressdialog.dismiss();
                    }
                }
            });
        }
        /**
         * Opens ChehuiActivity with type 1, passing the id from the page as the int extra workId.
         */
        @JavascriptInterface
        public void withdraw(int clueId) {
            Intent intent = new Intent(PandanIngActivity.this,ChehuiActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("workId",clueId);
            startActivity(intent);
        }
        /**
         * Opens PaidanNowActivity with type 2; here the same kind of int id travels under the key
         * ClueId.
         */
        @JavascriptInterface
        public void repaidan(int clueId) {
            Intent intent = new Intent(PandanIngActivity.this,PaidanNowActivity.class);
            intent.putExtra("ClueId",clueId);
            intent.putExtra("type",2);
            startActivity(intent);

        }

        /**
         * Only code 1 has an effect: it reloads url on the UI thread. Any other code is ignored.
         */
        @JavascriptInterface
        public void redirectToList(int code) {
            switch (code) {
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl(url);
                        }
                    });
                    break;
            }
        }

        /**
         * workId is sent as a string, so 42 becomes "42", while flag stays an int. The receiving
         * activity has to read each extra with the matching type.
         */
        @JavascriptInterface
        public void ShowDetail(int workId, int flag,String number) {
            Intent intent = new Intent(PandanIngActivity.this,KefuXiangqingActivity.class);
            intent.putExtra("flag",flag);
            intent.putExtra("workId",workId+"");
            intent.putExtra("mobile",number);
            startActivity(intent);
        }
    }
}
