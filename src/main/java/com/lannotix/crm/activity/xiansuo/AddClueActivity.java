/*
 * Runs the add or edit clue form in a WebView and backs it with native pickers that the page opens
 * through the bridge object "clue". onCreate builds the page URL from stored user values and
 * starts the customer, province and car-brand loads with num 1, which only fill lists. A bridge
 * call opens a popup from a loaded list, or, when the list is still null after its load ended,
 * reloads with num 2 so the popup opens on success. Picks return to the page as javascript: calls
 * whose argument goes through toJsString. The province and car pickers share brands_popup, one
 * layout and several view fields.
 */
package com.lannotix.crm.activity.xiansuo;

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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.lannotix.crm.activity.zimu.CharacterParser;
import com.lannotix.crm.activity.zimu.PinyinComparator;
import com.lannotix.crm.activity.zimu.SideBar;
import com.lannotix.crm.activity.zimu.SortBrandAdapter;
import com.lannotix.crm.activity.zimu.SortBrandModel;
import com.lannotix.crm.adapter.ChexiAdapter;
import com.lannotix.crm.adapter.ChexingAdapter;
import com.lannotix.crm.adapter.xiansuo.CitysAdapter;
import com.lannotix.crm.adapter.xiansuo.ClientAdapter;
import com.lannotix.crm.adapter.xiansuo.CountyAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.bean.ChexiBean;
import com.lannotix.crm.bean.ChexingBean;
import com.lannotix.crm.bean.PinpaiBean;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.model.xiansuo.City;
import com.lannotix.crm.model.xiansuo.Citys;
import com.lannotix.crm.model.xiansuo.Clients;
import com.lannotix.crm.model.xiansuo.Countys;
import com.lannotix.crm.model.xiansuo.Province;
import com.lannotix.crm.model.xiansuo.Provinces;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.DensityUtil;
import com.lannotix.crm.utils.LogUtil;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPLongtimeUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增线索
 */

public class AddClueActivity extends Activity {

    @Bind(R.id.add_kehu_save)
    TextView addKehuSave;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.kehu_title)
    TextView kehuTitle;

    /**
     * Created anew by setArguments each time the province or car picker opens. It is dismissed
     * after a county or chexing row is picked, and that dismissal restores the window alpha.
     */
    private PopupWindow brands_popup;
    /**
     * These views and the ones on the next two lines are looked up again each time popupCarWindow
     * inflates a fresh layout, so they always point at the latest car picker.
     */
    private ListView pinpaiListView, chexiListview, chexingListview;
    private SideBar sideBar;
    private TextView dialog, chexibackTextView, chexingbackTextView;

    /**
     * brandid and seriesId keep the last brand and chexi picks until a chexing row is clicked,
     * which reads both to build the car JSON. The three region ids are read the same way on a
     * county click.
     */
    private int brandid, seriesId, provinceid, cityid, countyid;//省级id,城市id,县区id

    private String provincename, cityname, countyname;//省级名称,城市名称,县区名称

    /**
     * frameLayout is also assigned by popupCityWindow, so it belongs to whichever picker opened
     * last.
     */
    private View brands_view, frameLayout;

    private WebView webView;
    /**
     * info is the stored "paras" value, sent both in the page URL and with the customer request.
     * json holds the serialized permission entry for series "0008" and stays null when no entry
     * matches, which skips the GetPower call.
     */
    private String info, uid, url, json;
    private Gson gson;
    /**
     * Display size in pixels, set by getPingMuInfo in onCreate before any popup is sized. Popup
     * widths are fractions of width, and popup heights start from height.
     */
    private int width, height;
    /**
     * Timestamp shared by the three picker bridge calls. A call less than 500 ms after the last
     * stamp does nothing. Because it starts at 0, the first call always passes the gate.
     */
    private long oldClickTime;
    private ChexiAdapter chexiadapter;
    private ChexingAdapter chexingAdapter;
    private List<ChexiBean.MessageBean> chexiList;
    private List<ChexingBean.MessageBean> chexingList;
    private CustomProgressDialog waitDialog;
    /**
     * Null until getCarInfo reads the "pinpai" cache or getBrandData parses a response. GetCar
     * checks it, and addBrand iterates it, so popupCarWindow needs it non-null.
     */
    private List<PinpaiBean.MessageBean> carBrands;

    private CharacterParser characterParser;
    private PinyinComparator pinyinBrandComparator;
    /**
     * brandList keeps picker rows in source order, and SourceDateList holds the sorted display
     * rows built by filledData. Row clicks map a display row back to brandList through the local
     * listStrings.
     */
    private List<SortBrandModel> brandList, SourceDateList;
    private SortBrandAdapter adapter;
    private String pinpaijson;

    private TextView citybackTextView, countybackTextView;
    private ListView cityListview, countyListview;

    /**
     * citylist and countylist are cleared and refilled in place rather than replaced. That lets
     * cityadapter and countyadapter, each created once with these lists, pick up new rows through
     * notifyDataSetChanged.
     */
    private List<City> citylist;
    private List<Countys> countylist;
    private List<Citys.MessageBean> cityList;
    private CitysAdapter cityadapter;
    private CountyAdapter countyadapter;

    private ListView provinceListView, erji, province;
    private PopupWindow cityPopupWindow;
    private TextView poptitle;
    /**
     * Filled only by getProvinceList, and used only to gate GetCity. The picker itself loads
     * provinces again through getProvince into provincelist.
     */
    private List<Provinces.MessageBean> provinceList;

    private String getBrandTips, getCityTips, getCustomerTips;

    /**
     * All three flags start true, so a bridge call that arrives before the first response shows
     * the "fetching" toast instead of sending a second request. Each callback sets its flag false
     * on success and on failure alike.
     */
    private boolean requestCustomering = true;//客户接口是否正在请求
    private boolean requestCitying = true;//城市接口是否正在请求
    private boolean requestCarBranding = true;//品牌接口是否正在请求

    /**
     * Snapshots of the application's last location, taken when the activity is constructed.
     * mBroadcastReceiver replaces them, and onPageFinished sends them to the page after each load.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_clue);
        ButterKnife.bind(this);
        // Registered before any request starts. onDestroy unregisters it, so the two calls must
        // stay paired.
        registerBoradcastReceiver();
        MyApplication.getInstance().addActivity(this);
        // The "" default means a user without stored paras gets an empty paras parameter rather
        // than the text "null".
        info = (String)SPUserInfoUtil.get(this,"paras","");
        // Must run before any popup opens, because every popup size is computed from width and
        // height.
        getPingMuInfo();
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);
        gson = new Gson();

        // Takes the first permission entry whose series equals "0008". The break ends the loop
        // there, and json stays null when nothing matches or the list is empty.
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        for (int i = 0; i < permissionBeanList.size(); i++) {
            String series = permissionBeanList.get(i).getSeries();
            if ("0008".equals(series)) {
                PermissionBean.MessageBean.AntcheBean antcheBean = permissionBeanList.get(i);
                // The TypeToken passes the exact nested type to Gson, so the entry is serialized
                // with the fields declared on AntcheBean.
                Type objType = new TypeToken<PermissionBean.MessageBean.AntcheBean>() {
                }.getType();
                json = gson.toJson(antcheBean, objType);
                break;
            }
        }

        webView = (WebView) findViewById(R.id.web_add_clue);
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");

        //获取线索id
        String clueId = getIntent().getStringExtra("clueId");
        //编辑已有线索时修改标题
        if (clueId != null && !clueId.equals("")) {
            kehuTitle.setText("修改线索");
        }

        //没有公海的权限返回1 有公海权限的返回0
        String permissions = (String) SPUserInfoUtil.get(this, "PERMISSIONS","");
        // The code is matched with commas on both sides. For example, ",0001,0002," gives "0",
        // while ",0001," gives "1". A string such as "0002,0003" with no comma in front of the
        // code also gives "1".
        String isClient = permissions.indexOf(",0002,") == -1 ? "1" : "0";
        url = URL.CLUE_H5_URL + "/clue/add/index?uid=" + uid + "&source=2&cid=" + clueId + "&isClient=" + isClient + "&paras=" + info;
        // JavaScript must be on both for the page and for the javascript: URLs this activity loads
        // later to call GetGPS, GetPower and the Get...FromApp functions.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the app's own host load in this WebView; any other goes to the system.
                // Returning true tells WebView the load was handled here.
                if (Uri.parse(URL.CLUE_H5_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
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
                // Runs for every navigation inside the WebView, so the wait dialog shows again
                // when the page moves to another in-host link.
                super.onPageStarted(view, url, favicon);
                if (waitDialog != null) {
                    waitDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // isShowing is checked so that a finish with no matching start does not dismiss a
                // dialog that is not on screen.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }

                // Produces JSON with the address quoted by JSONObject.quote and both coordinates
                // written as strings, for example
                // {"address":"...","longitude":"120.15","latitude":"30.28"}. String.valueOf turns
                // a null address into "null" before quoting.
                String gps = "{\"address\":" + JSONObject.quote(String.valueOf(address)) + ",\"longitude\":\"" + longitude + "\",\"latitude\":\"" + latitude + "\"}";
                // toJsString wraps the JSON in a single-quoted, fully escaped literal, so GetGPS
                // receives it as one string argument.
                webView.loadUrl("javascript:GetGPS(" + toJsString(gps) + ")");

                // Sent only when onCreate found a "0008" permission entry. It is re-sent after
                // every page finish, like the location.
                if (json != null) {
                    webView.loadUrl("javascript:GetPower(" + toJsString(json) + ")");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes JavaScriptInterface to the page as window.clue. WebView calls its methods on a
        // background thread, not the main thread, which is why they post UI work with
        // runOnUiThread.
        webView.addJavascriptInterface(new JavaScriptInterface(), "clue");

        // num 1 only stores results and clears the request flags. No popup opens and no failure
        // toast appears at this stage.
        getCustomerList(1);
        getProvinceList(1);
        getCarInfo(1);
    }

    //注册定位广播
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MyApplication.LOCATION is in the filter, so the action check passes for every
            // intent registered here.
            String action = intent.getAction();
            //取得地址
            if(action.equals(MyApplication.LOCATION)){
                String getAddress = intent.getStringExtra("address");
                double getLongitude = intent.getDoubleExtra("longitude",0);
                double getLatitude = intent.getDoubleExtra("latitude",0);
                // Coordinates are updated only together with a new, non-empty address. A fix with
                // the same address but new coordinates is ignored. A missing coordinate extra
                // reads as 0.
                if (!"".equals(getAddress)){
                    if (!getAddress.equals(address)){
                        address = getAddress;
                        longitude = getLongitude;
                        latitude = getLatitude;
                    }
                }

            }
        }
    };

    private void getPingMuInfo() {
        // Display.getSize gives the app's usable display size in pixels, in the current
        // orientation at the time of the call.
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);

        width = outPoint.x;
        height = outPoint.y;
    }

    private void getCarInfo(int num) {
        // When the "pinpai" key exists, the cached response is parsed and no request is sent.
        // getBrandData writes that key on success, so only the first load on a device goes to the
        // network.
        if (SPLongtimeUtil.contains(this, "pinpai")) {
            pinpaijson = (String) SPLongtimeUtil.get(this, "pinpai", "string");
            PinpaiBean messageBean = gson.fromJson(pinpaijson, PinpaiBean.class);
            carBrands = messageBean.getMessage();
        } else {
            getBrandData(num);
        }
    }

    private void getBrandData(final int num) {
        // Only num 2 comes from the page. A num 1 load shows no dialog, because onPageStarted
        // already controls the dialog while the page loads.
        if (num == 2) {
            // num 2 comes from a bridge call, on the WebView's thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.show();
                    }
                }
            });
        }
        HttpParams httpParams = new HttpParams();
        // Asks for a single page of up to 1000 entries, and the whole response becomes the cached
        // brand list.
        httpParams.put("pageIndex", 1);
        httpParams.put("pageSize", 1000);

        RxVolley.post(URL.PINPAI, httpParams, new MyHttpCallback() {
            @Override
            public void requestSuccess(String flag, String strMsg) {
                // The flag is cleared before the flag check. A server-side "false" therefore also
                // ends the loading state, and the next GetCar retries with num 2.
                requestCarBranding = false;
                if (flag.equals("true")) {
                    // The raw response is cached before parsing, so getCarInfo later reads exactly
                    // what this call received.
                    SPLongtimeUtil.put(AddClueActivity.this, "pinpai", strMsg);
                    PinpaiBean messageBean = gson.fromJson(strMsg, PinpaiBean.class);
                    carBrands = messageBean.getMessage();
                    if (num == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bridge call that asked for this load already passed the
                                // 500 ms gate, so the popup opens as soon as the data arrives; the
                                // stamp starts the gate again from the popup.
                                oldClickTime = System.currentTimeMillis();
                                popupCarWindow();
                            }
                        });
                    }
                } else {
                    // Server messages are shown only for page-triggered loads. The silent num 1
                    // load drops them.
                    if (num == 2) {
                        ToastUtil.contantShow(AddClueActivity.this, strMsg);
                    }
                }

                if (num == 2) {
                    // runOnUiThread runs the dismiss at once when already on the main thread and
                    // posts it otherwise. This holds whichever thread the RxVolley callback uses.
                    if (waitDialog != null && waitDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                if (num == 2) {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                            }
                        });
                    }
                }
                if (num == 2) {
                    ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                }
                requestCarBranding = false;
            }
        });
    }

    private void getProvinceList(final int num){
        if (num == 2) {
            // num 2 comes from a bridge call, on the WebView's thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.show();
                    }
                }
            });
        }
        HttpParams httpParams = new HttpParams();
        // Stores the result only in provinceList. Opening the picker sends a separate request
        // through getProvince.
        httpParams.put("version","2.0.6");
        RxVolley.post(URL.GetProvince, httpParams, new MyHttpCallback() {

            @Override
            public void requestSuccess(String flag, String strMsg) {
                requestCitying = false;
                if (flag.equals("true")) {
                    Provinces messageBean = gson.fromJson(strMsg, Provinces.class);
                    provinceList = messageBean.getMessage();
                    // As in getBrandData, resetting oldClickTime before popupCityWindow restarts
                    // the 500 ms gate from the moment the popup opens.
                    if (num == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                oldClickTime = System.currentTimeMillis();
                                popupCityWindow();
                            }
                        });
                    }
                } else {
                    if (num == 2) {
                        ToastUtil.contantShow(AddClueActivity.this, strMsg);
                    }
                }
                if (num == 2) {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                requestCitying = false;
                if (num == 2) {
                    ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                }

                if (num == 2) {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    //获取客户列表
    private void getCustomerList(final int number) {
        // Unlike the province and brand loads, this one never shows the wait dialog, even for
        // number 2.
        HttpParams httpParams = new HttpParams();
        httpParams.put("source", 2);
        httpParams.put("uid", uid);
        httpParams.put("paras", info);
        RxVolley.post(URL.GetClient, httpParams, new MyHttpCallback() {

            @Override
            public void requestSuccess(String flag, String strMsg) {
                requestCustomering = false;
                if (flag.equals("true")) {
                    Clients messageBean = gson.fromJson(strMsg, Clients.class);
                    clientList = messageBean.getMessage();
                    // number 2 means GetClients found the list null and asked for a reload. The
                    // popup opens only once data has arrived.
                    if (number == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                oldClickTime = System.currentTimeMillis();
                                popupClientWindow();
                            }
                        });
                    }
                } else {
                    if (number == 2) {
                        ToastUtil.contantShow(AddClueActivity.this, strMsg);
                    }
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                requestCustomering = false;
                if (number == 2) {
                    ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                }
            }
        });
    }

    @OnClick({R.id.img_back, R.id.add_kehu_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.add_kehu_save:
                // Saving is left to the page's save function. The bridge methods Saveing,
                // SaveError and AddBackOff are how the page can report progress, failure or
                // success back here.
                webView.loadUrl("javascript:save()");
                break;
        }
    }

    /**
     * Shared by getCustomerList, GetClients and the client popup. null means not loaded yet, and
     * an empty list makes GetClients show the "no customers" toast.
     */
    private List<Clients.MessageBean> clientList;

    private void popupClientWindow() {
        Rect rectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // top is the top of the visible display frame, and both the popup height and its y offset
        // subtract it.
        int top = rectangle.top;

        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_client, null);
        // One third of the screen wide. On a 1080 x 1920 px screen with top 60 and 2 px per dp,
        // this gives width 360 and height 1920 - 90 - 60 - 1 = 1769. The last constructor argument
        // makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(view, width / 3,
                height - DensityUtil.dp2px(this, 45) - top - DensityUtil.dp2px(this, 0.5f), true);
        // A background drawable lets outside touches and the back key dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(webView, Gravity.RIGHT, 0, DensityUtil.dp2px(this, 45) + top + DensityUtil.dp2px(this, 0.5f));
        ListView listView = (ListView) view.findViewById(R.id.lv_popup_client);
        // The adapter gets clientList itself, so a reload that replaces the field does not change
        // a popup that is already open.
        final ClientAdapter adapter = new ClientAdapter(this, clientList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // clientList is the same list the adapter shows, so position i is the chosen client.
                String clientJson = gson.toJson(clientList.get(i));
                webView.loadUrl("javascript:GetClientModel(" + toJsString(clientJson) + ")");
                popupWindow.dismiss();
            }
        });
    }


    /**
     * 获取所有省级
     */
    private void popupCityWindow() {
        // Reuses the car picker layout. Provinces go in pinpai_listview, cities in chexi_listview
        // and counties in chexingg_listview, so the shared view fields are overwritten here.
        View view = LayoutInflater.from(this).inflate(R.layout.pinpai_layout, null);
        // setArguments shows the popup before getProvince returns, so the list stays empty until
        // the response arrives.
        setArguments(view);

        sideBar = (SideBar) view.findViewById(R.id.pinpai_sidrbar);
        poptitle = (TextView) view.findViewById(R.id.chexingname_title);
        provinceListView = (ListView) view.findViewById(R.id.pinpai_listview);
        cityListview = (ListView) view.findViewById(R.id.chexi_listview);
        countyListview = (ListView) view.findViewById(R.id.chexingg_listview);
        citybackTextView = (TextView) view.findViewById(R.id.chexi_back);
        dialog = (TextView) view.findViewById(R.id.tex_dialog);
        countybackTextView = (TextView) view.findViewById(R.id.chexing_back);
        frameLayout = view.findViewById(R.id.brand_yiji);

        characterParser = CharacterParser.getInstance();
        pinyinBrandComparator = new PinyinComparator();
        poptitle.setText("请选择省市区名称");
        // Sends a fresh province request each time the picker opens, instead of using
        // provinceList.
        getProvince();
    }

    private List<Province> provincelist;

    private void getProvince() {
        // The dialog is dismissed in both callbacks.
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("source", 2);
        RxVolley.post(URL.GetProvince, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String flag, String strMsg) {
                // provincelist is emptied before the flag check, so a server-side "false" leaves
                // it empty and only shows the server's message.
                if (provincelist == null) {
                    provincelist = new ArrayList<Province>();
                } else {
                    provincelist.clear();
                }

                if (flag.equals("true")) {
                    // The raw response is also stored in the user preferences under "province".
                    SPUserInfoUtil.put(AddClueActivity.this, "province", strMsg);
                    getProvincelist(strMsg);
                } else {
                    ToastUtil.contantShow(AddClueActivity.this, strMsg);
                }

                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Parses by hand through org.json. A JSONException on any item stops the loop with the earlier
     * items already added and skips addProvince, so the popup stays empty. The return value is not
     * used by getProvince.
     */
    private List<Province> getProvincelist(String message) {
        JSONArray array;
        try {
            JSONObject jsonObject = new JSONObject(message);
            array = jsonObject.getJSONArray("message");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String name = (String) item.get("Name");
                int regionId = item.getInt("RegionId");
                String sPinYin = item.getString("SPinYin");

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

    private void addProvince() {
        // Unlike addBrand, this clears and reuses an existing brandList, which may still hold rows
        // from the car picker.
        if (brandList == null) {
            brandList = new ArrayList<SortBrandModel>();
        } else {
            brandList.clear();
        }
        for (int i = 0; i < provincelist.size(); i++) {
            int regionId = provincelist.get(i).getRegionId();
            String name = provincelist.get(i).getName();
            String pinyin = provincelist.get(i).getSPinYin();

            SortBrandModel sortModel = new SortBrandModel();
            sortModel.setBrandId(regionId);
            sortModel.setName(name);
            sortModel.setInitial(pinyin);

            brandList.add(sortModel);
        }

        // Each key is SPinYin followed by Name, built in the same order as brandList, so a key's
        // index in listStrings is its row index in brandList.
        List<String> listStrings = new ArrayList<>();
        for (int i = 0; i < brandList.size(); i++) {
            listStrings.add(brandList.get(i).getInitial() + brandList.get(i).getName());
        }

        String[] strs = new String[listStrings.size()];
        listStrings.toArray(strs);
        // The side bar shows the touched letter in dialog, which comes from the same inflated
        // layout.
        sideBar.setTextView(dialog);
        SourceDateList = filledData(strs);
        // Sorts the display copies only. brandList and listStrings keep source order, which the
        // click mapping below depends on.
        Collections.sort(SourceDateList, pinyinBrandComparator);
        adapter = new SortBrandAdapter(this, SourceDateList);
        provinceListView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns the first row with that sort letter, or -1 when no
                // row has it, in which case the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    provinceListView.setSelection(position);
                }

            }
        });


        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's name is its combined key, and indexOf finds that key's
                // position in listStrings, which is the same index in brandList. For example, key
                // "SShanghai" at index 8 maps to brandList.get(8). When two keys are equal, the
                // first one wins.
                SortBrandModel row = brandList.get(listStrings.indexOf(SourceDateList.get(position).getName()));
                provinceid = row.getBrandId();
                provincename = row.getName();
                // The selection now lives in provinceid and provincename. The province rows held
                // by this list are dropped.
                provincelist.clear();

                getCity(provinceid);
            }
        });


    }

    /**
     * 获取城市市级
     *
     * @param provinceid
     */
    private void getCity(int provinceid) {
        // The province id becomes ProvinceId, and the response fills citylist in place.
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("ProvinceId", provinceid);
        params.put("source", 2);
        RxVolley.post(URL.GetCity, params, new MyHttpCallback() {

            @Override
            public void requestSuccess(String flag, String strMsg) {
                // Cleared before the flag check, so a server-side "false" leaves the previous city
                // rows gone.
                if (citylist == null) {
                    citylist = new ArrayList<>();
                } else {
                    citylist.clear();
                }

                if (flag.equals("true")) {
                    JSONArray array;
                    try {
                        JSONObject jsonObject = new JSONObject(strMsg);
                        array = jsonObject.getJSONArray("message");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            String name = item.getString("Name");
                            int regionId = item.getInt("RegionId");

                            City city = new City();
                            city.setRegionId(regionId);
                            city.setName(name);
                            citylist.add(city);
                        }
                        // Reached only when every item parsed. A JSONException leaves citylist
                        // partly filled and the city view unchanged.
                        addCity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.contantShow(AddClueActivity.this, strMsg);
                }

                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    private void addCity() {
        // Hides the province frame and shows the city list in the same popup.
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
                // Back returns to the province list and empties citylist. The next getCity refills
                // the same list object.
                citylist.clear();
            }
        });

        // cityadapter is created only once and holds citylist. Because citylist is only cleared
        // and refilled, notifyDataSetChanged on the old adapter shows the new rows, even in a
        // later popup.
        if (cityadapter == null) {
            cityadapter = new CitysAdapter(this, citylist);
        } else {
            cityadapter.notifyDataSetChanged();
        }
        cityListview.setAdapter(cityadapter);

        cityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with citylist because the adapter shows that very list.
                cityid = citylist.get(position).getRegionId();
                cityname = citylist.get(position).getName();
                getCountyByCityId(cityid);
            }
        });
    }

    /**
     * 获取县级
     *
     * @param cityid
     */
    private void getCountyByCityId(int cityid) {
        waitDialog.show();
        HttpParams params = new HttpParams();
        // The chosen city id becomes CityId, and the response fills countylist in place, as in
        // getCity.
        params.put("CityId", cityid);
        params.put("source", 2);
        RxVolley.post(URL.GetCounty, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String flag, String strMsg) {
                if (countylist == null) {
                    countylist = new ArrayList<Countys>();
                } else {
                    countylist.clear();
                }

                if (flag.equals("true")) {
                    JSONArray array;
                    try {
                        JSONObject jsonObject = new JSONObject(strMsg);
                        array = jsonObject.getJSONArray("message");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            String name = item.getString("Name");
                            int regionId = item.getInt("RegionId");

                            Countys countys = new Countys();
                            countys.setName(name);
                            countys.setRegionId(regionId);
                            countylist.add(countys);
                        }
                        // Called only after every item parsed, so a parse error leaves the city
                        // list on screen.
                        addCounty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.contantShow(AddClueActivity.this, strMsg);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    private void addCounty() {
        // Swaps the city level for the county level inside the same popup.
        citybackTextView.setVisibility(View.GONE);
        cityListview.setVisibility(View.GONE);

        countyListview.setVisibility(View.VISIBLE);
        countybackTextView.setVisibility(View.VISIBLE);

        // Built once with countylist, like cityadapter, so later county loads reuse it through
        // notifyDataSetChanged.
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

                // Back empties countylist and shows the city level again, leaving cityid and
                // cityname as they were.
                countylist.clear();
                cityListview.setVisibility(View.VISIBLE);
                citybackTextView.setVisibility(View.VISIBLE);
            }
        });
        countyListview.setAdapter(countyadapter);

        countyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countyname = countylist.get(position).getName();
                countyid = countylist.get(position).getRegionId();
                // Ids go as strings and names go through JSONObject.quote. For example,
                // {"ProvinceId":"11","ProvinceName":"...","CityId":"1101","CityName":"...","RegionId":"110105","RegionName":"..."}.
                // A null name becomes "null" through String.valueOf.
                String region = "{\"ProvinceId\":\"" + provinceid + "\",\"ProvinceName\":" + JSONObject.quote(String.valueOf(provincename)) + ",\"CityId\":\"" + cityid
                        + "\",\"CityName\":" + JSONObject.quote(String.valueOf(cityname)) + ",\"RegionId\":\"" + countyid + "\",\"RegionName\":" + JSONObject.quote(String.valueOf(countyname)) + "}";
                webView.loadUrl("javascript:GetCityFromApp(" + toJsString(region) + ")");
                // brands_popup is the popup that setArguments made when this picker opened.
                // Dismissing it runs the listener that restores full alpha.
                brands_popup.dismiss();
            }
        });
    }

    //弹出车品牌选择窗口
    private void popupCarWindow() {
        // Inflates a fresh layout each time and rebinds every shared view field to it, so addBrand
        // and the chexi and chexing levels work on this popup.
        brands_view = LayoutInflater.from(this).inflate(R.layout.pinpai_layout, null);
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
        // addBrand iterates carBrands, so this popup must only open once carBrands is non-null.
        // GetCar and getBrandData make sure of that.
        addBrand();
    }

    private void setArguments(View view) {
        Rect rectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int top = rectangle.top;

        // Two thirds of the screen wide, e.g. 720 px on a 1080 px screen, with height and offset
        // as in popupClientWindow. Each call replaces brands_popup, so county and model clicks dismiss
        // the most recently opened picker.
        brands_popup = new PopupWindow(view, width * 2 / 3,
                height - DensityUtil.dp2px(this, 45) - top - DensityUtil.dp2px(this, 0.5f), true);
        brands_popup.setBackgroundDrawable(new BitmapDrawable());
        brands_popup.setOutsideTouchable(true);
        brands_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //设置背景透明度
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the whole activity window to 70% while a picker is open. The dismiss listener sets
        // it back to 1.
        layoutParams.alpha = 0.7f;
        getWindow().setAttributes(layoutParams);

        brands_popup.setAnimationStyle(R.anim.openpop);

        brands_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Placed at the right edge with the same y offset that was subtracted from its height.
        brands_popup.showAtLocation(webView, Gravity.RIGHT, 0, DensityUtil.dp2px(this, 45) + top + DensityUtil.dp2px(this, 0.5f));
    }

    public void addBrand() {
        // A new list each time, unlike addProvince, which reuses the old one.
        brandList = new ArrayList<SortBrandModel>();
        for (int i = 0; i < carBrands.size(); i++) {
            int brandId = carBrands.get(i).getBrandId();
            String initial = carBrands.get(i).getInitial();
            String name = carBrands.get(i).getName();

            SortBrandModel sortModel = new SortBrandModel();
            sortModel.setBrandId(brandId);
            sortModel.setInitial(initial);
            sortModel.setName(name);

            brandList.add(sortModel);
        }
        LogUtil.i(brandList.toString());
        // Keys are the brand initial followed by the name, in brandList order. This is the same
        // mapping as addProvince, used by the click handler below.
        List<String> listStrings = new ArrayList<>();
        for (int i = 0; i < brandList.size(); i++) {
            listStrings.add(brandList.get(i).getInitial() + brandList.get(i).getName());
        }

        String[] strs = new String[listStrings.size()];
        listStrings.toArray(strs);
        sideBar.setTextView(dialog);
        SourceDateList = filledData(strs);
        Collections.sort(SourceDateList, pinyinBrandComparator);
        adapter = new SortBrandAdapter(this, SourceDateList);
        pinpaiListView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    pinpaiListView.setSelection(position);
                }

            }
        });


        pinpaiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the sorted row back through its combined key to brandList, as in
                // addProvince, then keeps the brand id for the chexing JSON.
                brandid = brandList.get(listStrings.indexOf(SourceDateList.get(position).getName())).getBrandId();
                getChexiData(brandid);
            }
        });


    }

    private void getChexiData(int brandid) {
        // Each brand click sends one request, and a fast second click can send another before the
        // first returns.
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("brandId", brandid);
        RxVolley.post(URL.CHEXI, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String flag, String strMsg) {
                if (flag.equals("true")) {
                    // Empties the old list first, which also empties the list held by the previous
                    // ChexiAdapter, before the parsed list replaces the field.
                    if (chexiList != null) {
                        chexiList.clear();
                    }
                    ChexiBean messageBean = gson.fromJson(strMsg, ChexiBean.class);
                    chexiList = messageBean.getMessage();
                    addChexi();
                } else {
                    ToastUtil.contantShow(AddClueActivity.this, strMsg);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }


    public void addChexi() {
        // Hides the brand level and shows the chexi level inside the same popup.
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
                // Back returns to the brand list and empties chexiList.
                chexiList.clear();
            }
        });

        // A new adapter each time, so the list always matches the chexiList just parsed.
        chexiadapter = new ChexiAdapter(this, chexiList);
        chexiListview.setAdapter(chexiadapter);
        chexiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // seriesId is kept for the car JSON, which is built when a chexing row is clicked.
                seriesId = chexiList.get(position).getSeriesId();
                getChexingData(seriesId);
            }
        });
    }

    private void getChexingData(int seriesid) {
        waitDialog.show();
        HttpParams params = new HttpParams();
        // The parameter key here is seriesID, while the brand request uses brandId.
        params.put("seriesID", seriesid);
        RxVolley.post(URL.CHEXING, params, new MyHttpCallback() {

            @Override
            public void requestSuccess(String flag, String strMsg) {
                if (flag.equals("true")) {
                    // Empties the list held by the previous ChexingAdapter before the field is
                    // replaced.
                    if (chexingList != null) {
                        chexingList.clear();
                    }
                    ChexingBean messageBean = gson.fromJson(strMsg, ChexingBean.class);
                    chexingList = messageBean.getMessage();
                    addchexing();
                } else {
                    ToastUtil.contantShow(AddClueActivity.this, strMsg);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int t, String strMsg) {
                ToastUtil.contantShow(AddClueActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    public void addchexing() {
        // Swaps the chexi level for the chexing level, and builds a new adapter for the list just
        // parsed.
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

                // Back empties chexingList and shows the chexi level again, keeping brandid and
                // seriesId.
                chexingList.clear();
                chexiListview.setVisibility(View.VISIBLE);
                chexibackTextView.setVisibility(View.VISIBLE);
            }
        });
        chexingListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ids go as strings and the model name goes through JSONObject.quote, e.g.
                // {"BrandId":"5","CarSeries":"12","CarModel":"340","ModelName":"..."}.
                String car = "{\"BrandId\":\"" + brandid + "\",\"CarSeries\":\"" + seriesId + "\",\"CarModel\":\"" + chexingList.get(position).getModelId()
                        + "\",\"ModelName\":" + JSONObject.quote(String.valueOf(chexingList.get(position).getModelName())) + "}";
                webView.loadUrl("javascript:GetCarFromApp(" + toJsString(car) + ")");
                // Closes the car picker, which also restores the window alpha.
                brands_popup.dismiss();
            }
        });
    }


    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<SortBrandModel> filledData(String[] date) {
        // Each input string becomes both the name and the initial of a new model. The sort letter
        // is the uppercase first letter of the string's spelling from CharacterParser, or "#" when
        // that letter is not A to Z. Every entry needs a non-empty spelling, because substring(0,
        // 1) throws on an empty one.
        List<SortBrandModel> mSortList = new ArrayList<SortBrandModel>();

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

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\'
                    || c == '<' || c == '>' || c == '%' || c == '&') {
                // The literal can never close early or leave a % or raw quote in the javascript:
                // URL text, whatever the data holds.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel closes the dialog, and setting the field to null makes every later callback skip
        // it through its null checks.
        if (waitDialog != null) {
            waitDialog.cancel();
        }
        waitDialog = null;
        // Pairs with registerBoradcastReceiver in onCreate. It runs only once, since onDestroy is
        // called once per activity.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Bridge object exposed as "clue". Its methods run on a WebView background thread, so UI work
     * goes through runOnUiThread. oldClickTime is shared with main-thread code.
     */
    class JavaScriptInterface {

        @JavascriptInterface
        public void GetClients() {
            // Four cases. A null list still loading gives a toast. A null list whose load ended
            // triggers a reload with 2. An empty list gives a toast. Otherwise the popup opens on
            // the main thread.
            if (System.currentTimeMillis() - oldClickTime >= 500) {
                oldClickTime = System.currentTimeMillis();
                if (clientList == null) {
                    if (requestCustomering) {
                        ToastUtil.contantShow(AddClueActivity.this,"正在获取中...");
                    }else {
                        getCustomerList(2);
                    }
                } else if (clientList.size() == 0) {
                    ToastUtil.contantShow(AddClueActivity.this,"暂无客户信息");
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popupClientWindow();
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void GetCity() {
            // Same gate and cases as GetClients, based on provinceList from getProvinceList. The
            // popup then loads provinces again through getProvince.
            if (System.currentTimeMillis() - oldClickTime >= 500) {
                oldClickTime = System.currentTimeMillis();
                if (provinceList == null) {
                    if (requestCitying) {
                        ToastUtil.contantShow(AddClueActivity.this,"正在获取中...");
                    }else {
                        getProvinceList(2);
                    }
                } else if (provinceList.size() == 0) {
                    ToastUtil.contantShow(AddClueActivity.this,"暂无城市信息");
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

        @JavascriptInterface
        public void GetCar() {
            // Same gate and cases as GetClients, based on carBrands. A cached brand list makes
            // carBrands non-null from onCreate, so the flag is not consulted.
            if (System.currentTimeMillis() - oldClickTime >= 500) {
                oldClickTime = System.currentTimeMillis();
                if (carBrands == null) {
                    if (requestCarBranding) {
                        ToastUtil.contantShow(AddClueActivity.this,"正在获取中...");
                    }else {
                        getBrandData(2);
                    }
                } else if (carBrands.size() == 0) {
                    ToastUtil.contantShow(AddClueActivity.this,"暂无品牌信息");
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

        @JavascriptInterface
        public void AddBackOff(String phone) {
            // Clears the dialog that Saveing may have shown before the activity closes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }
            });

            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            // Result code 8 with the "phone" extra goes back to the caller, and finish follows
            // right after.
            AddClueActivity.this.setResult(8, intent);
            finish();
        }

        @JavascriptInterface
        public void BackOff() {
            finish();
        }

        @JavascriptInterface
        public void SignOut(String message) {
            // Clears the stored user values and calls the application's exit. LoginActivity is
            // then started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
            // set. The toast text is fixed.
            SPUserInfoUtil.clear(MyApplication.context);
            MyApplication.getInstance().exit();
            Intent intent = new Intent(MyApplication.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
            ToastUtil.contantShow(MyApplication.context,"您的账户已在其它设备登录");
        }

        @JavascriptInterface
        public void Saveing() {
            // Lets the page show the wait dialog while it saves. SaveError or AddBackOff dismisses
            // it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void SaveError(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }
            });

            // Shows the page's own error text after the dialog is dismissed.
            ToastUtil.contantShow(AddClueActivity.this,message);
        }
    }

}
