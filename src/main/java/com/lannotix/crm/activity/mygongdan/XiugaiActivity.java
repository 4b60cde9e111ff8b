/*
 * Shows one of three work-order lists in a pull-to-refresh WebView. The "type" extra picks the
 * server URL and title, and the page URL is built from the stored uid, the "flag" extra and the
 * stored "paras". onCreate sets webView and pageUrl before onStart loads the page, and a pull-down
 * reloads the same URL. After each page load, the page body is sent back to the "clue" JavaScript
 * bridge, and the stored permission entry is passed as JSON to the page's GetPower function. The
 * bridge also shows or hides the progress dialog around saves and opens a work-order detail
 * screen.
 */
package com.lannotix.crm.activity.mygongdan;

import android.content.Intent;
import android.graphics.Bitmap;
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

public class XiugaiActivity extends AppCompatActivity{

    @Bind(R.id.xiugai_web)
    PullToRefreshWebView refreshWebView;

    @Bind(R.id.xiugai_tv)
    TextView tvTitle;//头部View

    @Bind(R.id.xiugai_back)
    ImageView imgback;//头部返回
    private String uid;
    private int type;
    private int flag;
    private String string;
    private WebView webView;
    private String url;
    private CustomProgressDialog progressDialog;
    private String info;
    private String pageUrl;
    /**
     * JSON of the permission entry whose series is "0009". It stays null when there is no such
     * entry, and then GetPower is never called.
     */
    private String json;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiugai);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        progressDialog = new CustomProgressDialog(this,R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        // This only registers the pull listener. The listener reads webView and pageUrl when a
        // pull happens, after onCreate has assigned them.
        onRefresh();
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        // Only the first entry with series "0009" is used, because the loop breaks as soon as it
        // finds one.
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0009".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>(){}.getType();
                Gson gson = new Gson();
                json = gson.toJson(antcheBean, type);
                break;
            }
        }
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        type = getIntent().getIntExtra("type", -1);
        flag = getIntent().getIntExtra("flag", -1);
        // Any type other than 1 or 2, including -1 when the extra is missing, selects the refuse
        // URL and title.
        if (type == 1) {
            url = URL.GONGDAN_SUCCESS;
            tvTitle.setText("成功工单");
        } else if (type == 2) {
            url = URL.GONGDAN_FAIL;
            tvTitle.setText("失败工单");
        } else {
            url = URL.GONGDAN_REFUSE;
            tvTitle.setText("拒绝工单");
        }
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        // Example: uid "u1", flag 3 and paras "p" give url + "?uid=u1&flag=3&source=2&paras=p". A
        // missing flag extra gives flag=-1.
        pageUrl = url + "?uid=" + uid + "&flag=" + flag + "&source=2"+"&paras="+info;
        webView = refreshWebView.getRefreshableView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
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
                // Passes the whole body HTML to JavaScriptInterface.show, which acts only when
                // that HTML is exactly "signout".
                webView.loadUrl("javascript:clue.show(document.body.innerHTML);");
                if (refreshWebView != null) {
                    // Ends the pull-to-refresh indicator started by onPullDownToRefresh.
                    refreshWebView.onRefreshComplete();
                }
                if ( progressDialog!= null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (json != null) {
                    // The permission JSON is placed inside single quotes, so the page receives it
                    // as a string argument.
                    webView.loadUrl("javascript:GetPower('"+json+"')");
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Registered as "clue", the name used by the script injected in onPageFinished.
        webView.addJavascriptInterface(new JavaScriptInterface(), "clue");
    }


    public void onRefresh() {
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the same pageUrl. The pull indicator is cleared later in onPageFinished.
                webView.loadUrl(pageUrl);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
    }

    @OnClick({R.id.xiugai_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xiugai_back:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, including a return from the detail screen, so the list shows
        // current data.
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel();
            // Nulling the dialog lets the null checks in later WebView and bridge callbacks skip
            // it after the activity is destroyed.
            progressDialog = null;
        }
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void show(String data) {
            // A "signout" body clears the stored user info, closes the activities tracked by
            // MyApplication and opens LoginActivity. FLAG_ACTIVITY_NEW_TASK is needed because the
            // start goes through the application context rather than an activity.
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
        public void Saveing(String message) {
            // Bridge methods are called on a WebView background thread, so dialog changes are
            // posted to the UI thread.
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
        public void SaveError(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @JavascriptInterface
        public void detailsWorkOrder(int workId) {
            Intent intent = new Intent(XiugaiActivity.this, MygongdanxiangqingActivity.class);
            intent.putExtra("workId", workId);
            // Passes on the same flag this screen received, along with the work-order id chosen in
            // the page.
            intent.putExtra("flag", flag);
            startActivity(intent);
        }
    }

}
