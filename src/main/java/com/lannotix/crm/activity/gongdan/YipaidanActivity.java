/*
 * Shows one work-order list page in a pull-to-refresh WebView and bridges that page to native
 * screens. onCreate picks the list endpoint and title from the intent's type extra, builds the
 * list address, and wires the WebView clients and the workorder JavaScript bridge. Each finished
 * in-app page receives a permission JSON and the current location through JavaScript calls. Page
 * scripts call the bridge to open edit, follow-up, detail, withdraw and re-dispatch screens or to
 * reload. The url and oldUrl fields are shared by every path: back, refresh, resume and reload
 * requests all load from them.
 */
package com.lannotix.crm.activity.gongdan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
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
 * 已派单 or 待验收 or 已拒单界面
 */
public class YipaidanActivity extends AppCompatActivity {

    @Bind(R.id.yipaidan_back)
    ImageView yipaidanback;
    private WebView webview;
    @Bind(R.id.yipaidan_web)
    PullToRefreshWebView refreshWebView;
    /**
     * Chooses the dialog text and callback in onJsAlert; while true, onResume skips reloading.
     */
    private boolean isEdit;
    private CustomProgressDialog progressdialog;
    private TextView tishitv;
    private Button surebtn;
    private String uid;
    private String username;
    /**
     * Address of the page currently shown; in-app link clicks replace it, and back,
     * pull-to-refresh, resume and reload requests load it.
     */
    private String url;
    /**
     * Gson form of the first permission entry whose series is "0016"; it stays null if none
     * matches, and GetPower is then not called.
     */
    private String json;
    @Bind(R.id.yipaidan_tv)
    TextView tvTitle;
    private Button falsebtn;
    private String info;
    /**
     * Intent extra choosing the list: 1, 2 or 3, else -1, which leaves urls null.
     */
    private int type;
    /**
     * Endpoint of the chosen list without its query; isAppUrl compares link hosts against it.
     */
    private String urls;
    /**
     * The list address built in onCreate; url is reset to it when leaving a sub-page.
     */
    private String oldUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yipaidan);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");

        // With type 3, urls becomes the refused-order endpoint and the third title is shown; any
        // other value leaves urls null and the title unchanged.
        type = getIntent().getIntExtra("type", -1);
        if (type == 2) {
            urls = URL.GONGDAN_YIPAIDAN;
            tvTitle.setText("已派单");
        } else if (type == 1) {
            urls = URL.KEFU_WAITYANSHOU;
            tvTitle.setText("待验收");
        } else if (type == 3) {
            urls = URL.KEFU_REFUSELWORKORDER;
            tvTitle.setText("已拒单");
        }
        // The query carries uid, source=2 and the stored paras string as is. With urls null,
        // concatenation gives an address starting with "null?uid=", and onPageFinished treats
        // every page as outside the app.
        url = urls + "?uid=" + uid + "&source=2&paras=" + info;
        oldUrl = this.url;
        // The refresh listener only reads webview when a pull happens, so it can be wired before
        // webview is assigned below; a pull can only come after onCreate returns.
        onRefresh();

        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        // Takes the first entry whose series is "0016" and serializes it with an explicit
        // TypeToken type; the break keeps later matches from overwriting it.
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if (!"0016".equals(series)) {
                continue;
            } else {
                PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
                Type builderType = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();// 创建 Gson对象
                json = gson.toJson(antcheBean, builderType);
                break;
            }
        }
        webview = refreshWebView.getRefreshableView();
        // JavaScript must be on for the bridge and for the javascript: addresses loaded from
        // onPageFinished and the confirm dialog.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http(s) pages on the endpoint's host load in this WebView. Anything else
                // goes to the system, and a missing handler is only logged. Returning true stops
                // the WebView from loading the address itself. The shown page becomes url, so back
                // and pull-to-refresh act on it.
                if (isAppUrl(url)) {
                    YipaidanActivity.this.url = url;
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

                // Shown on every page start; onPageFinished dismisses it on both of its paths.
                if (progressdialog != null) {
                    progressdialog.show();
                }


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Asks the finished page to pass its body to workorder.show, which reacts only to
                // the text "signout".
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");


                // Ends the pull-to-refresh spinner whether or not the load came from a pull.
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                // Pages outside the endpoint's host get neither the permission JSON nor the
                // location.
                if (!isAppUrl(url)) {
                    if (progressdialog != null && progressdialog.isShowing()) {
                        progressdialog.dismiss();
                    }
                    return;
                }
                if (json != null) {
                    webview.loadUrl("javascript:GetPower('" + json + "')");
                }


                if (progressdialog != null) {
                    if (progressdialog.isShowing()) {
                        progressdialog.dismiss();
                    }
                }
                // Builds a JSON object string from the location values held on MyApplication, such
                // as {"address":"…","longitude":"…","latitude":"…"}, which is passed as one quoted
                // argument.
                String msg = "{\"address\":\"" + MyApplication.address + "\",\"longitude\":\"" + MyApplication.longitude + "\",\"latitude\":\"" + MyApplication.latitude + "\"}";
                webview.loadUrl("javascript:getAddressName('" + msg + "')");

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called from API 23 on; it stops the refresh spinner and shows a
                // failure toast.
                super.onReceivedError(view, request, error);


                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                ToastUtil.showLong(YipaidanActivity.this, "刷新失败");

            }

        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces every page alert with a custom confirm dialog. The alert's own message
                // is ignored, and the text comes from isEdit.
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);

                surebtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                falsebtn = (Button) dialog.findViewById(R.id.tishi_btn_false);

                tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);

                if (isEdit) {
                    tishitv.setText("是否确认修改此工单");
                } else {
                    tishitv.setText("是否确认结束此工单");
                }

                surebtn.setText("确定");
                surebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The answer goes back to the page through a separate callback:
                        // saveApplicationCallBack after an edit, closeOrderCallBack otherwise.
                        // Clearing isEdit makes the next alert ask about closing, and the cancel
                        // button tells the page nothing.
                        if (isEdit) {
                            webview.loadUrl("javascript:saveApplicationCallBack('YES')");
                            isEdit = false;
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

                // Cancelling at once releases the page's blocked alert call without waiting for
                // the user. Returning true tells the WebView the alert was handled, so no default
                // dialog appears.
                result.cancel();

                return true;
            }
        });

        // Registers the inner bridge as window.workorder, the name the show call in onPageFinished
        // uses.
        webview.addJavascriptInterface(new JavaScriptInterface(), "workorder");

    }

    @OnClick({R.id.yipaidan_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yipaidan_back:

                // Inside a sub-page, back returns to the list and restores the title; only on the
                // list itself does it finish. For example, after a link sets url to a detail page,
                // the first tap reloads oldUrl and the second closes the screen.
                if (!url.equals(oldUrl)) {
                    if (type == 2) {
                        tvTitle.setText("已派单");
                    } else if (type == 1) {
                        tvTitle.setText("待验收");
                    } else if (type == 3) {
                        tvTitle.setText("已拒单");
                    }
                    url = oldUrl;
                    webview.loadUrl(url);
                    break;
                }

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Accepts only http or https addresses whose host equals the host of urls, ignoring case. A
     * null target, a null urls or an endpoint without a host all give false.
     */
    private boolean isAppUrl(String target) {
        if (target == null || urls == null) {
            return false;
        }
        String baseHost = Uri.parse(urls).getHost();
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        return baseHost != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && baseHost.equalsIgnoreCase(uri.getHost());
    }

    private void onRefresh() {
        // Only pulling from the top is set; a pull reloads whatever page url currently holds.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                webview.loadUrl(url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Uses the same rule as the back button: it leaves a sub-page first and finishes only from
        // the list.
        if (!url.equals(oldUrl)) {
            if (type == 2) {
                tvTitle.setText("已派单");
            } else if (type == 1) {
                tvTitle.setText("待验收");
            } else if (type == 3) {
                tvTitle.setText("已拒单");
            }
            url = oldUrl;
            webview.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate never loads a page, so this is also the first load. Later it reloads the
        // current page on each return, so changes made in screens opened from the bridge show up,
        // but it is skipped while isEdit is set.
        if (!isEdit) {
            webview.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops the dialog together with the activity. Nulling it makes the null checks
        // in the page and bridge callbacks skip it afterwards.
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
    }

    /**
     * Bridge methods run on a thread the WebView provides, not the UI thread, so UI work is posted
     * through runOnUiThread.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void show(String data) {

            // Receives the page body from onPageFinished, and only the exact text "signout" acts.
            // It clears saved user info, calls the application's exit and starts login with
            // FLAG_ACTIVITY_NEW_TASK, which a start from the application context requires.
            if (data.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }

        /**
         * Saveing shows the progress dialog while the page saves, and SaveError dismisses it.
         */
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
        public void edit(int workId) {
            // workId is passed as a String extra together with isEdit set to true.
            Intent intent = new Intent(YipaidanActivity.this, NewGongDanActivity.class);
            intent.putExtra("workId", workId + "");
            intent.putExtra("isEdit", true);
            startActivity(intent);

        }

        @JavascriptInterface
        public void fllowWorkOrder(int workId) {
            // Unlike edit, the id goes as an int extra named clueId, with type 3.
            Intent intent = new Intent(YipaidanActivity.this, AddFollowActivity.class);
            intent.putExtra("clueId", workId);
            intent.putExtra("type", 3);
            startActivity(intent);
        }

        @JavascriptInterface
        public void redirectToList(String json) {
            // Accepts "0" for failure, "1" to reload the current page, or a JSON object with state
            // and message. If parsing fails, state stays false and message stays empty, so an
            // empty toast is shown. For example, {"state":true,"message":"…"} resets url to oldUrl
            // and reloads the list with its title.
            boolean state = false;
            String message = "";

            if (json.equals("0")) {//失败
                ToastUtil.contantShow(YipaidanActivity.this, "操作失败，请重试");
            } else if (json.equals("1")) {//成功，刷新界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl(url);
                    }
                });
            } else {//解析json

                try {
                    JSONObject object = new JSONObject(json);
                    state = object.getBoolean("state");
                    message = object.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (state) {//修改正确
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 2) {
                                tvTitle.setText("已派单");
                            } else if (type == 1) {
                                tvTitle.setText("待验收");
                            } else if (type == 3) {
                                tvTitle.setText("已拒单");
                            }
                            url = oldUrl;
                            webview.loadUrl(url);
                        }
                    });
                } else {
                    ToastUtil.contantShow(YipaidanActivity.this, message);
                }


            }


        }

        @JavascriptInterface
        public void redirectToPage(String workId, String flag, String phoneNum) {
            Intent intent = new Intent(YipaidanActivity.this, KefuXiangqingActivity.class);
            intent.putExtra("type", 1);
            // flag must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException inside the bridge call.
            intent.putExtra("flag", Integer.parseInt(flag));
            intent.putExtra("workId", workId);
            intent.putExtra("mobile", phoneNum);
            startActivity(intent);


        }

        @JavascriptInterface
        public void ShowDetail(int clueId, String type, String phoneNum) {
            Intent intent = new Intent(YipaidanActivity.this, KefuXiangqingActivity.class);
            intent.putExtra("workId", clueId + "");
            intent.putExtra("flag", Integer.parseInt(type));
            intent.putExtra("mobile", phoneNum);
            startActivity(intent);
        }

        @JavascriptInterface
        public void withdraw(int workId) {
            // Withdraw and re-dispatch both pass the id as an int, under workId and ClueId
            // respectively, so receivers must read them as ints.
            Intent intent = new Intent(YipaidanActivity.this, ChehuiActivity.class);//撤回
            intent.putExtra("type", 1);
            intent.putExtra("workId", workId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void repaidan(int workId) {
            Intent intent = new Intent(YipaidanActivity.this, PaidanNowActivity.class);
            intent.putExtra("ClueId", workId);
            intent.putExtra("type", 2);
            startActivity(intent);
        }

    }
}
