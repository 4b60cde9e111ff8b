/*
 * Screen for recording a sign-in: it shows a live clock, the current address kept up to date by
 * location broadcasts, and a grid of camera photos. Submitting posts the record, keeps the
 * returned id in qiandaoId, then uploads the photos one at a time through uploadPicture and doUP,
 * collecting the server paths in imgSrc. submitImgData then links those paths to the record and
 * finishes. Each finish call is preceded by result code 2 and a "time" extra, which is empty on
 * back and the current timestamp after a successful submit. The clock runs from onResume to
 * onStop, and the receiver lives from onCreate to onDestroy.
 */
package com.lannotix.crm.activity.gongzuo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.squareup.okhttp.Request;
import com.lannotix.crm.R;
import com.lannotix.crm.adapter.kucun.ImgAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.OkHttpClientManager;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.CompressPhotoUtils;
import com.lannotix.crm.utils.PhotoUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.view.CustomGridView;
import com.lannotix.crm.widget.CustomProgressDialog;

import devin.com.picturepicker.javabean.PictureItem;
import devin.com.picturepicker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoDetailActivity extends Activity {


    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.txt_qiandao_date)
    TextView txtQiandaoDate;
    @Bind(R.id.txt_qiandao_time)
    TextView txtQiandaoTime;
    @Bind(R.id.edit_qiandao)
    EditText editQiandao;
    @Bind(R.id.txt_qiandao_address)
    TextView txtQiandaoAddress;
    @Bind(R.id.grid_qiandao)
    CustomGridView gridQiandao;
    @Bind(R.id.txt_qiandao_submit)
    TextView txtQiandaoSubmit;

    private String uid;
    private String isGo;
    private String info;
    private String qiandaoId;
    /**
     * Shown when submit starts and dismissed by each failure branch or by the last step; onDestroy
     * cancels and nulls it.
     */
    private CustomProgressDialog waitDialog;
    private final Handler handler = new Handler();
    private static final int REFRESH_DELAY = 1000;
    /**
     * Pads hours, minutes and seconds to two digits each, so 9, 5 and 3 become "09:05:03".
     */
    private static final String DATE_FORMAT = "%02d:%02d:%02d";
    /**
     * Reposts itself every REFRESH_DELAY milliseconds, so once onResume posts it, it keeps running
     * until onStop removes it; each run rewrites the time and the month-day label.
     */
    private final Runnable mTimeRefresher = new Runnable() {
        @Override
        public void run() {
            Date d = new Date();
            txtQiandaoTime.setText(String.format(
                    DATE_FORMAT,
                    d.getHours(), d.getMinutes(), d.getSeconds()));
            txtQiandaoDate.setText(new SimpleDateFormat("MM-dd").format(new Date()));
            handler.postDelayed(this, REFRESH_DELAY);
        }
    };
    private ImgAdapter imgAdapter;
    /**
     * The list shared by the grid adapter: camera results append to it, preview results prune it,
     * and the upload chain indexes into it.
     */
    private List<PictureItem> pictureItemList = new ArrayList<>();
    private final int OPEN_CAMERA_REQUEST_CODE = 1001;
    /**
     * Set just before the camera starts and read when it returns, so it is saved across activity
     * recreation.
     */
    private String takePhotoPath;
    /**
     * Server paths joined by commas; it starts empty so the first path gets no leading comma, for
     * example uploads returning a then b give "a,b".
     */
    private String imgSrc = "";
    /**
     * Captured once when the activity is created; the location receiver compares incoming
     * addresses against this value.
     */
    private String address = MyApplication.address;
    // retries already made for the current picture upload
    private int uploadRetryCount = 0;
    /**
     * Listens for the MyApplication.LOCATION action; called once from onCreate and paired with
     * unregisterReceiver in onDestroy.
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
        setContentView(R.layout.activity_qiandao_detail);
        // Must run before the fields are used, as txtQiandaoAddress is below and gridQiandao is in
        // addPhoto.
        ButterKnife.bind(this);
        registerBoradcastReceiver();

        MyApplication.getInstance().addActivity(this);

        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);

        // Both values come from stored user info with an empty default and are sent with every
        // request.
        info = (String) SPUserInfoUtil.get(this, "paras","");
        uid = (String) SPUserInfoUtil.get(this, "Uid","");
        // Comes from the launching intent; sent with the record and used by submitImgData to pick
        // ImgType.
        isGo = getIntent().getStringExtra("isGo");
        txtQiandaoAddress.setText(address);
        addPhoto();
    }

    private void addPhoto() {
        gridQiandao.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imgAdapter = new ImgAdapter(this, 3,pictureItemList);
        gridQiandao.setAdapter(imgAdapter);
        gridQiandao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cell at index size sits after the last photo and opens the camera; with two
                // photos, position 2 opens the camera while 0 and 1 open the preview.
                if (position == pictureItemList.size()) {
                    openCamera();
                } else {
                    PhotoUtil.previewPhoto(QianDaoDetailActivity.this, pictureItemList, position);
                }
            }
        });
    }
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 打开系统相机
        if (intent.resolveActivity(getPackageManager()) != null) {
            takePhotoPath = Utils.createTakePhotoPath(this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
            startActivityForResult(intent, OPEN_CAMERA_REQUEST_CODE);
        } else {
            Utils.showToast(this, "系统不支持拍照");
        }
    }
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                // A non-empty address replaces the label only when it differs from the field set
                // at creation; the field itself is never updated here.
                if (!"".equals(address)) {
                    if(!address.equals(QianDaoDetailActivity.this.address)){
                        txtQiandaoAddress.setText(address);
                    }
                }
            }

        }
    };
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 相机打开时界面可能被系统回收，保存拍照路径和已拍的照片
        outState.putString("takePhotoPath", takePhotoPath);
        // Copying into an ArrayList puts a Serializable list into the bundle.
        outState.putSerializable("pictureItemList", new ArrayList<>(pictureItemList));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so imgAdapter already exists and the restored items are
        // appended to the list it displays.
        super.onRestoreInstanceState(savedInstanceState);
        takePhotoPath = savedInstanceState.getString("takePhotoPath");
        pictureItemList.addAll((List<PictureItem>) savedInstanceState.getSerializable("pictureItemList"));
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OPEN_CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // 用户拍照返回
            File file = new File(takePhotoPath);
            PictureItem pictureItem = new PictureItem();
            pictureItem.pictureAbsPath = takePhotoPath;
            // Size and name are read from the file the camera wrote to takePhotoPath.
            pictureItem.pictureSize = file.length();
            pictureItem.pictureName = file.getName();
            pictureItemList.add(pictureItem);
            imgAdapter.notifyDataSetChanged();
        } else if (data != null && requestCode == PhotoUtil.PREVIEW_IMG_REQUEST) {
            // 用户在预览界面返回
            List<PictureItem> tempList = (List<PictureItem>) data.getSerializableExtra("extra_result_preview_pictures");
            // Keeps only the items that equal entries returned from the preview, dropping those
            // removed there; the match relies on PictureItem equality.
            pictureItemList.retainAll(tempList);
            imgAdapter.notifyDataSetChanged();
        }

    }

    @OnClick({R.id.img_back, R.id.txt_qiandao_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                Intent data = new Intent();
                data.putExtra("time","");
                // Back gives the same result as onBackPressed: code 2 with an empty time.
                setResult(2,data);
                finish();
                break;
            case R.id.txt_qiandao_submit:
                // The dialog stays up across the whole submit and upload chain.
                waitDialog.show();
                submit();
                break;
        }
    }

    private void submit(){
            HttpParams params = new HttpParams();
            params.put("UserID", uid);
            params.put("paras", info);
            params.put("isGo", isGo);
            params.put("Address",txtQiandaoAddress.getText().toString().trim());
            params.put("Remark",editQiandao.getText().toString().trim());
            // Sent as "longitude,latitude" read from MyApplication at submit time.
            params.put("Coordinate", MyApplication.longitude+","+MyApplication.latitude);
            params.put("source", 2);
            RxVolley.post(URL.QIANDAO_DETAIL, params, new MyHttpCallback() {
                @Override
                public void requestSuccess(String state, String message) {
                    if(state.equals("true")){
                        try {
                            // The response body is parsed as JSON and its "message" field is kept
                            // as the record id, later sent as Iid.
                            qiandaoId = new JSONObject(message).getString("message");
                            // With photos, the upload chain starts at index 0 and the dialog stays
                            // open; without photos, the screen finishes at once with the current
                            // "yyyy-MM-dd HH:mm" time.
                            if(pictureItemList.size()>0){
                                uploadPicture(0);
                            }else {
                                Intent data = new Intent();
                                data.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                                setResult(2, data);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        waitDialog.dismiss();
                        ToastUtil.contantShow(QianDaoDetailActivity.this,message);
                    }
                }
                @Override
                public void requestFailure(int errorNo, String strMsg) {
                    ToastUtil.contantShow(QianDaoDetailActivity.this,"获取数据失败");
                    if(waitDialog != null){
                        waitDialog.dismiss();
                    }

                }
            });
    }
    /**
     * 上传图片
     */
    private void uploadPicture(int imgIndex){
        String path = pictureItemList.get(imgIndex).pictureAbsPath;
        Bitmap bitmap = CompressPhotoUtils.compressPhoto(this,path);
        File file = new File(this.getFilesDir().getPath() + "/temp_pic.jpg");
        CompressPhotoUtils.saveBitmapFile(bitmap, file);
        doUP(imgIndex);
    }
    /**
     * 图片上传
     */
    private void doUP(final int imgIndex){
        final File file = new File(this.getFilesDir().getPath() + "/temp_pic.jpg");
        try {
            OkHttpClientManager.getInstance().postAsyn(URL.IMAGEURL, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    if(uploadRetryCount<1){
                        uploadRetryCount++;
                        doUP(imgIndex);
                    }else {
                        uploadRetryCount = 0;
                        int imgNext = imgIndex+1;
                        ToastUtil.contantShow(QianDaoDetailActivity.this,"第"+imgNext+"张图片上传失败");
                        if(imgNext<pictureItemList.size()){
                            uploadPicture(imgNext);
                        }else {
                            submitImgData();
                        }
                    }
                }
                @Override
                public void onResponse(String response) {
                    uploadRetryCount = 0;
                    // The temp file is deleted only after a success; after a failure, the next
                    // uploadPicture overwrites it.
                    file.delete();
                    try {
                        if(imgSrc.equals("")){
                            imgSrc = imgSrc + new JSONObject(response).getString("message");
                        }else {
                            imgSrc = imgSrc + "," + new JSONObject(response).getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int imgNext = imgIndex+1;
                    // Once the last index is passed, submitImgData sends whatever imgSrc holds,
                    // which excludes the photos that failed because nothing is appended for them.
                    if(imgNext<pictureItemList.size()){
                        uploadPicture(imgNext);
                    }else {
                        submitImgData();
                    }
                }
            },file,"mFile");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the uploaded paths to the record through Iid set to qiandaoId; ImgType is 7 when isGo
     * equals "0" and 11 otherwise.
     */
    private void submitImgData(){
        HttpParams params = new HttpParams();
        params.put("Uid", uid);
        params.put("source",2);
        params.put("paras", info);
        params.put("Iid",qiandaoId);
        params.put("ImgType",isGo.equals("0")?7:11);
        params.put("ImgSrc",imgSrc);
        RxVolley.post(URL.KUCUNPD_PIC_UPLOAD, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {

                if(waitDialog != null){
                    waitDialog.dismiss();
                }
                // On success the server's message is shown and the screen finishes with the
                // timestamp; otherwise the dialog is already closed and the screen stays open.
                if(state.equals("true")){
                    try {
                        ToastUtil.contantShow(QianDaoDetailActivity.this,new JSONObject(message).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent data = new Intent();
                    data.putExtra("time",new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    setResult(2,data);
                    finish();
                }else {
                    ToastUtil.contantShow(QianDaoDetailActivity.this,message);
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                if(waitDialog != null){
                    waitDialog.dismiss();
                }
                ToastUtil.showLong(QianDaoDetailActivity.this, "获取数据失败");
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Hardware back returns the same empty-time result as the back image.
        Intent data = new Intent();
        data.putExtra("time","");
        setResult(2,data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the refresher immediately instead of waiting a full REFRESH_DELAY.
        handler.post(mTimeRefresher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(mTimeRefresher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        if(waitDialog != null){
            waitDialog.cancel();
            waitDialog = null;
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
