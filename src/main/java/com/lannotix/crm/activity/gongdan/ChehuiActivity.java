/*
 * Shows a server web page for one work order, used to withdraw it (type 1) or accept it (type 2),
 * with the type and work id taken from intent extras. onCreate builds the page URL from stored
 * user values and finds the permission entry with series "0016" as JSON. When a page finishes, the
 * WebViewClient pushes that JSON and the latest known location into page functions. Page alerts
 * become a confirm dialog whose confirm button calls the page's callback, and the submit button
 * starts the page's save. The page answers through the "workorder" interface, and a location
 * broadcast keeps the address fields current until onDestroy unregisters it.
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
import android.view.LayoutInflater;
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

public class ChehuiActivity extends AppCompatActivity {

    @Bind(R.id.chehui_iv)
    ImageView chehuiBack;
    @Bind(R.id.chehui_web)
    WebView webview;
    @Bind(R.id.chehui_tv)
    TextView tvTitle;
    @Bind(R.id.work_submit)
    TextView txtSubmit;
    private String uid,url,baseUrl,info,username,json;
    private Button sureBtn,falseBtn;
    private CustomProgressDialog progressdialog;
    private LayoutInflater inflater;
    private View views;
    private TextView tishitv;
    /**
     * Both come from intent extras and are -1 when absent. type decides the base URL, title,
     * dialog text and which page functions are called.
     */
    private int workId,type;
    /**
     * Starts from the application's last known location, copied when the activity is created.
     * After that only the broadcast receiver changes these fields.
     */
    private String address= MyApplication.address;
    private double longitude= MyApplication.longitude;
    private double latitude= MyApplication.latitude;
    /**
     * Reacts only to MyApplication.LOCATION. All three fields change together, and only when the
     * new address is non-empty and differs from the current one. A broadcast with the same address
     * but new coordinates is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals(MyApplication.LOCATION)){
                String myaddress=intent.getStringExtra("address");
                double mylongitude=intent.getDoubleExtra("longitude",0.0);
                double mylatitude=intent.getDoubleExtra("latitude",0.0);
                if(!"".equals(myaddress)&&!myaddress.equals(address)){
                    address=myaddress;
                    longitude=mylongitude;
                    latitude=mylatitude;
                }
            }
        }
    };
    private static String toJsString(String value){
        return new Gson().toJson(value).replace("%", "\\u0025");
    }
    /**
     * Must stay paired with unregisterReceiver in onDestroy.
     */
    public void registerBoradcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyApplication.LOCATION);
        registerReceiver(mBroadcastReceiver,intentFilter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chehui);
        ButterKnife.bind(this);
        registerBoradcastReceiver();
        MyApplication.getInstance().addActivity(this);
        type=getIntent().getIntExtra("type",-1);//判断需要执行何种操作
        workId=getIntent().getIntExtra("workId",-1);//workid
        // Each lookup falls back to "" when nothing is stored.
        uid=(String) SPUserInfoUtil.get(this,"Uid","");
        username=(String) SPUserInfoUtil.get(this,"UserName","");
        info=(String) SPUserInfoUtil.get(this,"paras","");
        progressdialog=new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        if(type==1){
            baseUrl= URL.PAIDAN_WITHDRAW;
            tvTitle.setText("撤回工单");
        }else if(type==2){
            baseUrl= URL.KEFU_YANSHU;
            tvTitle.setText("验收");
        }
        // Values are appended as they are, without URL encoding. For example, uid "u1" with workId
        // 7 and type 1 gives PAIDAN_WITHDRAW + "?uid=u1&workId=7&source=2&paras=" + info.
        url=baseUrl+"?uid="+uid+"&workId="+workId+"&source=2&paras="+info;
        //权限判断
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList= Message2PermissionBean.readPermissionList();
        // Only the first entry with series "0016" is serialized. If there is none, json stays null
        // and GetPower is never called. The local Type named type hides the int field only inside
        // this block.
        for(int i=0;i<permissionBeanList.size();i++){
            String series=permissionBeanList.get(i).getSeries();
            if("0016".equals(series)){
                PermissionBean.MessageBean.AntcheBean antcheBean=permissionBeanList.get(i);
                Type type=new TypeToken<PermissionBean.MessageBean.AntcheBean>(){}.getType();
                Gson gson=new Gson();
                json=gson.toJson(antcheBean,type);
                break;
            }
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the same host as URL.GONGDAN (case-insensitive) load in this WebView,
                // and every other link goes to an outside app through ACTION_VIEW. A URL with no
                // host, such as a tel: link, gives null here, equalsIgnoreCase returns false, and
                // it goes outside. Returning true in both branches keeps the WebView from handling
                // the navigation itself.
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
                // Sends the page body to the interface's show method, which only acts when the
                // text is exactly "signout".
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                if(json!=null){
                    // The permission JSON is placed inside single quotes, so the page receives it
                    // as a string argument.
                    webview.loadUrl("javascript:GetPower('"+json+"')");
                }
                // Longitude and latitude go in as strings. The whole object is then passed through
                // toJsString, so getAddressName receives JSON text, for example
                // {"address":"A","longitude":"1.0","latitude":"2.0"}, and not a JS object.
                JsonObject location = new JsonObject();
                location.addProperty("address", address);
                location.addProperty("longitude", String.valueOf(longitude));
                location.addProperty("latitude", String.valueOf(latitude));
                String msg = location.toString();
                webview.loadUrl("javascript:getAddressName(" + toJsString(msg) + ")");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                inflater = LayoutInflater.from(ChehuiActivity.this);
                views=inflater.inflate(R.layout.jieshougongdan_tanchuang,null);
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                // The dialog is shown before setContentView, so the custom layout replaces the
                // AlertDialog's default content. That lets findViewById find its buttons.
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                sureBtn= (Button) dialog.findViewById(R.id.tishi_btn_true);
                falseBtn= (Button) dialog.findViewById(R.id.tishi_btn_false);
                tishitv= (TextView) dialog.findViewById(R.id.tishi_tv);
                sureBtn.setText("确定");
                if (type==1){
                    tishitv.setText("是否确认撤销本次工单");
                }else if(type==2){
                    tishitv.setText("是否确认提交");
                }
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type==1){
                            webview.loadUrl("javascript:withDrawCallBack('YES')");
                        }else if(type==2) {
                            webview.loadUrl("javascript:saveAcceptanceCallBack('YES')");
                        }
                        dialog.dismiss();
                    }
                });
                falseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                result.cancel();
                return true;
            }
        });

        // The name "workorder" must match the workorder.show(...) call in onPageFinished and the
        // page's own calls.
        webview.addJavascriptInterface(new JavaScriptInterface(),"workorder");

    }

    /**
     * The submit button only asks the page to save, passing an empty string. Whatever confirmation
     * follows comes back through onJsAlert.
     */
    @OnClick({R.id.chehui_iv, R.id.work_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chehui_iv:
                finish();
                break;
            case R.id.work_submit:
                if(type==1){
                    webview.loadUrl("javascript:saveWithdraw('')");
                }else if(type==2){
                    webview.loadUrl("javascript:saveAcceptance('')");
                }
                break;
        }
    }

    /**
     * WebView calls these methods on its own background thread, so the methods that touch the
     * progress dialog hand that work to runOnUiThread.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void redirectToList(int num) {
            // Any other number leaves the activity open.
            if (num==1){
                finish();
            }
        }

        @JavascriptInterface
        public void Saveing(String value) {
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
        public void SaveError(String value) {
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
        public void show(String data) {
            // Clears stored user data, calls the application's exit, and opens LoginActivity.
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
            // context and not an activity.
            if(data.equals("signout")){
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                final Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context,"您的账户已在其它设备登录");
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }
}
