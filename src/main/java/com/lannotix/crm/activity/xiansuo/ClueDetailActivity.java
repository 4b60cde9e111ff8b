/*
 * Shows one clue's detail and track pages as remote H5 pages in a WebView and bridges that page
 * back to native screens. onCreate reads the saved uid, paras and permissions, builds the detail
 * URL from the intent extras, and installs a WebViewClient. That client keeps same-host links
 * inside the view, shows a wait dialog while a page loads, and hands the serialized permission
 * entry to the page's GetPower function. The page calls the JavaScriptInterface registered as
 * "clue" to open other screens or the order-application popup, whose confirm posts through
 * sendRequest and reloads the current tab. The isTrack flag chooses between url and track_url, and
 * a location receiver registered in onCreate and unregistered in onDestroy keeps address and
 * coordinates current for the order and call requests.
 */
package com.lannotix.crm.activity.xiansuo;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.gongdan.PaidanNowActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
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

public class ClueDetailActivity extends Activity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.clue_info)
    TextView clueInfo;
    @Bind(R.id.clue_active)
    TextView clueActive;
    @Bind(R.id.clue_call)
    ImageView clueCall;
    @Bind(R.id.web_clue_detail)
    WebView webView;
    /**
     * Detail-page address, built once in onCreate. It is reloaded by the info tab, by onStart
     * after an edit, and after a successful order application while isTrack is false.
     */
    private String url;
    private String uid, clueId, phoneNum;
    /**
     * Shown on every page start and dismissed on finish; onDestroy sets it to null, which is why
     * the WebViewClient callbacks test it first.
     */
    private CustomProgressDialog waitDialog;
    /**
     * Set by the page's XiuGai call before the edit screen opens, so the next onStart reloads the
     * detail page once and clears it.
     */
    private boolean isXiuGai;
    /**
     * Null until the track tab is first chosen, then rebuilt on each switch to that tab.
     */
    private String track_url;
    /**
     * True while the track page is the one shown; the tab handlers and sendRequest use it to pick
     * the URL to load.
     */
    private boolean isTrack;
    /**
     * Gson text of the first permission entry whose series is "0008"; it stays null when none
     * matches, and then GetPower is never called.
     */
    private String json;
    /**
     * The saved "paras" value, appended to every page URL and sent with each POST.
     */
    private String info;
    private String fromorder;
    /**
     * These three start from the values held in MyApplication when the activity is created;
     * mBroadcastReceiver replaces them later.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_detail);
        ButterKnife.bind(this);
        registerBoradcastReceiver();
        MyApplication.getInstance().addActivity(this);
        String permissions = (String) SPUserInfoUtil.get(this, "PERMISSIONS", "");
        // The search includes the surrounding commas, so only a whole comma-delimited entry in the
        // saved permission string keeps the call icon visible.
        if (permissions.indexOf(",000800030005,") == -1) {
            clueCall.setVisibility(View.GONE);
        }
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        clueId = getIntent().getStringExtra("clueId");
        String xj = getIntent().getStringExtra("xj");
        phoneNum = getIntent().getStringExtra("mobile");//电话
        boolean isfromorder = getIntent().getBooleanExtra("isfromorder", false);
        // The boolean extra becomes "1" or an empty string because it is sent as the fromorder
        // query parameter.
        if (isfromorder) {
            fromorder = "1";
        } else {
            fromorder = "";
        }

        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        //获取权限
        List<PermissionBean.MessageBean.AntcheBean> antcheBeanList = Message2PermissionBean.readPermissionList();
        // The loop stops at the first matching series, so any later entry with the same series is
        // ignored.
        for (int i = 0; i < antcheBeanList.size(); i++) {
            String series = antcheBeanList.get(i).getSeries();
            if ("0008".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcheBean = antcheBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                //实体类转String类型
                json = new Gson().toJson(antcheBean, type);
                break;
            }
        }
        // For uid 12, clue 5, xj "a" and a launch not from an order, the query reads
        // uid=12&source=2&cid=5&xj=a&fromorder=&paras= followed by info.
        url = URL.CLUE_H5_URL + "/clue/detail/index?uid=" + uid + "&source=2&cid=" + clueId + "&xj=" + xj + "&fromorder=" + fromorder + "&paras=" + info;
        webView.getSettings().setJavaScriptEnabled(true);  //支持js脚本功能
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//自动打开窗口
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            // Both branches return true, so the WebView never navigates on its own. Same-host
            // links are loaded explicitly, any other link goes to whichever app handles
            // ACTION_VIEW, and if none exists the link is only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //  线索页面的链接在当前浏览器显示，其他链接交给系统处理
                if (isClueHost(url)) {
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

            //页面开始加载时
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (waitDialog != null) {
                    waitDialog.show();
                }
            }

            //页面加载结束时
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // Running after onPageFinished means the page's own script has loaded before
                // GetPower is called. The host check keeps the permission JSON from being passed
                // to pages on other hosts.
                if (json != null && isClueHost(url)) {
                    webView.loadUrl("javascript:GetPower('" + json + "')");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Page script reaches the JavaScriptInterface methods through the global object named
        // clue.
        webView.addJavascriptInterface(new JavaScriptInterface(), "clue");
    }

    /**
     * Shared by the order popup's checkbox and sendRequest. It keeps its last value for the life
     * of the activity, so a later popup starts checked the way the previous one was left.
     */
    private boolean isTeam = true;

    /**
     * Compares hosts case-insensitively, so any path on the CLUE_H5_URL host is accepted. A null
     * link, or a link whose host Uri cannot parse, is rejected.
     */
    private boolean isClueHost(String link) {
        if (link == null) {
            return false;
        }
        String host = Uri.parse(URL.CLUE_H5_URL).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(link).getHost());
    }

    /**
     * Posts an order application for clue cid with the chosen place and time, isTeam sent as 1 or
     * 0, and the latest known location. On state "true" it reloads whichever tab is showing;
     * otherwise it parses the response body and toasts its message field.
     */
    private void sendRequest(final int cid, String address, String time) {
        HttpParams params = new HttpParams();
        params.put("uid", uid);
        params.put("source", 2);
        params.put("paras", info);
        params.put("cid", cid);
        params.put("yyAddress", address);
        params.put("yyTime", time);
        params.put("isTeam", isTeam ? 1 : 0);
        params.put("Address", this.address);
        // For example, longitude 116.4 and latitude 39.9 are sent as "116.4,39.9".
        params.put("Coords", longitude + "," + latitude);
        RxVolley.post(URL.APPLY_ORDER, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    if (isTrack) {
                        webView.loadUrl(track_url);
                    } else {
                        webView.loadUrl(url);
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        ToastUtil.contantShow(ClueDetailActivity.this, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(ClueDetailActivity.this, "获取数据失败");
            }
        });
    }

    /**
     * The tab cases act only when switching. Tapping the tab already shown does nothing, and each
     * switch swaps the background drawables and text colors of the two tab labels.
     */
    @OnClick({R.id.img_back, R.id.clue_info, R.id.clue_active, R.id.clue_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.clue_info:
                if (isTrack) {
                    isTrack = false;
                    webView.loadUrl(url);
                    clueInfo.setBackgroundResource(R.drawable.zuo_shi);
                    clueInfo.setTextColor(getResources().getColor(R.color.white));
                    clueActive.setBackgroundResource(R.drawable.you_tou);
                    clueActive.setTextColor(getResources().getColor(R.color.maincolor));
                }
                break;
            case R.id.clue_active:
                if (!isTrack) {
                    isTrack = true;
                    track_url = URL.CLUE_H5_URL + "/clue/track/index?uid=" + uid + "&cid=" + clueId + "&source=2&paras=" + info;
                    webView.loadUrl(track_url);
                    clueInfo.setBackgroundResource(R.drawable.zuo_tou);
                    clueInfo.setTextColor(getResources().getColor(R.color.maincolor));
                    clueActive.setBackgroundResource(R.drawable.you_shi);
                    clueActive.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.clue_call:
                // The call dialog opens only for a clue id that parses to a positive integer.
                if (Integer.parseInt(clueId) > 0) {
                    call();
                }
                break;
        }
    }

    /**
     * Shows the masked number and, on confirm, asks the server to place the call for this clue,
     * passing type 2, the clue id as sourceid and the current location. The dialog closes only on
     * a success response, so it stays open after a failed request.
     */
    private void call() {
        LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // The layout is set on the dialog after show(), and its views are looked up from the
        // dialog only after that.
        dialog.setContentView(R.layout.dialog_call);
        TextView number = (TextView) dialog.findViewById(R.id.call_number);
        Button cancle = (Button) dialog.findViewById(R.id.cancle);
        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        // Only an 11-character number is masked, so 13812345678 becomes 138****5678; any other
        // length keeps the layout's own text.
        if (phoneNum.length() == 11) {
            number.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7));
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
                // This local url hides the detail-page field only inside this listener.
                String url = URL.Url + "/Call/MakingCalls";
                HttpParams params = new HttpParams();
                params.put("uid", uid);
                params.put("called", phoneNum);
                params.put("type", 2);
                params.put("sourceid", clueId);
                params.put("address", address);
                params.put("coordinate", longitude + "," + latitude);
                params.put("paras", info);
                RxVolley.post(url, params, new MyHttpCallback() {
                    @Override
                    public void requestSuccess(String state, String message) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            ToastUtil.contantShow(ClueDetailActivity.this, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void requestFailure(int errorNo, String strMsg) {
                        ToastUtil.contantShow(ClueDetailActivity.this, "获取数据失败");
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 183 is the one close uses. When that screen returns 542 with CloseOK true,
        // this detail screen finishes too.
        if (requestCode == 183 && resultCode == 542) {
            boolean isOK = data.getBooleanExtra("CloseOK", false);
            if (isOK) {
                finish();
            }
        }
        // Request code 7 is the edit request from XiuGai; result code 8 carries the phone number
        // that the call dialog then uses.
        if (requestCode == 7 && resultCode == 8) {
            phoneNum = data.getStringExtra("phone");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again on return from the edit screen, and the flag set in XiuGai makes that
        // return reload the detail page exactly once.
        if (isXiuGai) {
            webView.loadUrl(url);
            isXiuGai = false;
        }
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
     * The page's script calls these methods on a WebView background thread, not the UI thread,
     * which is why AppApplyOrder posts its popup work through runOnUiThread.
     */
    class JavaScriptInterface { //Js交互

        /*
        *关闭线索
        * */
        @JavascriptInterface
        public void close(int cid) {
            // Opens NoWorkOrderActivity with from=3 under request 183, whose result
            // onActivityResult handles.
            Intent intent = new Intent(ClueDetailActivity.this, NoWorkOrderActivity.class);
            intent.putExtra("from", 3);
            intent.putExtra("clueId", cid);
            startActivityForResult(intent, 183);
        }

        /*
        *修改线索
        * */
        @JavascriptInterface
        public void XiuGai(int cid) {
            isXiuGai = true;
            Intent intent = new Intent(ClueDetailActivity.this, AddClueActivity.class);
            // Unlike the other bridge methods, this one passes the clue id as a string extra.
            intent.putExtra("clueId", cid + "");
            startActivityForResult(intent, 7);
        }

        /*
        *  跟进线索
        *
        * */
        @JavascriptInterface
        public void FollowClue(int cid) {
            // FollowClue opens AddFollowActivity for the clue with type 1 and expects no result
            // back.
            Intent intent = new Intent(ClueDetailActivity.this, AddFollowActivity.class);
            intent.putExtra("clueId", cid);
            intent.putExtra("type", 1);
            startActivity(intent);
        }

        @JavascriptInterface
        public void AppApplyOrder(final String jsonStr) {
            ClueDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonStr);
                        final int cid = jsonObject.getInt("cid");
                        String yytime = jsonObject.getString("yytime");
                        String yyaddress = jsonObject.getString("yyaddress");

                        View view = LayoutInflater.from(ClueDetailActivity.this).inflate(R.layout.shenqing_tanchuang, null);
                        // The last argument makes the popup focusable so the address field can
                        // take typing; together with the background drawable and
                        // setOutsideTouchable, a touch outside dismisses it.
                        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        // 设置PopupWindow弹出窗体的背景
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOutsideTouchable(true);//控制点击外部,popopwindow
                        popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
                        Button cancle = (Button) view.findViewById(R.id.cancle);
                        Button confirm = (Button) view.findViewById(R.id.confirm);
                        final EditText addressTxt = (EditText) view.findViewById(R.id.yyaddress);
                        final TextView timeTxt = (TextView) view.findViewById(R.id.yytime);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.isTeam);
                        checkBox.setChecked(isTeam);
                        // The click toggles the checkbox's checked state by itself; this listener
                        // mirrors each click into isTeam and the selected state, which sendRequest
                        // later reads.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isTeam){
                                    isTeam = false;
                                    checkBox.setSelected(false);
                                }else {
                                    isTeam = true;
                                    checkBox.setSelected(true);
                                }
                            }
                        });
                        addressTxt.setText(yyaddress);
                        timeTxt.setText(yytime);
                        timeTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DateTimeDialog dialog = new DateTimeDialog(ClueDetailActivity.this, new DateTimeDialog.MyOnDateSetListener() {
                                    @Override
                                    public void onDateSet(Date date) {
                                        // The picked moment is written back as yyyy-MM-dd HH:mm,
                                        // so a choice of five past two in the afternoon ends in
                                        // "14:05".
                                        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        timeTxt.setText(sdf_date.format(date));
                                    }
                                });
                                dialog.show();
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
                                String address = addressTxt.getText().toString().trim();
                                String time = timeTxt.getText().toString().trim();
                                // Time is checked before address. A time field still holding
                                // exactly this text is refused, then an address that is empty
                                // after trimming is refused. Only a valid pair posts the request
                                // and closes the popup.
                                if (time.equals("请选择时间")) {
                                    ToastUtil.contantShow(ClueDetailActivity.this, "请输入时间");
                                } else if (address.equals("")) {
                                    ToastUtil.contantShow(ClueDetailActivity.this, "请输入地点");
                                } else {
                                    sendRequest(cid, address, time);
                                    popupWindow.dismiss();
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
        public void OpenPic(String[] pics) {
            // The whole array of picture addresses goes to PhotoPreviewActivity under the "list"
            // key.
            Intent intent = new Intent(ClueDetailActivity.this, PhotoPreviewActivity.class);
            intent.putExtra("list", pics);
            startActivity(intent);
        }

        @JavascriptInterface
        public void LiJiPaiDan(int cid) {
            // Opens PaidanNowActivity for the clue with type 1 and finishes this screen, so back
            // does not return here.
            Intent intent = new Intent(ClueDetailActivity.this, PaidanNowActivity.class);
            intent.putExtra("ClueId", cid);
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
        }

        /*
        * 再另一台设备登陆，退出登陆
        * */
        @JavascriptInterface
        public void SignOut(String strValue) {
            // Clears saved user data and closes the activities tracked by MyApplication. It then
            // starts LoginActivity from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK because that context is not an activity. strValue is ignored.
            SPUserInfoUtil.clear(MyApplication.context);
            MyApplication.getInstance().exit();
            Intent intent = new Intent(MyApplication.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
            ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
        }
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Only the MyApplication.LOCATION action is received. onDestroy unregisters this receiver,
        // so a location update reaches the screen only while it exists.
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Accepts a new location only when its address is non-empty and differs from the stored one.
     * Missing coordinates default to 0, and new coordinates that arrive with an unchanged address
     * are dropped.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude", 0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                if (!"".equals(address) && !address.equals(ClueDetailActivity.this.address)) {
                    ClueDetailActivity.this.address = address;
                    ClueDetailActivity.this.longitude = longitude;
                    ClueDetailActivity.this.latitude = latitude;
                }
            }
        }
    };

}
