/*
 * Shows the pending-dispatch work order list in a pull-to-refresh WebView and connects that page
 * to native screens. onCreate reads the stored user values and permissions, builds the list
 * address, sets up the WebView clients and registers the "workorder" JavaScript bridge; onStart
 * then loads the list. After each page finishes, the activity pushes the permission JSON into the
 * page, and on the new-order page it also pushes the current location. The page calls back through
 * JavaScriptInterface to open native activities, show or hide the progress dialog, or return to
 * the list. A location broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * updates the stored address and coordinates.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.xiansuo.ClueDetailActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单管理
 */
public class GongDanManageActivity extends Activity {

    @Bind(R.id.gongdan_iv)
    ImageView gongdanIv;
    @Bind(R.id.gongdan_web)
    PullToRefreshWebView gongdanWeb;
    @Bind(R.id.add_gongdan)
    ImageView add;
    @Bind(R.id.gongdan_title)
    TextView title;
    @Bind(R.id.submit)
    TextView submit;

    private WebView webView;

    private String url;
    private String oldUrl;
    private String uid;
    private String username;
    private String pwd;
    private CustomProgressDialog progressDialog;
    private String info;
    private String json;

    /**
     * 当前位置
     **/
    private String address = MyApplication.address;
    /**
     * The coordinates start as the application's values when the activity is created and later
     * change only through mBroadcastReceiver.
     */
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;

    /**
     * 动态注册广播接收者
     **/
    public void registerBoradcastReceiver() {
        // This registration pairs with unregisterReceiver in onDestroy; only broadcasts with the
        // MyApplication.LOCATION action reach the receiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongdan_manage);
        ButterKnife.bind(this);
        registerBoradcastReceiver();

        MyApplication.getInstance().addActivity(this);

        String power= (String) SPUserInfoUtil.get(GongDanManageActivity.this,"PERMISSIONS","");
        // The stored permission string is searched for the code with a comma on each side, so a
        // longer code that merely starts with these digits does not count; without a match the add
        // icon is hidden.
        if(power.indexOf(",001600010001,")==-1){
            add.setVisibility(View.GONE);
        }

        /**获取权限**/
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList= Message2PermissionBean.readPermissionList();
        // Only the first entry of series "0016" is serialized. If no entry matches, json stays
        // null and the GetPower call after page load is skipped.
        for (int i=0;i<permissionBeanList.size();i++){
            String  seri=permissionBeanList.get(i).getSeries();
            if("0016".equals(seri)){
                PermissionBean.MessageBean.AntcheBean item=permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>(){}.getType();
                Gson gson = new Gson();
                json=gson.toJson(item, type);
                break;
            }
        }

        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        pwd = (String) SPUserInfoUtil.get(this, "PassWord", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");

        url = URL.PAIDAN_WAIT + "?uid=" + uid+ "&source=2&paras="+info;

        // oldUrl keeps the list address. The back icon, onBackPressed, onStart and redirectToList
        // compare url with it to decide whether the list is showing.
        oldUrl = url;

        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        webView = gongdanWeb.getRefreshableView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links on the same host as URL.GONGDAN load inside this WebView. Any other link
                // goes to an ACTION_VIEW intent; a link such as tel: has no host, so
                // equalsIgnoreCase receives null, returns false and takes that path. When no app
                // handles the intent, the exception is only logged.
                if (Uri.parse(URL.GONGDAN).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every link stops the WebView from loading by itself, so
                // same-host pages load only through the explicit loadUrl above.
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown on every page start and dismissed in onPageFinished, so a
                // reload also shows it.
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's body HTML is handed to JavaScriptInterface.show, which logs the user
                // out when the body is exactly "signout".
                webView.loadUrl("javascript:workorder.show(document.body.innerHTML);");

                if (gongdanWeb != null) {
                    // This ends the pull-to-refresh spinner started by onPullDownToRefresh.
                    gongdanWeb.onRefreshComplete();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(json!=null){
                    // JSONObject.quote turns the JSON into a JavaScript string literal with
                    // escaped quotes, so GetPower receives text rather than an object.
                    webView.loadUrl("javascript:GetPower("+JSONObject.quote(json)+")");
                }


//当地址为派单中心列表进入新增工单页面的时候,调用原生传递当前位置信息
                if(url.equals(URL.GONGDAN + "order/order/application?uid=" + uid+ "&source=2&paras="+info)) {
                    // Here url is the finished page's address, which must equal the new-order
                    // address character for character. For example, address "A" with longitude
                    // 120.1 and latitude 30.2 gives
                    // {"address":"A","longitude":"120.1","latitude":"30.2"}. The coordinates are
                    // sent as strings, and the whole message is quoted again for the call.
                    String msg="{\"address\":"+JSONObject.quote(address)+",\"longitude\":\""+longitude+"\",\"latitude\":\""+latitude+"\"}";
                    webView.loadUrl("javascript:getAddressName(" +JSONObject.quote(msg) + ")");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Every alert from the page, whatever its message, opens this fixed dispatch
                // confirmation. show() runs before setContentView because AlertDialog builds its
                // own layout on first show, which would replace content set earlier.
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                Button surebtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                Button falsebtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                TextView texttishi = (TextView) dialog
                        .findViewById(R.id.tishi_tv);
                texttishi.setText("是否立即派单？");
                surebtn.setText("确定");
                surebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming tells the page to go ahead with
                        // saveApplicationCallBack('YES'); the other button only closes the dialog
                        // and sends nothing.
                        webView.loadUrl("javascript:saveApplicationCallBack('YES')");
                        dialog.dismiss();
                    }
                });
                falsebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // cancel() ends the JavaScript alert at once so the page is not left waiting.
                // Returning true stops the WebView from showing its default alert.
                result.cancel();
                return true;
            }
        });

        // The name "workorder" must match the object the page scripts call, including the
        // workorder.show call made after each page finishes.
        webView.addJavascriptInterface(new JavaScriptInterface(), "workorder");

        // This only installs the pull listener; the first load happens in onStart.
        onRefresh();
    }

    private void onRefresh() {
        // Only pulling down from the top refreshes; the pull-up callback below is empty.
        gongdanWeb.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(gongdanWeb);
        gongdanWeb
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<WebView> refreshView) {
                        // A refresh reloads the field url rather than the page currently shown.
                        webView.loadUrl(url);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

                    }

                });
    }

    @OnClick({R.id.submit, R.id.gongdan_iv, R.id.add_gongdan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // The page's saveApplication shows its own progress and results through Saveing,
                // SaveError and redirectToList.
                webView.loadUrl("javascript:saveApplication()");
                break;
            case R.id.gongdan_iv:
                // This is the same logic as onBackPressed: when url differs from oldUrl, the list
                // header is restored and the list reloads; otherwise the activity closes.
                if (!url.equals(oldUrl)) {
                    title.setText("待派单");
                    add.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.GONE);
                    url = oldUrl;
                    webView.loadUrl(url);
                } else {
                    finish();
                }
                break;
            case R.id.add_gongdan:
                Intent intent = new Intent(this, NewGongDanActivity.class);
                // The address is built the same way as the one that onPageFinished compares
                // against before sending the location.
                intent.putExtra("url", URL.GONGDAN + "order/order/application?uid=" + uid+"&source=2&paras="+info);
                intent.putExtra("title", "新增工单");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If url matches oldUrl, back closes the activity. Otherwise the header is reset to the
        // list title, the add icon returns, submit is hidden, and the list reloads.
        if (!url.equals(oldUrl)) {
            title.setText("待派单");
            add.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
            url = oldUrl;
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list reloads every time the activity becomes visible again, for example after
        // returning from NewGongDanActivity.
        if (url.equals(oldUrl)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is set to null so that later page callbacks, which all check for null, leave
        // it alone.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 自定义接口作为客户端与Web通信
     */
    private class JavaScriptInterface {

        /**
         * Bridge methods are called off the UI thread, which is why the dialog methods below post
         * their work with runOnUiThread.
         */
        @JavascriptInterface
        public void show(String canshu) {
            // The exact text "signout" clears all stored user preferences and closes the
            // application's activities. FLAG_ACTIVITY_NEW_TASK is required because LoginActivity
            // is started from the application context.
            if (canshu.equals("signout")) {
                //移除登录信息
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                //跳转到登录页面
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }

        @JavascriptInterface
        public void Saveing(String data) {
            // The page calls this while saving; SaveError hides the dialog again.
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
        public void SaveError(String data) {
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
        public void close(int clueId) {
            Intent intent = new Intent(GongDanManageActivity.this, NoWorkOrderActivity.class);
            // The value "from" 3 tells NoWorkOrderActivity which caller opened it.
            intent.putExtra("from", 3).putExtra("clueId", clueId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void follow(int clueId, String from) {
            Intent intent = new Intent(GongDanManageActivity.this, AddFollowActivity.class);
            intent.putExtra("clueId", clueId);
            // A from value of "0" maps to type 1, and any other value maps to type 3.
            intent.putExtra("type", from.equals("0") ? 1 : 3);
            startActivity(intent);
        }

        @JavascriptInterface
        public void RedirectToURL(int id) {
            Intent intent = new Intent(GongDanManageActivity.this, PaidanNowActivity.class);
            // Both redirects open PaidanNowActivity with the same id. type 1 is used here, and
            // RedirectReStartWorkOrder passes 2.
            intent.putExtra("ClueId", id).putExtra("type", 1);
            startActivity(intent);
        }

        @JavascriptInterface
        public void RedirectReStartWorkOrder(int id) {
            Intent intent = new Intent(GongDanManageActivity.this, PaidanNowActivity.class);
            intent.putExtra("ClueId", id).putExtra("type", 2);
            startActivity(intent);
        }

        @JavascriptInterface
        public void redirectToList(String state) {
            try {
                // The page sends text such as {"state":true,"message":"saved"}. When state is true
                // the list reloads on the UI thread, and the message is shown either way.
                // Malformed JSON or a missing key throws JSONException, which is only logged, so
                // no message appears.
                JSONObject jsonObject = new JSONObject(state);
                boolean numState = jsonObject.getBoolean("state");
                String mes = jsonObject.getString("message");
                if (numState) {
                    // url is set before the Runnable is posted, so the reload reads the list
                    // address.
                    url = oldUrl;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                            title.setText("待派单");
                            add.setVisibility(View.VISIBLE);
                            submit.setVisibility(View.GONE);
                        }
                    });
                    ToastUtil.contantShow(GongDanManageActivity.this, mes);
                } else {
                    ToastUtil.contantShow(GongDanManageActivity.this, mes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void ShowDetail(int clueID, String from, String mobile) {
            // A from value of "0" opens ClueDetailActivity with clueId and isfromorder. Anything
            // else opens KefuXiangqingActivity with workId and flag 6. For example, ShowDetail(15,
            // "0", m) passes clueId "15". Every case also passes mobile.
            Class cls = ClueDetailActivity.class;
            if (!from.equals("0")) {
                cls = KefuXiangqingActivity.class;
            }
            Intent intent = new Intent(GongDanManageActivity.this, cls);
            if (from.equals("0")) {
                intent.putExtra("clueId", clueID + "");
                intent.putExtra("isfromorder", true);
            } else {
                intent.putExtra("workId", clueID + "");
                intent.putExtra("flag", 6);
            }
            intent.putExtra("mobile", mobile);
            startActivity(intent);
        }

    }
    /**
     * 定位信息接收者
     **/
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String addressStr = intent.getStringExtra("address");
                // A missing coordinate reads as 0.
                double longitudeGet = intent.getDoubleExtra("longitude", 0);
                double latitudeGet = intent.getDoubleExtra("latitude", 0);
                //定位服务，定位到数据
                if (!"".equals(addressStr)&&!addressStr.equals(address)) {
                    address = addressStr;
                    longitude = longitudeGet;
                    latitude = latitudeGet;
                }
            }
        }
    };
}
