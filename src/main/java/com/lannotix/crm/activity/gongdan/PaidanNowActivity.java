/*
 * Shows a web form in a WebView for dispatching a work order, as a first dispatch or a re-dispatch
 * chosen by the intent's type extra. onCreate builds the page URL from the intent and stored user
 * info, and onStart loads it. After each page load, the page body is checked for a sign-out
 * marker, and the page is handed the stored permission entry and the latest location as escaped
 * JavaScript strings. The native submit button, a confirm dialog that replaces page alerts, and
 * the workorder bridge pass control back and forth. isSubmitting blocks repeat submits until the
 * page reports an outcome, and submitIsGone decides what back does.
 */
package com.lannotix.crm.activity.gongdan;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.adapter.gongdan.BumenAdapter;
import com.lannotix.crm.adapter.gongdan.WorkerAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.model.gongdan.BuMenBean;
import com.lannotix.crm.model.gongdan.WorkerBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.DensityUtil;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页工单模块 立即派单
 */
public class PaidanNowActivity extends AppCompatActivity {
    /**
     * Read from SharedPreferences in onCreate; uid and info become the uid and paras query
     * parameters of the page URL.
     */
    private String uid, username, info;
    private String url;
    /**
     * Location snapshot taken from MyApplication's static fields when the activity is created,
     * later replaced by mBroadcastReceiver and sent to the page in onPageFinished.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;
    //获取权限AntcheBean,对应的json
    private String json;

    @Bind(R.id.paidan_now_back)
    ImageView paidanback;
    @Bind(R.id.paidan_now_tv)
    TextView paidanTitle;//立即派单  重新派单
    @Bind(R.id.paidan_now_web)
    WebView webview;
    @Bind(R.id.submit)
    TextView submit;
    //type =1  立即派单    type=2   重新派单
    private int type;
    /**
     * Shown at each page start, on Saveing and while workers load, and dismissed when the page
     * finishes, on SaveError or when the worker request ends.
     */
    private CustomProgressDialog progressdialog;
    private PopupWindow popupWindow;
    private Gson gson;
    private LayoutInflater inflater;
    private View views;
    private TextView txtBack;
    private int width, height;
    private ListView bumenListView;
    private ListView workerListView;

    /**
     * Department/worker picker created by popupWindow; a worker tap in getWorker dismisses it.
     */
    private PopupWindow workerPopup;
    private List<BuMenBean.MessageBean> bumenList;
    private List<WorkerBean.MessageBean> workerList;
    private Button sureBtn, falseBtn;
    private TextView tishitv;
    private boolean submitIsGone;//提交按钮是否显示  false显示   true不显示
    private boolean isSubmitting;//是否正在提交
    /**
     * 派单id
     */
    private int clueId;

    /**
     * Must be called once before onDestroy, which unregisters the same receiver.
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
        setContentView(R.layout.activity_paidan_now);
        ButterKnife.bind(this);
        registerBoradcastReceiver();
        MyApplication.getInstance().addActivity(this);
        gson = new Gson();
        progressdialog = new CustomProgressDialog(PaidanNowActivity.this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        // Takes the first permission entry whose series is "0016" and serializes it; if none
        // matches, json stays null and onPageFinished skips GetPower.
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0016".equals(series)) {
                PermissionBean.MessageBean.AntcheBean msg = permissionBeanList.get(i);
                Type type = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                json = gson.toJson(msg, type);
                break;
            }
        }
        // Missing extras give -1; url is assigned only for type 1 or 2.
        type = getIntent().getIntExtra("type", -1);
        clueId = getIntent().getIntExtra("ClueId", -1);
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        username = (String) SPUserInfoUtil.get(this, "UserName", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        if (type == 1) {
            // Both modes use the same base URL and source=2; type 1 sends flag=0 with the id as
            // clueId, type 2 sends flag=1 with the id as workId. For example, uid "u1" and id 5 in
            // type 1 give "?uid=u1&flag=0&clueId=5&source=2&paras=" followed by info.
            url = URL.PAIDAN_APPLICATION + "?uid=" + uid + "&flag=0&clueId=" + clueId + "&source=2&paras=" + info;
            paidanTitle.setText("立即派单");
        } else if (type == 2) {
            url = URL.PAIDAN_APPLICATION + "?uid=" + uid + "&flag=1&workId=" + clueId + "&source=2&paras=" + info;
            paidanTitle.setText("重新派单");
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");//防止中文乱码
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许在js里使用window.open()
        // Navigation on the app's own host is loaded in this WebView, so the page keeps the
        // workorder bridge; any other link goes to the system.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A link without a host yields null, which equalsIgnoreCase treats as unequal, so
                // such links are handed to the system.
                if (Uri.parse(URL.GONGDAN).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Returning true in both branches stops the WebView from loading the link itself;
                // same-host links load only through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressdialog!=null) {
                    progressdialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //检测登录是否成功
                webview.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                //传入权限
                if (json!=null){
                    // The JSON is escaped so it can sit inside the single-quoted JavaScript
                    // literal.
                    webview.loadUrl("javascript:GetPower('"+escapeJs(json)+"')");
                }
                //传入定位
                JsonObject location = new JsonObject();
                location.addProperty("address", String.valueOf(address));
                location.addProperty("longitude", String.valueOf(longitude));
                location.addProperty("latitude", String.valueOf(latitude));
                String msg = location.toString();
                webview.loadUrl("javascript:getAddressName('" + escapeJs(msg) + "')");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload runs for each failing request, not only the main page, so a failed
                // subresource also shows the toast.
                ToastUtil.showLong(PaidanNowActivity.this, "刷新失败");
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Every page alert opens this confirm dialog; the alert's message argument is not
                // used.
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                sureBtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                falseBtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                tishitv.setText("是否确认派单");
                sureBtn.setText("确定");
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isSubmitting stays true until redirectToList or SaveError resets it, so
                        // submit clicks in between only show a toast.
                        webview.loadUrl("javascript:saveApplicationCallBack('YES')");
                        // Set only on confirmation; cancelling leaves isSubmitting unchanged, so
                        // submit can be tried again.
                        isSubmitting = true;
                        dialog.dismiss();
                    }
                });
                falseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //以自定义对话框代替系统alert
                result.cancel();

                return true;

            }
        });
        webview.addJavascriptInterface(new JavaScriptInterface(), "workorder");
        //获取屏幕信息
        getPingMuInfo();
    }

    @OnClick({R.id.paidan_now_back,R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paidan_now_back:
                // Once the page has hidden submit via hideRightBar, the first back press closes
                // the page's person list and restores the button instead of leaving; onBackPressed
                // repeats this logic.
                if (submitIsGone){
                    webview.loadUrl("javascript:closePersonList()");
                    submit.setVisibility(View.VISIBLE);
                    submitIsGone = false;
                }else {
                    //点击了返回按钮
                    finish();
                }
                break;
            case R.id.submit:
                // A submit starts the page's save flow only when no save is pending.
                if (!isSubmitting){
                    webview.loadUrl("javascript:saveApplication()");
                }else {
                    ToastUtil.contantShow(this, "正在提交...");
                }
                break;
            default:
                break;
        }
    }

    //点击返回键时
    @Override
    public void onBackPressed() {
        if (submitIsGone){
            webview.loadUrl("javascript:closePersonList()");
            submit.setVisibility(View.VISIBLE);
            submitIsGone = false;
        }else {
            finish();
        }
    }

    //转为js单引号字符串内容
    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    //获取屏幕宽高
    private void getPingMuInfo() {
        // Stores the display size in pixels, which popupWindow uses to size and place the picker.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        width = outSize.x;
        height = outSize.y;
    }

    //弹出window
    private void popupWindow() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        //状态栏的高度
        int statusBarHeight = frame.top;
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_client, null);
        //初始化
        workerPopup = new PopupWindow(view, width * 1 / 3, height - DensityUtil.dp2px(this, 45) - statusBarHeight - DensityUtil.dp2px(this, 0.5f), true);
        // With a background set and outside touches enabled, a tap outside the popup closes it.
        workerPopup.setBackgroundDrawable(new BitmapDrawable());
        //设置点击其他位置，popupWindow消失
        workerPopup.setOutsideTouchable(true);
        // The y offset equals the same top band, so the panel sits right below the title bar at
        // the screen's right edge.
        workerPopup.showAtLocation(webview, Gravity.RIGHT, 0, DensityUtil.dp2px(this, 45) + statusBarHeight + DensityUtil.dp2px(this, 0.5f));
        bumenListView = (ListView) view.findViewById(R.id.lv_popup_client);
        workerListView = (ListView) view.findViewById(R.id.lv_popup_erji);
        txtBack = (TextView) view.findViewById(R.id.txt_back);
        BumenAdapter adapter = new BumenAdapter(this, bumenList);
        bumenListView.setAdapter(adapter);
        //点击部门，获取该部门的职员
        bumenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A department's series is sent as seriesId to fetch its staff.
                String item = bumenList.get(i).getSeries();
                getWorker(item);
            }
        });
        // Returns from the worker list to the department list without a new request.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtBack.setVisibility(View.GONE);
                bumenListView.setVisibility(View.VISIBLE);
                workerListView.setVisibility(View.GONE);
            }
        });
    }

    //获取职员信息
    private void getWorker(String seriesId) {
        // Expects popupWindow to have run already, because the success path switches that popup's
        // lists and back text.
        progressdialog.show();
        HttpParams params = new HttpParams();
        params.put("seriesId", seriesId);
        RxVolley.post(URL.GET_WORKER, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                // Only state "true" with a parsed body swaps in the worker list; any other state
                // shows a no-staff toast. Either way the progress dialog is closed below.
                if (state.equals("true")) {
                    WorkerBean workerBean = gson.fromJson(message, WorkerBean.class);
                    if (workerBean != null) {
                        workerList = workerBean.getMessage();
                        txtBack.setVisibility(View.VISIBLE);
                        bumenListView.setVisibility(View.GONE);
                        workerListView.setVisibility(View.VISIBLE);
                        WorkerAdapter adapter = new WorkerAdapter(PaidanNowActivity.this, workerList);
                        workerListView.setAdapter(adapter);
                        workerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The chosen worker goes to the page as escaped JSON, and the
                                // picker closes.
                                String item = gson.toJson(workerList.get(i));
                                webview.loadUrl("javascript:GetYuanGongCallBack('"+escapeJs(item)+"')");
                                workerPopup.dismiss();
                            }
                        });
                    }
                } else {
                    ToastUtil.contantShow(PaidanNowActivity.this, "暂无员工信息");
                }
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                ToastUtil.contantShow(PaidanNowActivity.this, "获取数据失败");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from another activity reloads the form and re-sends
        // permissions and location through onPageFinished.
        webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
        // Pairs with registerBoradcastReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void show(String html) {
            // On this marker, stored user info is cleared and the app's activities are closed.
            // Login then starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
            if (html.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }

        @JavascriptInterface
        public void Saveing(String m) {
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
        public void SaveError(String m) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressdialog != null) {
                        progressdialog.dismiss();
                    }
                }
            });
            // A failed save allows a new submit, as redirectToList does.
            isSubmitting = false;
        }

        @JavascriptInterface
        public void redirectToList(String m) {
            try {
                JSONObject object = new JSONObject(m);
                boolean state = object.getBoolean("state");
                String message = object.getString("message");
                if (state) {
                    ToastUtil.contantShow(PaidanNowActivity.this, message);
                    finish();
                } else {
                    ToastUtil.contantShow(PaidanNowActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isSubmitting = false;
        }

        /**
         * 隐藏提交派单按钮
         */
        @JavascriptInterface
        public void hideRightBar(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submit.setVisibility(View.GONE);
                    submitIsGone = true;
                }
            });
        }

        /**
         * 显示提交派单按钮
         */
        @JavascriptInterface
        public void showHideBar(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submit.setVisibility(View.VISIBLE);
                    submitIsGone = false;
                }
            });
        }

    }

    //获取定位信息
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only LOCATION broadcasts are handled, with missing coordinates defaulting to 0.0.
            // The fields change only when the address is non-empty and differs from the current
            // one, so new coordinates that arrive with the same address are ignored.
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String mAddress = intent.getStringExtra("address");
                double mLongitude = intent.getDoubleExtra("longitude", 0.0);
                double mLatitude = intent.getDoubleExtra("latitude", 0.0);
                if (!"".equals(mAddress) && !mAddress.equals(address)) {
                    address = mAddress;
                    longitude = mLongitude;
                    latitude = mLatitude;
                }
            }
        }
    };
}
