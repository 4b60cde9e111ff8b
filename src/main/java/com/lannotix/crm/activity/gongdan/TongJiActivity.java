/*
 * Shows a statistics web page in a pull-to-refresh WebView under a native title, and lets the page
 * switch to sub-reports through the workorder JavaScript bridge. oldUrl keeps the landing address,
 * while url holds the report currently shown. redirectToList changes url and the title, and the
 * back button and back key either return to oldUrl or finish. onStart loads url, so the first load
 * and every return from another screen show the current report. Finished same-host pages receive
 * the series "0016" permission JSON through GetPower, and ShowDetail opens one of two detail
 * activities.
 */
package com.lannotix.crm.activity.gongdan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.xiansuo.ClueDetailActivity;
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

public class TongJiActivity extends Activity{
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.tongji_title)
    TextView tongjiTitle;
    @Bind(R.id.tongji_web)
    PullToRefreshWebView refreshWebView;
    private WebView webview;
    /**
     * url differs from oldUrl only while a report chosen through redirectToList is shown, and the
     * back handling tests exactly that. commonData is the query string shared by every report
     * address.
     */
    private String uid,username,url,info,oldUrl,commonData,json;
    private CustomProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongji);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        tongjiTitle.setText("统  计");
         uid = (String) SPUserInfoUtil.get(this, "Uid", "");
         username = (String) SPUserInfoUtil.get(this, "UserName", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        // With no saved values this becomes "uid=&source=2&paras=", which is still a well-formed
        // query.
        commonData = "uid=" + uid + "&source=2&paras=" + info;
         url = URL.GONGDAN+"order/order/statistics?"+commonData;
        // Set once and never changed. It is the page back returns to, and the host that isPageHost
        // compares against.
        oldUrl = url;
        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        //权限判断
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        // Stops at the first entry whose series is "0016". Without one, json stays null and
        // GetPower is skipped.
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

       // Nothing is loaded in onCreate; the pull listener and onStart load url into this inner
       // WebView.
       webview = refreshWebView.getRefreshableView();
        //初始化下拉刷新
       onRefresh();
         //设置WebView
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置webview加载的页面
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                if (isPageHost(url)) {
                    // A link followed here does not change url, so back and pull-down still use
                    // the last report chosen through redirectToList. Returning true in both
                    // branches keeps the WebView from navigating by itself.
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
                // Passes the page body to the bridge's show, which acts only when the body text is
                // "signout".
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                //把权限传给页面
                if(json!=null && isPageHost(url))
                    webview.loadUrl("javascript:GetPower('"+json+"')");
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }

            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                // Unlike PandanIngActivity, the toast appears only when the main document fails. A
                // broken subresource just ends the refresh.
                if (request.isForMainFrame()) {
                    ToastUtil.showLong(TongJiActivity.this, "刷新失败");
                }
            }
        });
        webview.setWebChromeClient(new WebChromeClient());

        webview.addJavascriptInterface(new JavaScriptInterface(), "workorder");
    }

    private boolean isPageHost(String target) {
        if (target == null) {
            return false;
        }
        // oldUrl never changes, and every report address starts with URL.GONGDAN, so all reports
        // count as same-host. Case is ignored, and null or host-less targets return false.
        String host = Uri.parse(oldUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    //初始化下拉刷新
    private void onRefresh() {
        // Only pull-down is enabled. It reloads the current url, so a sub-report stays on screen.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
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
     * Example: after redirectToList(2), url ends in astatistics?…, so one tap restores the title
     * and reloads oldUrl, and a second tap finishes.
     */
    @OnClick(R.id.img_back)
    public void onClick() {
        //返回按钮
        if(!url.equals(oldUrl)){
            tongjiTitle.setText("统  计");
            url = oldUrl;
            webview.loadUrl(url);
        }else{
            finish();
        }
    }

    //监听返回键
    @Override
    public void onBackPressed() {
        // Same rule as onClick, so the hardware back key never leaves the activity from a
        // sub-report. WebView history is not consulted.
        if(!url.equals(oldUrl)){
            tongjiTitle.setText("统  计");
            url = oldUrl;
            webview.loadUrl(url);
        }else{
            finish();
        }
    }

    /**
     * Loading in onStart makes this the first load. It also reloads the current report each time
     * the activity becomes visible again, for example after an activity opened by ShowDetail
     * closes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 重新加载页面
        webview.loadUrl(url);
    }
    //销毁页面
    @Override
    protected void onDestroy() {
        // Nulling the dialog lets the null-guarded page and bridge callbacks skip it after
        // destruction.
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
         * Runs on a WebView background thread with the page body. "signout" clears stored user
         * data, exits the tracked activities, and opens LoginActivity as a new task from the
         * application context.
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
         * The page controls the loading dialog through this call and SaveError. Both post to the
         * UI thread because bridge calls arrive off it, and msg is unused in both.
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
        @JavascriptInterface
        public void redirectToList(final int code) {
            // Posted to the UI thread because it updates the title view and calls loadUrl.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: code 3 sets the title to 线索关闭 and url to URL.GONGDAN +
                    // "order/order/closecluestatistics?" + commonData. An unknown code leaves both
                    // unchanged but still reloads the current url.
                    switch (code) {
                        case 1:
                            tongjiTitle.setText("派单统计");
                            url = URL.GONGDAN+ "order/order/paidantongji?"+commonData;
                            break;
                        case 2:
                            tongjiTitle.setText("验收统计");
                            url = URL.GONGDAN+ "order/order/astatistics?"+commonData;
                            break;
                        case 3:
                            tongjiTitle.setText("线索关闭");
                            url = URL.GONGDAN+"order/order/closecluestatistics?"+commonData;
                            break;
                        case 4:
                            tongjiTitle.setText("跟进统计");
                            url = URL.GONGDAN+ "order/order/followworkorderstatistics?"+commonData;
                            break;
                    }
                    webview.loadUrl(url);
                }
            });
        }

        /**
         * flag "0" opens ClueDetailActivity with the id as string clueId and isfromorder set to
         * true. Any other flag opens KefuXiangqingActivity with the same id as workId. Example:
         * ShowDetail(15, "2", n) sends workId "15" and flag 2.
         */
        @JavascriptInterface
        public void ShowDetail(int clueId, String flag,String number) {
            Intent intent = null;
            if(flag.equals("0")){
                intent = new Intent(TongJiActivity.this, ClueDetailActivity.class);
                intent.putExtra("clueId",clueId+"");
                intent.putExtra("mobile",number);
                intent.putExtra("isfromorder",true);
            }else{
                intent = new Intent(TongJiActivity.this,KefuXiangqingActivity.class);
                intent.putExtra("workId",clueId+"");
                // flag must be numeric text on this branch, because Integer.parseInt throws
                // NumberFormatException for anything else.
                intent.putExtra("flag", Integer.parseInt(flag));
                intent.putExtra("mobile",number);
            }
            startActivity(intent);
        }
    }
}
