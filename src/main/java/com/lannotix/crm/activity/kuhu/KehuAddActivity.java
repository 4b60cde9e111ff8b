/*
 * Shows a web form for adding or editing a customer and links it to native Android features.
 * onCreate loads the form page with the user id, the customer id and stored parameters. The page
 * calls back through the JavaScript bridge named "kehu": the native save button runs the page's
 * SubmitAll, and submitSuccess then closes the screen. GetAFM opens a popup that picks a province,
 * then a city, then a county, each list fetched over HTTP. The shared selection fields are filled
 * in that order, and the county pick sends them to the page. Location broadcasts update the
 * address, latitude and longitude, which are pushed to the page after each page load.
 */
package com.lannotix.crm.activity.kuhu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.zimu.CharacterParser;
import com.lannotix.crm.activity.zimu.PinyinComparator;
import com.lannotix.crm.activity.zimu.SideBar;
import com.lannotix.crm.activity.zimu.SortBrandAdapter;
import com.lannotix.crm.activity.zimu.SortBrandModel;
import com.lannotix.crm.adapter.xiansuo.CitysAdapter;
import com.lannotix.crm.adapter.xiansuo.CountyAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.xiansuo.City;
import com.lannotix.crm.model.xiansuo.Countys;
import com.lannotix.crm.model.xiansuo.Province;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.DensityUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KehuAddActivity extends Activity {
    private ImageView back;
    private TextView save;
    private String url;
    private CustomProgressDialog waitDialog;
    private String info;
    private String uid;
    private WebView webView;
    private long oldClickTime;
    /**
     * Status bar height in pixels, set by setArguments and used to size and place the popup.
     */
    private int top;
    private String cityname;
    private String provincename;
    /**
     * The province, city and county id and name fields hold the current picker selection. They are
     * filled in that order, and the county click sends all six to the page.
     */
    private int countyid;
    private int cityid;
    private String countyname;
    /**
     * Display rows for the province list, sorted by pinyin. brandList keeps the same provinces in
     * server order.
     */
    private List<SortBrandModel> SourceDateList;
    private TextView dialog;
    private TextView poptitle;
    private PopupWindow popupWindow;
    private PinyinComparator pinyinBrandComparator;
    private CharacterParser characterParser;
    private CitysAdapter cityadapter;
    private CountyAdapter countyadapter;
    private View relativeLayout;
    private SideBar sideBar;
    private SortBrandAdapter adapter;
    private List<SortBrandModel> brandList;
    private TextView citybackTextView;
    private ListView countyListview;
    private ListView cityListview;
    private ListView provinceListView;
    private TextView countybackTextView;
    private View frameLayout;
    private List<Countys> countylist;
    private List<City> citylist;
    private List<Province> provincelist;
    private String provincejson;
    /**
     * Starts from the location the application object holds when this activity is built. Later
     * location broadcasts replace it.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;
    private int provinceid;
    private LayoutInflater inflater;
    private View view;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // An empty address is ignored. The coordinates change only when the address text
            // changes, so a new fix with the same address keeps the old latitude and longitude.
            if(action.equals(MyApplication.LOCATION) ){
                String addressString = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude",0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                if (!"".equals(addressString)) {
                    if (!addressString.equals(address)) {
                        address = addressString;
                        KehuAddActivity.this.longitude = longitude;
                        KehuAddActivity.this.latitude = latitude;
                    }
                }
            }
        }
    };
    /**
     * Paired with unregisterReceiver in onDestroy; the receiver is registered once per activity
     * instance.
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_add_kehu);
        MyApplication.getInstance().addActivity(this);
        registerBoradcastReceiver();
        // The wait dialog is shown and dismissed by page loads, by HTTP requests and by bridge
        // calls. onDestroy sets it to null, which the null checks in the page callbacks rely on.
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        String cid = intent.getStringExtra("cid");
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        back = (ImageView) findViewById(R.id.img_back);
        save = (TextView) findViewById(R.id.add_kehu_save);
        onclick();
        webView = (WebView) findViewById(R.id.web_kehu_add);
        info=(String)SPUserInfoUtil.get(this,"paras","");
        // Builds the form address from the stored "Uid" and "paras" values, the "cid" intent extra
        // and a fixed source=2.
        url=URL.KEHU_H5_URL+"/crm/home/ClientsInfo?uid="+uid+"&source=2"+ "&cid=" + cid + "&paras=" + info;
        //启用支持javascript
        WebSettings settings =webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the app's own host load in this WebView; any other goes to the system.
                // Returning true tells WebView the load was handled here.
                if (Uri.parse(URL.KEHU_H5_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Hands the link to whatever app handles ACTION_VIEW. If no app matches,
                        // the exception is only logged and the WebView stays on its page.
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
                // Shows the wait dialog at the start of every page load, including in-page
                // navigations loaded by shouldOverrideUrlLoading.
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
                // Builds the location JSON by hand. The address goes through JSONObject.quote, and
                // String.valueOf turns a null address into the text null. The coordinates are sent
                // as quoted strings, for example "longitude":"116.4".
                String msg = "{\"address\":" + JSONObject.quote(String.valueOf(address)) + ",\"longitude\":\"" + longitude + "\",\"latitude\":\"" + latitude + "\"}";
                // Calls the page function getAddressName after every finished load, so a reload
                // also receives the latest address. toJsString makes the JSON a safe single-quoted
                // JavaScript literal.
                webView.loadUrl("javascript:getAddressName(" + toJsString(msg) + ")");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The page reaches the JavaScriptInterface methods as kehu.submitSuccess, kehu.GetAFM and
        // so on. These calls arrive on a WebView background thread, which is why the UI work in
        // them goes through runOnUiThread.
        webView.addJavascriptInterface(new JavaScriptInterface(),"kehu");
    }

    private void onclick() {
        TextView title = (TextView) findViewById(R.id.kehu_title);
        // The "flag" extra switches the title to edit mode. The same page serves both add and
        // edit.
        boolean flag = getIntent().getBooleanExtra("flag",false);
        if(flag) {
            title.setText("编辑客户资料");
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
       //保存
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //执行js的方法
                webView.loadUrl("javascript:SubmitAll()");
            }
        });
    }

    class JavaScriptInterface{
        @JavascriptInterface
        public void submitSuccess(String message){
            try {
                // Drops a leading byte-order mark, U+FEFF, because JSONObject cannot parse text
                // that starts with one.
                if(message!=null && message.startsWith("\ufeff")){
                    message = message.substring(1);
                }
                JSONObject jsonObject=new JSONObject(message);
                String state=jsonObject.getString("state");
                String msg=jsonObject.getString("message");
                // Only state "1" counts as success. It returns result code 202 to the caller and
                // closes the screen; any other state shows the server message as a toast.
                if(state.equals("1")){
                    setResult(202);
                    finish();
                }
                else{
                    ToastUtil.contantShow(KehuAddActivity.this,msg);
                }
                runOnUiThread(new Runnable() {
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
        public void GetAFM(String domString) {
            // Opens the picker only when the page passes an empty string.
            if (domString.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Debounces repeated calls within 500 ms. oldClickTime starts at 0, so the
                        // first call always passes. Calls at 1000 ms and 1300 ms open the picker
                        // once; a third call at 1600 ms opens it again.
                        if (System.currentTimeMillis() - oldClickTime >= 500) {
                            oldClickTime = System.currentTimeMillis();
                            popupProvincename();
                        }
                    }
                });
            }
        }
        @JavascriptInterface
        public void StartReload(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.show();
                }
            });

        }
        //用户在其他设备登录
        @JavascriptInterface
        public void SignOut(String msg) {
            // Clears stored user data, then asks the application to exit its tracked activities.
            // After that it opens the login screen.
            SPUserInfoUtil.clear(MyApplication.context);
            MyApplication.getInstance().exit();
            Intent intent = new Intent(MyApplication.context, LoginActivity.class);
            // NEW_TASK is required because the login screen is started from the application
            // context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
            ToastUtil.contantShow(MyApplication.context, "您的账户已在其它设备登录");
        }
    }
    private void getProvince() {
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("source", 2);
        // Posts source=2. The callback's message is itself JSON whose "message" array holds the
        // regions.
        RxVolley.post(URL.GetProvince, params,new MyHttpCallback(){
            @Override
            public void requestSuccess(String state, String message) {
                // The list is emptied before the state check, so a response that is not "true"
                // leaves it empty.
                if (provincelist == null) {
                    provincelist = new ArrayList<Province>();
                } else {
                    provincelist.clear();
                }
                if (state.equals("true")) {
                    // Caches the raw province JSON under "province", where getInformation can read
                    // it instead of asking the server.
                    SPUserInfoUtil.put(KehuAddActivity.this, "province", message);
                    getProvincelist(message);
                }
                waitDialog.dismiss();
            }
            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(KehuAddActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }
    /**
     * Fetches the cities of one province. It is called from the province row click after
     * provinceid is set.
     */
    private void getCity(int provinceId) {
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("ProvinceId", provinceId);
        params.put("source", 2);
        RxVolley.post(URL.GetCity, params,new MyHttpCallback(){
            @Override
            public void requestSuccess(String state, String message) {
                // citylist is created once and then refilled in place. addCity's adapter is bound
                // to this same list object, so notifyDataSetChanged is enough to show new data.
                if (citylist==null){
                    citylist =new ArrayList<City>();
                }
                else{
                    citylist.clear();
                }
                if (state.equals("true")){
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONArray array=jsonObject.getJSONArray("message");
                        for(int i=0;i<array.length();i++){
                            JSONObject object=array.getJSONObject(i);
                            String name=object.getString("Name");
                            int id=object.getInt("RegionId");
                            City city =new City();
                            city.setRegionId(id);
                            city.setName(name);
                            citylist.add(city);
                        }
                        // The wait dialog is dismissed only here, after a parsed "true" response.
                        waitDialog.dismiss();
                        addCity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(KehuAddActivity.this, "获取数据失败");
            }
        });
    }

    /**
     * Fetches the counties of one city. It follows the same steps as getCity and fills countylist
     * in place for the county adapter.
     */
    private void getCountyByCityId(int cityId) {
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("CityId", cityId);
        params.put("source", 2);
        RxVolley.post(URL.GetCounty, params,new MyHttpCallback(){
            @Override
            public void requestSuccess(String state, String message) {
                    if (countylist!=null){
                        countylist.clear();
                    }
                    else{
                        countylist=new ArrayList<Countys>();
                    }
                if (state.equals("true")){
                    try {
                        JSONObject countyObject = new JSONObject(message);
                        JSONArray countyArray=countyObject.getJSONArray("message");
                        for(int i=0;i<countyArray.length();i++){
                            JSONObject object=countyArray.getJSONObject(i);
                            String name=object.getString("Name");
                            int id=object.getInt("RegionId");
                            Countys county =new Countys();
                            county.setName(name);
                            county.setRegionId(id);
                            countylist.add(county);
                        }
                        waitDialog.dismiss();
                        addCounty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(KehuAddActivity.this, "获取数据失败");
            }
        });
    }
    /**
     * Turns the parsed provinces into sorted rows for the side-bar list. Each row text is the
     * SPinYin value followed by the name, so the sort and the section letters come from the pinyin
     * prefix.
     */
    private void addProvince(){
        if (brandList == null) {
            brandList = new ArrayList<SortBrandModel>();
        }
        else{
            brandList.clear();
        }
        for (int i = 0; i < provincelist.size(); i++) {
            int id=provincelist.get(i).getRegionId();
            String name=  provincelist.get(i).getName();
            String pinyin=  provincelist.get(i).getSPinYin();
            SortBrandModel brandmodel = new SortBrandModel();
            brandmodel.setBrandId(id);
            brandmodel.setName(name);
            brandmodel.setInitial(pinyin);
            brandList.add(brandmodel);
        }
        List<String> listStrings=new ArrayList<String>();
        for (int i = 0;i < brandList.size(); i++) {
            // For example, SPinYin "B" and name 北京 give the row text "B北京". listStrings keeps
            // brandList's order, so an index into it is also an index into brandList.
            String resultstr=brandList.get(i).getInitial()+brandList.get(i).getName();
            listStrings.add(resultstr);
        }
        String[] strs = new String[listStrings.size()]; //首先定义一个数组，其长度为ArrayList里面元素的个数
        listStrings.toArray(strs); //把 list 集合转化成 数组 存入 String[]
        sideBar.setTextView(dialog);
        SourceDateList = filledData(strs);
        // Sorting reorders SourceDateList only. brandList and listStrings keep the server order,
        // and the click handler maps back through them.
        Collections.sort(SourceDateList, pinyinBrandComparator);
        adapter = new SortBrandAdapter(KehuAddActivity.this, SourceDateList);
        provinceListView.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置，如果没有匹配的则返回 -1
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    provinceListView.setSelection(position);
                }
            }
        });
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                  // Maps a sorted row back to its province. indexOf finds the row text, for
                  // example "B北京", in listStrings and returns the brandList index that holds its
                  // id and plain name. If two row texts are equal, the first match wins.
                  SortBrandModel row = brandList.get(listStrings.indexOf(SourceDateList.get(i).getName()));
                  provinceid= row.getBrandId();
                  provincename=row.getName();
                // The province list is no longer needed once a province is chosen. The row lookup
                // above uses brandList.
                provincelist.clear();
                getCity(provinceid);

            }
        });
    }
    /**
     * Hides the province panel and shows the city list with its back button. The back button
     * reverses this and empties citylist, so stale cities cannot be clicked.
     */
    private void addCity(){
        frameLayout.setVisibility(View.GONE);
        citybackTextView.setVisibility(View.VISIBLE);
        cityListview.setVisibility(View.VISIBLE);
        citybackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityListview.setVisibility(View.GONE);
                citybackTextView.setVisibility(View.GONE);
               frameLayout.setVisibility(View.VISIBLE);
                provinceListView.setVisibility(View.VISIBLE);
                citylist.clear();
            }
        });
        // The adapter is created once and keeps a reference to citylist. The popup views are
        // inflated again each time it opens, so setAdapter below binds it to the current ListView.
        if (cityadapter == null) {
            cityadapter = new CitysAdapter(KehuAddActivity.this, citylist);
        } else {
            cityadapter.notifyDataSetChanged();
        }
        cityListview.setAdapter(cityadapter);
        cityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the chosen city before the county request, because the county click
                // later sends cityid and cityname together with the province.
                cityid=citylist.get(i).getRegionId();
                cityname=citylist.get(i).getName();
                getCountyByCityId(cityid);
            }
        });

    }
    private void addCounty(){
        // Replaces the city list with the county list. The county back button returns to the city
        // list and empties countylist.
        citybackTextView.setVisibility(View.GONE);
        cityListview.setVisibility(View.GONE);
        countyListview.setVisibility(View.VISIBLE);
        countybackTextView.setVisibility(View.VISIBLE);
        if (countyadapter == null) {
            countyadapter = new CountyAdapter(KehuAddActivity.this, countylist);
        } else {
            countyadapter.notifyDataSetChanged();
        }
        countybackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    countyname=countylist.get(i).getName();
                    countyid= countylist.get(i).getRegionId();
                // Builds the selection JSON with the ids as quoted strings and the names escaped
                // by JSONObject.quote. For example:
                // {"ProvinceId":"1","ProvinceName":"…","CityId":"2",…,"RegionId":"3",…}.
                String msg = "{\"ProvinceId\":\"" + provinceid + "\",\"ProvinceName\":" + JSONObject.quote(String.valueOf(provincename)) + ",\"CityId\":\"" + cityid + "\",\"CityName\":" + JSONObject.quote(String.valueOf(cityname)) + ",\"RegionId\":\"" + countyid + "\",\"RegionName\":" + JSONObject.quote(String.valueOf(countyname)) + "}";
                webView.loadUrl("javascript:GetAddressByMobile(" + toJsString(msg) + ")");
                // Closing the popup also runs the dismiss listener set in setArguments, which
                // undims the activity window.
                popupWindow.dismiss();
            }
        });
    }
    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }
    /**
     * Each opening inflates a fresh popup layout and creates a new PopupWindow, so all list and
     * back-button fields are looked up again below. setArguments shows the window before the lists
     * are filled; getProvince then fetches provinces from the server every time.
     */
    private void popupProvincename() {
        inflater=LayoutInflater.from(this);
        view=inflater.inflate(R.layout.pinpai_layout, null);
        setArguments();
        sideBar = (SideBar) view.findViewById(R.id.pinpai_sidrbar);
            poptitle = (TextView) view.findViewById(R.id.chexingname_title);
            provinceListView = (ListView) view.findViewById(R.id.pinpai_listview);
            cityListview=(ListView)view.findViewById(R.id.chexi_listview);
            countyListview=(ListView)view.findViewById(R.id.chexingg_listview);
            citybackTextView=(TextView)view.findViewById(R.id.chexi_back);
            dialog = (TextView) view.findViewById(R.id.tex_dialog);
            countybackTextView=(TextView)view.findViewById(R.id.chexing_back);
            frameLayout=view.findViewById(R.id.brand_yiji);
        characterParser = CharacterParser.getInstance();
            pinyinBrandComparator = new PinyinComparator();
            poptitle.setText("请选择省市区名称");
            poptitle.setTextColor(Color.parseColor("#eb6a1a"));
            getProvince();
    }
    /**
     * 创建并显示省市区选择弹出窗口
     */
    private void setArguments() {
        // 设置popupWindow的宽度和高度
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        /**
         * 获取状态栏高度
         * */
        // 获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            top = getResources().getDimensionPixelOffset(resourceId);
        }
        // Width is two thirds of the screen. Height leaves room for the status bar, a 45 dp bar
        // and a 0.5 dp line. On a 1080x1920 screen with a 72 px status bar, where dp2px gives 135
        // and 2, the window is 720 by 1711 px.
        popupWindow = new PopupWindow(view, 2*width/3,
                (height - DensityUtil.dp2px(this,45) - top - DensityUtil.dp2px(this,0.5f)),true);
        // A background drawable is set together with setOutsideTouchable so that a touch outside
        // the window closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // 输入法弹出时调整窗口大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 弹出时调暗背景
        WindowManager.LayoutParams params =getWindow().getAttributes();
        // Dims the activity to 70% alpha while the popup is open. The dismiss listener sets it
        // back to 1.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupWindow.setAnimationStyle(R.anim.openpop);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = KehuAddActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }

        });
        // 在指定的位置显示
        popupWindow.showAtLocation(webView, Gravity.RIGHT, 0,
                top+DensityUtil.dp2px(this,45)+DensityUtil.dp2px(this,0.5f));
    }
    /**
     * 为ListView填充数据
     */
    private List<SortBrandModel> filledData(String[] date) {
        List<SortBrandModel> mSortBrandModels = new ArrayList<SortBrandModel>();
        for (int i = 0; i < date.length; i++) {
            SortBrandModel sortModel = new SortBrandModel();
            sortModel.setName(date[i]);
            // Both name and initial hold the full row text, such as "B北京". The click handler
            // relies on name to find the row in listStrings.
            sortModel.setInitial(date[i]);
            // 汉字转换成拼音
            String pinyin = characterParser.getSpelling(date[i]);
            // The section letter is the uppercased first character of the spelling that
            // characterParser returns. Anything other than A–Z is grouped under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortBrandModels.add(sortModel);
        }
        return mSortBrandModels;
    }

    /**
     * Appends the parsed provinces to provincelist without clearing it, so callers must empty it
     * first. Each entry needs Name, RegionId and SPinYin. A JSON error is only logged, and the
     * rows parsed before it are kept without refreshing the list.
     */
    private List<Province> getProvincelist(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray provincearray=jsonObject.getJSONArray("message");
            for(int i=0;i<provincearray.length();i++){
            JSONObject object=provincearray.getJSONObject(i);
            String name=(String) object.get("Name");
            int id=object.getInt("RegionId");
                String spinYin= object.getString("SPinYin");
            Province province =new Province();
            province.setName(name);
            province.setRegionId(id);
                province.setSPinYin(spinYin);
            provincelist.add(province);
            }
            addProvince();
        } catch(JSONException e){
            e.printStackTrace();
        }
        return provincelist;
    }
    /**
     * Uses the cached "province" JSON when it is present and otherwise fetches from the server.
     */
    private void getInformation() {
        if (SPUserInfoUtil.contains(this,"province")) {
            provincejson = (String) SPUserInfoUtil.get(this, "province", "string");
            getProvincelist(provincejson);
        }
        else{
            getProvince();
        }
    }
    @Override
    public void onBackPressed() {
        // Back closes both the wait dialog and the popup only when both are showing; in every
        // other case it closes the activity.
        if(waitDialog!=null && waitDialog.isShowing() && popupWindow.isShowing()){
            waitDialog.dismiss();
            popupWindow.dismiss();
        }
        else{
            KehuAddActivity.this.finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(waitDialog!=null){
            waitDialog.cancel();
        }
        // Setting the dialog to null makes the null checks in the page callbacks skip it after the
        // activity is destroyed.
        waitDialog=null;
        // Unregisters the location receiver registered in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
