/*
 * Shows a work-order web page in a pull-to-refresh WebView and links that page to native code in
 * both directions. onCreate builds the page URL from the user values stored by SPUserInfoUtil,
 * turns the permission entry with series "0009" into JSON, and installs clients that show a
 * progress dialog while loading and pass that JSON to the page's GetPower function when loading
 * finishes. onStart, a pull-down and a successful redirectToList all reload the same URL. A
 * location broadcast keeps address and coords current, and both go back to the page through
 * acceptCallBack when the user confirms the page's alert. The page calls back through the object
 * registered as "workorder" to sign out, show or hide the progress dialog, or open other screens.
 */
package com.lannotix.crm.activity.gongdan;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.mygongdan.MygongdanxiangqingActivity;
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

/**
 * 员工待处理工单
 */
public class DaichuliActivity extends AppCompatActivity {

    /**
     * Inner WebView of refreshWebView, assigned in onCreate and used by every load, so it is only
     * usable after onCreate has run.
     */
    private WebView webview;
    @Bind(R.id.daichuli_back)
    ImageView waitBackIv;
    @Bind(R.id.daichuli_web)
    PullToRefreshWebView refreshWebView;
    private CustomProgressDialog progressdialog;
    /**
     * Built once in onCreate from the stored Uid and paras; onStart, pull-down and redirectToList
     * all reload exactly this string.
     */
    private String url;
    private String pwd;
    private String uid;
    private String info;
    private String username;
    /**
     * Gson form of the first permission entry with series "0009". It stays null when there is
     * none, and then GetPower is never called.
     */
    private String json;
    private TextView tishitv;
    private Button sureBtn;
    private Button falseBtn;
    /**
     * Starts from the application's last known address and is replaced by broadcast updates; it is
     * sent to the page through String.valueOf, so a null arrives as "null".
     */
    private String address = MyApplication.address;
    /**
     * Longitude and latitude joined by a comma, so 120.15 and 30.28 give "120.15,30.28".
     */
    private String coords;
    private String clueId;

    /*注册广播以获取定位数据*/
    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyApplication.LOCATION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String adr = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                double latitude = intent.getDoubleExtra("latitude", 0.0);
                //定位到了
                if (!"".equals(adr) && !adr.equals(address)) {
                    address = adr;
                    //拼接经纬度
                    coords = longitude + "," + latitude;
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daichuli);
        ButterKnife.bind(this);
        //注册广播
        registerBoradcastReceiver();

        /*将其添加到MyAppliction进行统一销毁*/
        MyApplication.getInstance().addActivity(this);
        // Sets up the pull listener before webview is assigned below; this works because the
        // listener reads webview only when a pull actually happens.
        onRefresh();
        coords = MyApplication.longitude + "," + MyApplication.latitude;
        //从SPUtil中取数据：uid、UserName、paras
        uid = (String) SPUserInfoUtil.get(DaichuliActivity.this, "Uid", "");
        username = (String) SPUserInfoUtil.get(DaichuliActivity.this, "UserName", "");
        info = (String) SPUserInfoUtil.get(DaichuliActivity.this, "paras", "");
        // Loaded for the first time in onStart, which runs after onCreate has set it.
        url = URL.DAICHULI_YUANGONG + "?uid=" + uid + "&source=2&paras=" + info;
        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        //找到系列为0009的权限并转成json，页面加载完后传给页面
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        webview = refreshWebView.getRefreshableView();
        // Stops at the first match, so when several entries have series "0009", only the first
        // reaches the page.
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0009".equals(series)) {
                PermissionBean.MessageBean.AntcheBean message = permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(message, type);

                break;
            }
        }
        //开启js
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebViewClient(new WebViewClient() {
            //点击地址时响应事件
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the app's own host load inside this WebView; any other goes to the
                // system. Returning true marks the load as handled here.
                if (Uri.parse(URL.GONGDAN).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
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
                // Shown for every page start, including reloads and links followed inside the
                // WebView; onPageFinished dismisses it again.
                if (progressdialog != null) {
                    progressdialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Asks the finished page to pass its body HTML to the bridge show(), which acts only
                // when that text is exactly "signout".
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (json != null) {
                    // Escaped so that the quotes inside the JSON stay within the single-quoted
                    // argument GetPower receives.
                    webview.loadUrl("javascript:GetPower('" + escapeJs(json) + "')");

                }
                // Ends the pull-down animation whether or not the load was started by a pull.
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                if (progressdialog != null) {
                    if (progressdialog.isShowing()) {
                        progressdialog.dismiss();
                    }
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only stops the refresh animation and shows a toast; no retry is made, so the
                // user has to pull down again.
                super.onReceivedError(view, request, error);
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                ToastUtil.showLong(DaichuliActivity.this,"刷新失败");
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                sureBtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                falseBtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                tishitv.setText("是否确认接单");
                sureBtn.setText("确定");
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a string such as
                        // {"yes":"YES","coords":"120.15,30.28","address":"..."} from the location
                        // values current at the moment of the tap.
                        JsonObject msgObj = new JsonObject();
                        msgObj.addProperty("yes", "YES");
                        msgObj.addProperty("coords", String.valueOf(coords));
                        msgObj.addProperty("address", String.valueOf(address));
                        String msg = msgObj.toString();
                        //acceptCallBack(yes,coords,address)
                        webview.loadUrl("javascript:acceptCallBack('" + escapeJs(msg) + "')");
                        dialog.dismiss();
                    }
                });
                falseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Cancelling at once lets the page script continue without waiting for the user,
                // so the answer reaches the page later and only through acceptCallBack; returning
                // true stops the default alert.
                result.cancel();
                return true;
            }
        });

        //workorder方便传递
        webview.addJavascriptInterface(new JavaScriptInterface(), "workorder");
    }

    class JavaScriptInterface {

        @JavascriptInterface
        //登陆退出接口
        public void show(String data) {
            // Clears saved user data, closes the activities tracked by MyApplication and opens
            // LoginActivity; NEW_TASK is needed because the start uses the application context,
            // not an activity.
            if (data.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }


        //工单开始保存时的临时对话框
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

        //工单保存时出错的回调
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

        //拒绝工单接口
        @JavascriptInterface
        public void refuse(int workid) {
            // The work id travels as an int extra named clueId, together with from set to 2.
            Intent noOrder = new Intent(DaichuliActivity.this, NoWorkOrderActivity.class);
            noOrder.putExtra("clueId", workid);
            noOrder.putExtra("from", 2);
            startActivity(noOrder);
        }

        //接受工单的结果，成功时刷新列表
        @JavascriptInterface
        public void redirectToList(String msg, String flag) {
            // flag is the toast text in both cases; only a msg of exactly "true" also reloads url
            // to refresh the list.
            if (msg.equals("true")) {
                ToastUtil.showLong(DaichuliActivity.this, flag);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl(url);
                    }
                });
            } else {
                ToastUtil.showLong(DaichuliActivity.this, flag);
            }
        }

        @JavascriptInterface
        public void detailsWorkOrder(int id) {
            // Opens the detail screen with the id in workId and flag set to 1.
            Intent intent = new Intent(DaichuliActivity.this, MygongdanxiangqingActivity.class);
            intent.putExtra("workId", id);
            intent.putExtra("flag", 1);
            startActivity(intent);
        }
    }

    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '%' || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void onRefresh() {
        // Only pulling from the top is enabled, which is why onPullUpToRefresh below is left
        // empty.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // 下拉刷新
                webview.loadUrl(url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
    }

    @OnClick({R.id.daichuli_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.daichuli_back:
                finish();
                break;
        }

    }

    /*加载页面*/
    @Override
    protected void onStart() {
        super.onStart();

        // Reloads every time the screen becomes visible again, so returning from the detail or
        // refusal screen shows a fresh list.
        webview.loadUrl(url);
    }

    /*关闭对话框并注销广播*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressdialog != null) {
            // cancel closes the dialog if it is still open, and clearing the field makes the null
            // checks in the page callbacks skip it afterwards.
            progressdialog.cancel();
            progressdialog = null;
        }
        // Removes the receiver registered in onCreate, so it does not outlive this activity.
        unregisterReceiver(mBroadcastReceiver);
    }

}
