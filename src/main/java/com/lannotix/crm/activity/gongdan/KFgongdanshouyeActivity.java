/*
 * Shows the customer-service work-order home page in a pull-to-refresh WebView and lets that page
 * open native list screens. onCreate sets up pull-down, turns the permission entry with series
 * "0016" into JSON, reads the user id and paras from saved preferences, builds the home URL and
 * sets up the WebView; onStart then loads it. After each page finishes, its body text goes to the
 * workorder bridge and the permission JSON goes to GetPower. Through that bridge the page can sign
 * the user out, show or hide the progress dialog, or call redirectToList to start one of eight
 * screens.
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

/*************************类介绍*************************************
 *
 * 类名称：KFgongdanshouyeActivity
 * 类描述：客服工单首页，在WebView中显示并按页面回调跳转到各列表
 *
 ********************************************************************/
public class KFgongdanshouyeActivity extends AppCompatActivity {
    @Bind(R.id.kf_gongdanshouye_back)
    ImageView imgback;//返回
    @Bind(R.id.kf_gongdanshouye_web)
    PullToRefreshWebView refreshWebView;//PullToRefreshWebView
    /**
     * The inner WebView of refreshWebView, taken in onCreate; the pull listener, onStart and the
     * injected scripts all load through it.
     */
    private WebView webView;//webView
    private CustomProgressDialog progressDialog;
    /**
     * JSON of the first permission entry with series "0016", or null when there is none, and then
     * GetPower is not called.
     */
    private String json;
    private String username;
    /**
     * Read from saved preferences with empty-string defaults and put into url.
     */
    private String uid, info;

    /**
     * The single address this screen shows; it is set once in onCreate and reloaded by onStart and
     * by a pull-down.
     */
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kfgongdanshouye);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        // Runs before webView is assigned further down; the listener reads webView only when a
        // pull happens, which is after onCreate returns.
        onRefresh();
        //查找编号为0016的权限并转成json
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        // The break makes the first match win; if nothing matches, json stays null.
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0016".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcBean = permissionBeanList.get(i);

                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(antcBean, type);
                break;
            }
        }

        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        // Missing values come back as empty strings, which leaves "uid=" or "paras=" empty in the
        // URL.
        info= (String) SPUserInfoUtil.get(this,"paras","");

        // For example, uid "12" and paras "p" give KEFU_GONGDANMANAGE +
        // "?uid=12&source=2&paras=p". Pull-to-refresh and onStart reload this same string.
        url = URL.KEFU_GONGDANMANAGE+ "?uid=" + uid+"&source=2"+"&paras="+info;
        webView = refreshWebView.getRefreshableView();
        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置支持中文
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Only links on the home URL's host load here; every other link goes to the system, and
        // returning true stops the WebView from loading it on its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the link, the error is logged and ignored, and the
                        // home page stays.
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including pull-down reloads; onPageFinished dismisses
                // it.
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Lets the finished page pass its body HTML to show(), which acts only on the
                // exact text "signout".
                webView.loadUrl("javascript:workorder.show(document.body.innerHTML);"); //动态传给js去接收
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                if (json != null)
                    webView.loadUrl("javascript:GetPower('" + json + "')");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The failure toast shows whether or not the refresh view is still bound; only the
                // spinner reset depends on it.
                if (refreshWebView!=null){
                    refreshWebView.onRefreshComplete();

                }
                ToastUtil.showLong(KFgongdanshouyeActivity.this, "刷新失败");
            }

        });
        webView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach JavaScriptInterface as the global workorder, the name the injected
        // show call uses.
        webView.addJavascriptInterface(new JavaScriptInterface(), "workorder");
    }

    /**
     * Only the back button is routed here, and it closes this screen.
     */
    @OnClick({R.id.kf_gongdanshouye_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kf_gongdanshouye_back://返回
                finish();
                break;
        }
    }

    /**
     * Returns true only when the link's host equals the home URL's host, ignoring case; "tel:123"
     * has no host and returns false, so it is sent to the system.
     */
    private boolean isAppPage(String target) {
        String host = Uri.parse(target).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(URL.KEFU_GONGDANMANAGE).getHost());
    }

    /**
     * Allows pull-down only and hides the refresh labels; a pull reloads url, and the pull-up
     * callback is empty.
     */
    private void onRefresh() {
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //去掉label
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                //再次请求网络加载
                webView.loadUrl(url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads on every start, so coming back from any list screen reloads the home page.
        webView.loadUrl(url);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing the dialog makes the null checks in the page and bridge
        // callbacks skip it after the activity is gone.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }


    /**
     * WebView calls these methods on its own thread, not the main thread, so the two dialog
     * methods pass their work to runOnUiThread.
     */
    class JavaScriptInterface {

        @JavascriptInterface
        public void show(String data) {
            // Only the exact text "signout" starts sign-out: saved user data is cleared, the
            // application's exit is called, LoginActivity starts from the application context and
            // a toast says the account has logged in on another device.
            if (data.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                //如果是服务里调用，必须加入new task标识
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }

        /**
         * 加载数据的等待
         */
        @JavascriptInterface
        public void Saveing(String message) {
            // The dialog is shown on the main thread because this method is called on the
            // WebView's thread.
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
            // The dialog is dismissed on the main thread for the same reason.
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
         * 按页面传来的类型跳转到对应的列表页面
         */
        @JavascriptInterface
        public void redirectToList(int index) {
            // Indexes 2, 4 and 6 all open YipaidanActivity, told apart by a "type" extra of 1, 2
            // or 3; index 5 opens GuanbiActivity with type 2, and any index outside 1 to 8 does
            // nothing.
            switch (index) {
                case 1:

                    Intent intent = new Intent(KFgongdanshouyeActivity.this, GongDanManageActivity.class);
                    startActivity(intent);

                    break;
                case 2:
                    Intent toAccept = new Intent(KFgongdanshouyeActivity.this, YipaidanActivity.class);
                    toAccept.putExtra("type",1);
                    KFgongdanshouyeActivity.this.startActivity(toAccept);
                    break;
                case 3:
                    Intent inProgress = new Intent(KFgongdanshouyeActivity.this, PandanIngActivity.class);
                    KFgongdanshouyeActivity.this.startActivity(inProgress);
                    break;

                case 4:
                    Intent sent = new Intent(KFgongdanshouyeActivity.this, YipaidanActivity.class);
                    sent.putExtra("type",2);
                    KFgongdanshouyeActivity.this.startActivity(sent);
                    break;
                case 5:
                    Intent closed = new Intent(KFgongdanshouyeActivity.this, GuanbiActivity.class);
                    closed.putExtra("type",2);
                    KFgongdanshouyeActivity.this.startActivity(closed);
                    break;
                case 6:
                    Intent refused = new Intent(KFgongdanshouyeActivity.this, YipaidanActivity.class);
                    refused.putExtra("type",3);
                    KFgongdanshouyeActivity.this.startActivity(refused);

                    break;
                case 7:
                    Intent closedClues = new Intent(KFgongdanshouyeActivity.this, CloseClueActivity.class);
                    KFgongdanshouyeActivity.this.startActivity(closedClues);
                    break;

                case 8://统计
                    Intent statistics = new Intent(KFgongdanshouyeActivity.this, TongJiActivity.class);
                    KFgongdanshouyeActivity.this.startActivity(statistics);
                    break;
            }
        }






    }
}
