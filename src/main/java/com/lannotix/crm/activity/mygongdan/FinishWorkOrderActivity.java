/*
 * Shows the server page for finishing a work order in a WebView and bridges it to native code in
 * both directions. onCreate builds the page URL from the stored user id and params plus the workId
 * extra. The page-load callbacks then toggle a progress dialog and push the current location into
 * the page. A location broadcast receiver keeps the address and coordinates fresh between loads.
 * The page calls back through the "workorder" JavaScript object to force logout, show or hide the
 * dialog, and close the screen after a save. Any JavaScript alert is replaced by a native confirm
 * dialog whose confirm button calls the page's save callback.
 */
package com.lannotix.crm.activity.mygongdan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

public class FinishWorkOrderActivity extends Activity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.txt_no_work_submit)
    TextView txtNoWorkSubmit;
    @Bind(R.id.web_finish)
    WebView webView;

    private String uid;
    private String info;
    private String workId;
    private CustomProgressDialog progressDialog;
    /**
     * Seeded from the application-wide last known location, so the page gets a value even before
     * any broadcast arrives; mBroadcastReceiver overwrites these fields.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude, latitude = MyApplication.latitude;

    //注册定位广播
    public void registerBoradcastReceiver() {
        // Listens only for MyApplication.LOCATION; onDestroy unregisters this same receiver, so
        // registration must happen once per activity instance.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_work_order);

        // Binding must follow setContentView so the required views exist, and webView is used
        // right after.
        ButterKnife.bind(this);
        registerBoradcastReceiver();
        MyApplication.getInstance().addActivity(this);

        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);

        // Missing preferences fall back to empty strings, so the URL still builds, with empty uid
        // or paras values.
        uid = (String) SPUserInfoUtil.get(FinishWorkOrderActivity.this, "Uid", "");
        info = (String) SPUserInfoUtil.get(FinishWorkOrderActivity.this, "paras", "");
        // workId arrives as a String extra, which is why GendanzhongActivity.redirectToFinishOrder
        // puts it as "" + workId.
        workId = getIntent().getStringExtra("workId");



        // Values are appended as they are, e.g. uid 42, paras abc, workId 7 gives
        // ...finishWorkOrder?uid=42&source=2&paras=abc&workId=7.
        String url = URL.GONGDAN + "order/uorder/finishWorkOrder?uid=" + uid + "&source=2&paras=" + info + "&workId=" + workId;
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps every link navigation
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start, including link navigations, shows the dialog; onPageFinished
                // or the SaveError bridge call hides it again.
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
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Built by concatenation, e.g. address A, longitude 120.1, latitude 30.2 gives
                // {"address":"A","longitude":"120.1","latitude":"30.2"}, with the numbers sent as
                // strings and wrapped in single quotes for getAddressName.
                String msg = "{\"address\":\"" + address + "\",\"longitude\":\"" + longitude + "\",\"latitude\":\"" + latitude + "\"}";
                webView.loadUrl("javascript:getAddressName('"+msg+"')");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String
                    message, JsResult result) {
                // The dialog is shown before setContentView, so the custom layout replaces the
                // AlertDialog's own content and its buttons can be found by id.
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                Button surebtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                Button falsebtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                TextView tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                // Every alert from the page shows this fixed confirm-submit text; the page's own
                // message argument is not displayed.
                tishitv.setText("是否确认提交");
                surebtn.setText("确定");

                surebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming lets the page go on with the save through
                        // saveFinishWorkOrderCallBack('YES'); the cancel button only closes the
                        // dialog, and the page gets no callback.
                        webView.loadUrl("javascript:saveFinishWorkOrderCallBack('YES')");
                        dialog.dismiss();
                    }
                });
                falsebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The JS alert is cancelled at once and true is returned, so the page's alert call
                // returns immediately and no default alert appears; the real answer comes later
                // through the callback.
                result.cancel();
                return true;
            }
        });
        // The name "workorder" must match the object used by the injected workorder.show call and
        // by the page's scripts.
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
                // The stored location is replaced only when the new address is non-empty and
                // differs from the current one, so a fix with the same address keeps the old
                // coordinates; missing coordinates read as 0.
                if (!"".equals(address) && !address.equals(FinishWorkOrderActivity.this.address)) {
                    FinishWorkOrderActivity.this.address = address;
                    FinishWorkOrderActivity.this.longitude = longitude;
                    FinishWorkOrderActivity.this.latitude = latitude;
                }
            }
        }
    };

    @OnClick({R.id.img_back, R.id.txt_no_work_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_no_work_submit:
                //提交无工作相说明
                webView.loadUrl("javascript:finishWorkOrder()");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled and then nulled, so late Saveing or SaveError runnables and page callbacks
        // find null and skip the dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * WebView calls bridge methods on a background thread, not the UI thread, which is why dialog
     * changes are posted with runOnUiThread.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void show(String data) {
            // Only the exact text "signout" triggers logout: stored user info is cleared, the
            // application's exit routine runs, and LoginActivity is started from the application
            // context, which needs FLAG_ACTIVITY_NEW_TASK.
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
            FinishWorkOrderActivity.this.runOnUiThread(new Runnable() {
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
            FinishWorkOrderActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @JavascriptInterface
        public void redirectToList(String state, String message) {
            // On "true" the message is shown and the screen closes; any other state only shows the
            // message and leaves the screen open.
            if (state.equals("true")) {
                ToastUtil.showLong(FinishWorkOrderActivity.this, message);
                finish();
            } else {
                ToastUtil.showLong(FinishWorkOrderActivity.this, message);
            }
        }
    }
}
