/*
 * Lists the user's in-progress work orders in a pull-to-refresh WebView and turns the page's
 * actions into native screens and dialogs. onCreate reads stored user values to build the list URL
 * and serializes the permission entry whose series is "0009" to JSON. It also installs clients
 * that toggle a progress dialog and hand that JSON to the page after each load. The list reloads
 * in onStart, on pull-down and after a successful save, and a location receiver keeps the address
 * and coordinates current for closing an order. The "workorder" bridge opens the edit, follow-up,
 * detail and finish screens, confirms closing an order, and handles forced logout.
 */
package com.lannotix.crm.activity.mygongdan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.xiansuo.AddClueActivity;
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

public class GendanzhongActivity extends AppCompatActivity {
    private WebView webView;
    private String uid;
    private String info;
    private String url;
    private CustomProgressDialog progressDialog;
    //弹框按钮
    private Button surebtn, falsebtn;
    //弹框提示语
    private TextView tishitv;
    /**
     * Longitude and latitude joined as "lon,lat"; the receiver writes it, and closeWorkOrder
     * rebuilds it from the current fields before its dialog is set up.
     */
    private String coords;
    private String adress;
    @Bind(R.id.genjinzhong_back)
    ImageView imgback;
    @Bind(R.id.genjin_web)
    PullToRefreshWebView refreshWebView;
    private String username;
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude, latitude = MyApplication.latitude;
    /**
     * Permission JSON handed to the page's GetPower after each load; it stays null when no entry
     * has series "0009", and then GetPower is not called.
     */
    private String json;

    //注册定位广播
    public void registerBoradcastReceiver() {
        // Listens only for MyApplication.LOCATION and is unregistered in onDestroy, so it must be
        // registered once per instance.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gendanzhong);
        ButterKnife.bind(this);
        registerBoradcastReceiver();
        MyApplication.getInstance().addActivity(this);
        // The actual WebView lives inside the pull-to-refresh container; all settings and loads go
        // through this inner view.
        webView = refreshWebView.getRefreshableView();

        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);

        uid = (String) SPUserInfoUtil.get(GendanzhongActivity.this, "Uid", "");
        username = (String) SPUserInfoUtil.get(GendanzhongActivity.this, "username", "");
        info = (String) SPUserInfoUtil.get(GendanzhongActivity.this, "paras", "");
        //我的工单/跟进中
        url = URL.MYGONGDAN_GENJINZHONG + "?uid=" + uid + "&source=2&paras=" + info;

        // Only installs the refresh listener; the first load happens in onStart, which runs after
        // onCreate, so url must be set before then.
        Refasher();

        //添加权限
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        // Takes the first entry whose series is "0009" and stops, so later matches are ignored; an
        // empty list leaves json null.
        for (int i = 0; i < permissionBeanList.size(); i++) {

            String series = permissionBeanList.get(i).getSeries();
            if (!"0009".equals(series)) {
                continue;
            }
            PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
            Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
            }.getType();
            Gson gson = new Gson();
            json = gson.toJson(antcheBean, type);

            break;
        }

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
                // Makes the page pass its body HTML back through workorder.show, which logs the
                // user out when the body is exactly "signout".
                webView.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                // Ends the pull-to-refresh state whether the load came from a pull, from onStart
                // or from redirectToList.
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete(); //刷新完成
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (GendanzhongActivity.this.json != null) {
                    // The JSON is wrapped in single quotes and passed to GetPower as one string
                    // argument.
                    webView.loadUrl("javascript:GetPower('" + json + "')");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        // A plain WebChromeClient leaves alert and other JS dialogs to default handling, unlike
        // the finish screen, which replaces them.
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JavaScriptInterface(), "workorder");
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude", 0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                // The stored location is replaced only for a non-empty, changed address; coords is
                // rebuilt in the same step, e.g. 120.1 and 30.2 give "120.1,30.2".
                if (!"".equals(address) && !address.equals(GendanzhongActivity.this.address)) {
                    GendanzhongActivity.this.address = address;
                    GendanzhongActivity.this.longitude = longitude;
                    GendanzhongActivity.this.latitude = latitude;
                    GendanzhongActivity.this.coords = longitude + "," + latitude;

                }
            }
        }
    };

    @OnClick(R.id.genjinzhong_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.genjinzhong_back:
                finish();
                break;
        }
    }

    private void Refasher() {
        // Only pulling from the top is enabled; a pull reloads the same list URL, and
        // onPageFinished ends the refresh state.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                //下拉刷新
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
        // Reloads on every start, so returning from the edit, follow-up, detail or finish screens
        // shows current data.
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * WebView calls these methods on a background thread, so UI work such as dialogs and loadUrl
     * is posted with runOnUiThread.
     */
    class JavaScriptInterface {

        @JavascriptInterface
        public void show(String data) {
            // Only the exact text "signout" clears stored user info, runs the application's exit
            // routine and starts LoginActivity as a new task from the application context.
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
            GendanzhongActivity.this.runOnUiThread(new Runnable() {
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
            GendanzhongActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @JavascriptInterface
        public void updateClue(int clueId) {
            Intent intent = new Intent(GendanzhongActivity.this, AddClueActivity.class);
            // AddClueActivity gets the id as a String, while follow passes it as an int; an extra
            // keeps the type it was put with.
            intent.putExtra("clueId", "" + clueId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void follow(int clueId) {
            Intent intent = new Intent(GendanzhongActivity.this, AddFollowActivity.class);
            intent.putExtra("clueId", clueId);
            intent.putExtra("type", 4);
            startActivity(intent);
        }

        @JavascriptInterface
        public void closeWorkOrder(final int workId) {
            GendanzhongActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = new AlertDialog.Builder(GendanzhongActivity.this).create();
                    dialog.show();
                    // An empty address becomes a placeholder text, and coords is recomputed from
                    // the latest fields, so the close call carries the current values.
                    if (GendanzhongActivity.this.address.equals("")) {
                        GendanzhongActivity.this.address = "暂无定位";
                    }
                    GendanzhongActivity.this.coords = GendanzhongActivity.this.longitude + "," + GendanzhongActivity.this.latitude;
                    // The dialog is shown before setContentView, so the custom layout replaces the
                    // AlertDialog's own content and its views can be found by id.
                    dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                    surebtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                    falsebtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                    tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                    surebtn.setText("确定");
                    tishitv.setText("是否确定结束本次工单");
                    surebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls the page's closingWorksheet with coords, workId and address,
                            // e.g. closingWorksheet('120.1,30.2','7','A'), using the values read
                            // at click time.
                            GendanzhongActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:closingWorksheet('" + coords + "','" + workId + "','" + address + "')");
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    falsebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void redirectToFinishOrder(final int workId) {
            Intent intent = new Intent(GendanzhongActivity.this, FinishWorkOrderActivity.class);
            // Sent as a String because FinishWorkOrderActivity reads workId with getStringExtra.
            intent.putExtra("workId", "" + workId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void detailsWorkOrder(int workId,String mobile) {
            Intent intent = new Intent(GendanzhongActivity.this, MygongdanxiangqingActivity.class);
            intent.putExtra("flag", 2);
            intent.putExtra("workId", workId);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
        }

        @JavascriptInterface
        public void redirectToList(String state, String message) {
            // On "true" the list reloads on the UI thread so the page reflects the save; any other
            // state only shows the message.
            if (state.equals("true")) {
                ToastUtil.showLong(GendanzhongActivity.this, message);
                GendanzhongActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            } else {
                ToastUtil.showLong(GendanzhongActivity.this, message);
            }
        }
    }

}
