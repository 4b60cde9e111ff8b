/*
 * Shows a work-order detail page in a WebView and lets that page drive native screens through a
 * JavaScript bridge. onCreate reads stored login values and intent extras, builds the detail URL,
 * sets up the WebView client and registers JavaScriptInterface as "workorder". onStart loads url,
 * so each return to this screen reloads whichever tab was last chosen. Two header tabs switch url
 * between the detail and track pages, and isTrack stops the active tab from reloading itself.
 * After each page load the client calls the bridge and pushes the permission JSON to GetPower. The
 * call button opens a confirm dialog that posts a call request to the server.
 */
package com.lannotix.crm.activity.gongdan;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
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

public class KefuXiangqingActivity extends AppCompatActivity {


    @Bind(R.id.kefu_xiangqing_web)
    WebView webview;
    @Bind(R.id.yanshou_back)
    ImageView imgback;
    @Bind(R.id.yanshouxinxibase)
    TextView xinxitv;
    @Bind(R.id.yanshouclueguiji)
    TextView cluetv;
    @Bind(R.id.clue_call)
    ImageView call;
    /**
     * The page currently in use; the tab clicks change it, and onStart and redirectToList(1)
     * reload it.
     */
    private String url;
    private String uid;
    /**
     * Intent extra "flag", or -1 when absent, sent as the flag parameter of the detail URL.
     */
    private int flag;
    private int type;
    private String workId;
    /**
     * True while the track tab is selected, false for the detail tab.
     */
    private boolean isTrack = false;
    private String username;
    private String pwd;
    /**
     * Stored "paras" value, appended to every page URL and sent with the call request.
     */
    private String info;
    private CustomProgressDialog progressdialog;
    private String phoneNum;
    /**
     * Captured when the activity is constructed, so a later change to MyApplication.address is not
     * seen here.
     */
    private String address = MyApplication.address;
    private Button sureBtn;
    private Button falseBtn;
    private TextView tishitv;
    /**
     * Permission entry with series "0016" as JSON; stays null when no entry matches, and then
     * GetPower is never called.
     */
    private String json;
    private String coords;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_xiangqing);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        // Keeps only the first entry whose series is "0016"; the break stops at that match.
        List<PermissionBean.MessageBean.AntcheBean> list = Message2PermissionBean.readPermissionList();
        for (int i = 0; i < list.size(); i++) {
            String series = list.get(i).getSeries();
            if ("0016".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcheBean = list.get(i);
                // The TypeToken gives Gson the exact element type to serialize.
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(antcheBean, type);
                break;
            }
        }
        // For example, longitude 116.4 and latitude 39.9 give "116.4,39.9", captured once here.
        coords = MyApplication.longitude + "," + MyApplication.latitude;
        flag = getIntent().getIntExtra("flag", -1);
        //用户登录信息
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        pwd = (String) SPUserInfoUtil.get(this, "PassWord", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        workId = getIntent().getStringExtra("workId");
        type = getIntent().getIntExtra("type", -1);
        phoneNum = getIntent().getStringExtra("mobile");
        // The call button is hidden when the number is null, empty or "123", so call() is normally
        // reached only with a real number.
        if (phoneNum == null || "".equals(phoneNum) || "123".equals(phoneNum)) {
            call.setVisibility(View.GONE);
        }

        // For example, uid "7", workId "15", flag 1 and info "p" give KEFU_XIANGQING +
        // "?uid=7&workId=15&flag=1&source=2&paras=p".
        url = URL.KEFU_XIANGQING + "?uid=" + uid + "&workId=" + workId + "&flag=" + flag + "&source=2&paras=" + info;
        // Shown at every page start and dismissed when the page finishes.
        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
                if (progressdialog != null) {
                    progressdialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the finished page's body to the bridge's show(). Only a body exactly
                // equal to "signout" has any effect.
                super.onPageFinished(view, url);
                // Passes the finished page's body to the bridge's show(). Only a body exactly
                // equal to "signout" has any effect.
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                // The JSON goes into the page's GetPower function as a single-quoted string
                // literal.
                if (json != null) {
                    webview.loadUrl("javascript:GetPower('" + json + "')");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Shows a "refresh failed" toast for each error the WebView reports.
                ToastUtil.showLong(KefuXiangqingActivity.this, "刷新失败");
            }
        });

        webview.setWebChromeClient(new WebChromeClient());
        // The name "workorder" must match the prefix of the calls in onPageFinished and in the
        // pages.
        webview.addJavascriptInterface(new JavaScriptInterface(), "workorder");
    }

    @OnClick({R.id.clue_call, R.id.yanshou_back, R.id.yanshouxinxibase, R.id.yanshouclueguiji})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clue_call:
                // parseInt throws NumberFormatException when workId is null or not numeric. Only a
                // positive id opens the call dialog.
                if (Integer.parseInt(workId) > 0) {
                    call();
                }
                break;
            case R.id.yanshou_back:
                finish();
                break;
            case R.id.yanshouxinxibase:
                // Acts only when leaving the track tab, so tapping the active tab reloads nothing.
                if (isTrack) {
                    isTrack = false;
                    xinxitv.setTextColor(getResources().getColor(R.color.white));
                    cluetv.setTextColor(getResources().getColor(R.color.maincolor));
                    xinxitv.setBackgroundResource(R.drawable.zuo_shi);
                    cluetv.setBackgroundResource(R.drawable.you_tou);
                    url = URL.KEFU_XIANGQING + "?uid=" + uid + "&workId=" + workId + "&flag=" + flag + "&source=2&paras=" + info;
                    webview.loadUrl(url);
                }
                break;
            case R.id.yanshouclueguiji:
                if (!isTrack) {
                    isTrack = true;
                    cluetv.setTextColor(getResources().getColor(R.color.white));
                    xinxitv.setTextColor(getResources().getColor(R.color.maincolor));
                    cluetv.setBackgroundResource(R.drawable.you_shi);
                    xinxitv.setBackgroundResource(R.drawable.zuo_tou);
                    // The track page uses the GONGDAN base with a fixed flag=6; for example,
                    // workId "15" gives GONGDAN + "order/order/track?workId=15&flag=6&uid=...".
                    url = URL.GONGDAN + "order/order/track?workId=" + workId + "&flag=6&uid=" + uid + "&source=2&paras=" + info;
                    webview.loadUrl(url);

                }
                break;
        }
    }

    private boolean isAppPage(String link) {
        // Opaque links such as "tel:" or relative links have no host, so they return false and go
        // to ACTION_VIEW.
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        for (String base : new String[]{URL.KEFU_XIANGQING, URL.GONGDAN, URL.Url}) {
            // Compares hosts ignoring case. A base with no host yields null, which never matches.
            if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    private void call() {
        LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
        // The dialog is shown first, so the custom layout set next replaces the layout AlertDialog
        // installs on show, and the findViewById calls below find its views.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_call);
        TextView phone = (TextView) dialog.findViewById(R.id.call_number);
        Button cancle = (Button) dialog.findViewById(R.id.cancle);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);

        // Masks an 11-digit number: "13812345678" gives "138" + "****" + "5678". Numbers of other
        // lengths keep the layout's own text.
        if (phoneNum.length() == 11) {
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
            public void onClick(View view) {

                // Covers the request; each of the two callbacks dismisses it.
                progressdialog.show();
                String url = URL.Url + "/Call/MakingCalls";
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
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            ToastUtil.contantShow(KefuXiangqingActivity.this, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (progressdialog != null && progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void requestFailure(int errorNo, String strMsg) {
                        if (progressdialog != null && progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        ToastUtil.contantShow(KefuXiangqingActivity.this, "获取数据失败");
                    }
                });
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start and after returning from any screen the bridge opened, so the
        // current tab is reloaded each time.
        webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null so the bridge and client callbacks that check for null skip the dialog after
        // destruction.
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
    }

    /**
     * Page scripts call these methods on a WebView background thread, which is why the methods
     * that change the dialog or the WebView post to the UI thread.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void show(String data) {
            // Clears the stored user info, closes the app's tracked activities and opens
            // LoginActivity. NEW_TASK is needed because the start uses the application context
            // rather than an activity.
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
        public void SaveError(String data) {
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
        public void redirectToList(int type) {
            if (type == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl(url);
                    }
                });

            }
        }

        @JavascriptInterface
        public void redirectToPage(int workId) {
            Intent intent = new Intent(KefuXiangqingActivity.this, ChehuiActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("workId", workId);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void follow(int workId) {
            Intent intent = new Intent(KefuXiangqingActivity.this, AddFollowActivity.class);
            intent.putExtra("clueId", workId);
            intent.putExtra("type", 3);
            startActivity(intent);
        }

        @JavascriptInterface
        public void edit(int workId) {
            Intent intent = new Intent(KefuXiangqingActivity.this, NewGongDanActivity.class);
            intent.putExtra("workId", workId + "");
            intent.putExtra("isEdit", true);
            startActivity(intent);
        }

        @JavascriptInterface
        public void RedirectReStartWorkOrder(int clueId) {
            Intent intent = new Intent(KefuXiangqingActivity.this, PaidanNowActivity.class);
            intent.putExtra("ClueId", clueId);
            intent.putExtra("type", 2);
            startActivity(intent);
        }

        @JavascriptInterface
        public void withdraw(int clueId) {
            Intent intent = new Intent(KefuXiangqingActivity.this, ChehuiActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("workId", clueId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void closeWorkOrder(int clueId) {
            Intent intent = new Intent(KefuXiangqingActivity.this, ChehuiActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("workId", clueId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void OpenPic(String[] pics) {
            Intent intent = new Intent(KefuXiangqingActivity.this, PhotoPreviewActivity.class);
            intent.putExtra("list", pics);
            startActivity(intent);
        }
    }

}
