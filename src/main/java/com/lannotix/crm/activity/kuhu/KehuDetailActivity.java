/*
 * Shows one customer's detail page, chosen by the cid intent extra, inside a pull-to-refresh
 * WebView. onCreate builds the page URL from cid and from the stored user id, paras and
 * permissions, then loads it. After each in-app page finishes, a permission JSON is passed to the
 * page's GetMenu. The page calls back through the bridge registered as "kehu" to open native
 * screens, place calls through a server endpoint, pick a map location or sign out. The url field
 * tracks the page now shown and oldUrl keeps the starting page; back, pull-down, onStart and a
 * successful submit all reload from these two.
 */
package com.lannotix.crm.activity.kuhu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.common.SelectAddress;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.MyHttpCallback;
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

public class KehuDetailActivity extends Activity {


    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.add_kehu)
    ImageView addKehu;
    @Bind(R.id.web_kehu_detail)
    PullToRefreshWebView pullToRefreshWebView;
    @Bind(R.id.txt_kehu_title)
    TextView txtKehuTitle;
    @Bind(R.id.add_kehu_save)
    TextView save;
    private WebView webView;
    /**
     * Customer id from the launching intent, or -1 when the extra is absent. With -1, the confirm
     * button in the call dialog does nothing, because it requires cid above zero.
     */
    private int cid;
    private String info;
    /**
     * Holds the permission entry whose series is "0002", serialized by Gson. It stays null if no
     * entry matches, and the concatenation in onPageFinished then sends GetMenu('null').
     */
    private String json;
    /**
     * Address of the page now shown. Set when an in-app link is followed and reset to oldUrl on
     * back or after a successful submit.
     */
    private String url;
    /**
     * Starting page built in onCreate. Compared with url to decide whether back returns to it or
     * finishes the activity.
     */
    private String oldUrl;
    private List<PermissionBean.MessageBean.AntcheBean> permissionBeanList;
    private CustomProgressDialog waitDialog;
    private boolean isTixing;
    private String uid;
    /**
     * Passed as the string "1" or "0" in the page query strings, depending on the stored
     * PERMISSIONS string.
     */
    private String isCustomerservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kehu_detail);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        permissionBeanList = Message2PermissionBean.readPermissionList();
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);

        // Both preference reads default to an empty string, so a missing Uid or paras still builds
        // a URL, with empty values.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");

        Intent intent = getIntent();
        cid = intent.getIntExtra("cid", -1);

        // Uses only the first entry with series "0002". The TypeToken gives Gson the declared
        // nested bean type for serialization.
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0002".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(antcheBean, type);
                break;
            }
        }
        // The search includes the surrounding commas, so 0002 must appear as a whole
        // comma-delimited token. For example, ",0002,0005," matches, while ",10002," does not.
        if (((String) SPUserInfoUtil.get(this, "PERMISSIONS", "")).indexOf(",0002,") == -1) {
            isCustomerservice = "0";
        } else {
            isCustomerservice = "1";
        }

        // With cid 15 and no matching permission, the query ends in
        // CID=15&source=2&paras=<info>&Uid=<uid>&isCustomerservice=0.
        url = URL.QUNGE_H5_URL + "/crm/user/index?CID=" + cid + "&source=2&paras=" + info + "&Uid="+uid+"&isCustomerservice="+isCustomerservice;
        oldUrl = url;


        // addRefresh only installs the listener. Its callback reads webView when a pull happens,
        // and by then the next line has assigned it.
        addRefresh();
        webView = pullToRefreshWebView.getRefreshableView();
        // JavaScript is required both for the javascript: calls this class makes (GetMenu,
        // getAddressName, SubmitRemind) and for the kehu bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link whose scheme, host and port match one of the configured bases stays in
                // the WebView and becomes the new url, so back can later return to oldUrl. Any
                // other link is handed to an external activity, and a missing handler is only
                // logged. Returning true in both branches stops the WebView from loading the link
                // itself.
                if (isAppPage(url)) {
                    KehuDetailActivity.this.url = url;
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
                // Each page start shows the modal wait dialog. onPageFinished dismisses it and
                // ends any running pull-to-refresh animation.
                super.onPageStarted(view, url, favicon);
                if (waitDialog != null) {
                    waitDialog.show();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (pullToRefreshWebView != null) {
                    pullToRefreshWebView.onRefreshComplete();
                }
                // GetMenu is called only on in-app pages, so the permission JSON goes only to
                // those hosts. The JSON is wrapped in single quotes, so the page receives it as
                // one string argument.
                if (isAppPage(url)) {
                    webView.loadUrl("javascript:GetMenu('" + json + "')");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach this object as window.kehu. Its methods run on a WebView background
        // thread, which is why the ones that touch views post work to the UI thread.
        webView.addJavascriptInterface(new JavaScriptInterface(), "kehu");
    }

    private static boolean isAppPage(String target) {
        if (target == null) {
            return false;
        }
        Uri uri = Uri.parse(target);
        String[] bases = {String.valueOf(URL.QUNGE_H5_URL), String.valueOf(URL.KEHU_H5_URL), String.valueOf(URL.Url)};
        for (String base : bases) {
            Uri b = Uri.parse(base);
            if (b.getHost() != null && b.getHost().equalsIgnoreCase(uri.getHost())
                    && b.getScheme() != null && b.getScheme().equalsIgnoreCase(uri.getScheme())
                    && b.getPort() == uri.getPort()) {
                return true;
            }
        }
        return false;
    }

    private void addRefresh() {
        InitRefreshView.initRefreshViewLabel(pullToRefreshWebView);
        // Allows pull-down only. A pull reloads the current url, and onPageFinished calls
        // onRefreshComplete to stop the indicator.
        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                webView.loadUrl(url);
            }


            // Not triggered in PULL_FROM_START mode, but OnRefreshListener2 requires the method.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the request 345 started by ChoiceMap, and only when SelectAddress returns
        // result code 123. A non-empty address is sent to the page's getAddressName as a JSON
        // string built by concatenation, for example
        // {"address":"X","longitude":"1.5","latitude":"2.5"}. An empty address sends nothing.
        if (requestCode == 345 && resultCode == 123) {
            String address = data.getStringExtra("address");
            String longitude = data.getStringExtra("longitude");
            String latitude = data.getStringExtra("latitude");

            if (!address.equals("")) {
                String msg = "{\"address\":\""+address+"\",\"longitude\":\""+longitude+"\",\"latitude\":\""+latitude+"\"}";
                webView.loadUrl("javascript:getAddressName('"+msg+"')");

            }
        }
    }

    /**
     * Back returns from a followed in-app page to the starting page, or finishes the activity when
     * already there. Save asks the page to submit through SubmitRemind, and the outcome comes back
     * in submitSuccess. Add opens the share list in KehuDeatailDoSomethingActivity with the
     * customer and user parameters.
     */
    @OnClick({R.id.img_back, R.id.add_kehu, R.id.add_kehu_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                isTixing = false;
                if (!url.equals(oldUrl)) {
                    url = oldUrl;
                    webView.loadUrl("");
                    webView.loadUrl(url);
                    // Restores the header to its starting-page state: original title, add icon
                    // visible, save text hidden.
                    txtKehuTitle.setText("客户资料");
                    addKehu.setVisibility(View.VISIBLE);
                    save.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.add_kehu_save:
                webView.loadUrl("javascript:SubmitRemind()");
                break;
            case R.id.add_kehu:
                Intent share = new Intent(this, KehuDeatailDoSomethingActivity.class);
                share.putExtra("title", "共享客户");
                share.putExtra("url", URL.KEHU_H5_URL + "/crm/home/ShareList?cid=" + cid + "&uid="+uid+"&source=2&paras=" + info+"&isCustomerservice="+isCustomerservice);
                startActivity(share);
                break;
        }
    }

    /**
     * Same logic as the back image in onClick. The system back key never walks the WebView's own
     * history; it only compares url with oldUrl.
     */
    @Override
    public void onBackPressed() {
        isTixing = false;
        if (!url.equals(oldUrl)) {
            url = oldUrl;
            webView.loadUrl("");
            webView.loadUrl(url);
            txtKehuTitle.setText("客户资料");
            addKehu.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the current url whenever the activity becomes visible, such as on return from
        // the edit, share or follow screens, so the page is fetched again. On first start this
        // repeats the load issued in onCreate.
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the wait dialog so it is not left attached to a destroyed window. Nulling it
        // makes the WebViewClient's null checks skip it afterwards.
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
    }

    //js调用方法
    class JavaScriptInterface {

        @JavascriptInterface
        public void Clients(String cid, String type) {
            // The cid parameter shadows the activity's int field, so every URL and extra built
            // here uses the id string passed by the page. An unrecognised type does nothing. For
            // genjin, the id must parse as an int, or parseInt throws NumberFormatException.
            if (type.equals("xiugai")) {
                Intent xiugai = new Intent(KehuDetailActivity.this, KehuAddActivity.class);
                xiugai.putExtra("cid", cid);
                xiugai.putExtra("flag", true);
                startActivity(xiugai);
            } else if (type.equals("tixing")) {
                Intent tixing = new Intent(KehuDetailActivity.this, KehuDeatailDoSomethingActivity.class);
                tixing.putExtra("title", "添加提醒");
                tixing.putExtra("url", URL.KEHU_H5_URL + "/crm/home/RemindInfo?cid=" + cid + "&uid=" + uid+"&source=2&paras=" + info);
                startActivity(tixing);
            } else if (type.equals("genjin")) {
                Intent intent = new Intent(KehuDetailActivity.this, AddFollowActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("clueId", Integer.parseInt(cid));
                startActivity(intent);
            } else if (type.equals("yewuwanglai")) {
                Intent yewuwanglai = new Intent(KehuDetailActivity.this, KehuDeatailDoSomethingActivity.class);
                yewuwanglai.putExtra("title", "业务往来");
                // Unlike the other screens, this one also receives the device coordinates held in
                // MyApplication.
                yewuwanglai.putExtra("url", URL.KEHU_H5_URL + "/crm/home/businessDealings?cid=" + cid + "&uid=" + uid+  "&source=2&longitude="+ MyApplication.longitude +"&latitude="+MyApplication.latitude+"&paras=" + info);
                startActivity(yewuwanglai);
            }
        }


        @JavascriptInterface
        public void  submitSuccess(String result){
            try {
                // Expects a JSON object with string fields state and message. State "1" resets to
                // the starting page; any other state shows message as a toast. The wait dialog is
                // dismissed afterwards in both cases, but malformed JSON or a missing field throws
                // JSONException before that step, so the dialog stays up.
                JSONObject jsonObject = new JSONObject(result);
                String flag = jsonObject.getString("state");
                String message = jsonObject.getString("message");
                if (flag.equals("1")){

                    // View changes are posted to the UI thread because this method runs on the
                    // bridge thread.
                    KehuDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isTixing = false;
                            url = oldUrl;
                            webView.loadUrl("");
                            webView.loadUrl(url);
                            txtKehuTitle.setText("客户资料");
                            addKehu.setVisibility(View.VISIBLE);
                            save.setVisibility(View.GONE);
                        }
                    });
                }else{

                    ToastUtil.contantShow(KehuDetailActivity.this,message);
                }

                KehuDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.dismiss();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void StartReload(String text){
            // Lets the page show the wait dialog. It is normally dismissed again by onPageFinished
            // or submitSuccess.
            KehuDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.show();
                }
            });
        }


        //地图定位选取
        @JavascriptInterface
        public void ChoiceMap(){
            // Request code 345 routes the SelectAddress result back to onActivityResult, which
            // forwards the picked address to the page.
            Intent intent = new Intent(KehuDetailActivity.this, SelectAddress.class);
            startActivityForResult(intent, 345);
        }

        //拨打电话
        @JavascriptInterface
        public void call(final String phoneNum){
            // Builds and shows a dialog, so it runs on the UI thread like StartReload.
            KehuDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater.from(KehuDetailActivity.this).inflate(R.layout.dialog_call, null);

                    // The dialog is shown before setContentView, because AlertDialog installs its
                    // own content when first shown and would otherwise replace this layout. The
                    // views are then looked up inside the dialog's window.
                    final AlertDialog dialog = new AlertDialog.Builder(KehuDetailActivity.this).create();
                    dialog.show();
                    dialog.setContentView(R.layout.dialog_call);

                    TextView phone = (TextView) dialog.findViewById(R.id.call_number);

                    Button cancle = (Button) dialog.findViewById(R.id.cancle);
                    Button confirm = (Button) dialog.findViewById(R.id.confirm);
                    // Only 11-character numbers are masked, keeping the first three and last four
                    // characters; for example, 12345678901 shows as 123****8901. Numbers of any
                    // other length leave the layout's own text in place.
                    if (phoneNum.length()==11) {
                        phone.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7));
                    }
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is sent only for a positive cid, so a screen opened
                            // without the extra ignores confirm and the dialog stays open.
                            if (cid>0) {
                                String callURL = URL.Url + "/Call/MakingCalls";
                                HttpParams params = new HttpParams();
                                params.put("uid", uid);
                                params.put("called", phoneNum);
                                params.put("type", 1);
                                params.put("sourceid", cid);
                                params.put("address", MyApplication.address);
                                // Sent as longitude then latitude joined by a comma, for example
                                // 121.5,31.2.
                                params.put("coordinate", MyApplication.longitude + "," + MyApplication.latitude);
                                params.put("paras", info);

                                RxVolley.post(callURL, params, new MyHttpCallback() {
                                    @Override
                                    public void requestSuccess(String code, String strMsg) {
                                        // On success the server's message field is toasted. If the
                                        // response is not parseable JSON it is only logged, and
                                        // the dialog still closes. On failure a fixed toast
                                        // appears and the dialog stays open.
                                        try {
                                            JSONObject jsonObject = new JSONObject(strMsg);
                                            ToastUtil.contantShow(KehuDetailActivity.this, jsonObject.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void requestFailure(int errorNo, String strMsg) {
                                        ToastUtil.contantShow(KehuDetailActivity.this, "获取数据失败");
                                    }


                                });
                            }

                        }
                    });
                }
            });
        }


        @JavascriptInterface
        public void SignOut(String json) {
            // Clears the stored preferences and calls the application's exit before opening
            // LoginActivity. Starting it from the application context rather than an activity
            // requires FLAG_ACTIVITY_NEW_TASK.
            SPUserInfoUtil.clear(MyApplication.context);
            MyApplication.getInstance().exit();
            Intent intent = new Intent(MyApplication.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
            ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
        }


        /**
         * 点击图片显示
         * 是一个数组
         *
         * @param pics
         */
        @JavascriptInterface
        public void OpenPic(String[] pics) {
            // The page passes its pictures as one String array, which goes whole under the extra
            // "list" to PhotoPreviewActivity.
            Intent photo = new Intent(KehuDetailActivity.this, PhotoPreviewActivity.class);
            photo.putExtra("list", pics);
            startActivity(photo);
        }
    }

}
