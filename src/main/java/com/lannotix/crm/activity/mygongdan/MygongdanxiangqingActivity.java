/*
 * Shows a work-order detail page in a WebView and bridges that page to native screens, dialogs and
 * a phone-call request. onCreate reads intent extras and stored user data, builds the first page
 * URL, sets up the WebView clients and registers the "workorder" JavaScript object; onStart then
 * loads the current URL each time the activity becomes visible. After every page finishes loading,
 * native code pushes permission JSON and the current location into the page. The page calls back
 * through the workorder methods to open other activities or confirmation dialogs, and those
 * dialogs answer by calling page functions. A location broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, keeps the address and coordinates current.
 */
package com.lannotix.crm.activity.mygongdan;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.xiansuo.AddClueActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MygongdanxiangqingActivity extends AppCompatActivity {


    @Bind(R.id.xiangqing_back)
    ImageView xiangqingback;
    @Bind(R.id.xiangqing_web)
    WebView webView;
    @Bind(R.id.xinxibase)
    TextView xinxitv;
    @Bind(R.id.clueguiji)
    TextView cluetv;
    @Bind(R.id.gongdan_call)
    ImageView call;

    /**
     * The page currently shown. onStart reloads it, and the tab handlers replace it only when the
     * new tab URL differs.
     */
    private String url;
    private String tabUrl;
    private int workId;
    /**
     * These three are reassigned every time a confirmation dialog opens, so they always point at
     * the newest dialog's views.
     */
    private Button sureBtn;
    private Button falseBtn;
    private TextView tishitv;
    /**
     * Read from the intent with a default of -1. It decides whether the call button and the track
     * tab are visible, and it is sent in the detail-page URLs.
     */
    private int flag;
    private String uid;
    private String phoneNum;
    /**
     * Stays null unless a matching permission entry is found, and onPageFinished skips GetPower
     * while it is null.
     */
    private String json;
    private boolean isTrue = true;
    private String clueId;

    /**
     * Holds "longitude,latitude", for example "120.1,30.2". It is sent when an order is accepted
     * or closed and with the call request.
     */
    private String coords;
    private CustomProgressDialog progressDialog;


    //        经度
    private double longitude = MyApplication.longitude;
    //        纬度
    private double latitude = MyApplication.latitude;
    //    具体的地址
    private String address = MyApplication.address;
    private String moblie;
    private String info;

    /**
     * Called once from onCreate. It must stay paired with the unregisterReceiver in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygongdanxiangqing);
        ButterKnife.bind(this);

        registerBoradcastReceiver();

        MyApplication.getInstance().addActivity(this);

        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);

        // The loop takes the first entry whose series equals the literal, serializes it to JSON
        // with Gson and stops at the break. If no entry matches, json stays null.
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0009".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(antcheBean, type);

                break;
            }
        }
        flag = getIntent().getIntExtra("flag", -1);
        String permissions = (String) SPUserInfoUtil.get(this, "PERMISSIONS", "");

        /**
         * 打电话按钮只在 flag 为 2 且有对应权限时显示
         */
        if (flag != 2) {
            call.setVisibility(View.GONE);
        } else {
            // The search includes the commas on both sides, so only an entry delimited by commas
            // on both sides counts; an entry at the very start or end of the stored string, with
            // no comma there, does not match.
            if (permissions.indexOf(",000800030005,") == -1) {
                call.setVisibility(View.GONE);
            }
        }
        // For this flag the info tab is styled as the only tab and the track tab is hidden.
        if (flag == 5) {
            xinxitv.setBackgroundResource(0);
            xinxitv.setTextColor(Color.parseColor("#ed6a1b"));
            xinxitv.setTextSize(18);
            cluetv.setVisibility(View.GONE);
        }

        workId = getIntent().getIntExtra("workId", -1);


        uid = (String) SPUserInfoUtil.get(this, "Uid", "");

        phoneNum = getIntent().getStringExtra("mobile");
        // The call button is also hidden when the mobile extra is absent, empty or exactly "123".
        // This applies whatever the flag is.
        if (phoneNum == null || "123".equals(phoneNum) || "".equals(phoneNum)) {
            call.setVisibility(View.GONE);
        }

        // This overwrites the field initializer with the application value read now. An empty
        // address becomes the placeholder text that is later sent to the page.
        if (MyApplication.address.equals("")) {
            address = "暂无定位";
        } else {
            address = MyApplication.address;
        }
        // Uses the field values captured at construction, because the receiver has not updated
        // anything yet at this point.
        coords = longitude + "," + latitude;
        info = (String) SPUserInfoUtil.get(MygongdanxiangqingActivity.this, "paras", "");

        // All values are concatenated as they are, and paras comes from stored preferences.
        url = URL.MYGONGDAN_XIANGQING + "?workId=" + workId + "&flag=" + flag + "&source=2&uid=" + uid + "&paras=" + info;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages on one of the app's known hosts stay inside the WebView. Anything else is
                // handed to the system, and a failure to find an app for it is only printed.
                // Returning true means the WebView never loads the original request itself; only
                // the explicit loadUrl does.
                if (isAppPage(url)) {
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

                // The dialog shows on every navigation, including tab switches and the reload in
                // onStart, and onPageFinished hides it again.
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is first asked to pass its body HTML to workorder.show, which acts only
                // on "signout". Permissions and location are then injected; JSONObject.quote turns
                // each payload into a valid JavaScript string literal.
                webView.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (json != null) {
                    webView.loadUrl("javascript:GetPower(" + JSONObject.quote(json) + ")");
                }

                // Longitude and latitude are written as quoted strings, for example
                // {"address":"X","longitude":"120.1","latitude":"30.2"}.
                String msg = "{\"address\":" + JSONObject.quote(address) + ",\"longitude\":\"" + longitude + "\",\"latitude\":\"" + latitude + "\"}";

                webView.loadUrl("javascript:getAddressName(" + JSONObject.quote(msg) + ")");

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Any alert() from the page, whatever its message, opens this accept-order
                // confirmation. result.cancel() runs at once, so the script's alert returns
                // without waiting for the user while the native dialog stays open.
                AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                sureBtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                falseBtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                tishitv.setText("是否确认接单");
                sureBtn.setText("确定");
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // On confirm the page's acceptCallBack receives a JSON string with yes,
                        // coords and address.
                        String msg = "{\"yes\":\"YES\",\"coords\":" + JSONObject.quote(coords) + ",\"address\":" + JSONObject.quote(address) + "}";
                        webView.loadUrl("javascript:acceptCallBack(" + JSONObject.quote(msg) + ")");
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
        // The page reaches the methods below as workorder.methodName(...). Only methods annotated
        // with @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new JavaScriptInterface(), "workorder");

    }

    /**
     * WebView calls these bridge methods on a background thread, not the UI thread, which is why
     * the methods that touch views post their work with runOnUiThread.
     */
    class JavaScriptInterface {

        /**
         * 与js交互时用到的方法，在js里直接调workorder.方法名（）实行调用方法
         */
        @JavascriptInterface
        public void show(String data) {//在js中调用workorder.show（）函数时，此处会被调用
            // The signout sequence clears the stored user info, closes the app's activities and
            // opens login. It uses FLAG_ACTIVITY_NEW_TASK because the start goes through the
            // application context, not an activity.
            if (data.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent in = new Intent(MyApplication.context,
                        LoginActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(in);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }

        }

        /**
         * Saveing shows the progress dialog while the page saves, and SaveError hides it again.
         */
        @JavascriptInterface
        public void Saveing(String data) {
            MygongdanxiangqingActivity.this.runOnUiThread(new Runnable() {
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
            MygongdanxiangqingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        /**
         * The work id travels under the "clueId" key with from=2. onActivityResult closes this
         * screen only when the result is also 1000.
         */
        @JavascriptInterface
        public void refuse(int workId) {

            Intent intent = new Intent(MygongdanxiangqingActivity.this, NoWorkOrderActivity.class);
            intent.putExtra("clueId", workId);
            intent.putExtra("from", 2);
            startActivityForResult(intent, 1000);

        }
        @JavascriptInterface
        public void redirectToList(String state, String message) {
            // Both branches show the message, but only the string "true" also closes the screen.
            if(state.equals("true")){
                ToastUtil.showLong(MygongdanxiangqingActivity.this,message);
                finish();
            }else{
                ToastUtil.showLong(MygongdanxiangqingActivity.this,message);
            }
        }

        /**
         * AddClueActivity receives the id as a String, while follow below passes an int with type
         * 3.
         */
        @JavascriptInterface
        public void updateClue(int clueId) {
            Intent intent = new Intent(MygongdanxiangqingActivity.this, AddClueActivity.class);
            intent.putExtra("clueId", clueId + "");
            startActivity(intent);
        }

        @JavascriptInterface
        public void follow(int clueId) {
            Intent intent = new Intent(MygongdanxiangqingActivity.this, AddFollowActivity.class);
            intent.putExtra("clueId", clueId);
            intent.putExtra("type", 3);
            startActivity(intent);
        }

        @JavascriptInterface
        public void closeWorkOrder(final int workId) {
            MygongdanxiangqingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(MygongdanxiangqingActivity.this).create();
                    dialog.show();
                    // An empty coords value is replaced with the literal "1,1" before it is sent.
                    if (coords == null || coords.equals("")) {
                        coords = "1,1";
                    }
                    dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                    sureBtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                    falseBtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                    tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                    sureBtn.setText("确定");
                    tishitv.setText("是否确定结束本次工单");
                    sureBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The click handler already runs on the UI thread, so runOnUiThread
                            // runs this at once rather than queueing it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:closingWorksheet(" + JSONObject.quote(coords) + "," + JSONObject.quote(String.valueOf(workId)) + "," + JSONObject.quote(address) + ")");
                                }
                            });
                            dialog.dismiss();


                        }
                    });
                    falseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                }
            });
        }

        /**
         * The work id is passed as a String extra.
         */
        @JavascriptInterface
        public void redirectToFinishOrder(int workId) {
            Intent intent = new Intent(MygongdanxiangqingActivity.this, FinishWorkOrderActivity.class);
            intent.putExtra("workId", workId + "");
            startActivity(intent);
        }

        /**
         * The picture addresses pass as a String array under "list".
         */
        @JavascriptInterface
        public void OpenPic(String[] pics) {
            Intent intent = new Intent(MygongdanxiangqingActivity.this, PhotoPreviewActivity.class);
            intent.putExtra("list", pics);
            startActivity(intent);

        }

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(MyApplication.LOCATION)) {
                String newAddress = intent.getStringExtra("address");
                double newLongitude = intent.getDoubleExtra("longitude", 0.0);
                double newLatitude = intent.getDoubleExtra("latitude", 0.0);

                // An update is applied only when the new address is non-empty and differs from the
                // current one. New coordinates that arrive with an unchanged address are ignored.
                if (!"".equals(newAddress)) {
                    if (!newAddress.equals(address)) {
                        address = newAddress;
                        longitude = newLongitude;
                        latitude = newLatitude;

                        coords = newLongitude + "," + newLatitude;
                    }

                }
            }

        }
    };

    /**
     * Hosts are compared case-insensitively against the four base URLs. A URL with no host, such
     * as "tel:123", returns false and goes to the system.
     */
    private boolean isAppPage(String target) {
        String host = Uri.parse(target).getHost();
        if (host == null) {
            return false;
        }
        String[] bases = {URL.MYGONGDAN_XIANGQING, URL.GENJIN, URL.KEFU_GONGDANGUIJI, URL.Url};
        for (String base : bases) {
            if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    private void call() {
        LayoutInflater.from(MygongdanxiangqingActivity.this).inflate(R.layout.dialog_call, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(MygongdanxiangqingActivity.this).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_call);
        TextView phone = (TextView) dialog.findViewById(R.id.call_number);
        Button cancle = (Button) dialog.findViewById(R.id.cancle);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        // Only an 11-character number is masked, for example "12345678901" shows as "123****8901".
        // Other lengths leave the layout's own text.
        if (phoneNum.length() == 11) {
            phone.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7));
        }

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request posts to the call endpoint with type 3, using the work id as
                // sourceid and sending the current address and coords.
                progressDialog.show();
                String url = URL.Url + "/Call/MakingCalls";
                //                创建网络请求的参数的容器
                HttpParams params = new HttpParams();

                params.put("uid", uid);
                params.put("called", phoneNum);
                params.put("type", 3);
                params.put("sourceid", workId);
                params.put("address", address);
                params.put("coordinate", coords);
                params.put("paras", info);

                RxVolley.post(url, params, new MyHttpCallback() {
                    @Override
                    public void requestSuccess(String state, String message) {
                        // On success the response body is parsed as JSON and its "message" field
                        // is shown; a parse failure is only printed. The call dialog then closes,
                        // whereas on failure it stays open.
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            ToastUtil.contantShow(MygongdanxiangqingActivity.this, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void requestFailure(int errorNo, String strMsg) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.contantShow(MygongdanxiangqingActivity.this, "获取数据失败");
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the activity started by refuse returns result 1000.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }

    @OnClick({R.id.xiangqing_back, R.id.xinxibase, R.id.clueguiji, R.id.gongdan_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xiangqing_back:
                finish();
                break;
            case R.id.xinxibase:
                xinxitv.setTextColor(getResources().getColor(R.color.white));
                cluetv.setTextColor(getResources().getColor(R.color.maincolor));
                xinxitv.setBackgroundResource(R.drawable.zuo_shi);
                cluetv.setBackgroundResource(R.drawable.you_tou);
                // The info tab builds its URL from a different base than the initial URL, so the
                // first tap on it always differs and reloads.
                tabUrl = URL.GENJIN + "order/uorder/detailsworkorder?workId=" + workId + "&flag=" + flag + "&source=2&uid=" + uid + "&paras=" + info;
                if (!url.equals(tabUrl)) {
                    url = tabUrl;
                    webView.loadUrl(url);
                }


                break;
            case R.id.clueguiji:
                cluetv.setTextColor(getResources().getColor(R.color.white));
                xinxitv.setTextColor(getResources().getColor(R.color.maincolor));
                cluetv.setBackgroundResource(R.drawable.you_shi);
                xinxitv.setBackgroundResource(R.drawable.zuo_tou);
                // The track-tab URL leaves out flag.
                tabUrl = URL.KEFU_GONGDANGUIJI + "?workId=" + workId + "&source=2&uid=" + uid + "&paras=" + info;
                if (!url.equals(tabUrl)) {
                    url = tabUrl;
                    webView.loadUrl(url);
                }

                break;

            case R.id.gongdan_call:
                // The default workId of -1 means no call can be placed without a real id.
                if (workId > 0) {
                    call();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the page in url is refreshed after any child
        // activity closes.
        webView.loadUrl(url);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            // The progress dialog is cancelled and the field nulled so that callbacks arriving
            // late skip it. The receiver is then unregistered to match the registration in
            // onCreate.
            progressDialog.cancel();
            progressDialog = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }

}
