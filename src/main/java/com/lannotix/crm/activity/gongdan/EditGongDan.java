/*
 * Hosts a web form for editing or closing a work order and links it with native code. onCreate
 * reads the stored login values and the intent's workId and isEdit flag, serialises one permission
 * entry to JSON, builds the page URL and sets up the WebView. After each page load, the permission
 * JSON and the latest location are pushed into the page through JavaScript calls; a broadcast
 * receiver keeps that location current. The page calls back through the "workorder" interface to
 * show or hide progress, sign out or leave. JavaScript alerts become a native confirm dialog that
 * triggers the page's save or close callback.
 */
package com.lannotix.crm.activity.gongdan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.google.gson.reflect.TypeToken;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGongDan extends Activity {


    private String uid;
    private String info;
    private String username;
    /**
     * json stays null unless onCreate finds the matching permission entry; workId comes from the
     * launching intent.
     */
    private String json, workId;
    private boolean isEdit;
    private CustomProgressDialog progressdialog;

    @Bind(R.id.paidan_ing_iv)
    ImageView paidanIngIv;//返回键
    @Bind(R.id.submit)
    TextView submit;//提交
    @Bind(R.id.edit_web)
    WebView webview;

    /**
     * Seeded from the application's last known location; the receiver replaces them and
     * onPageFinished sends whatever they hold at that moment.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;


    //注册定位广播接收器
    public void registerBoradcastReceiver() {
        // Only the application's LOCATION action is received; onDestroy unregisters
        // unconditionally, so this registration must run first.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //编写广播接收器：
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude", 0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                // An empty address is ignored, and coordinates are replaced only together with a
                // changed address, so a new fix at the same address keeps the older longitude and
                // latitude.
                if (!"".equals(address)) {
                    if (!address.equals(EditGongDan.this.address)) {
                        EditGongDan.this.address = address;
                        EditGongDan.this.longitude = longitude;
                        EditGongDan.this.latitude = latitude;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // Must run before webview, paidanIngIv or submit are used below, since those fields are
        // null until bound.
        ButterKnife.bind(this);
        registerBoradcastReceiver();
        MyApplication.getInstance().addActivity(this);

        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);

        // Values saved at login; each falls back to an empty string when nothing is stored.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        workId = getIntent().getStringExtra("workId");
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        // Takes the first entry whose series is "0016"; if none matches, json stays null and
        // GetPower is never sent.
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0016".equals(series)) {
                //找到该权限项后序列化为JSON，供网页使用
                PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
                // TypeToken gives Gson the exact bean type to serialise.
                Type listType = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(antcheBean, listType);
                break;
            }
        }

        // Values are appended as they are, e.g. uid "15" and workId "88" give
        // "...application?uid=15&source=2&workId=88&paras=" followed by the stored paras.
        String commonData = "uid=" + uid + "&source=2";
        String url = URL.GONGDAN + "order/order/application?" + commonData + "&workId=" + workId + "&paras=" + info;
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the same host as URL.GONGDAN stay in this WebView; any other host goes
                // to an external app, and a missing handler is only logged. Returning true means
                // the WebView never loads the URL on its own.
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
                if (progressdialog != null) {
                    progressdialog.show();
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hands the page body to the bridge's show, which acts only when the body is
                // exactly "signout".
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (progressdialog != null) {
                    if (progressdialog.isShowing()) {
                        progressdialog.dismiss();
                    }
                }
                if (json != null) {
                    //给网页传递Android用户权限信息
                    webview.loadUrl("javascript:GetPower('" + json + "')");
                }
                //给网页传递Android获取到的最新位置信息与定位地址
                JSONObject location = new JSONObject();
                try {
                    // Each value is sent as a string via String.valueOf, so a null address becomes
                    // "null" and an unset coordinate "0.0".
                    location.put("address", String.valueOf(address));
                    location.put("longitude", String.valueOf(longitude));
                    location.put("latitude", String.valueOf(latitude));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msg = location.toString();
                // JSONObject.quote wraps the JSON text in escaped double quotes, so the page
                // receives it as a single string argument.
                webview.loadUrl("javascript:getAddressName(" + JSONObject.quote(msg) + ")");

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // With this request-based callback, a failed subresource such as an image also
                // shows the toast, not just the main page.
                ToastUtil.showLong(EditGongDan.this, "刷新失败");
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Every page alert opens this confirm dialog; the alert's own message is ignored
                // and the wording depends on isEdit.
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                // The custom layout is set after show because AlertDialog installs its own content
                // when first shown, which would replace it; the lookups below depend on this
                // layout.
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                Button surebtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                Button falsebtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                TextView tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                if (isEdit) {
                    tishitv.setText("是否确认修改此工单");
                } else {
                    tishitv.setText("是否确认结束此工单");
                }
                surebtn.setText("确定");


                surebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button answers the page; cancelling just closes the
                        // dialog and the page gets no callback.
                        if (isEdit) {
                            webview.loadUrl("javascript:saveApplicationCallBack('YES')");
                        } else {
                            webview.loadUrl("javascript:closeOrderCallBack('YES')");
                        }
                        dialog.dismiss();
                    }
                });

                falsebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Cancelling releases the page's alert call at once, and the user's choice arrives
                // later through the callbacks above; returning true stops the default alert
                // dialog.
                result.cancel();
                return true;
            }
        });

        // Each method marked @JavascriptInterface below becomes callable from page script as
        // workorder.<name>.
        webview.addJavascriptInterface(new JavaScriptInterface(), "workorder");

    }


    /**
     * Submit only asks the page to run saveApplication; progress, errors and closing come back
     * through the bridge methods.
     */
    @OnClick({R.id.paidan_ing_iv, R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paidan_ing_iv://返回键
                finish();
                break;
            case R.id.submit://提交

                webview.loadUrl("javascript:saveApplication()");

                break;
        }
    }


    class JavaScriptInterface {
        @JavascriptInterface
        public void show(String data) {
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
            // Bridge methods run on a WebView thread rather than the main thread, so dialog
            // changes are posted to the UI thread.
            EditGongDan.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressdialog != null) {
                        progressdialog.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void SaveError(String data) {
            EditGongDan.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressdialog != null) {
                        progressdialog.dismiss();
                    }
                }
            });
        }

        @JavascriptInterface
        public void redirectToList(String json) {
            // "0" shows a failure toast and "1" closes the screen; anything else is parsed as
            // JSON, e.g. {"state":false,"message":"X"} shows X. If parsing fails, state stays
            // false and an empty toast is shown.
            boolean state = false;
            String message = "";
            if (json.equals("0")) {
                ToastUtil.contantShow(EditGongDan.this, "操作失败，请重试");
            } else if (json.equals("1")) {
                finish();
            } else {
                try {
                    JSONObject object = new JSONObject(json);
                    state = object.getBoolean("state");
                    message = object.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (state) {
                    finish();
                } else {
                    ToastUtil.contantShow(EditGongDan.this, message);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled so its window does not outlive the activity; nulling it makes
        // the later null checks skip it.
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }


}
