/*
 * Shows one problem feedback record and its handling result. onCreate sets the layout, binds the
 * views and builds a progress dialog, then getNetAccept posts the record id from the launching
 * intent, together with stored user values, to the detail endpoint. On success the callback fills
 * the text fields, shows or hides the two image grids and the result texts, and makes grid taps
 * open PhotoPreviewActivity. On failure it shows the no-network view, whose retry button runs
 * getNetAccept again through onClick.
 */
package com.lannotix.crm.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.adapter.feedback.Feedbackdetail;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.feedback.FeedbackdetailAdapter;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.view.CustomGridView;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetailActivity extends Activity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.feedback_title)
    TextView titletv;
    @Bind(R.id.feedback_time)
    TextView timetv;
    @Bind(R.id.feedback_type)
    TextView typetv;
    @Bind(R.id.feedback_show)
    CustomGridView feedbackImgShow;
    @Bind(R.id.feedback_result)
    TextView feedbackResult;
    @Bind(R.id.feedback_chuli_show)
    CustomGridView chuliImgshow;
    @Bind(R.id.without_net)
    View view_no_net;
    @Bind(R.id.try_again)
    LinearLayout try_again;
    @Bind(R.id.feedback_resulttime)
    TextView resulttv;

    /**
     * Shown at the start of each request and dismissed in both callbacks. onDestroy nulls it,
     * which is why the callbacks check for null before dismissing.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Read from the "Pfid" intent extra and sent as FPid. It is -1 when the extra is absent.
     */
    private int pfid;
    private String uid;
    private String info;

    /**
     * These hold the image strings given to each grid's adapter, and the item click listeners read
     * them again to build the preview array.
     */
    private List<String> imageStrLists;
    private List<String> list;
    private List<String> rImageStrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        // setContentView must run before binding so the ids resolve. Binding must finish before
        // getNetAccept, which touches view_no_net right away.
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        progressDialog = new CustomProgressDialog(this,R.drawable.frame);
        // Touching outside the dialog does not dismiss it while the request is loading.
        progressDialog.setCanceledOnTouchOutside(false);
        getNetAccept();
    }

    /**
     * Each call reads the intent and the stored preferences again, so a retry sends the same
     * request. It also hides the no-network view left over from an earlier failure.
     */
    private void getNetAccept(){
        progressDialog.show();
        view_no_net.setVisibility(View.GONE);
        pfid= getIntent().getIntExtra("Pfid",-1);
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String)SPUserInfoUtil.get(this,"paras","");
        HttpParams params = new HttpParams();
        params.put("Uid",uid);
        params.put("paras",info);
        params.put("FPid",pfid);
        params.put("source",2);
        RxVolley.post(URL.FEEFBACK_DETAIL, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                // The callback reports success as the string "true". The message then holds the
                // JSON body, and otherwise it holds text that is shown as a toast.
                if (state.equals("true")){
                    Gson gson = new Gson();
                    // Gson maps the body into the Feedbackdetail model. The title, time and state
                    // fields are then read through its nested getters.
                    Feedbackdetail feedbackdetail = gson.fromJson(message,Feedbackdetail.class);
                    titletv.setText(feedbackdetail.getMessage().getProblemFeedbackModel().getProblemFeedbackInfo().getRemark());
                    timetv.setText(feedbackdetail.getMessage().getProblemFeedbackModel().getProblemFeedbackInfo().getCreateDateTime());
                    // A state of 1 selects one status label, and any other value selects the
                    // other.
                    if (feedbackdetail.getMessage().getProblemFeedbackModel().getProblemFeedbackInfo().getState()==1){
                        typetv.setText("已解决");
                    }else {
                        typetv.setText("待解决");
                    }
                    //是否显示图片
                    try {
                        // The raw JSON is parsed again next to the Gson model to see which
                        // sections exist. A null or missing image list hides its grid; any other
                        // missing key throws JSONException and skips the rest of this block. The
                        // click listeners below are still set either way.
                        JSONObject message1 = new JSONObject(message).getJSONObject("message");
                        JSONObject pfm = message1.getJSONObject("problemFeedbackModel");
                        // optJSONArray returns null both when the key is missing and when its
                        // value is JSON null or not an array, so any of these cases hides the
                        // grid.
                        JSONArray ImgStrArray = pfm.optJSONArray("ImageStrList");
                        if (ImgStrArray!=null){
                            imageStrLists = feedbackdetail.getMessage().getProblemFeedbackModel().getImageStrList();
                            FeedbackdetailAdapter adapter = new FeedbackdetailAdapter(FeedbackDetailActivity.this,imageStrLists);
                            feedbackImgShow.setAdapter(adapter);
                        }else {
                            feedbackImgShow.setVisibility(View.GONE);
                        }
                        //问题处理结果模型
                        JSONObject chllm = message1.getJSONObject("ChuLiResultModel");
                        String mstr = chllm.getString("ChuLiResultInfo");
                        // For a JSON null value, org.json's getString returns the text "null", so
                        // this comparison detects a result that has not been filled in.
                        if (!mstr.equals("null")){
                            feedbackResult.setVisibility(View.VISIBLE);
                            resulttv.setVisibility(View.VISIBLE);
                            feedbackResult.setText(feedbackdetail.getMessage().getChuLiResultModel().getChuLiResultInfo().getRemark());
                            resulttv.setText(feedbackdetail.getMessage().getChuLiResultModel().getChuLiResultInfo().getCreateDateTime());
                        }else {
                            feedbackResult.setVisibility(View.GONE);
                            resulttv.setVisibility(View.GONE);
                        }
                        JSONArray RImageStrArray = chllm.optJSONArray("RImageStrList");
                        if (RImageStrArray!=null){
                            // The grid is made visible again here because an earlier response on
                            // this screen may have hidden it.
                            chuliImgshow.setVisibility(View.VISIBLE);
                            rImageStrList = feedbackdetail.getMessage().getChuLiResultModel().getRImageStrList();
                            FeedbackdetailAdapter madapter = new FeedbackdetailAdapter(FeedbackDetailActivity.this,rImageStrList);
                            chuliImgshow.setAdapter(madapter);
                        }else {
                            chuliImgshow.setVisibility(View.GONE);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    //点击图片上的图片
                    feedbackImgShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(FeedbackDetailActivity.this,PhotoPreviewActivity.class);
                            // The preview array puts the tapped position first and then every
                            // image string. For example, with three images and a tap on the
                            // second, it becomes {"1", img0, img1, img2}, which has length 4.
                            String[] list = new String[imageStrLists.size()+1];
                            list[0] = String.valueOf(position);
                            for (int i = 0; i < imageStrLists.size(); i++) {
                                list[i+1] = imageStrLists.get(i);
                            }
                            intent.putExtra("list",list);
                            startActivity(intent);
                        }
                    });
                    //点击图片下的图片
                    chuliImgshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(FeedbackDetailActivity.this,PhotoPreviewActivity.class);
                            String[] list1 = new String[rImageStrList.size()+1];
                            list1[0] = String.valueOf(position);
                            for (int i = 0; i < rImageStrList.size(); i++) {
                                list1[i+1] = rImageStrList.get(i);
                            }
                            intent.putExtra("list",list1);
                            startActivity(intent);
                        }
                    });
                } else {
                    ToastUtil.showLong(FeedbackDetailActivity.this,message);
                }
                // The dialog is dismissed after both the success and the error branch, including
                // when the JSON check above threw.
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // The no-network view holds the retry button, which is the way to request the data
                // again.
                view_no_net.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The view id decides the action: back closes the screen, and retry repeats the request.
     */
    @OnClick({R.id.img_back, R.id.try_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.try_again:
                getNetAccept();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling removes the dialog's window along with the activity. Nulling the field makes
        // a late callback skip its dismiss.
        if (progressDialog!=null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
