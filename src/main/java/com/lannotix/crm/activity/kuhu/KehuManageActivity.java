/*
 * Hosts a pull-to-refresh WebView that shows the customer-management H5 pages. The start page
 * comes from the "type" intent extra, and the user id, page parameters and permission codes come
 * from SPUserInfoUtil. The field url tracks the list page the activity last loaded, and oldUrl
 * holds the start page; the back arrow and the back key return to oldUrl before finishing. Page
 * scripts drive navigation through a JavaScript bridge registered as "kehu", which switches lists
 * on the UI thread, opens detail screens, reports submit results and logs out. A result of 202 for
 * request 101 switches the view to the my-clients list.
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户管理
 */
public class KehuManageActivity extends Activity {

    private PullToRefreshWebView refreshWebView;
    private WebView webView;
    private ImageView back, add;
    private CustomProgressDialog waitDialog;
    /**
     * url is the list address the activity set most recently, and both refresh and back compare
     * against it; oldUrl is fixed once in onCreate; commonData is the shared uid/source/paras
     * query string.
     */
    private String url, oldUrl, uid, commonData, info;
    private TextView title;
    /**
     * Holds "0" or "1", appended as the isCustomerservice query parameter on the MyClients and
     * Share pages.
     */
    private String isCustomerservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kehu_manage);
        MyApplication.getInstance().addActivity(this);
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);
        // Defaults to an empty string when nothing is stored, which then appears in every query as
        // "uid=".
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");

        //获取控件
        back = (ImageView) findViewById(R.id.img_back);
        add = (ImageView) findViewById(R.id.add_kehu);
        title = (TextView) findViewById(R.id.txt_kehu_title);
        String pers = (String) SPUserInfoUtil.get(this, "PERMISSIONS", "");
        // Permissions are stored as one comma-delimited string, so a code is searched with commas
        // on both sides to avoid matching inside a longer code; without ",00020003," the add
        // button is hidden.
        if (pers.indexOf(",00020003,") == -1) {
            add.setVisibility(View.GONE);
        }

        // 是否是客服
        if (pers.indexOf(",0016,") == -1) {// 不是客服
            isCustomerservice = "0";
        } else {
            isCustomerservice = "1";
        }


        //设置点击事件
        onclick();

        refreshWebView = (PullToRefreshWebView) findViewById(R.id.web_kehu_manage);
        //设置下拉刷新模式
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        //添加刷新监听
        addRefresh();

        webView = refreshWebView.getRefreshableView();

        /*
        获取页面参数
         */
        info = (String) SPUserInfoUtil.get(this, "paras", "");

        // For example, uid 42 gives "uid=42&source=2&paras=" followed by the stored paras.
        commonData = "uid=" + uid + "&source=" + "2" + "&paras=" + info;
        /*
        获取不同类型的客户信息
         */
        int type = getIntent().getIntExtra("type", 0);
        // Type 1 opens MyClients and type 2 opens Share, both hiding the add button; any other
        // value, including the default 0 when the extra is absent, opens Index with the button
        // left as the permission check set it.
        if (type == 1) {
            url = URL.KEHU_H5_URL + "/crm/home/MyClients?uid=" + uid + "&source=2" + "&paras=" + info + "&isCustomerservice=" + isCustomerservice;
            title.setText("我的客户");
            add.setVisibility(View.GONE);
        } else if (type == 2) {
            url = URL.KEHU_H5_URL + "/crm/home/Share?uid=" + uid + "&source=2" + "&paras=" + info + "&isCustomerservice=" + isCustomerservice;
            title.setText("共享客户");
            add.setVisibility(View.GONE);
        } else {
            url = URL.KEHU_H5_URL + "/crm/home/Index?" + commonData;
        }
        // Records the start page so the back handlers can tell whether a bridge call or result has
        // moved to another list.
        oldUrl = url;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isH5Page(url)) {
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
                if (waitDialog != null)
                    waitDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the pull-to-refresh spinner for both pulled and programmatic loads.
                refreshWebView.onRefreshComplete();
                if (waitDialog != null)
                    waitDialog.dismiss();

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                refreshWebView.onRefreshComplete();
                ToastUtil.contantShow(KehuManageActivity.this, "刷新失败");
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JavaScriptInterface(), "kehu");
    }

    /**
     * A null target is never an H5 page. Uri.getPort returns -1 when no port is written, so a link
     * that spells out a port fails unless the base URL writes the same one; paths and queries are
     * not compared.
     */
    private boolean isH5Page(String target) {
        if (target == null) {
            return false;
        }
        Uri page = Uri.parse(target);
        Uri base = Uri.parse(URL.KEHU_H5_URL);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    private void onclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a list other than the start page is showing, it reloads oldUrl, resets the
                // title to "客户管理" and re-reads the permissions to restore the add button;
                // otherwise it closes the activity.
                if (!url.equals(oldUrl)) {
                    url = oldUrl;
                    webView.loadUrl("");
                    webView.loadUrl(url);
                    title.setText("客户管理");
                    //控制添加客户按钮
                    String pers = (String) SPUserInfoUtil.get(KehuManageActivity.this, "PERMISSIONS", "");
                    if (pers.indexOf(",00020003,") == -1) {
                        add.setVisibility(View.GONE);
                    } else {
                        add.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(KehuManageActivity.this, KehuAddActivity.class);
                // Request code 101 is the one onActivityResult checks.
                startActivityForResult(intent, 101);
            }
        });
    }

    //返回键监听
    @Override
    public void onBackPressed() {
        // Same logic as the back arrow, so the hardware back key also returns to the start page
        // first.
        if (!url.equals(oldUrl)) {
            url = oldUrl;
            webView.loadUrl("");
            webView.loadUrl(url);
            title.setText("客户管理");
            //控制添加客户按钮
            String pers = (String) SPUserInfoUtil.get(KehuManageActivity.this, "PERMISSIONS", "");
            if (pers.indexOf(",00020003,") == -1) {
                add.setVisibility(View.GONE);
            } else {
                add.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    /**
     * 刷新监听
     */
    private void addRefresh() {
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the field url rather than the WebView's current page, so after following
                // an in-page link a pull returns to the last list the activity set.
                webView.loadUrl(url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 paired with result code 202 switches to MyClients; any other result
        // leaves the current page as it is.
        if (requestCode == 101 && resultCode == 202) {
            url = URL.KEHU_H5_URL + "/crm/home/MyClients?uid=" + uid + "&source=2" + "&paras=" + info + "&isCustomerservice=" + isCustomerservice;
            title.setText("我的客户");
            add.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitDialog != null) {
            // After the dialog is nulled, the null checks in onPageStarted and onPageFinished skip
            // it.
            waitDialog.cancel();
            waitDialog = null;
        }
    }

    /**
     * WebView calls these methods on a background thread, which is why the methods that touch
     * views post their work with runOnUiThread.
     */
    class JavaScriptInterface {
        /**
         * 客户中心-跳转到客户详情页面
         */
        @JavascriptInterface
        public void getDetail(int id) {
            Intent intent = new Intent(KehuManageActivity.this, KehuDetailActivity.class);
            // The customer id is passed as the int extra "cid".
            intent.putExtra("cid", id);
            KehuManageActivity.this.startActivity(intent);
        }

        /**
         * 客户中心-直接跳转到标签
         *
         * @param index 1-我的客户，其它-共享客户
         */
        @JavascriptInterface
        public void getClientsList(int index) {
            // Index 1 loads MyClients and any other value loads Share; url is updated as well, so
            // a later refresh reloads this list and back returns to oldUrl.
            if (index == 1) {
                KehuManageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("");
                        url = URL.KEHU_H5_URL + "/crm/home/MyClients?uid=" + uid + "&source=2" + "&paras=" + info + "&isCustomerservice=" + isCustomerservice;
                        webView.loadUrl(url);
                        title.setText("我的客户");
                        add.setVisibility(View.GONE);
                    }
                });
            } else {
                KehuManageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("");
                        url = URL.KEHU_H5_URL + "/crm/home/Share?uid=" + uid + "&source=2" + "&paras=" + info + "&isCustomerservice=" + isCustomerservice;
                        webView.loadUrl(url);
                        title.setText("共享客户");
                        add.setVisibility(View.GONE);
                    }
                });
            }
        }

        /**
         * 开始加载数据
         */
        @JavascriptInterface
        public void StartReload(String string) {
            KehuManageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The string argument is ignored; the dialog is dismissed again in
                    // submitSuccess.
                    waitDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void submitSuccess(String result) {
            try {
                // Drops a leading byte-order mark, since JSONObject would fail to parse text that
                // starts with one.
                if (result != null && result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                // A body that is not JSON, or one without "state" or "message", throws
                // JSONException, which is only printed.
                JSONObject json = new JSONObject(result);
                String state = json.getString("state");
                String message = json.getString("message");
                // State "1" sets result 202 and closes this activity; any other state shows the
                // server message as a toast.
                if (state.equals("1")) {
                    KehuManageActivity.this.setResult(202);
                    finish();
                } else {
                    ToastUtil.contantShow(KehuManageActivity.this, message);
                }
                KehuManageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.dismiss();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 客户中心-最近联系客户、一周未联系客户栏点击更多时触发事件
         *
         * @param index 1-最近联系客户，0-一周未联系客户
         */
        @JavascriptInterface
        public void nearClients(int index) {
            if (index == 1) {
                KehuManageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("");
                        // These pages use commonData, so unlike MyClients and Share they carry no
                        // isCustomerservice parameter, only isNearest true or false.
                        url = URL.KEHU_H5_URL + "/crm/home/Nearest?" + commonData + "&isNearest=true";
                        webView.loadUrl(url);
                        title.setText("最近联系客户");
                        add.setVisibility(View.GONE);
                    }
                });
            } else {
                KehuManageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("");
                        url = URL.KEHU_H5_URL + "/crm/home/Nearest?" + commonData + "&isNearest=false";
                        webView.loadUrl(url);
                        title.setText("一周未联系客户");
                        add.setVisibility(View.GONE);
                    }
                });
            }
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public void SignOut(String message) {
            // Clears all stored user data, closes the activities registered through addActivity,
            // and opens LoginActivity from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            SPUserInfoUtil.clear(MyApplication.context);
            MyApplication.getInstance().exit();
            Intent intent = new Intent(MyApplication.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
            ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
        }
    }
}
