/*
 * Hosts a work-order web form in a WebView and supplies native pickers for region (province, city,
 * county) and car (brand, series, model), pushing each choice back into the page. onCreate builds
 * the page URL either from stored user data plus a workId extra or from title and url extras. It
 * then installs the WebView clients and the JavaScriptInterface under the name workorder, and
 * quietly prefetches province and brand data. The page calls GetAFM or GetCheXi to open a popup,
 * which drills down one network request per level and finally sends a JSON string to a page
 * function and dismisses itself. Saving runs through the page: the submit view calls
 * saveApplication, a page alert becomes a native confirm dialog, and redirectToList reports the
 * outcome and clears isSubmitting. Both popups share one set of list fields, the popup field and
 * the oldClickTime throttle, so only the most recently opened popup's state is live.
 */
package com.lannotix.crm.activity.gongdan;

import android.app.Activity;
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.zimu.CharacterParser;
import com.lannotix.crm.activity.zimu.PinyinComparator;
import com.lannotix.crm.activity.zimu.SideBar;
import com.lannotix.crm.activity.zimu.SortBrandAdapter;
import com.lannotix.crm.activity.zimu.SortBrandModel;
import com.lannotix.crm.adapter.ChexiAdapter;
import com.lannotix.crm.adapter.ChexingAdapter;
import com.lannotix.crm.adapter.xiansuo.CitysAdapter;
import com.lannotix.crm.adapter.xiansuo.CountyAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.bean.ChexiBean;
import com.lannotix.crm.bean.ChexingBean;
import com.lannotix.crm.bean.PinpaiBean;
import com.lannotix.crm.model.xiansuo.City;
import com.lannotix.crm.model.xiansuo.Countys;
import com.lannotix.crm.model.xiansuo.Province;
import com.lannotix.crm.model.xiansuo.Provinces;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.DensityUtil;
import com.lannotix.crm.utils.LogUtil;
import com.lannotix.crm.utils.SPLongtimeUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGongDanActivity extends Activity {

    @Bind(R.id.paidan_ing_iv)
    ImageView paidanIngIv;
    @Bind(R.id.submit)
    TextView submit;
    @Bind(R.id.edit_web)
    WebView webView;
    /**
     * Brand list of the car popup; it is rebound to a freshly inflated view each time
     * popupCarWindow runs.
     */
    private ListView pinpaiListView;
    private List<PinpaiBean.MessageBean> carBrands;
    private CharacterParser characterParser;
    private PinyinComparator pinyinBrandComparator;
    /**
     * Rows built by filledData and sorted by pinyin; adapter positions index this list, not
     * brandList.
     */
    private List<SortBrandModel> SourceDateList;
    /**
     * Unsorted rows in server order, used to recover the id of a tapped row; rebuilt by whichever
     * popup, region or car, opened last.
     */
    private List<SortBrandModel> brandList;
    private SortBrandAdapter adapter;
    /**
     * Letter index of the current popup; setTextView links it to the floating letter view in
     * dialog before each first-level list is filled.
     */
    private SideBar sideBar;
    private TextView dialog;
    private ListView chexiListview;
    private TextView chexibackTextView;
    private List<ChexiBean.MessageBean> chexiList;
    private ChexiAdapter chexiadapter;
    /**
     * Brand id picked in the car popup, sent again with the final model choice.
     */
    private int brandid;
    private ListView chexingListview;
    private TextView chexingbackTextView;
    private int seriesId;
    private List<ChexingBean.MessageBean> chexingList;
    private ChexingAdapter chexingAdapter;
    /**
     * Holds the first-level list and its letter sidebar; hidden while a deeper level is shown and
     * restored by the back labels.
     */
    private View frameLayout;
    private TextView poptitle;
    private ListView provinceListView;
    private ArrayList<City> citylist;
    /**
     * Provinces parsed by parseProvinces for the region popup, distinct from provinceList, which
     * only gates opening it.
     */
    private List<Province> provincelist;
    private ListView cityListview;
    private int provinceid;
    private TextView citybackTextView;
    private List<Countys> countylist;
    /**
     * cityadapter and countyadapter outlive each popup and are re-attached to the list views of
     * every new region popup.
     */
    private CitysAdapter cityadapter;
    private int cityid;
    private CountyAdapter countyadapter;
    private ListView countyListview;
    private TextView countybackTextView;
    private int countyid;
    private String provincename;
    private String cityname;
    private String countyname;
    /**
     * Value stored under paras, appended as it is to the work-order URL.
     */
    private String info;
    private String uid;
    private String username;
    private String pinpaijson;
    private Gson gson;
    private CustomProgressDialog progressDialog;
    private String workId;
    /**
     * isEdit and isNew pick the confirm text and page callback in onJsAlert. isEdit is only read
     * in the no-title branch of onCreate and isNew only set in the title branch, so at most one of
     * them is true.
     */
    private boolean isEdit;
    private boolean isNew;
    /**
     * Set when the user confirms the save dialog and cleared by redirectToList; while set, the
     * submit view only shows a toast.
     */
    private boolean isSubmitting;
    /**
     * Replaced by setArguments each time a popup opens; picking a county or a model dismisses it.
     */
    private PopupWindow brands_popup;
    private String getCityTips;
    private String getBrandTips;
    /**
     * Time of the last accepted popup request. GetAFM, GetCheXi and the delayed popup opening
     * after a level 2 load all share it to drop requests closer together than 500 ms.
     */
    private long oldClickTime;
    /**
     * requestCarBranding and requestCitying mark a user-triggered brand or province load in
     * flight; the callbacks clear them on both success and failure.
     */
    private boolean requestCarBranding;
    private boolean requestCitying;
    @Bind(R.id.edit_title)
    TextView editTitle;
    /**
     * Screen size in pixels, stored by getPingMuInfo and used by setArguments to size the popup.
     */
    private int width;
    private int height;
    /**
     * Set by getProvinceList and only checked for null and emptiness before the region popup
     * opens; the popup loads its own province data through getProvince.
     */
    private List<Provinces.MessageBean> provinceList;
    /**
     * True while the page has hidden the submit view through hideRightBar; back then closes the
     * page's person list instead of finishing.
     */
    private boolean submitIsGone;
    /**
     * Location receiver registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Views must be bound before editTitle and webView are used below.
        ButterKnife.bind(this);
        /**
         * 注册广播
         */
        registerBoradcastReceiver();
        // Registers this activity with the application object, whose exit is called when the page
        // reports a sign-out.
        MyApplication.getInstance().addActivity(this);
        // One progress dialog serves page loads, saves and every network request in this activity;
        // onDestroy cancels and nulls it.
        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        gson = new Gson();
        Intent intent = getIntent();
        String url;
        // No title extra means an existing order, so the URL is built from stored user data and
        // the workId extra. Otherwise the caller supplies both title and URL, and the page is
        // treated as a new order. Example: uid 7, paras p and workId 42 give GENJIN +
        // order/order/application?uid=7&source=2&paras=p&workId=42.
        if (intent.getStringExtra("title") == null) {
            uid = (String) SPUserInfoUtil.get(this, "Uid", "");
            username = (String) SPUserInfoUtil.get(this, "UserName", "");
            info = (String) SPUserInfoUtil.get(this, "paras", "");
            workId = getIntent().getStringExtra("workId");//工单id
            isEdit = getIntent().getBooleanExtra("isEdit", false);
            String commonData = "uid=" + uid + "&source=2" + "&paras=" + info;
            url = URL.GENJIN + "order/order/application?" + commonData + "&workId=" + workId;
        } else {
            editTitle.setText(intent.getStringExtra("title"));
            url = intent.getStringExtra("url");
            isNew = true;
        }

        // JavaScript must be on for the page scripts and for the javascript: URLs this activity
        // loads; window.open from script is also allowed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//覆盖打开网页
                // Links on the same host as URL.GONGDAN load in this WebView, while any other link
                // goes to an external ACTION_VIEW activity and is dropped quietly if none exists.
                // Returning true stops the WebView from loading the URL on its own in both cases.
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

            // Shows the progress dialog for every page load, including same-host navigations.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//开始加载
                super.onPageStarted(view, url, favicon);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {//加载完成
                super.onPageFinished(view, url);
                // Sends the loaded body markup to the show method of the workorder interface,
                // which signs the user out when that markup is exactly signout.
                webView.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //经纬度
                String msg = "{\"address\":" + JSONObject.quote(String.valueOf(address)) + "," +
                        "\"longitude\":\"" + longitude + "\"," +
                        "\"latitude\":\"" + latitude + "\"}";

                // Hands the page the latest known location as a JSON string, not an object.
                // Example: address A, longitude 120.1 and latitude 30.2 give
                // {"address":"A","longitude":"120.1","latitude":"30.2"}; a null address is sent as
                // the text null.
                webView.loadUrl("javascript:getAddressName(" + jsStringLiteral(msg) + ")");
            }

            // Only defers to the default handling; load errors get no custom reaction here.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.show();
                dialog.setContentView(R.layout.jieshougongdan_tanchuang);
                Button surebtn = (Button) dialog.findViewById(R.id.tishi_btn_true);
                Button falsebtn = (Button) dialog.findViewById(R.id.tishi_btn_false);
                TextView tishitv = (TextView) dialog.findViewById(R.id.tishi_tv);
                surebtn.setText("确定");
                if (isEdit) {
                    tishitv.setText("是否确认修改此工单");
                } else if (isNew) {
                    tishitv.setText("是否立即派单？");
                } else {
                    tishitv.setText("是否确认结束此工单");
                }
                surebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEdit) {
                            // Edits and new orders both answer saveApplicationCallBack; any other
                            // order answers closeOrderCallBack.
                            webView.loadUrl("javascript:saveApplicationCallBack('YES')");
                        } else if (isNew) {
                            webView.loadUrl("javascript:saveApplicationCallBack('YES')");
                        } else {
                            webView.loadUrl("javascript:closeOrderCallBack('YES')");
                        }
                        // Blocks further submit taps until redirectToList reports the result.
                        isSubmitting = true;
                        dialog.dismiss();
                    }
                });
                falsebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog; the page gets no callback.
                        dialog.dismiss();
                    }
                });
                // The JS alert is completed at once, so the page does not wait on this dialog; the
                // user's answer reaches it later through the callbacks above.
                result.cancel();
                return true;
            }
        });
        // The name workorder matches the workorder.show call injected in onPageFinished.
        webView.addJavascriptInterface(new JavaScriptInterface(), "workorder");
        //请求城市数据
        getProvinceList(1);
        //请求品牌数据
        getCarInfo(1);

        // The two loads above use level 1, which fetches data quietly with no dialog, toast or
        // popup; the screen size stored here is needed before any popup is sized.
        getPingMuInfo();
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Keeps address and coordinates in step with the application's location broadcasts.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(MyApplication.LOCATION)) {
                    String address1 = intent.getStringExtra("address");
                    double longitude1 = intent.getDoubleExtra("longitude", 0);
                    double latitude1 = intent.getDoubleExtra("latitude", 0);
                    // An empty address is ignored, and so is a repeat of the current address, so
                    // coordinates change only together with new address text. Missing coordinate
                    // extras become 0.
                    if (!"".equals(address1)) {
                        if (!address1.equals(address)) {
                            address = address1;
                            longitude = longitude1;
                            latitude = latitude1;
                        }

                    }
                }
            }
        };

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * 获取屏幕的信息
     */
    private void getPingMuInfo() {
        // Stores the display size reported by Display.getSize for popup sizing.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    /**
     * Seeded from the application's last known location when the activity is constructed, then
     * updated by the broadcast receiver and sent to the page on each page finish.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;

    @OnClick({R.id.paidan_ing_iv, R.id.submit})
    public void onClick(View v) {
        // Both ids are wired by the ViewBinder; the view id decides the action.
        switch (v.getId()) {
            case R.id.paidan_ing_iv://返回
                // While the submit view is hidden, back closes the page's person list and restores
                // the submit view instead of finishing.
                if (submitIsGone) {
                    webView.loadUrl("javascript:closePersonList()");
                    submit.setVisibility(View.VISIBLE);
                    submitIsGone = false;
                } else {
                    finish();
                }
                break;
            case R.id.submit:
                // A save already confirmed and not yet answered by redirectToList only gets a
                // toast; otherwise the page's saveApplication runs.
                if (isSubmitting) {
                    ToastUtil.contantShow(this, "正在提交...");
                    break;
                }
                webView.loadUrl("javascript:saveApplication()");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (submitIsGone) {
            webView.loadUrl("javascript:closePersonList()");
            submit.setVisibility(View.VISIBLE);
            submitIsGone = false;
        } else {
            finish();
        }
    }

    /**
     * 获取品牌信息
     */
    private void getCarInfo(int type) {
        // Brands cached by an earlier successful getBrandData are parsed from long-term
        // preferences without any request, and the cache is not refreshed here. Without a cache,
        // the network load runs at the given level.
        if (SPLongtimeUtil.contains(this, "pinpai")) {
            //通用缓存
            pinpaijson = (String) SPLongtimeUtil.get(this, "pinpai", "string");
            PinpaiBean messageBean = gson.fromJson(pinpaijson, PinpaiBean.class);
            carBrands = messageBean.getMessage();
        } else {
            getBrandData(type);
        }
    }

    /**
     * 获取品牌数据
     */
    private void getBrandData(final int type) {
        // Level 2 is a user request: it shows the dialog, toasts errors and opens the popup on
        // success. Any other level loads quietly.
        if (type == 2) {
            progressDialog.show();
        }
        HttpParams params = new HttpParams();
        params.put("pageIndex", 1);
        // A single page of up to 1000 brands is requested.
        params.put("pageSize", 1000);
        RxVolley.post(URL.PINPAI, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                requestCarBranding = false;
                if (state.equals("true")) {
                    // The raw response is cached so that later getCarInfo calls skip the network.
                    SPLongtimeUtil.put(NewGongDanActivity.this, "pinpai", message);
                    PinpaiBean messageBean = gson.fromJson(message, PinpaiBean.class);
                    carBrands = messageBean.getMessage();
                    if (type == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // GetCheXi sets oldClickTime to 0 before starting a level 2 load,
                                // so this check passes unless another popup request was accepted
                                // in the last 500 ms.
                                if ((System.currentTimeMillis() - oldClickTime) >= 500) {
                                    oldClickTime = System.currentTimeMillis();
                                    popupCarWindow();
                                }
                            }
                        });
                    }
                } else {
                    // On a false state carBrands keeps its old value, so if it is still null a
                    // later GetCheXi starts a new load.
                    if (type == 2) {
                        ToastUtil.contantShow(NewGongDanActivity.this, message);
                    }
                }
                // The dialog is only closed for a level 2 load, matching the show at the top.
                if (type == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                // Failures also clear requestCarBranding so that a later tap can retry.
                if (type == 2) {
                    ToastUtil.contantShow(NewGongDanActivity.this, "获取数据失败");
                }
                requestCarBranding = false;
                if (type == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 获取省份列表
     */
    private void getProvinceList(final int tag) {
        // Same level scheme as getBrandData: level 2 shows the dialog, toasts errors and opens the
        // region popup, while other levels load quietly.
        if (tag == 2) {
            progressDialog.show();
        }
        HttpParams params = new HttpParams();
        params.put("version", "2.0.6");
        RxVolley.post(URL.GetProvince, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                // Cleared on success as well, so a later call can start a fresh load.
                requestCitying = false;
                if (state.equals("true")) {
                    Provinces provinces = gson.fromJson(message, Provinces.class);
                    // provinceList only serves as a readiness check; the popup fetches and parses
                    // its own copy.
                    provinceList = provinces.getMessage();
                    if (tag == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((System.currentTimeMillis() - oldClickTime) >= 500) {
                                    oldClickTime = System.currentTimeMillis();
                                    popupCityWindow();
                                }
                            }
                        });
                    }
                } else {
                    if (tag == 2) {
                        ToastUtil.contantShow(NewGongDanActivity.this, message);
                    }
                }
                if (tag == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                requestCitying = false;
                if (tag == 2) {
                    ToastUtil.contantShow(NewGongDanActivity.this, "获取数据失败");
                }
                if (tag == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 加载城市弹框数据
     */
    private void popupCityWindow() {
        // The region popup reuses the brand popup layout: the brand, series and model lists hold
        // provinces, cities and counties, and the back labels step up one level. setArguments
        // shows the popup before getProvince fills it.
        View brands_view = LayoutInflater.from(this).inflate(R.layout.pinpai_layout, null);
        setArguments(brands_view);
        sideBar = (SideBar) brands_view.findViewById(R.id.pinpai_sidrbar);
        poptitle = (TextView) brands_view.findViewById(R.id.chexingname_title);
        provinceListView = (ListView) brands_view.findViewById(R.id.pinpai_listview);
        cityListview = (ListView) brands_view.findViewById(R.id.chexi_listview);
        countyListview = (ListView) brands_view.findViewById(R.id.chexingg_listview);
        citybackTextView = (TextView) brands_view.findViewById(R.id.chexi_back);
        dialog = (TextView) brands_view.findViewById(R.id.tex_dialog);
        countybackTextView = (TextView) brands_view.findViewById(R.id.chexing_back);
        frameLayout = brands_view.findViewById(R.id.brand_yiji);
        characterParser = CharacterParser.getInstance();
        pinyinBrandComparator = new PinyinComparator();
        poptitle.setText("请选择省市区名称");
        poptitle.setTextColor(getResources().getColor(R.color.maincolor));
        getProvince();
    }

    /*
    *省份数据
    * */
    private void getProvince() {
        // Province request for the popup, sent with source 2 rather than the version parameter
        // used by getProvinceList.
        progressDialog.show();
        HttpParams params = new HttpParams();
        params.put("source", 2);
        RxVolley.post(URL.GetProvince, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                // The list is reset before the state check, so a failed response leaves it empty.
                if (provincelist == null) {
                    provincelist = new ArrayList<>();
                } else {
                    provincelist.clear();
                }
                if (state.equals("true")) {
                    // The raw province JSON is also kept in user preferences under province.
                    SPUserInfoUtil.put(NewGongDanActivity.this, "province", message);

                    parseProvinces(message);
                } else {
                    ToastUtil.contantShow(NewGongDanActivity.this, message);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(NewGongDanActivity.this, "获取数据失败");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads Name, RegionId and SPinYin from each entry of the message array into provincelist,
     * then builds the list view. A JSONException stops parsing, keeps the provinces read so far
     * and skips addProvince, so the popup stays empty. The returned list is the field itself.
     */
    private List<Province> parseProvinces(String message) {
        try {
            JSONObject json = new JSONObject(message);
            JSONArray messageArray = json.getJSONArray("message");
            for (int i = 0; i < messageArray.length(); i++) {
                JSONObject jsonObject = messageArray.getJSONObject(i);
                String name = (String) jsonObject.get("Name");
                int regionId = jsonObject.getInt("RegionId");
                String sPinYin = jsonObject.getString("SPinYin");
                Province province = new Province();
                province.setName(name);
                province.setRegionId(regionId);
                province.setSPinYin(sPinYin);
                provincelist.add(province);
            }
            addProvince();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return provincelist;

    }

    /**
     * Converts provinces into SortBrandModel rows so the brand sorting, sidebar and adapter can be
     * reused, with RegionId as the id and SPinYin as the initial.
     */
    private void addProvince() {
        if (brandList == null) {
            brandList = new ArrayList<>();
        } else {
            brandList.clear();
        }
        for (int i = 0; i < provincelist.size(); ++i) {
            int brandId = provincelist.get(i).getRegionId();
            String name = provincelist.get(i).getName();
            String sPinYin = provincelist.get(i).getSPinYin();
            SortBrandModel model = new SortBrandModel();
            model.setBrandId(brandId);
            model.setName(name);
            model.setInitial(sPinYin);
            brandList.add(model);
        }
        //汉语转拼音
        List<String> listStrings = new ArrayList<>();
        for (int i = 0; i < brandList.size(); i++) {
            // Each row key is initial plus name: for example, initial S and name Shanxi give
            // SShanxi. filledData uses this key as the row name and to pick the index letter.
            listStrings.add(brandList.get(i).getInitial() + brandList.get(i).getName());
        }
        String[] strs = new String[listStrings.size()];
        listStrings.toArray(strs);
        //为sideBar设置字母索引
        sideBar.setTextView(dialog);
        //把数据转为bean类，给listView设置数据
        SourceDateList = filledData(strs);
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinBrandComparator);
        //为listview设置源，
        adapter = new SortBrandAdapter(this, SourceDateList);
        // The adapter is rebuilt on every province load because SourceDateList is a new list each
        // time.
        provinceListView.setAdapter(adapter);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no row starts with the touched letter, and
                // the scroll position is then left unchanged.
                if (position != -1) {
                    provinceListView.setSelection(position);
                }
            }
        });
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the sorted SourceDateList, and its name is the combined key.
                // The key's index in listStrings equals the original index in brandList, since
                // both were filled in the same order. If two rows share a key, indexOf returns the
                // first.
                SortBrandModel row = brandList.get(listStrings.indexOf(SourceDateList.get(position).getName()));
                provinceid = row.getBrandId();
                provincename = row.getName();
                // Clears the parsed provinces once one is picked; the sorted rows in
                // SourceDateList are untouched.
                provincelist.clear();
                getCity(provinceid);
            }
        });
    }

    /*
    * 城市
    * */
    private void getCity(int provinceid) {
        // Loads the cities of the chosen province as the second level; a false state or a failure
        // leaves the province level in view.
        progressDialog.show();
        HttpParams params = new HttpParams();
        params.put("ProvinceId", provinceid);
        params.put("source", 2);
        RxVolley.post(URL.GetCity, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (citylist == null) {
                    citylist = new ArrayList<>();
                } else {
                    citylist.clear();
                }
                if (state.equals("true")) {
                    try {
                        JSONObject json = new JSONObject(message);
                        JSONArray messageArray = json.getJSONArray("message");
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject jsonObject = messageArray.getJSONObject(i);
                            String name = jsonObject.getString("Name");
                            int regionId = jsonObject.getInt("RegionId");
                            City city = new City();
                            city.setRegionId(regionId);
                            city.setName(name);
                            citylist.add(city);
                        }
                        // A JSONException in any entry skips addCity, so the province level stays
                        // in view.
                        addCity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.contantShow(NewGongDanActivity.this, message);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(NewGongDanActivity.this, "获取数据失败");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void addCity() {
        // Hides the province level and shows the city list with its back label.
        frameLayout.setVisibility(View.GONE);
        citybackTextView.setVisibility(View.VISIBLE);
        cityListview.setVisibility(View.VISIBLE);
        citybackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityListview.setVisibility(View.GONE);
                citybackTextView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                provinceListView.setVisibility(View.VISIBLE);
                // Back returns to the province level and empties citylist.
                citylist.clear();
            }
        });
        // The adapter is created on the first city load only and then kept for later popups.
        // citylist stays the same object across loads, refilled in getCity, so the adapter is
        // notified instead of rebuilt.
        if (cityadapter == null) {
            cityadapter = new CitysAdapter(this, citylist);
        } else {
            cityadapter.notifyDataSetChanged();
        }
        cityListview.setAdapter(cityadapter);
        cityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city id and name are kept for the final JSON sent from the county level.
                cityid = citylist.get(position).getRegionId();
                cityname = citylist.get(position).getName();
                getCountyByCityId(cityid);
            }
        });
    }


   /*
   * 县区
   * */
    private void getCountyByCityId(int cityid) {
        // Loads the counties of the chosen city as the third level; a false state or a failure
        // leaves the city level in view.
        progressDialog.show();
        HttpParams params = new HttpParams();
        params.put("CityId", cityid);
        params.put("source", 2);
        RxVolley.post(URL.GetCounty, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (countylist == null) {
                    countylist = new ArrayList<>();
                } else {
                    countylist.clear();
                }
                if (state.equals("true")) {
                    try {
                        JSONObject json = new JSONObject(message);
                        JSONArray messageArray = json.getJSONArray("message");
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject jsonObject = messageArray.getJSONObject(i);
                            String name = jsonObject.getString("Name");
                            int regionId = jsonObject.getInt("RegionId");
                            Countys county = new Countys();
                            county.setName(name);
                            county.setRegionId(regionId);
                            countylist.add(county);
                        }
                        addCounty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.contantShow(NewGongDanActivity.this, message);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.contantShow(NewGongDanActivity.this, "获取数据失败");
            }
        });
    }

    private void addCounty() {
        // Moves from the city level to the county level.
        citybackTextView.setVisibility(View.GONE);
        cityListview.setVisibility(View.GONE);
        countyListview.setVisibility(View.VISIBLE);
        countybackTextView.setVisibility(View.VISIBLE);
        // Same adapter scheme as the city level: created once, then notified after countylist is
        // refilled.
        if (countyadapter == null) {
            countyadapter = new CountyAdapter(this, countylist);
        } else {
            countyadapter.notifyDataSetChanged();
        }
        countybackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countyListview.setVisibility(View.GONE);
                countybackTextView.setVisibility(View.GONE);
                countylist.clear();
                cityListview.setVisibility(View.VISIBLE);
                citybackTextView.setVisibility(View.VISIBLE);
            }
        });
        countyListview.setAdapter(countyadapter);
        countyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the region JSON from the three picks, with ids as quoted strings and
                // names quoted and escaped by JSONObject.quote. Example: province 3 A, city 31 B
                // and county 310 C give
                // {"ProvinceId":"3","ProvinceName":"A","CityId":"31","CityName":"B","RegionId":"310","RegionName":"C"}.
                countyname = countylist.get(position).getName();
                countyid = countylist.get(position).getRegionId();
                String msg = "{\"ProvinceId\":\"" + provinceid + "\"," +
                        "\"ProvinceName\":" + JSONObject.quote(String.valueOf(provincename)) + "," +
                        "\"CityId\":\"" + cityid + "\"," +
                        "\"CityName\":" + JSONObject.quote(String.valueOf(cityname)) + "," +
                        "\"RegionId\":\"" + countyid + "\"," +
                        "\"RegionName\":" + JSONObject.quote(String.valueOf(countyname)) + "}";
                // The page receives the JSON as a string literal, and then the popup closes.
                webView.loadUrl("javascript:GetAddressByMobile(" + jsStringLiteral(msg) + ")");
                brands_popup.dismiss();
            }
        });
    }

    /**
     * 加载品牌弹框数据
     */
    private void popupCarWindow() {
        // Car popup on the shared layout. Unlike the region popup, it uses carBrands already in
        // memory, so no request runs before the first level appears.
        View brands_view = LayoutInflater.from(this).inflate(R.layout.pinpai_layout, null);
        setArguments(brands_view);
        sideBar = (SideBar) brands_view.findViewById(R.id.pinpai_sidrbar);
        pinpaiListView = (ListView) brands_view.findViewById(R.id.pinpai_listview);
        chexiListview = (ListView) brands_view.findViewById(R.id.chexi_listview);
        chexingListview = (ListView) brands_view.findViewById(R.id.chexingg_listview);
        chexibackTextView = (TextView) brands_view.findViewById(R.id.chexi_back);
        dialog = (TextView) brands_view.findViewById(R.id.tex_dialog);
        chexingbackTextView = (TextView) brands_view.findViewById(R.id.chexing_back);
        frameLayout = brands_view.findViewById(R.id.brand_yiji);
        characterParser = CharacterParser.getInstance();
        pinyinBrandComparator = new PinyinComparator();
        //设置品牌数据
        addBrand();
    }

    /**
     * 设置品牌列表及字母索引
     */
    public void addBrand() {
        // A new list is built from carBrands each time, using the server's own initial for each
        // brand.
        brandList = new ArrayList<>();
        for (int i = 0; i < carBrands.size(); ++i) {
            int brandId = carBrands.get(i).getBrandId();
            String initial = carBrands.get(i).getInitial();
            String name = carBrands.get(i).getName();
            SortBrandModel model = new SortBrandModel();
            model.setBrandId(brandId);
            model.setInitial(initial);
            model.setName(name);
            brandList.add(model);
        }
        LogUtil.i(brandList.toString());
        //汉语转拼音
        List<String> listStrings = new ArrayList<>();
        for (int i = 0; i < brandList.size(); i++) {
            // Same key scheme as the province list: brand initial followed by brand name.
            listStrings.add(brandList.get(i).getInitial() + brandList.get(i).getName());
        }
        String[] strs = new String[listStrings.size()];
        listStrings.toArray(strs);
        //为sideBar设置字母索引
        sideBar.setTextView(dialog);
        //把数据转为bean类，给listView设置数据
        SourceDateList = filledData(strs);
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinBrandComparator);
        //为listview设置源
        adapter = new SortBrandAdapter(this, SourceDateList);
        pinpaiListView.setAdapter(adapter);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    pinpaiListView.setSelection(position);
                }
            }
        });
        pinpaiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the sorted position back to the brand id the same way as the province list.
                brandid = brandList.get(listStrings.indexOf(SourceDateList.get(position).getName())).getBrandId();
                getChexiData(brandid);
            }
        });
    }

    /**
     * Loads the series of the chosen brand; a false state or a failure leaves the brand level in
     * view.
     */
    private void getChexiData(int brandid) {
        progressDialog.show();
        HttpParams params = new HttpParams();
        params.put("brandId", brandid);
        RxVolley.post(URL.CHEXI, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    // The previous series list is emptied before chexiList is pointed at the newly
                    // parsed one.
                    if (chexiList != null)
                        chexiList.clear();
                    ChexiBean messageBean = gson.fromJson(message, ChexiBean.class);
                    chexiList = messageBean.getMessage();
                    addChexi();
                } else {
                    ToastUtil.contantShow(NewGongDanActivity.this, message);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(NewGongDanActivity.this, "获取数据失败");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Hides the brand level and shows the series list; a new adapter is made for every load.
     */
    public void addChexi() {
        frameLayout.setVisibility(View.GONE);
        pinpaiListView.setVisibility(View.GONE);
        chexibackTextView.setVisibility(View.VISIBLE);
        chexiListview.setVisibility(View.VISIBLE);
        chexibackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chexiListview.setVisibility(View.GONE);
                chexibackTextView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                pinpaiListView.setVisibility(View.VISIBLE);
                // Back returns to the brand level and empties the series list.
                chexiList.clear();
            }
        });
        chexiadapter = new ChexiAdapter(this, chexiList);
        chexiListview.setAdapter(chexiadapter);
        chexiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // seriesId is kept for the final JSON sent from the model level.
                seriesId = chexiList.get(position).getSeriesId();
                getChexingData(seriesId);
            }
        });

    }

    private void getChexingData(int seriesid) {
        progressDialog.show();
        HttpParams params = new HttpParams();
        // The series id is sent under the key seriesID.
        params.put("seriesID", seriesid);
        RxVolley.post(URL.CHEXING, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    if (chexingList != null) {
                        chexingList.clear();
                    }
                    ChexingBean messageBean = gson.fromJson(message, ChexingBean.class);
                    chexingList = messageBean.getMessage();
                    addchexing();
                } else {
                    ToastUtil.contantShow(NewGongDanActivity.this, message);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(NewGongDanActivity.this, "获取数据失败");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Moves from the series level to the model level, with a fresh adapter for each load.
     */
    public void addchexing() {
        chexibackTextView.setVisibility(View.GONE);
        chexiListview.setVisibility(View.GONE);
        chexingListview.setVisibility(View.VISIBLE);
        chexingbackTextView.setVisibility(View.VISIBLE);
        chexingAdapter = new ChexingAdapter(this, chexingList);
        chexingListview.setAdapter(chexingAdapter);
        chexingbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chexingListview.setVisibility(View.GONE);
                chexingbackTextView.setVisibility(View.GONE);
                chexingList.clear();
                chexiListview.setVisibility(View.VISIBLE);
                chexibackTextView.setVisibility(View.VISIBLE);
            }
        });
        chexingListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: brand 5, series 12 and model id 345 named M give
                // {"BrandId":"5","CarSeries":"12","CarModel":"345","ModelName":"M"}. Only
                // ModelName is escaped by JSONObject.quote; the ids are inserted as they are.
                String msg = "{\"BrandId\":\"" + brandid + "\"," +
                        "\"CarSeries\":\"" + seriesId + "\"," +
                        "\"CarModel\":\"" + chexingList.get(position).getModelId() + "\"," +
                        "\"ModelName\":" + JSONObject.quote(String.valueOf(chexingList.get(position).getModelName())) + "}";
                webView.loadUrl("javascript:GetCheXiByMobile(" + jsStringLiteral(msg) + ")");

                brands_popup.dismiss();
            }
        });
    }

    /**
     * 将文本转为可放入javascript: URL的JS字符串字面量
     */
    private static String jsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * 为ListView填充数据
     */
    private List<SortBrandModel> filledData(String[] date) {
        // Each input string becomes both the name and the initial of a new row. The sort letter is
        // the first letter of its spelling from CharacterParser, upper-cased, or # when that
        // letter is not A to Z. Example: SShanxi gives S, and a key whose spelling starts with a
        // digit gives #.
        List<SortBrandModel> mSortList = new ArrayList<>();

        for (int i = 0; i < date.length; i++) {
            SortBrandModel sortModel = new SortBrandModel();
            sortModel.setName(date[i]);
            sortModel.setInitial(date[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSpelling(date[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * @param view
     * @return void
     * @Description:给PopupWindow设置一些属性
     */
    private void setArguments(View view) {
        /**
         * 通过 getWindow().getDecorView().getWindowVisibleDisplayFrame(rect)
         * 计算状态栏高度
         */
        Rect rect = new Rect();
        // The top of the visible frame is the height taken by the status bar above the window
        // content.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        // The popup is two thirds of the screen width, for example 720 px on a 1080 by 1920
        // screen. Its height is the screen height minus the status bar and a 45dp plus 0.5dp
        // header. The last argument makes it focusable.
        brands_popup = new PopupWindow(view, width * 2 / 3, height - DensityUtil.dp2px(NewGongDanActivity.this, 45) - top - DensityUtil.dp2px(NewGongDanActivity.this, 0.5f), true);
        // A background drawable, together with outside touchable, lets taps outside the popup
        // dismiss it.
        brands_popup.setBackgroundDrawable(new BitmapDrawable());
        brands_popup.setOutsideTouchable(true);
        brands_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window alpha is set to 1 here and again on dismiss, so this code leaves the activity
        // undimmed.
        params.alpha =
                1f;
        getWindow().setAttributes(params);
        //popupWindow隐藏时，恢复窗口透明度
        brands_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha =
                        1f;
                getWindow().setAttributes(params);
            }
        });
        // Pinned to the right edge, with a vertical offset equal to the status bar plus the header
        // height subtracted from the popup height.
        brands_popup.showAtLocation(webView, Gravity.RIGHT, 0, DensityUtil.dp2px(NewGongDanActivity.this, 45) + top + DensityUtil.dp2px(NewGongDanActivity.this, 0.5f));
    }


    /**
     * Methods the page calls through window.workorder. They run on a WebView thread rather than
     * the main thread, so the ones that change views, the dialog or the popup post that work with
     * runOnUiThread.
     */
    class JavaScriptInterface {
        /**
         * 回调显示
         */
        @JavascriptInterface
        public void show(String data) {
            // Only the value signout has an effect: stored user data is cleared, the application's
            // exit is called and the login screen is started.
            if (data.equals("signout")) {
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                // NEW_TASK is needed because the login screen is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
            }
        }

        /**
         * 保存时显示进度狂
         */
        @JavascriptInterface
        public void Saveing(String message) {
            // The page reports that a save has started.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
            });
        }

        /**
         * 保存不成功后关闭进度框
         */
        @JavascriptInterface
        public void SaveError(String error) {
            // The page reports that a save failed, and only the progress dialog is closed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        /**
         * 保存成功关闭编辑页面
         */
        @JavascriptInterface
        public void redirectToList(String json) {
            boolean state = false;
            String message = "";
            // 0 means failure with a fixed toast, and 1 means success and closes the page;
            // anything else is parsed as {state, message}. Example: {"state":false,"message":"m"}
            // shows m. Text that fails to parse leaves state false and message empty, so an empty
            // toast appears.
            if (json.equals("0")) {
                ToastUtil.contantShow(NewGongDanActivity.this, "操作失败，请重试");
            } else if (json.equals("1")) {
                finish();
            } else {
                try {
                    JSONObject object = new JSONObject(json);
                    state = object.getBoolean("state");
                    message = object.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (state) {
                    finish();
                } else {
                    ToastUtil.contantShow(NewGongDanActivity.this, message);
                }
            }
            // Cleared after each handled result, which re-enables the submit view.
            isSubmitting = false;
        }

        /**
         * 获取地址信息
         */
        @JavascriptInterface
        public void GetAFM() {
            // Accepts at most one popup request per 500 ms and drops the rest silently. Example: a
            // call at 1000 ms stores 1000, a call at 1300 ms is dropped, and a call at 1500 ms is
            // accepted.
            if ((System.currentTimeMillis() - oldClickTime) >= 500) {
                oldClickTime = System.currentTimeMillis();
                // Without province data, a load already in flight gets a toast; otherwise a level
                // 2 load starts, which opens the popup when the data arrives.
                if (provinceList == null) {
                    if (requestCitying) {
                        ToastUtil.contantShow(NewGongDanActivity.this, "正在获取中...");
                    } else {
                        // 数据到达后直接弹出，不受本次点击的500ms间隔限制；对话框在UI线程显示
                        requestCitying = true;
                        oldClickTime = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getProvinceList(2);
                            }
                        });
                    }
                } else {
                    // An empty province list gives a toast instead of the popup.
                    if (provinceList.size() == 0) {
                        ToastUtil.contantShow(NewGongDanActivity.this, "暂无城市信息");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popupCityWindow();
                            }
                        });
                    }
                }

            }
        }

        /**
         * 显示车型
         *
         * @param data
         */
        @JavascriptInterface
        public void GetCheXi(String data) {
            // Same throttle and states as GetAFM, using carBrands and the brand load instead.
            if ((System.currentTimeMillis() - oldClickTime) >= 500) {
                oldClickTime = System.currentTimeMillis();
                if (carBrands == null) {
                    if (requestCarBranding) {
                        ToastUtil.contantShow(NewGongDanActivity.this, "正在获取中...");
                    } else {
                        // 数据到达后直接弹出，不受本次点击的500ms间隔限制；对话框在UI线程显示
                        requestCarBranding = true;
                        oldClickTime = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getBrandData(2);
                            }
                        });
                    }
                } else {
                    if (carBrands.size() == 0) {
                        ToastUtil.contantShow(NewGongDanActivity.this, "暂无品牌信息");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popupCarWindow();
                            }
                        });
                    }
                }
            }
        }

        @JavascriptInterface
        public void hideRightBar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submit.setVisibility(View.GONE);
                    submitIsGone = true;
                }
            });
        }

        @JavascriptInterface
        public void showHideBar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submit.setVisibility(View.VISIBLE);
                    submitIsGone = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }
}
