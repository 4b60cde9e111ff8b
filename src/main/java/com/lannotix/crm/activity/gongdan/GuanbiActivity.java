/*
 * Shows the user's successful or failed work orders as web pages in a pull-to-refresh WebView,
 * with two tabs choosing the list. onCreate turns the permission entry with series "0016" into
 * JSON, reads the user id and paras from saved preferences, builds the success-list URL and sets
 * up the WebView, which onStart then loads. After each page finishes, its body text goes to the
 * JavaScript bridge and the permission JSON goes to the page's GetPower function. Through the
 * bridge named workorder, the page can sign the user out, show or hide the progress dialog and
 * open a work-order detail screen.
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

//在WebView中切换显示成功/失败的工单列表
public class GuanbiActivity extends AppCompatActivity {

    /**
     * Holds the "type" extra, which is -1 when the intent has none; KFgongdanshouyeActivity passes
     * 2.
     */
    private int type;
    @Bind(R.id.close_back)
    ImageView imgback;//返回
    @Bind(R.id.closeclue)
    TextView successTab;
    @Bind(R.id.closegongdan)
    TextView failureTab;
    @Bind(R.id.close_web)
    PullToRefreshWebView refreshWebView;//PullToRefreshWebView
    private WebView webView;
    private boolean flag=true;
    /**
     * url is the address now shown, and it is what onStart and a pull-down reload; url1 is the
     * candidate built on a tab tap, and it replaces url only when it differs.
     */
    private String url,url1;
    /**
     * Shown while a page loads and dismissed when it finishes; onDestroy sets it to null, which is
     * why every use checks for null first.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Stays null when no permission entry has series "0016", and then GetPower is never called.
     */
    private String json;
    private String username;
    private String pwd;
    private String uid,urls,info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanbi);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        type=getIntent().getIntExtra("type",-1);
        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);

        //查找编号为0016的权限并转成json
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        // The break keeps only the first entry with series "0016"; an empty list leaves json null.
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
        // Each value falls back to an empty string when nothing was saved, so the URL then has
        // "uid=" or "paras=" with nothing after it.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        pwd = (String) SPUserInfoUtil.get(this, "PassWord", "");
        info= (String) SPUserInfoUtil.get(this,"paras","");


        urls = URL.KEFU_SUCCESSFULWORKORDER;
        successTab.setText("成功");
        failureTab.setText("失败");
        // Opens on the success tab. This string must be built exactly like url1 in onClick,
        // because onClick compares the two to skip a reload. For example, uid "12" and paras "p"
        // give KEFU_SUCCESSFULWORKORDER + "?uid=12&source=2&paras=p".
        url=urls+"?uid="+uid+"&source=2"+"&paras="+info;
        // The pull listener is registered before webView is assigned on the next line; this works
        // because the listener reads webView only when a pull happens, after onCreate has
        // returned.
        onRefresh();
        webView = refreshWebView.getRefreshableView();
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置支持中文
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // A link whose host matches either list URL loads in this WebView, and any other link goes
        // to the system; returning true means the WebView never loads such a link on its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // When no app can handle the link, the error is logged and the current
                        // page stays.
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
                if (progressDialog != null) {
                    progressDialog.show();
                }

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Asks the finished page to hand its body HTML to the workorder bridge; show() acts
                // only when that text is exactly "signout".
                webView.loadUrl("javascript:workorder.show(document.body.innerHTML);"); //动态传给js去接收
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                if (json != null)
                    webView.loadUrl("javascript:GetPower('" + json + "')");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                    ToastUtil.contantShow(GuanbiActivity.this,"刷新失败");
                }
                super.onReceivedError(view, request, error);
            }

        });
        webView.setWebChromeClient(new WebChromeClient());
        // Makes JavaScriptInterface available to page scripts as the global workorder, the name
        // that the injected show call uses.
        webView.addJavascriptInterface(new JavaScriptInterface(), "workorder");
    }

    /**
     * A tab tap restyles both tabs: the chosen one gets white text on its selected drawable, and
     * the other gets maincolor text on its plain drawable.
     */
    @OnClick({R.id.close_back,R.id.closeclue,R.id.closegongdan})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.close_back://返回
                finish();
                break;

            case R.id.closeclue://成功
                // true while the success tab is active and false while the failure tab is active.
                flag=true;

                successTab.setTextColor(getResources().getColor(R.color.white));
                failureTab.setTextColor(getResources().getColor(R.color.maincolor));
                successTab.setBackgroundResource(R.drawable.zuo_shi);
                failureTab.setBackgroundResource(R.drawable.you_tou);

                url1=URL.KEFU_SUCCESSFULWORKORDER+"?uid="+uid+"&source=2"+"&paras="+info;
                // The reload is skipped when the tapped tab is already showing; tapping success
                // right after opening builds the same string as onCreate, so url1 equals url and
                // nothing loads.
                if(!url1.equals(url)){
                    url=url1;
                    webView.loadUrl(url);
                }

                break;

            case R.id.closegongdan://失败
                flag=false;

                successTab.setTextColor(getResources().getColor(R.color.maincolor));
                failureTab.setTextColor(getResources().getColor(R.color.white));
                successTab.setBackgroundResource(R.drawable.zuo_tou);
                failureTab.setBackgroundResource(R.drawable.you_shi);

                url1=URL.KEFU_FAILWORKORDER+"?uid="+uid+"&source=2"+"&paras="+info;
                if(!url1.equals(url)){
                    url=url1;
                    webView.loadUrl(url);
                }

                break;
        }
    }



    /**
     * Compares the link's host, ignoring case, with the hosts of both list URLs. A link with no
     * host, such as "tel:123", parses to a null host and returns false, so it goes to the system.
     */
    private boolean isAppPage(String target) {
        String host = Uri.parse(target).getHost();
        return host != null
                && (host.equalsIgnoreCase(Uri.parse(URL.KEFU_SUCCESSFULWORKORDER).getHost())
                || host.equalsIgnoreCase(Uri.parse(URL.KEFU_FAILWORKORDER).getHost()));
    }

    /**
     * Allows pull-down only and hides the labels. A pull-down reloads url for whichever tab it now
     * points to; the pull-up callback is empty.
     */
    public void onRefresh() {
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


    /**
     * Page scripts call these methods through the workorder object. WebView runs them off the main
     * thread, which is why the dialog methods post their work with runOnUiThread.
     */
    class JavaScriptInterface{
        @JavascriptInterface
        public void show(String data) {
            if (data.equals("signout")) {
                // Sign-out clears the saved user preferences, calls the application's exit, starts
                // LoginActivity from the application context and shows a toast saying the account
                // has logged in on another device.
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context,LoginActivity.class);
                //如果是服务里调用，必须加入new task标识
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context,"您的账户已在其它设备登录");
            }
        }

        /**
         * 加载数据的等待
         */
        @JavascriptInterface
        public void Saveing(String message) {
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
        public void ShowDetail(int clueId,String type,String phoneNum) {
            // clueId is sent as the string extra "workId", and phoneNum is sent as "mobile"; type
            // is parsed to the int "flag", so "2" gives 2 and a non-numeric value throws
            // NumberFormatException.
            Intent intent = new Intent(GuanbiActivity.this, KefuXiangqingActivity.class);
            intent.putExtra("workId",""+clueId);
            intent.putExtra("flag",Integer.parseInt(type));//详情页面的传递值来自列表
            intent.putExtra("mobile",phoneNum);
            startActivity(intent);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so coming back from the detail screen refreshes the list in the
        // current tab.
        webView.loadUrl(url);

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled and set to null so that later page or bridge callbacks, which
        // check for null, leave it alone.
        if (progressDialog!=null){
            progressDialog.cancel();
            progressDialog=null;
        }
    }
}
