/*
 * Screen for recording a follow-up note with a time, a location and up to three photos, then
 * posting it to a server endpoint chosen by the intent's type extra. The location starts from
 * MyApplication's cached address. MyApplication.LOCATION broadcasts update it until the user picks
 * an address by hand. On save, photos are compressed one at a time into a shared temp file and
 * uploaded in sequence by upLoadImg and doUP, with the returned paths collected in imgSrc for the
 * record calls. The isSubmitting flag and the wait dialog bracket each save: most failure paths
 * clear them so save can be pressed again, and every success path closes the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.LocationClient;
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
import com.lannotix.crm.widget.DateTimeDialog;

import devin.com.picturepicker.javabean.PictureItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFollowActivity extends Activity {

    @Bind(R.id.img_dw)
    ImageView imgDw;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.txt_add_follow_address)
    TextView txtAddFollowAddress;
    @Bind(R.id.rl_add_follow_address)
    RelativeLayout rlAddFollowAddress;
    @Bind(R.id.img_clock)
    ImageView imgClock;
    @Bind(R.id.txt_add_follow_time)
    TextView txtAddFollowTime;
    @Bind(R.id.et_add_follow)
    EditText etAddFollow;

    @Bind(R.id.img_show)
    CustomGridView imgShow;

    @Bind(R.id.btn_add_follow_save)
    TextView btnAddFollowSave;
    @Bind(R.id.rl_add_follow_time)
    RelativeLayout rlAddFollowTime;

    private CustomProgressDialog waitDialog;
    private String uid;
    private String info;
    /**
     * Id of the record this follow-up belongs to, from the clueId extra, or -1 when the extra is
     * absent; all three record calls send it as SourceID.
     */
    private int clueId;
    /**
     * Longitude and latitude joined as "lng,lat". It comes from the application values at start,
     * from location broadcasts, or from the picked address.
     */
    private String coords;
    /**
     * Chooses the endpoint. 2 posts to URL.CUSTOMER_FOLLOW and then attaches images. 3 and 4 post
     * to URL.KEFU_ADDFOLLOW. Anything else, including -1 when the extra is missing, posts to
     * URL.ADD_FOLLOW when there are no pictures.
     */
    private int type;
    private List<PictureItem> pictureItemList = new ArrayList<>();
    private ImgAdapter imgAdapter;
    private final int OPEN_CAMERA_REQUEST_CODE = 1001;
    private String takePhotoPath;
    /**
     * Set when a save starts, so a second tap only shows a toast; failure branches clear it so the
     * user can save again.
     */
    private boolean isSubmitting;
    /**
     * Comma-separated paths from each successful image upload, e.g. responses "a.jpg" then "b.jpg"
     * give "a.jpg,b.jpg". Record-call failures reset it to empty, so a retry rebuilds it instead
     * of appending duplicates.
     */
    private String imgSrc = "";
    /**
     * Starts from the application's cached address when the activity object is created, before
     * onCreate runs.
     */
    private String address = MyApplication.address;
    /**
     * Becomes true once SelectAddress returns a non-empty address; from then on location
     * broadcasts no longer overwrite the address or coords.
     */
    private boolean addressPicked;
    /**
     * Id of the record created by submitCustomerFollow, read from the response's message field;
     * null until then, and sent as Iid when attaching images.
     */
    private String addID;
    private LocationClient locationClient;
    private int uploadRetryCount; //当前图片上传失败后的重试次数

    //注册广播接收者，用于接收当前位置信息
    public void registerBoradcastReceiver() {
        // Listens only for the MyApplication.LOCATION action; it stays registered until onDestroy
        // unregisters it.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApplication.LOCATION);
        //注册BroadcastReceiver
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.LOCATION)) {
                String address = intent.getStringExtra("address");
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                double latitude = intent.getDoubleExtra("latitude", 0.0);
                // Updates only for a non-empty address that differs from the current one, and only
                // while the user has not chosen an address by hand, so a later location fix never
                // replaces a manual pick.
                if (!"".equals(address) && !address.equals(AddFollowActivity.this.address) && !addressPicked) {
                    AddFollowActivity.this.address = address;
                    // coords is rebuilt from the same broadcast so address and coordinates stay
                    // paired; missing coordinate extras become 0.0.
                    coords = longitude + "," + latitude;
                    txtAddFollowAddress.setText(address);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_follow);
        ButterKnife.bind(this);
        registerBoradcastReceiver();

        MyApplication.getInstance().addActivity(this);
        // The default follow-up time is now, formatted as yyyy-MM-dd HH:mm:ss; the time row's
        // dialog can replace it.
        txtAddFollowTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        txtAddFollowAddress.setText(MyApplication.address);
        coords = MyApplication.longitude + "," + MyApplication.latitude;

        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);
        // Uid and paras come from stored user info, defaulting to an empty string, and are sent as
        // request parameters.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        clueId = getIntent().getIntExtra("clueId", -1);
        type = getIntent().getIntExtra("type", -1);
        // addPhoto uses imgShow, so it has to run after ButterKnife.bind has filled that field.
        addPhoto();
    }

    @OnClick({R.id.img_back, R.id.btn_add_follow_save, R.id.rl_add_follow_address})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_add_follow_save: //增加跟进 保存
                // Follow-up text is required, and whitespace-only text counts as empty.
                if (etAddFollow.getText().toString().trim().equals("")) {
                    ToastUtil.contantShow(this, "请输入跟进内容");
                    break;
                }

                if (isSubmitting) {
                    ToastUtil.contantShow(this, "正在提交...");
                    break;
                }
                // The flag and dialog are set before any request starts, so every path below has
                // to either finish the activity or reset them.
                isSubmitting = true;
                waitDialog.show();
                // Type 2 needs the record id before images can be attached, so the record goes
                // first here. Once it is made (addID), a retry after a failed attach only sends
                // the images again.
                if (type == 2) {

                    if (addID == null) {
                        submitCustomerFollow();
                    } else if (pictureItemList.size() > 0) {
                        upLoadImg(0);
                    } else {
                        finish();
                    }

                } else if (type == 3 || type == 4) {
                    // Types 3 and 4 upload images first so imgSrc is filled before the record
                    // call; doUP calls submitGongdanFollow after the last image.
                    if (pictureItemList.size() > 0) {
                        upLoadImg(0);
                    } else {
                        submitGongdanFollow();
                    }
                } else {
                    // The remaining types use the same order, but after the last image doUP calls
                    // submitClueFollow only for type 1; other types go to submitImgData.
                    if (pictureItemList.size() > 0) {
                        upLoadImg(0);
                    } else {
                        submitClueFollow();
                    }
                }

                break;
            case R.id.rl_add_follow_address:
                // onActivityResult handles request code 234 only when it comes back with result
                // code 123.
                startActivityForResult(new Intent(this, SelectAddress.class), 234);
                break;
        }
    }

    /**
     * Creates the record without images. On success it stores addID from the JSON message field
     * and starts the image chain at index 0, which ends in submitImgData.
     */
    private void submitCustomerFollow() {
        HttpParams params = new HttpParams();
        params.put("Uid", uid);
        params.put("paras", info);
        params.put("Type", type);
        params.put("SourceID", clueId);
        params.put("Address", address);
        params.put("Coords", coords);
        params.put("FUID", uid);
        params.put("AssistUID", 0);
        params.put("Remark", etAddFollow.getText().toString().trim());
        params.put("source", 2);

        RxVolley.post(URL.CUSTOMER_FOLLOW, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        addID = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (pictureItemList.size() > 0) { //有图片，继续上传图片
                        upLoadImg(0);
                    } else {
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        finish();
                    }
                } else {
                    ToastUtil.contantShow(AddFollowActivity.this, message);
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    // The record was not created, so addID stays null and the next save sends this
                    // request again.
                    isSubmitting = false;
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(AddFollowActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                isSubmitting = false;
            }
        });
    }

    /**
     * Used for types 3 and 4 once any images are uploaded. It sends imgSrc and maps type 3 to 0
     * and type 4 to 1 in the lower-case type field.
     */
    private void submitGongdanFollow() {
        HttpParams params = new HttpParams();
        // An empty address is replaced with fixed placeholder text, and the replacement stays in
        // the field for later saves.
        if (address.equals("")) {
            address = "暂无定位";
        }
        params.put("SourceID", clueId);
        params.put("Address", address);
        params.put("Coords", coords);
        params.put("FUID", uid);
        params.put("Remark", etAddFollow.getText().toString().trim());
        params.put("CreteUid", uid);
        params.put("ImgSrc", imgSrc);
        params.put("type", type == 3 ? 0 : 1);

        RxVolley.post(URL.KEFU_ADDFOLLOW, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    finish();
                } else {
                    // Clearing imgSrc means a retry uploads every picture again and rebuilds the
                    // list from scratch.
                    imgSrc = "";
                    ToastUtil.showLong(AddFollowActivity.this, message);
                    isSubmitting = false;
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(AddFollowActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                imgSrc = "";
                isSubmitting = false;
            }
        });
    }

    /**
     * Used when there are no pictures and the type is not 2, 3 or 4. After uploads it is used only
     * for type 1. Its failure messages arrive as JSON with a message field.
     */
    private void submitClueFollow() {
        HttpParams params = new HttpParams();
        params.put("uid", uid);
        params.put("paras", info);
        params.put("Type", type);
        params.put("SourceID", clueId);
        params.put("Address", address);
        params.put("Coords", coords);
        params.put("FUID", uid);
        params.put("AssistUID", 0);
        params.put("Remark", etAddFollow.getText().toString().trim());
        params.put("CreteUid", uid);
        params.put("imgsrc", imgSrc);

        RxVolley.post(URL.ADD_FOLLOW, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    finish();
                } else {
                    try {
                        imgSrc = "";
                        JSONObject jsonObject = new JSONObject(message);
                        ToastUtil.contantShow(AddFollowActivity.this, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isSubmitting = false;
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                imgSrc = "";
                ToastUtil.showLong(AddFollowActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                isSubmitting = false;
            }
        });
    }

    private void upLoadImg(final int imgIndex) {
        // Compresses the picture at imgIndex and writes it over the shared temp_pic.jpg. Uploads
        // run strictly one after another, so the file holds one image at a time.
        String path = pictureItemList.get(imgIndex).pictureAbsPath;
        Bitmap bitmap = CompressPhotoUtils.compressPhoto(this, path);
        File file = new File(getFilesDir().getPath() + "/temp_pic.jpg");
        CompressPhotoUtils.saveBitmapFile(bitmap, file);
        // doUP uploads the file written just above, using the same path.
        doUP(imgIndex);

    }

    /**
     * An upload that fails is retried once. After that the image is skipped and the chain
     * continues. After the last image: type 1 goes to submitClueFollow, types 3 and 4 to
     * submitGongdanFollow, and any other type to submitImgData.
     */
    private void doUP(final int imgIndex) {
        // A retry re-sends this same file without compressing it again.
        final File file = new File(getFilesDir().getPath() + "/temp_pic.jpg");
        try {
            OkHttpClientManager.getInstance();
            OkHttpClientManager.postAsyn(URL.IMAGEURL, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                    // One retry is allowed. The first failure moves the count from 0 to 1 and
                    // resends. A second failure finds 1, resets it to 0 and skips the image, with
                    // a toast giving its 1-based number.
                    if (uploadRetryCount < 1) { //失败后重试一次
                        uploadRetryCount++;
                        doUP(imgIndex);
                        return;
                    }
                    uploadRetryCount = 0;
                    ToastUtil.showLong(AddFollowActivity.this, "第" + (imgIndex + 1) + "张图片上传失败");
                    // A skipped image adds nothing to imgSrc; the chain still moves on to the next
                    // picture or to the record call.
                    if ((imgIndex + 1) < pictureItemList.size()) {
                        upLoadImg(imgIndex + 1);
                    } else {
                        if (type == 1) {
                            submitClueFollow();
                        } else if (type == 3 || type == 4) {
                            submitGongdanFollow();
                        } else {
                            submitImgData();
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    // The count is reset so the next image gets its own retry. The temp file is
                    // deleted only after a successful upload.
                    uploadRetryCount = 0;
                    file.delete();
                    try {

                        // The first path is added bare and later ones after a comma; a response
                        // without a message field adds nothing.
                        if (imgSrc.equals("")) {

                            imgSrc += new JSONObject(response).getString("message");
                        } else {
                            imgSrc += "," + new JSONObject(response).getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if ((imgIndex + 1) < pictureItemList.size()) {
                        upLoadImg(imgIndex + 1);
                    } else {
                        if (type == 1) {
                            submitClueFollow();
                        } else if (type == 3 || type == 4) {
                            submitGongdanFollow();
                        } else {
                            submitImgData();
                        }
                    }
                }
            }, file, "mFile");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the uploaded image paths to record addID with ImgType "4". doUP calls it after the
     * last image for types other than 1, 3 and 4.
     */
    private void submitImgData() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("Uid", uid);
        httpParams.put("source", 2);
        httpParams.put("paras", info);
        httpParams.put("Iid", addID);
        httpParams.put("ImgType", "4");
        httpParams.put("ImgSrc", imgSrc);
        RxVolley.post(URL.KUCUNPD_PIC_UPLOAD, httpParams, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (state.equals("true")) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        ToastUtil.contantShow(AddFollowActivity.this, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();//提交成功
                } else {
                    ToastUtil.contantShow(AddFollowActivity.this, message);
                    // Only type 2 re-enables saving here. addID is kept, so onClick then re-sends
                    // the images without creating the record again.
                    if (type == 2) {
                        imgSrc = "";
                        isSubmitting = false; //可以进行二次提交
                    }
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(AddFollowActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (type == 2) {
                    imgSrc = "";
                    isSubmitting = false; //可以进行二次提交
                }
            }
        });
    }

    private void addPhoto() {
        imgShow.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter gets a limit of 3 and shares pictureItemList itself, so list changes show up
        // after notifyDataSetChanged.
        imgAdapter = new ImgAdapter(this, 3, pictureItemList);
        imgShow.setAdapter(imgAdapter);
        imgShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position equal to the list size is one past the last picture and asks for up
                // to 3 minus the current count, e.g. 2 more when one is chosen; any other position
                // opens the preview.
                if (position == pictureItemList.size()) {
                    PhotoUtil.addPhoto(AddFollowActivity.this, 3 - pictureItemList.size());
                } else {
                    PhotoUtil.previewPhoto(AddFollowActivity.this, pictureItemList, position);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == PhotoUtil.PICK_IMG_REQUEST) {//选择图片
            List<PictureItem> tempList = (List<PictureItem>) data.getSerializableExtra("extra_result_pick_pictures");
            // Picked pictures are appended to the ones already chosen.
            pictureItemList.addAll(tempList);
            imgAdapter.notifyDataSetChanged();
        } else if (data != null && requestCode == PhotoUtil.PREVIEW_IMG_REQUEST) {//预览图片，删除图片
            List<PictureItem> tempList = (List<PictureItem>) data.getSerializableExtra("extra_result_preview_pictures");
            // Keeps only pictures still present in the preview result, compared with equals, so
            // pictures deleted during preview are dropped.
            pictureItemList.retainAll(tempList);
            imgAdapter.notifyDataSetChanged();
        }

        // Result from SelectAddress; an empty address leaves the current address and coords
        // unchanged.
        if (requestCode == 234 && resultCode == 123) { //返回地址
            String address = data.getStringExtra("address");
            String longitude = data.getStringExtra("longitude");
            String latitude = data.getStringExtra("latitude");
            if (!address.equals("")) {
                addressPicked = true;
                txtAddFollowAddress.setText(address);
                this.address = address;
                coords = longitude + "," + latitude;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled and dropped so late callbacks find it null, and the receiver
        // registered in onCreate is removed here.
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    @OnClick(R.id.rl_add_follow_time)
    public void onClick() {

        // The picked date is shown in the same pattern as the default time set in onCreate.
        DateTimeDialog dateTimeDialog = new DateTimeDialog(this, null, new DateTimeDialog.MyOnDateSetListener() {
            @Override
            public void onDateSet(Date date) {
                txtAddFollowTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            }
        });
        dateTimeDialog.show();
    }
}
