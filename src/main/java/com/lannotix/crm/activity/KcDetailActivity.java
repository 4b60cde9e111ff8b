/*
 * Shows the detail of one stock item whose "Id" comes from the launching intent. onCreate binds
 * the views and calls getNetxiangqing, which posts the id with the stored user id and "paras". The
 * reply fills four text fields and a remark, and supplies up to three photos loaded through Glide
 * with a placeholder. Image slots are filled in list order, unused slots are hidden, and entries
 * after the third are not shown. The back image finishes the screen, try-again reruns the request
 * with the same id, and onDestroy cancels the dialog and clears Glide's memory cache.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.kucun.KucunXqBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.List;

/*
库存详情
 */
public class KcDetailActivity extends Activity {
	private ImageView miv1,miv2,miv3;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv;
	private int id;
	private ImageView miv;
	/**
	 * 加载动画
	 */
	private CustomProgressDialog progressDialog = null;
	private View withoutNet;
	private LinearLayout tryAgain;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kc_detail);
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// -1 when the intent has no "Id"; the request still sends it.
		id = intent.getIntExtra("Id", -1);
		// Created before getNetxiangqing, which shows it immediately.
		progressDialog = new CustomProgressDialog(KcDetailActivity.this, R.drawable.frame);
		progressDialog.setCanceledOnTouchOutside(false);
		tv1 = (TextView) findViewById(R.id.kcd_tv1);
		tv2 = (TextView) findViewById(R.id.kcd_tv2);
		tv3 = (TextView) findViewById(R.id.kcd_tv3);
		tv4 = (TextView) findViewById(R.id.kcd_tv4);
		tv = (TextView) findViewById(R.id.kcd_tv);
		miv = (ImageView) findViewById(R.id.kucun_image);
		miv1 = (ImageView) findViewById(R.id.kcd_dt_iv2);
		miv2 = (ImageView) findViewById(R.id.kcd_dt_iv3);
		miv3 = (ImageView) findViewById(R.id.kcd_dt_iv4);
		withoutNet = findViewById(R.id.without_net);
		tryAgain = (LinearLayout) findViewById(R.id.try_again);

		getNetxiangqing(id);

		miv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//try again
		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getNetxiangqing(id);
			}
		});

	}

	private void getNetxiangqing(int id) {
		progressDialog.show();

		// paras and Uid are read from preferences again on every request, including retries.
		String info = (String) SPUserInfoUtil.get(this, "paras", "");
		HttpParams params = new HttpParams();
		params.put("Id", id);
		params.put("uid", (String) SPUserInfoUtil.get(this, "Uid", ""));
		params.put("paras", info);
		params.put("source", 2);


		RxVolley.post(URL.KUCUNXQ, params, new MyHttpCallback() {

			@Override
			public void requestSuccess(String state, String message) {
				withoutNet.setVisibility(View.GONE);
				// The dialog is dismissed before the state is checked, so it closes for every
				// reply.
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// A state other than "true" leaves the fields as they were and shows no message.
				if(state.equals("true")){
					Gson gson = new Gson();
					KucunXqBean kucunXqBean = gson.fromJson(message, KucunXqBean.class);
					KucunXqBean.MessageBean detail = kucunXqBean.getMessage();
					// Only the car model is trimmed; the other values are shown exactly as
					// received.
					tv1.setText(detail.getCarModel().trim());
					tv2.setText(detail.getAddress());
					tv3.setText(detail.getPanDianDateTime());
					tv4.setText(detail.getPanDianUserName());
					tv.setText(detail.getRemark());
					List<String> imageList = detail.getImageList();
					// The branch is chosen by image count; e.g. 5 images take the last branch,
					// which loads entries 0 to 2 and skips entries 3 and 4.
					if (imageList.size() == 0) {
						miv1.setVisibility(View.GONE);
						miv2.setVisibility(View.GONE);
						miv3.setVisibility(View.GONE);
					} else if (imageList.size() == 1) {
						miv1.setVisibility(View.VISIBLE);
						miv2.setVisibility(View.GONE);
						miv3.setVisibility(View.GONE);
						// The placeholder drawable shows until Glide finishes loading the image
						// into the view.
						Glide.with(KcDetailActivity.this).load(imageList.get(0)).placeholder(R.drawable.ditu1).into(miv1);
					} else if (imageList.size() == 2) {
						miv1.setVisibility(View.VISIBLE);
						miv2.setVisibility(View.VISIBLE);
						miv3.setVisibility(View.GONE);
						Glide.with(KcDetailActivity.this).load(imageList.get(0)).placeholder(R.drawable.ditu1).into(miv1);
						Glide.with(KcDetailActivity.this).load(imageList.get(1)).placeholder(R.drawable.ditu1).into(miv2);
					} else {
						miv1.setVisibility(View.VISIBLE);
						miv2.setVisibility(View.VISIBLE);
						miv3.setVisibility(View.VISIBLE);
						Glide.with(KcDetailActivity.this).load(imageList.get(0)).placeholder(R.drawable.ditu1).into(miv1);
						Glide.with(KcDetailActivity.this).load(imageList.get(1)).placeholder(R.drawable.ditu1).into(miv2);
						Glide.with(KcDetailActivity.this).load(imageList.get(2)).placeholder(R.drawable.ditu1).into(miv3);
					}
				}
			}

			@Override
			public void requestFailure(int errorNo, String strMsg) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ToastUtil.showLong(KcDetailActivity.this, "获取数据失败");
				withoutNet.setVisibility(View.VISIBLE);

			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressDialog!=null){
			progressDialog.cancel();
			progressDialog=null;
		}
		// Glide.get returns the app-wide Glide instance, so this clears its in-memory image cache
		// for every screen, not just this one.
		Glide.get(this).clearMemory();
	}

}
