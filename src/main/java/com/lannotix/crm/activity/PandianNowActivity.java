/*
 * Lets the user record a stock check: pick a vehicle model through a three-level brand, series and
 * model popup, enter a description, take photos with the camera, and submit everything with the
 * current address and time. onCreate fills in the time, loads brands from a long-lived cache or
 * the server, and listens for location broadcasts that refresh the address. Submitting is a chain:
 * submit posts the record and receives its id, uploadPicture and doUP send the photos one at a
 * time through a single temporary file, and submitImgData then posts the collected image paths
 * against that id. addChexi and addchexing use views looked up in popupChexiname, so they only
 * work once that popup has been built.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.squareup.okhttp.Request;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.zimu.CharacterParser;
import com.lannotix.crm.activity.zimu.PinyinComparator;
import com.lannotix.crm.activity.zimu.SideBar;
import com.lannotix.crm.activity.zimu.SortBrandAdapter;
import com.lannotix.crm.activity.zimu.SortBrandModel;
import com.lannotix.crm.adapter.ChexiAdapter;
import com.lannotix.crm.adapter.ChexingAdapter;
import com.lannotix.crm.adapter.PinpaiAdapter;
import com.lannotix.crm.adapter.kucun.ImgAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.bean.ChexiBean;
import com.lannotix.crm.bean.ChexingBean;
import com.lannotix.crm.bean.PinpaiBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.OkHttpClientManager;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.CompressPhotoUtils;
import com.lannotix.crm.utils.DensityUtil;
import com.lannotix.crm.utils.LogUtil;
import com.lannotix.crm.utils.PhotoUtil;
import com.lannotix.crm.utils.SPLongtimeUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import devin.com.picturepicker.javabean.PictureItem;
import devin.com.picturepicker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//留档拍照上传
public class PandianNowActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private String TAG = "PandianNowActivity";
    /**
     * Unlike the other views, iv1 is only looked up and is never given a listener here.
     */
    private ImageView iv1;//拍照图片1
    private ImageView iv2;//定位图片
    private TextView tv2;//提交
    private TextView tv3;//位置
    private TextView tv4;//时间
    private TextView tv5;//提交人姓名
    private TextView tv;//车型名
    private ListView pinpaiListView;
    private PopupWindow popupWindow;
    private View view;
    private LayoutInflater inflater;

    private SideBar sideBar;
    private TextView dialog;
    private SortBrandAdapter adapter;
    private ListView chexiListview, chexingListview;
    private TextView chexibackTextView, chexingbackTextView;
    private ChexiAdapter chexiadapter;
    private ChexingAdapter chexingAdapter;
    private PinpaiAdapter pinpaiadapter;

    /**
     * Brand rows as the pinyin index sees them: each name is the brand's initial joined to its
     * name, sorted by sort letter and backing the SortBrandAdapter.
     */
    private List<SortBrandModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinBrandComparator;

    /**
     * Brand rows in the same order as list; addBrand maps a clicked sorted row back to an index in
     * this list.
     */
    private List<SortBrandModel> brandList;
    /**
     * Ids picked in the popup; submit sends them as BrandId, CarSeries and CarModel. They stay 0
     * until a model is chosen, but the submit check on tv's placeholder text stops a submit before
     * that.
     */
    private int brandid, seriesId, modelId;
    private String brandname, chexiName, modelName;
    /**
     * Series and model results, refilled in place on each request so the adapters built over them
     * stay valid.
     */
    private List<ChexiBean.MessageBean> mlist;
    private List<ChexingBean.MessageBean> chexingList;
    private View frameLayout;
    /**
     * Parsed brand list; getPinpailist appends to it, so it is filled once per activity instance
     * from the cache or the network.
     */
    private List<PinpaiBean.MessageBean> list = new ArrayList<>();
    private String pinpaijson;

    private CustomProgressDialog waitDialog;
    private View relativeLayout;
    private EditText et1;
    private GridView imgs;
    /**
     * kucunId is the record id returned by the first submit step, and it links the uploaded images
     * to that record in submitImgData.
     */
    private String uid, info, kucunId;
    private ImgAdapter imgAdapter;
    private List<PictureItem> pictureItemList = new ArrayList<>();
    /**
     * Set just before the camera starts and read back in onActivityResult; it is saved in the
     * instance state because the activity may be recreated while the camera is in front.
     */
    private String takePhotoPath;//拍照保存路径
    private final int OPEN_CAMERA_REQUEST_CODE = 1001;
    /**
     * True from the start of submit until the last request in the chain succeeds or fails, so a
     * second tap on submit only shows a toast.
     */
    private boolean submitting = false;
    /**
     * Comma-separated paths returned by the image upload, built up across the upload chain and
     * sent as ImgSrc.
     */
    private String imgSrc = "";
    /**
     * Shared by the whole upload chain and reset to 0 after each image finishes, so each image
     * gets at most two attempts.
     */
    private int uploadRetryCount = 0;//当前图片的重试次数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pandian_now);
        MyApplication.getInstance().addActivity(this);
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);

        // Uid and paras are sent unchanged with both submit requests.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        if (savedInstanceState != null) {
            //相机打开期间界面被系统重建，恢复拍照保存路径和已拍的照片
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
            // The list is saved as an ArrayList in onSaveInstanceState, so the cast here matches
            // what was stored.
            pictureItemList.addAll((List<PictureItem>) savedInstanceState.getSerializable("pictureItemList"));
        }
        // intitle must run before getdata, because getdata writes into tv4, which is looked up
        // there.
        intitle();
        getdata();
        getInformation();//品牌数据
        registerBoradcastReceiver();//注册广播
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void intitle() {
        back = (ImageView) findViewById(R.id.back_image);
        iv1 = (ImageView) findViewById(R.id.kucun_image);
        iv2 = (ImageView) findViewById(R.id.pandian_iv2);
        tv2 = (TextView) findViewById(R.id.pandian_tv2);
        tv3 = (TextView) findViewById(R.id.pandian_tv3);
        tv4 = (TextView) findViewById(R.id.pandian_tv4);
        tv5 = (TextView) findViewById(R.id.pandian_tv5);
        tv = (TextView) findViewById(R.id.pandian_tv);//车型名字
        et1 = (EditText) findViewById(R.id.pandian_et);//编辑框

        relativeLayout = findViewById(R.id.pandian_rl);

        imgs = (GridView) findViewById(R.id.img_show);
        imgs.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // pictureItemList is handed to the adapter by reference, so later add and retainAll calls
        // only need notifyDataSetChanged.
        imgAdapter = new ImgAdapter(this, 3, pictureItemList);
        imgs.setAdapter(imgAdapter);
        imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the photo count is the cell just past the last photo: it
                // opens the camera, while any other cell opens the preview. For example, with 2
                // photos, position 2 takes a new one.
                if (position == pictureItemList.size()) {
                    openCamera();
                } else {
                    PhotoUtil.previewPhoto(PandianNowActivity.this, pictureItemList, position);
                }
            }
        });

        // Shows the last known address at once; the broadcast receiver replaces it when a new
        // location arrives.
        tv3.setText(MyApplication.address);
        tv5.setText((String) SPUserInfoUtil.get(this, "UserName", ""));

        iv2.setOnClickListener(this);
        back.setOnClickListener(this);
        tv2.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app can handle the capture intent, in which case a toast
        // is shown and no path is created.
        if (intent.resolveActivity(getPackageManager()) != null) {
            takePhotoPath = Utils.createTakePhotoPath(this);
            // EXTRA_OUTPUT makes the camera write the full-size image to takePhotoPath, so
            // onActivityResult reads the file there rather than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
            startActivityForResult(intent, OPEN_CAMERA_REQUEST_CODE);
        } else {
            Utils.showToast(this, "系统不支持拍照");
        }
    }

    private void getInformation() {
        // Brand data is cached under "pinpai" with no expiry check, so after the first successful
        // fetch the cached JSON is used every time.
        if (SPLongtimeUtil.contains(this, "pinpai")) {
            pinpaijson = (String) SPLongtimeUtil.get(this, "pinpai", "string");
            getPinpailist(pinpaijson);
        } else {
            getBrandData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takePhotoPath", takePhotoPath);
        // Copied into an ArrayList so the value stored in the Bundle is Serializable.
        outState.putSerializable("pictureItemList", new ArrayList<>(pictureItemList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result intent is not used for the camera case, because the image is already at
        // takePhotoPath; only RESULT_OK adds a photo, and a cancelled shot adds nothing.
        if (requestCode == OPEN_CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            File file = new File(takePhotoPath);
            PictureItem item = new PictureItem();
            item.pictureAbsPath = takePhotoPath;
            item.pictureSize = file.length();
            item.pictureName = file.getName();
            pictureItemList.add(item);
            imgAdapter.notifyDataSetChanged();
        } else if (data != null && requestCode == PhotoUtil.PREVIEW_IMG_REQUEST) {//删除了照片
            List<PictureItem> tempList = (List<PictureItem>) data.getSerializableExtra("extra_result_preview_pictures");
            // The preview returns the photos that are left after deletion; retainAll keeps only
            // the items that are equal to one of them, in their original order.
            pictureItemList.retainAll(tempList);
            imgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image://点击事件
                finish();
                break;
            case R.id.pandian_rl:
                popupChexiname();
                break;

            case R.id.pandian_tv2://提交
                // The model label still showing its placeholder text means no model was picked.
                // Checks run in order: model, then description, then at least one photo.
                if (tv.getText().toString().trim().equals("请选择车型")) {
                    ToastUtil.contantShow(PandianNowActivity.this, "请选择车型");
                } else if (et1.getText().toString().trim().length() == 0) {
                    ToastUtil.contantShow(PandianNowActivity.this, "请输入车辆描述");
                } else if (pictureItemList.size() == 0) {
                    ToastUtil.contantShow(PandianNowActivity.this, "请上传照片");
                } else {
                    waitDialog.show();
                    if (!submitting) {
                        submit();
                    } else {
                        ToastUtil.contantShow(this, "正在提交...");
                    }
                }
                break;
        }
    }

    //从第imgIndex张开始上传
    private void uploadPicture(final int imgIndex) {
        // Each photo is compressed into the same temp_pic.jpg in the app's files directory, so
        // uploads must run one after another, which the callback chain in doUP ensures.
        String path = pictureItemList.get(imgIndex).pictureAbsPath;
        Bitmap bitmap = CompressPhotoUtils.compressPhoto(this, path);
        final File file = new File(this.getFilesDir().getPath() + "/temp_pic.jpg");
        CompressPhotoUtils.saveBitmapFile(bitmap, file);
        doUP(imgIndex);
    }

    //上传图片
    private void doUP(final int imgIndex) {
        // Rebuilds the same path as uploadPicture instead of taking the file as a parameter, so a
        // retry resends the already-compressed file without compressing it again.
        final File file = new File(this.getFilesDir().getPath() + "/temp_pic.jpg");
        try {
            OkHttpClientManager.getInstance().postAsyn(URL.IMAGEURL, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    //失败后重试一次
                    if (uploadRetryCount < 1) {
                        uploadRetryCount++;
                        doUP(imgIndex);
                    } else {
                        uploadRetryCount = 0;
                        int i = imgIndex + 1;
                        ToastUtil.showLong(PandianNowActivity.this, "第" + i + "张图片上传失败");
                        //继续传下一张
                        if (i < pictureItemList.size()) {
                            uploadPicture(i);
                        } else {
                            // Even when the last image fails, the record is still completed with
                            // whatever paths were gathered, which may be an empty ImgSrc.
                            submitImgData();
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    uploadRetryCount = 0;
                    file.delete();//删除压缩文件
                    try {
                        // The first path is added without a separator, so two successes give
                        // "p1,p2" rather than a leading comma.
                        if (imgSrc.equals("")) {
                            // The upload response's "message" field holds the stored image path;
                            // if parsing fails, that image is left out but the chain still
                            // continues.
                            imgSrc += new JSONObject(response).getString("message");
                        } else {
                            imgSrc += "," + new JSONObject(response).getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int i = imgIndex + 1;
                    if (i < pictureItemList.size()) {
                        uploadPicture(i);
                    } else {//所有图片上传完毕，提交数据
                        submitImgData();
                    }
                }
            }, file, "mFile", new OkHttpClientManager.Param[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //上传图片描述等信息
    private void submitImgData() {
        HttpParams params = new HttpParams();
        params.put("Uid", uid);
        params.put("paras", info);
        // kucunId is the id received in submit's success callback, so this request only makes
        // sense after that step.
        params.put("Iid", kucunId);
        // ImgType 5 and source 2 are fixed values sent with every call from this screen.
        params.put("ImgType", 5);
        params.put("ImgSrc", imgSrc);
        params.put("source", 2);
        RxVolley.post(URL.KUCUNPD_PIC_UPLOAD, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (state.equals("true")) {
                    try {
                        JSONObject obj = new JSONObject(message);
                        // On success the server's message is itself a JSON object whose "message"
                        // field is shown to the user.
                        ToastUtil.contantShow(PandianNowActivity.this, obj.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Result code 100 tells the calling screen to refresh before this one closes.
                    setResult(100);//刷新
                    PandianNowActivity.this.finish();
                } else {
                    ToastUtil.contantShow(PandianNowActivity.this, message);
                }
                // Cleared whatever the state is, so the user can submit again after a server-side
                // rejection.
                submitting = false;
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                submitting = false;
                ToastUtil.showLong(PandianNowActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    //提交数据
    private void submit() {
        submitting = true;
        //重新提交时清空上次已上传的图片路径
        imgSrc = "";
        HttpParams params = new HttpParams();
        params.put("Uid", uid);
        params.put("paras", info);
        params.put("BrandId", brandid);
        params.put("CarSeries", seriesId);
        params.put("CarModel", modelId);
        params.put("Describe", et1.getText().toString().trim());
        params.put("Address", tv3.getText().toString().trim());
        // Sent as longitude first, then latitude, separated by a comma.
        params.put("Coordinate", MyApplication.longitude + "," + MyApplication.latitude);
        // The time shown is the one fixed in onCreate by getdata, not the moment of submission.
        params.put("StorageDateTime", tv4.getText().toString().trim());
        params.put("source", 2);
        RxVolley.post(URL.KUCUNPD_SUBMIT, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    try {
                        JSONObject obj = new JSONObject(message);
                        // The new record's id comes back as the "message" field and starts the
                        // photo uploads from index 0, so the dialog stays up until submitImgData
                        // finishes.
                        kucunId = obj.getString("message");
                        uploadPicture(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    submitting = false;
                    ToastUtil.showLong(PandianNowActivity.this, message);
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                submitting = false;
                ToastUtil.showLong(PandianNowActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    private void getBrandData() {
        waitDialog.show();
        HttpParams params = new HttpParams();
        // A single page of up to 1000 brands is fetched, and this is treated as the full list.
        params.put("pageIndex", 1);
        params.put("pageSize", 1000);
        RxVolley.post(URL.PINPAI, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    // The raw response is cached before it is parsed, so getInformation can parse
                    // the same JSON on later visits without a request.
                    SPLongtimeUtil.put(PandianNowActivity.this, "pinpai", message);
                    getPinpailist(message);
                } else {
                    ToastUtil.contantShow(PandianNowActivity.this, message);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(PandianNowActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    private List<PinpaiBean.MessageBean> getPinpailist(String message) {
        if (list == null) {
            list = new ArrayList<>();
        }
        Gson gson = new Gson();
        // PinpaiBean's message array holds the brand rows; they are appended, not replaced, to
        // list.
        PinpaiBean pinpaibean = gson.fromJson(message, PinpaiBean.class);
        list.addAll(pinpaibean.getMessage());
        return list;

    }

    /**
     * The request is asynchronous, so the returned value is mlist as it stands when the request is
     * sent. The new rows arrive in the callback, which refills mlist in place and then calls
     * addChexi.
     */
    private List<ChexiBean.MessageBean> getChexiData(int brandid) {
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("brandId", brandid);
        RxVolley.post(URL.CHEXI, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    // mlist is cleared rather than replaced so chexiadapter, which holds this same
                    // list, sees the new series.
                    if (mlist == null) {
                        mlist = new ArrayList<>();
                    } else {
                        mlist.clear();
                    }
                    Gson gson = new Gson();
                    ChexiBean bean = gson.fromJson(message, ChexiBean.class);
                    mlist.addAll(bean.getMessage());
                    addChexi();
                } else {
                    ToastUtil.contantShow(PandianNowActivity.this, message);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                ToastUtil.contantShow(PandianNowActivity.this, "获取数据失败");
            }
        });
        return mlist;
    }

    /**
     * Works like getChexiData one level down: the returned list is the current one, and the
     * callback refills chexingList and calls addchexing.
     */
    private List<ChexingBean.MessageBean> getChexingData(int seriesid) {
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("seriesID", seriesid);
        RxVolley.post(URL.CHEXING, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    if (chexingList == null) {
                        chexingList = new ArrayList<>();
                    } else {
                        chexingList.clear();
                    }
                    Gson gson = new Gson();
                    ChexingBean bean = gson.fromJson(message, ChexingBean.class);
                    chexingList.addAll(bean.getMessage());
                    addchexing();
                } else {
                    ToastUtil.contantShow(PandianNowActivity.this, message);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                ToastUtil.contantShow(PandianNowActivity.this, "获取数据失败");
            }
        });
        return chexingList;
    }

    //车型名字popupwindow的编写
    private void popupChexiname() {
        inflater = LayoutInflater.from(this);
        // A new popup and view tree is built on every tap, so the list views below are looked up
        // again each time, while list and the adapters carry over.
        view = inflater.inflate(R.layout.pinpai_layout, null);
        // Shows the popup before its lists are filled; addBrand then fills views inside the same
        // inflated view, so they appear in the popup that is already on screen.
        setArguments();
        sideBar = (SideBar) view.findViewById(R.id.pinpai_sidrbar);
        pinpaiListView = (ListView) view.findViewById(R.id.pinpai_listview);
        chexiListview = (ListView) view.findViewById(R.id.chexi_listview);
        chexingListview = (ListView) view.findViewById(R.id.chexingg_listview);
        chexibackTextView = (TextView) view.findViewById(R.id.chexi_back);
        dialog = (TextView) view.findViewById(R.id.tex_dialog);
        chexingbackTextView = (TextView) view.findViewById(R.id.chexing_back);
        frameLayout = view.findViewById(R.id.brand_yiji);
        characterParser = CharacterParser.getInstance();
        pinyinBrandComparator = new PinyinComparator();
        addBrand();
    }

    private void setArguments() {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int w = point.x;
        int h = point.y;
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;//可见区域顶部位置（状态栏高度）
        // Width is two thirds of the screen; height leaves room for the status bar, a 45dp bar and
        // a 0.5dp line. For example, on a 1080x1920 screen with a 60px status bar, where 45dp is
        // 135px and 0.5dp about 2px, the popup is 720 by about 1723 pixels.
        popupWindow = new PopupWindow(view, w * 2 / 3, h - DensityUtil.dp2px(this, 45) - statusBarHeight - DensityUtil.dp2px(this, 0.5f), true);
        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity while the popup is open; the dismiss listener restores alpha to 1.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupWindow.setAnimationStyle(R.anim.openpop);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        // Anchored to the right edge and pushed down by the same status bar, bar and line heights
        // that were subtracted from its height, so it fills the space below the bar.
        popupWindow.showAtLocation(relativeLayout, Gravity.RIGHT, 0, statusBarHeight + DensityUtil.dp2px(this, 45) + DensityUtil.dp2px(this, 0.5f));
    }

    /**
     * 填充品牌数据
     */
    public void addBrand() {
        brandList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            int brandId = list.get(i).getBrandId();
            String initial = list.get(i).getInitial();
            String name = list.get(i).getName();
            SortBrandModel sortBrandModel = new SortBrandModel();
            sortBrandModel.setBrandId(brandId);
            sortBrandModel.setInitial(initial);
            sortBrandModel.setName(name);
            brandList.add(sortBrandModel);
        }
        LogUtil.i(brandList.toString());
        List<String> liststr = new ArrayList<>();//将品牌分离
        for (int j = 0; j < brandList.size(); j++) {
            // Each sort key is the initial joined to the name, for example initial "A" and name
            // "Alpha" give "AAlpha". The same string is used again on click to find the brand's
            // row.
            liststr.add(brandList.get(j).getInitial() + brandList.get(j).getName());
        }
        String[] strings = new String[liststr.size()];
        liststr.toArray(strings);
        sideBar.setTextView(dialog); //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps the brand list to the first row whose section matches the touched letter;
                // -1 means no brand starts with that letter.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    pinpaiListView.setSelection(position);
                }
            }
        });
        SourceDateList = filledData(strings);
        // After sorting, SourceDateList no longer lines up with brandList, which is why the click
        // handler maps rows back by name.
        Collections.sort(SourceDateList, pinyinBrandComparator);
        adapter = new SortBrandAdapter(PandianNowActivity.this, SourceDateList);
        pinpaiListView.setAdapter(adapter);
        pinpaiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sorted row's name is the initial-plus-name key, so indexOf in liststr gives
                // its index in brandList. For "AAlpha" at sorted position 0 but stored at index 4,
                // brandList.get(4) is used. If two brands share the same key, the first one always
                // wins.
                SortBrandModel row = brandList.get(liststr.indexOf(SourceDateList.get(position).getName()));
                brandid = row.getBrandId();
                brandname = row.getName();
                getChexiData(brandid);
            }
        });
    }

    public void addChexi() {
        // Swaps the brand level for the series level inside the same popup; the back label
        // reverses the swap and clears mlist.
        frameLayout.setVisibility(View.GONE);
        chexiListview.setVisibility(View.VISIBLE);
        chexibackTextView.setVisibility(View.VISIBLE);
        chexibackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chexiListview.setVisibility(View.GONE);
                chexibackTextView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                pinpaiListView.setVisibility(View.VISIBLE);
                mlist.clear();
            }
        });
        // Created once over mlist and then only notified, since mlist keeps its identity across
        // requests; setAdapter is still called because a newly built popup has a new list view.
        if (chexiadapter == null) {
            chexiadapter = new ChexiAdapter(PandianNowActivity.this, mlist);
        } else {
            chexiadapter.notifyDataSetChanged();
        }
        chexiListview.setAdapter(chexiadapter);
        chexiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen series, then loads its models; the choice only counts once a
                // model is picked in addchexing.
                seriesId = mlist.get(position).getSeriesId();
                chexiName = mlist.get(position).getSeriesName();
                getChexingData(seriesId);
            }
        });
    }

    public void addchexing() {//車型車系詳情
        // Moves from the series level to the model level by hiding the series views and showing
        // the model views.
        chexibackTextView.setVisibility(View.GONE);
        chexiListview.setVisibility(View.GONE);
        chexingListview.setVisibility(View.VISIBLE);
        chexingbackTextView.setVisibility(View.VISIBLE);
        // Same reuse rule as chexiadapter: chexingList is refilled in place, so notifying is enough.
        if (chexingAdapter == null) {
            chexingAdapter = new ChexingAdapter(PandianNowActivity.this, chexingList);
        } else {
            chexingAdapter.notifyDataSetChanged();
        }
        chexingbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chexingListview.setVisibility(View.GONE);
                chexingbackTextView.setVisibility(View.GONE);
                // Going back clears the model rows so the shared adapter shows nothing stale if
                // the next request fails.
                chexingList.clear();
                chexiListview.setVisibility(View.VISIBLE);
                chexibackTextView.setVisibility(View.VISIBLE);
            }
        });
        chexingListview.setAdapter(chexingAdapter);
        chexingListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a model is the step that completes the selection: it fills the label
                // that the submit check reads and closes the popup, which restores the window
                // alpha.
                modelName = chexingList.get(position).getModelName();
                modelId = chexingList.get(position).getModelId();
                tv.setText(modelName);
                popupWindow.dismiss();
            }
        });
    }

    public void getdata() {
        Date data = new Date(System.currentTimeMillis());
        // Formats the current time to the minute, for example "2024-03-05 14:07", and shows it in
        // tv4 for use as StorageDateTime.
        SimpleDateFormat newtime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String format1 = newtime.format(data);
        tv4.setText(format1);
    }

    private List<SortBrandModel> filledData(String[] date) {
        List<SortBrandModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.length; i++) {
            SortBrandModel sortModel = new SortBrandModel();
            sortModel.setName(date[i]);
            // Both name and initial hold the whole key string, such as "AAlpha", which the adapter
            // and the click mapping both use.
            sortModel.setInitial(date[i]);
            String pinyin = characterParser.getSpelling(date[i]);
            // The first letter of the spelling returned by characterParser, upper-cased, becomes
            // the section. Anything other than A to Z, such as a digit, falls under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                // An empty address leaves the current text alone, and an equal one skips the
                // redundant setText.
                if (!"".equals(address)) {
                    if (!address.equals(tv3.getText())) {
                        tv3.setText(address);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache for the whole app, not just for this screen's images.
        Glide.get(this).clearMemory();
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
        // Matches registerBoradcastReceiver in onCreate, so the receiver never outlives the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
    }
}
