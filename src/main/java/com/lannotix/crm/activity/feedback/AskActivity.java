/*
 * Screen where the user types a question, optionally attaches pictures, and submits it. On submit
 * the pictures are uploaded one at a time: uploadPicture compresses picture i into one shared temp
 * file, and doUP posts it. doUP's callback then moves on to picture i+1 or calls getNetaccept,
 * which posts the text along with the comma-joined image names gathered in imgSrc. canSubmit is
 * cleared when a submission starts and set back on any failure, and imgSrc is emptied at the same
 * time so the next attempt rebuilds it. A successful post returns result code 100 to the caller
 * and closes the screen.
 */
package com.lannotix.crm.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

/**
 * 问答
 *
 */
public class AskActivity extends Activity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.btn_question_submit)
    TextView btnQuestionSubmit;
    @Bind(R.id.et_add_question)
    EditText etAddQuestion;
    @Bind(R.id.img_show)
    CustomGridView imgShow;
    @Bind(R.id.without_net)
    View view_no_net;
    @Bind(R.id.try_again)
    LinearLayout try_again;
    @Bind(R.id.asklayout)
    LinearLayout askLayout;
    /**
     * Shared by the grid adapter, the picker and preview results, and the upload chain, and its
     * order is the upload order.
     */
    private List<PictureItem> pictureItemList = new ArrayList<>();
    private ImgAdapter imgAdapter;
    /**
     * Comma-joined names returned by the image upload, in upload order. It starts empty and is
     * reset to empty after any failed post.
     */
    private String imgSrc = "";
    private String remark;     //提问内容
    private CustomProgressDialog progressDialog;
    /**
     * Blocks a second submission while the upload-and-post chain runs; it is false from the submit
     * tap until a failure or finish().
     */
    private boolean canSubmit = true;
    private String uid;
    private String info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        // Both values are read once here with an empty-string default, and each post sends them.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        // Runs after ButterKnife.bind because it needs imgShow to be bound.
        addPhoto();

    }

    /**
     * Posts the question itself and is the single end point of every upload chain; only its
     * callbacks dismiss the progress dialog.
     */
    private void getNetaccept() {
        view_no_net.setVisibility(View.GONE);
        askLayout.setVisibility(View.VISIBLE);
        // The text is read again here rather than passed in, so edits made during image uploads
        // are sent.
        remark = etAddQuestion.getText().toString().trim();
        HttpParams params=new HttpParams();
        params.put("Uid",uid);
        params.put("paras",info);
        params.put("Remark",remark);
        params.put("ImageName",imgSrc);
        params.put("source",2);
        RxVolley.post(URL.FEEDBACK_ASK, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                // The message JSON's "message" is shown as a toast. If parsing fails the toast is
                // skipped, but the screen still returns 100 and finishes.
                if (state.equals("true")) {
                    try {
                        JSONObject jb = new JSONObject(message);
                        ToastUtil.showLong(AskActivity.this, jb.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // FeedbackActivity reloads its list only when it gets result code 100 for
                    // request 100.
                    setResult(100);
                    finish();
                } else {
                    // Clearing imgSrc means a retry uploads every picture again instead of
                    // appending duplicate names.
                    imgSrc = "";
                    canSubmit = true;
                    ToastUtil.showLong(AskActivity.this, message);
                }
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                canSubmit = true;
                imgSrc = "";
                ToastUtil.showLong(AskActivity.this, "获取数据失败");
            }
        });
    }

    /**
     * 添加图片
     */
    private void addPhoto() {
        // A transparent selector removes the grid's tap highlight.
        imgShow.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imgAdapter = new ImgAdapter(this, 3, pictureItemList);
        imgShow.setAdapter(imgAdapter);
        imgShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at index size() opens the picker, and lower cells preview. Example:
                // with 2 pictures, tapping position 2 asks for up to 3 - 2 = 1 more, while
                // positions 0 and 1 open the preview.
                if (position == pictureItemList.size()) {
                    PhotoUtil.addPhoto(AskActivity.this, 3 - pictureItemList.size());
                } else {
                    PhotoUtil.previewPhoto(AskActivity.this, pictureItemList, position);
                }
            }
        });
    }

    @OnClick({R.id.img_back, R.id.btn_question_submit,R.id.try_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_question_submit:
                if (canSubmit) {
                    // The flag is cleared before validation so a second tap during this handler is
                    // rejected. It is set back below when the text is empty.
                    canSubmit = false;
                    // Whitespace-only text counts as empty; canSubmit is restored so the user can try
                    // again.
                    if (etAddQuestion.getText().toString().trim().equals("")) {
                        canSubmit = true;
                        ToastUtil.showLong(AskActivity.this, "请输入提问内容");
                        break;
                    }
                    // Shown here and dismissed only in getNetaccept's callbacks, which every
                    // upload path eventually reaches.
                    progressDialog.show();

                    if (pictureItemList.size() > 0) {
                        // Uploads start at index 0 and chain forward through doUP callbacks.
                        // Without pictures the question is posted at once.
                        uploadPicture(0);
                    } else {
                        getNetaccept();
                    }
                }else{
                    ToastUtil.showLong(AskActivity.this, "正在提交...");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the picker or preview is left without a result, and then the list is
        // left unchanged.
        if (data != null && requestCode == PhotoUtil.PICK_IMG_REQUEST) {  //返回图库数据
            List<PictureItem> tempList = (List<PictureItem>) data.getSerializableExtra("extra_result_pick_pictures");
            // Newly picked pictures are appended after those already chosen.
            pictureItemList.addAll(tempList);
            imgAdapter.notifyDataSetChanged();
        } else if (data != null && requestCode == PhotoUtil.PREVIEW_IMG_REQUEST) {     //返回预览数据
            List<PictureItem> tempList = (List<PictureItem>) data.getSerializableExtra("extra_result_preview_pictures");
            // Keeps only the pictures still present after preview, matched with PictureItem
            // equality, so pictures removed there drop from the list.
            pictureItemList.retainAll(tempList);
            imgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 压缩图片并上传
     */
    private void uploadPicture(int imgIndex) {
        // imgIndex must be below pictureItemList.size(), which the callers check before calling.
        String path = pictureItemList.get(imgIndex).pictureAbsPath;
        Bitmap bitmap = CompressPhotoUtils.compressPhoto(AskActivity.this, path);
        // Every picture is written to the same file, so uploads must run one after another, as the
        // callback chain ensures.
        File file = new File(getFilesDir().getPath() + "/temp_pic.jpg");
        CompressPhotoUtils.saveBitmapFile(bitmap, file);
        // Each picture starts at attempt 1, which allows one retry in doUP.
        doUP(imgIndex, 1);
    }
    /**
     * 上传图片
     */
    private void doUP(final int imgIndex, final int attempt){
        // Rebuilds the same temp-file path, so a retry resends the compressed file without
        // compressing again.
        final File file = new File(getFilesDir().getPath() + "/temp_pic.jpg");
        try {
            final OkHttpClientManager.ResultCallback<String> resultCallback=new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // 失败后重试一次，仍失败则跳过该图片
                    if (attempt < 2) {
                        doUP(imgIndex, attempt + 1);
                    } else {
                        // imgNext is also the 1-based number shown to the user; for example, a
                        // failure at index 0 reports picture 1.
                        int imgNext = imgIndex + 1;
                        ToastUtil.showLong(AskActivity.this, "第" + imgNext + "张图片上传失败");
                        // A failed picture is skipped and contributes no name to imgSrc, and the
                        // question is still posted once the last index is passed.
                        if (imgNext < pictureItemList.size()) {
                            uploadPicture(imgNext);
                        } else {
                            getNetaccept();
                        }
                    }
                }
                @Override
                public void onResponse(String response) {
                    // The temp file is deleted only after a successful upload, and the next
                    // uploadPicture overwrites it in any case.
                    file.delete();
                    try {
                        // The first name is added without a leading comma; for example, names a
                        // then b give "a,b".
                        if(imgSrc.equals("")){
                            imgSrc += new JSONObject(response).getString("message");
                        }else{
                            imgSrc += ","+ new JSONObject(response).getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int imgNext = imgIndex + 1;
                    if (imgNext < pictureItemList.size()) {
                        uploadPicture(imgNext);
                    } else {
                        getNetaccept();
                    }
                }
            };

            // Sends the file under the form field "mFile" with no extra parameters.
            OkHttpClientManager.getInstance().postAsyn(URL.IMAGEURL, resultCallback, file, "mFile", new OkHttpClientManager.Param[]{});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the dialog makes the late network callbacks skip dismiss, since they check for
        // null first.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
