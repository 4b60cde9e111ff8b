/*
 * Shows the clue pages of a web app in a pull-to-refresh WebView and links them to native screens.
 * onCreate reads the stored uid, paras value and permissions, builds the page URL, sets up the
 * WebView and registers a receiver that keeps the latest location in fields. onStart then loads
 * the URL. The two tabs switch the URL between the /clue/home and /clue/inferior pages. After each
 * page on the clue host finishes loading, the serialized permission entry is passed to the page's
 * GetPower function. Page script calls the object exposed as "clue" to open detail, follow-up and
 * close screens, to submit an order application through sendRequest, or to log the user out.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.xiansuo.AddClueActivity;
import com.lannotix.crm.activity.xiansuo.ClueDetailActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;
import com.lannotix.crm.widget.DateTimeDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClueManageActivity extends Activity {

    /**
     * These views are injected by the generated ViewBinder when onCreate calls ButterKnife.bind,
     * and they are null before that.
     */
    @Bind(R.id.clue_refreshweb)
    PullToRefreshWebView clueRefreshweb;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.clue_my)
    TextView clueMy;
    @Bind(R.id.clue_xiaji)
    TextView clueXiaji;
    @Bind(R.id.clue_add)
    ImageView clueAdd;

    /**
     * Address of the page now shown. onCreate and the tab handlers set it, and onStart,
     * pull-to-refresh and a successful application reload it.
     */
    private String url;
    private WebView webView;
    private CustomProgressDialog waitDialog;
    /**
     * True while the own-clue tab is selected. The tab handlers only act when it changes, so
     * tapping the tab that is already active does nothing.
     */
    private boolean isMyClue = true;

    /**
     * Both are read from SPUserInfoUtil in onCreate and default to an empty string. They go into
     * every page URL and into the order application.
     */
    private String uid, info;
    /**
     * Gson form of the permission entry with series "0008". It stays null when no entry matches,
     * and then GetPower is never called.
     */
    private String json;
    /**
     * Copied from MyApplication when the activity is created. The receiver replaces all three
     * location fields together, and sendRequest sends them as Address and Coords.
     */
    private String address = MyApplication.address;//默认添加的地址为上次定位更新的地址
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;

    /**
     * Ignores every action except MyApplication.LOCATION. A missing longitude or latitude extra
     * reads as 0.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude", 0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                if (!"".equals(address) && !address.equals(ClueManageActivity.this.address)) {//只有获取到的地址和成员变量不一致时，才更新定位信息
                    ClueManageActivity.this.address = address;
                    ClueManageActivity.this.longitude = longitude;
                    ClueManageActivity.this.latitude = latitude;
                }
            }
        }
    };

    /**
     * onDestroy unregisters this receiver, so it must be registered exactly once per instance, as
     * onCreate does.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue);
        // Binding must happen before the clueAdd visibility check and onRefresh, because both use
        // the injected views.
        ButterKnife.bind(this);
        registerBoradcastReceiver();

        MyApplication.getInstance().addActivity(this);
        info = (String) SPUserInfoUtil.get(ClueManageActivity.this, "paras", "");
        String permission=(String) SPUserInfoUtil.get(this,"PERMISSIONS","");
        // The add button stays visible only when the stored permission string contains this code
        // with a comma on each side, so the code must appear as a whole comma-delimited entry.
        // With no stored permissions, the button is hidden.
        if(permission.indexOf(",000800010004,")==-1){
            clueAdd.setVisibility(View.GONE);
        }
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");

        // Example: with uid "7" and paras "abc", the URL ends in
        // /clue/home/index?uid=7&source=2&paras=abc. The stored values are inserted as they are.
        url = URL.CLUE_H5_URL + "/clue/home/index?uid=" + uid + "&source=2" + "&paras=" + info;

        // The refresh listener set here uses webView, which is assigned further down. That is fine
        // because the listener only runs after the user pulls.
        onRefresh();
        //获取权限
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        // Only the first entry with series "0008" is serialized. The break skips any later
        // matches.
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0008".equals(series)) {
                PermissionBean.MessageBean.AntcheBean obj = permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.toJson(obj, type);
                break;
            }
        }

        // The dialog must exist before the WebView client is installed, because onPageStarted
        // shows it and onPageFinished dismisses it.
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);
        webView = clueRefreshweb.getRefreshableView();
        // JavaScript must be on for the GetPower call and for the clue interface to work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Links with the same scheme, host and port as CLUE_H5_URL load inside this WebView. Other
        // links go to an external ACTION_VIEW activity, and if no app can open them the link is
        // dropped. Returning true in both cases stops the WebView from loading the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isClueUrl(url)) {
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
                // The dialog is shown for every page start, including in-app navigation and
                // reloads.
                if (waitDialog != null) {
                    waitDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (clueRefreshweb != null)
                    clueRefreshweb.onRefreshComplete();
                if (waitDialog != null && waitDialog.isShowing())
                    waitDialog.dismiss();
                if (json != null && isClueUrl(url)) {
                    // The JSON goes inside single quotes in a javascript: URL, so the page
                    // function receives it as one string argument.
                    webView.loadUrl("javascript:GetPower('" + json + "')");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (clueRefreshweb != null) {
                    clueRefreshweb.onRefreshComplete();
                    ToastUtil.contantShow(ClueManageActivity.this, "刷新失败");
                }
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        //和JavaScript方法名做了绑定，在JavaScript中通过 window.clue.方法名来调用对应的方法 例如window.clue.close(id);
        webView.addJavascriptInterface(new JavaScriptInterface(), "clue");
    }

    /**
     * Compares scheme and host ignoring case, and port exactly, and ignores path and query. Uri
     * reports -1 for an omitted port, so an explicit default port such as 443 does not match a URL
     * without one. Returns false for null input, and also when CLUE_H5_URL has no scheme or host.
     */
    private boolean isClueUrl(String target) {
        if (target == null) {
            return false;
        }
        Uri base = Uri.parse(URL.CLUE_H5_URL);
        Uri uri = Uri.parse(target);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    /**
     * Only pulling down from the top is enabled, which is why the pull-up callback is empty. A
     * pull reloads the current url, and onPageFinished or onReceivedError ends the spinner.
     */
    private void onRefresh() {
        clueRefreshweb.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(clueRefreshweb);
        clueRefreshweb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                webView.loadUrl(ClueManageActivity.this.url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
    }

    @OnClick({R.id.img_back, R.id.clue_my, R.id.clue_xiaji, R.id.clue_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.clue_my://我的线索
                // Swaps the colours and backgrounds of the two tabs, then rebuilds the own-clue
                // URL with the same parameters as onCreate and loads it.
                if (!isMyClue) {
                    isMyClue = true;
                    clueMy.setTextColor(getResources().getColor(R.color.white));
                    clueXiaji.setTextColor(getResources().getColor(R.color.maincolor));
                    clueMy.setBackgroundResource(R.drawable.zuo_shi);
                    clueXiaji.setBackgroundResource(R.drawable.you_tou);

                    url = URL.CLUE_H5_URL + "/clue/home/index?uid=" + uid + "&source=2" + "&paras=" + info;
                    webView.loadUrl(url);
                }
                break;
            case R.id.clue_xiaji:
                if (isMyClue) {
                    isMyClue = false;
                    clueMy.setTextColor(getResources().getColor(R.color.maincolor));
                    clueXiaji.setTextColor(getResources().getColor(R.color.white));
                    clueMy.setBackgroundResource(R.drawable.zuo_tou);
                    clueXiaji.setBackgroundResource(R.drawable.you_shi);

                    // Same parameters as the own-clue URL, but on the /clue/inferior path.
                    url = URL.CLUE_H5_URL + "/clue/inferior/index?uid=" + uid + "&source=2" + "&paras=" + info;
                    webView.loadUrl(url);
                }
                break;
            case R.id.clue_add:
                // When the user returns from AddClueActivity, onStart reloads the current page.
                startActivity(new Intent(this, AddClueActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Team flag shared by the popup's check box and sendRequest. It starts true and keeps the last
     * choice for every later popup in this activity.
     */
    private boolean isTeam = true;

    /**
     * Posts the application to APPLY_ORDER with the user fields, clue id, appointment address and
     * time, team flag as 1 or 0, and the last known location. Coords puts longitude before
     * latitude, e.g. longitude 116.4 and latitude 39.9 give "116.4,39.9". A status of "true"
     * reloads the current page. Any other status parses msg as JSON and shows its message field. A
     * network failure shows a generic toast.
     */
    private void sendRequest(int cid, String yyaddress, String yytime) {
        HttpParams params = new HttpParams();
        params.put("uid", uid);
        params.put("source", 2);//来源（2手机端）
        params.put("paras", info);//用户身份识别字段
        params.put("cid", cid);
        params.put("yyAddress", yyaddress);
        params.put("yyTime", yytime);
        params.put("isTeam", isTeam ? 1 : 0);
        params.put("Address", address);
        params.put("Coords", longitude + "," + latitude);
        RxVolley.post(URL.APPLY_ORDER, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String status, String msg) {
                if (status.equals("true")) {
                    webView.loadUrl(url);
                } else {
                    try {
                        JSONObject obj = new JSONObject(msg);
                        ToastUtil.contantShow(ClueManageActivity.this, obj.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(ClueManageActivity.this, "获取数据失败");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Page script calls these methods as window.clue.<name>. Each one starts a native screen or
     * changes app state.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void close(int clueId) {
            Intent intent = new Intent(ClueManageActivity.this, NoWorkOrderActivity.class);
            intent.putExtra("from", 3);
            intent.putExtra("clueId", clueId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void follow(int clueId) {
            Intent intent = new Intent(ClueManageActivity.this, AddFollowActivity.class);
            intent.putExtra("clueId", clueId);
            intent.putExtra("type", 1);
            startActivity(intent);
        }

        @JavascriptInterface
        public void AppOpenDetail(String str) {
            try {
                JSONObject obj = new JSONObject(str);
                int cid = obj.getInt("cid");
                int xj = obj.getInt("xj");
                String mobile = obj.getString("mobile");
                Intent clue_detail = new Intent(ClueManageActivity.this, ClueDetailActivity.class);
                clue_detail.putExtra("clueId", cid + "");
                clue_detail.putExtra("xj", xj + "");
                clue_detail.putExtra("mobile", mobile);
                startActivity(clue_detail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void AppApplyOrder(final String str) {
            ClueManageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(str);
                        final int cid = obj.getInt("cid");
                        final String yytime = obj.getString("yytime");
                        final String yyaddress = obj.getString("yyaddress");
                        LayoutInflater mLayoutInflater = LayoutInflater.from(ClueManageActivity.this);
                        View shenqingView = mLayoutInflater.inflate(R.layout.shenqing_tanchuang, null);
                        final PopupWindow popupWindow = new PopupWindow(shenqingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                        //创建一个PopupWindow，参数为（PopupWindow窗口的View，窗口的宽，窗口的高，是否获取焦点）
//                设置PopupWindow的背景
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
//                设置PopupWindow是否能响应外部点击事件
                        popupWindow.setOutsideTouchable(true);
//                显示PopUpWindow
                        View rootview = webView.getRootView();
                        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                        Button cancle = (Button) shenqingView.findViewById(R.id.cancle);
                        Button confirm = (Button) shenqingView.findViewById(R.id.confirm);
                        final EditText addressTxt = (EditText) shenqingView.findViewById(R.id.yyaddress);
                        final TextView timeTxt = (TextView) shenqingView.findViewById(R.id.yytime);
                        final CheckBox checkBox = (CheckBox) shenqingView.findViewById(R.id.isTeam);
                        // The box starts from the shared isTeam value. Each click flips isTeam and
                        // the box's selected state together.
                        checkBox.setChecked(isTeam);
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isTeam) {
                                    isTeam = false;
                                    checkBox.setSelected(false);
                                } else {
                                    isTeam = true;
                                    checkBox.setSelected(true);
                                }
                            }
                        });
                        addressTxt.setText(yyaddress);
                        // An empty time from the page shows placeholder text, which the confirm
                        // check below rejects.
                        if (yytime.equals("")) {
                            timeTxt.setText("请选择时间");
                        } else {
                            timeTxt.setText(yytime);
                        }
                        timeTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picked date is shown at minute precision on a 24-hour clock,
                                // and confirm later sends it as typed in the field.
                                DateTimeDialog dateTimeDialog = new DateTimeDialog(ClueManageActivity.this, new DateTimeDialog.MyOnDateSetListener() {
                                    @Override
                                    public void onDateSet(Date date) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        String time = simpleDateFormat.format(date);
                                        timeTxt.setText(time);

                                    }
                                });
                                dateTimeDialog.show();
                            }
                        });
                        cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The check reads back the displayed text: the placeholder means
                                // no time was chosen, and a blank address after trimming is
                                // refused. The request is sent and the popup closed only when both
                                // checks pass. A time supplied by the page is sent as it came.
                                String yyaddress = addressTxt.getText().toString().trim();
                                String yytime = timeTxt.getText().toString().trim();
                                if (yytime.equals("请选择时间")) {
                                    ToastUtil.contantShow(ClueManageActivity.this, "请选择时间");
                                } else {
                                    if (yyaddress.equals("")) {
                                        ToastUtil.contantShow(ClueManageActivity.this, "请输入地点");
                                    } else {
                                        sendRequest(cid, yyaddress, yytime);
                                        popupWindow.dismiss();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void SignOut(String str) {
            SPUserInfoUtil.clear(MyApplication.context);
            MyApplication.getInstance().exit();

            Intent intent = new Intent(MyApplication.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);

            ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
        }
    }
}
