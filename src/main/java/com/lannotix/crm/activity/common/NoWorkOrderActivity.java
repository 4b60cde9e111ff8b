/*
 * Screen where the user enters a reason and, in two of its three modes, attaches up to three
 * pictures before posting to the server. The "from" extra picks the mode: 1 withdraws a work
 * order, 2 rejects a work order and 3 closes a clue. On submit, each picture is compressed into
 * one shared temp file and uploaded in turn, with the next upload started from the previous one's
 * callback. The returned paths are joined into imgSrc, and submitDataToH5 then posts the form. The
 * location sent with the form starts from MyApplication's values and is replaced by location
 * broadcasts while the screen is open.
 */
package com.lannotix.crm.activity.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoWorkOrderActivity extends Activity {
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.txt_no_work_title)
    TextView txtNoWorkTitle;
    @Bind(R.id.txt_no_work_submit)
    TextView txtNoWorkSubmit;
    @Bind(R.id.et_no_work)
    EditText etNoWork;
    @Bind(R.id.img_show)
    CustomGridView imgShow;

    private ImgAdapter imgAdapter;
    private List<PictureItem> pictureItemList = new ArrayList<>();
    /**
     * Comma-joined list of the "message" values returned by the picture uploads. It is cleared
     * when the final post fails or is rejected, so the next submit starts again from an empty
     * list.
     */
    private String imgSrc = "";
    //当前图片的重试次数
    private int retryCount = 0;
    private CustomProgressDialog waitDialog;
    private MyApplication application;
    /**
     * Mode 1, 2 or 3 from the launching intent; defaults to 1.
     */
    private int from;
    /**
     * Sent as WorkID in mode 2 and as cid in mode 3; -1 if the intent has no clueId.
     */
    private int clueId;
    private String uid;
    /**
     * Stored "paras" preference, sent only by the close-clue request.
     */
    private String info;
    /**
     * These three start as copies of MyApplication's statics when the activity is created and are
     * later overwritten by the broadcast receiver.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;
    //注册地理位置通知
    public void registerBoradcastReceiver() {
        // Registered in onCreate and unregistered in onDestroy, so location updates reach this
        // screen only while it exists.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //实例化广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An empty address is ignored, and a new fix is taken only when its address text
            // differs. A fix with the same address but new coordinates therefore leaves the stored
            // longitude and latitude unchanged.
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude", 0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                if (!"".equals(address)) {
                    if (!address.equals(NoWorkOrderActivity.this.address)) {
                        NoWorkOrderActivity.this.address = address;
                        NoWorkOrderActivity.this.longitude = longitude;
                        NoWorkOrderActivity.this.latitude = latitude;
                    }
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_work);
        // Binding must follow setContentView, because the binder looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
        registerBoradcastReceiver();
        //添加进栈管理
        MyApplication.getInstance().addActivity(this);
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        waitDialog = new CustomProgressDialog(this,R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);
        uid= (String) SPUserInfoUtil.get(this,"Uid","");
        from=getIntent().getIntExtra("from",1);
        clueId=getIntent().getIntExtra("clueId",-1);
        initView();
    }

    private void initView() {
        // Mode 1 hides the picture grid and never creates imgAdapter. A from value outside 1 to 3
        // leaves the layout's default title and hint.
        switch (from){
            case 1:
                txtNoWorkTitle.setText("撤回工单");
                etNoWork.setHint("请输入撤回工单原因");
                imgShow.setVisibility(View.GONE);
                break;
            case 2:
                txtNoWorkTitle.setText("拒绝工单");
                etNoWork.setHint("请输入拒绝工单原因");
                imgShow.setVisibility(View.VISIBLE);
                addPhoto();
                break;
            case 3:
                txtNoWorkTitle.setText("关闭线索");
                etNoWork.setHint("请输入关闭线索原因");
                imgShow.setVisibility(View.VISIBLE);
                addPhoto();
                break;
        }
    }

    private void addPhoto(){
        imgShow.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid shows the picked pictures followed by an add cell, backed by the same
        // pictureItemList that uploads read.
        imgAdapter=new ImgAdapter(this,3, pictureItemList);
        imgShow.setAdapter(imgAdapter);
        imgShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position just past the last picture is the add cell. The picker gets the
                // remaining quota 3 - size; with one picture already chosen, it may return two
                // more.
                if(i==pictureItemList.size()){//增加camera
                    PhotoUtil.addPhoto(NoWorkOrderActivity.this,3-pictureItemList.size());
                }else{//预览
                    PhotoUtil.previewPhoto(NoWorkOrderActivity.this,pictureItemList,i);
                }
            }
        });
    }

    @OnClick({R.id.img_back, R.id.txt_no_work_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            // In close-clue mode, leaving reports result code 542 with CloseOK false, so the
            // caller knows the clue was not closed.
            case R.id.img_back:
                if(from==3){
                    Intent intent=new Intent();
                    intent.putExtra("CloseOK",false);
                    setResult(542,intent);
                }
                finish();
                break;
            case R.id.txt_no_work_submit:
                // A reason that is blank after trimming only shows the mode's prompt, and no
                // request is sent.
                if(etNoWork.getText().toString().trim().equals("")){
                    if(from==1){
                        ToastUtil.contantShow(this,"请输入撤回工单原因");
                    }else if(from==2){
                        ToastUtil.contantShow(this,"请输入拒绝工单原因");
                    }else if(from==3){
                        ToastUtil.contantShow(this,"请输入关闭线索原因");
                    }
                }else{
                    waitDialog.show();
                    // With pictures, only the first upload is started here; each callback starts
                    // the next one, and the last calls submitDataToH5. Without pictures the form
                    // is posted at once.
                    if(from==2||from==3){
                        if(pictureItemList.size()>0){
                            uploadPicture(0);//第一张图片开始压缩上传
                        }else{//没有图片直接执行H5
                            submitDataToH5();
                        }
                    }
                }
                break;
        }
    }
    private void uploadPicture(int imgIndex){
        // Compresses the picture at imgIndex and writes it over temp_pic.jpg. One temp file is
        // enough because uploads run strictly one after another.
        String path     = pictureItemList.get(imgIndex).pictureAbsPath;
        Bitmap bitmap   = CompressPhotoUtils.compressPhoto(this, path);
        File   file     = new File(getFilesDir().getPath() +
                "/temp_pic.jpg");
        CompressPhotoUtils.saveBitmapFile(bitmap, file);
        doUP(imgIndex);
    }
    private void doUP(final int imgIndex){

        //访问网络
        final File file = new File(getFilesDir().getPath() +
                "/temp_pic.jpg");
        try {
            OkHttpClientManager.getInstance();
            // Sends the temp file as the multipart field "mFile", with no extra form parameters.
            OkHttpClientManager.postAsyn(URL.IMAGEURL,
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // retryCount counts retries of the current picture. From 0 it retries
                            // at 0 and 1, and gives up when it reaches 2, which makes three
                            // attempts. A picture that gives up adds nothing to imgSrc, and the
                            // 1-based number in the toast names it.
                            if(retryCount<2){//上传最多3次
                                retryCount++;
                                doUP(imgIndex);
                            }else{
                                retryCount=0;
                                int imgNext=imgIndex+1;
                                ToastUtil.showLong(NoWorkOrderActivity.this, "第" + imgNext + "张图片上传失败");
                                if(imgNext<pictureItemList.size()){
                                    uploadPicture(imgNext);//下一张图片
                                }else{
                                    submitDataToH5();
                                }
                            }
                        }
                        @Override
                        public void onResponse(String response) {
                            // Resetting here gives the next picture its own three attempts.
                            retryCount=0;
                            file.delete();
                            try {
                                // The first path is stored as is and later ones follow a comma, so
                                // two uploads give "a,b". If a response is not valid JSON, that
                                // picture's path is skipped, but the chain still moves on.
                                if(imgSrc.equals("")){
                                    imgSrc+=new JSONObject(response).getString("message");
                                }else{
                                    imgSrc+=","+new JSONObject(response).getString("message");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int imgNext=imgIndex+1;
                            if(imgNext<pictureItemList.size()){
                                uploadPicture(imgNext);//下一张图片
                            }else{
                                submitDataToH5();
                            }
                        }
                    }, file, "mFile",new OkHttpClientManager.Param[]{});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void submitDataToH5() {
        // The endpoint and parameter names depend on the mode. Coords is always sent as
        // "longitude,latitude".
        String url = "";
        HttpParams params = new HttpParams();
        if (from == 2) {
            url = URL.GONGDAN_JUJUE;
            params.put("WorkID",clueId);
            params.put("DealReason",etNoWork.getText().toString().trim());
            params.put("Img",imgSrc);
            params.put("Dealer",uid);
            // In reject mode an empty address is replaced by the text meaning "no location yet".
            // The close-clue request sends the address unchanged.
            if(address.equals("")){
                address = "暂无定位";
            }
            params.put("address",address);
            params.put("Coords",longitude+","+latitude);
        } else if (from == 3) {
            url = URL.COLSECLUE;
            params.put("cid",clueId);
            params.put("reason",etNoWork.getText().toString().trim());
            params.put("source",2);
            params.put("imgsrc",imgSrc);
            params.put("uid",uid);
            params.put("paras",info);
            params.put("Address",address);
            params.put("Coords",longitude+","+latitude);
        }
        RxVolley.post(url, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                // Success is the string "true". Otherwise the raw message is shown and the screen
                // stays open for another try, which uploads the pictures again from an empty list.
                if (state.equals("true")) {
                    try {
                        ToastUtil.contantShow(NoWorkOrderActivity.this,new JSONObject(message).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For mode 3 the second setResult replaces this one, so the caller gets 542
                    // with CloseOK true instead of 1000.
                    setResult(1000);
                    if(from==3){
                        Intent intent=new Intent();
                        intent.putExtra("CloseOK",true);
                        setResult(542,intent);
                    }
                    finish();
                }else {
                    imgSrc = "";
                    ToastUtil.contantShow(NoWorkOrderActivity.this, message);
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                // A transport failure clears the joined paths, so the next submit uploads every
                // picture again.
                imgSrc = "";
                ToastUtil.showLong(NoWorkOrderActivity.this, "获取数据失败");
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pick request returns newly picked pictures to append. The preview request returns
        // the pictures kept after preview, so retainAll drops any removed there.
        if (data != null && requestCode == PhotoUtil.PICK_IMG_REQUEST) {
            // The result extra is cast unchecked to a list of PictureItem.
            List<PictureItem> tempList = (List<PictureItem>) data
                    .getSerializableExtra("extra_result_pick_pictures");
            pictureItemList.addAll(tempList);
            imgAdapter.notifyDataSetChanged();
        } else if (data != null && requestCode == PhotoUtil.PREVIEW_IMG_REQUEST) {
            List<PictureItem> tempList = (List<PictureItem>) data
                    .getSerializableExtra("extra_result_preview_pictures");
            // retainAll keeps only the items that PictureItem's equals finds in the returned list.
            // Because the adapter shares this list, notifying it redraws the grid.
            pictureItemList.retainAll(tempList);
            imgAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onBackPressed() {
        // Mirrors the back button, so system back also reports an unclosed clue in mode 3.
        if(from==3){
            Intent intent=new Intent();
            intent.putExtra("CloseOK",false);
            setResult(542,intent);
        }
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory image cache when the screen is destroyed.
        Glide.get(this).clearMemory();
        if (waitDialog != null) {
            // The dialog is cancelled and dropped here, since an upload or post callback may still
            // check it after the screen is gone.
            waitDialog.cancel();
            waitDialog = null;
        }
        // Pairs with registerBoradcastReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
