/*
 * Shows the summary of one inventory-count record. onCreate takes pid from the launching intent,
 * binds the views in initview, and calls getKucunxingqing. That method posts pid with the stored
 * user id and "paras", then writes the reply's fields into seven text views and a description
 * view. The back image closes the screen, and try-again repeats the request for the same pid. A
 * failed request shows the no-network view, and a reply whose state isn't "true" shows the
 * server's message as a toast.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.kucun.KucunxingqingBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.List;

/*
盘点详情的页面
 */
public class InventoryActivity extends Activity implements View.OnClickListener{
	/**
	 * Filled in order with the inventory count, the counted number, the count state, the counter's
	 * name and time, and the reviewer's name and time.
	 */
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
	private TextView tv;
	private int pid;
	private ImageView miv;
	/**
	 * 加载动画
	 */
	private CustomProgressDialog progressDialog = null;
	private String info;
	private LinearLayout tryAgain;
	private View withoutNet;
	private List<KucunxingqingBean.MessageBean> list;
	private String TAG = "InventoryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		MyApplication.getInstance().addActivity(this);
		// Created before the first request, which shows it at once.
		progressDialog = new CustomProgressDialog(InventoryActivity.this, R.drawable.frame);
		progressDialog.setCanceledOnTouchOutside(false);

		info = (String) SPUserInfoUtil.get(this, "paras", "");

		// -1 when the intent carries no "pid"; that value is still sent to the server.
		pid = getIntent().getIntExtra("pid", -1);

		// 控件
		initview();

		// 请求数据
		getKucunxingqing(pid);

		miv.setOnClickListener(this);

	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		tv1 = (TextView) findViewById(R.id.inventory_tv1);
		tv2 = (TextView) findViewById(R.id.inventory_tv2);
		tv3 = (TextView) findViewById(R.id.inventory_tv3);
		tv4 = (TextView) findViewById(R.id.inventory_tv4);
		tv5 = (TextView) findViewById(R.id.inventory_tv5);
		tv6 = (TextView) findViewById(R.id.inventory_tv6);
		tv7 = (TextView) findViewById(R.id.inventory_tv7);
		miv = (ImageView) findViewById(R.id.kucun_image);
		withoutNet = findViewById(R.id.without_net);
		tryAgain = (LinearLayout) findViewById(R.id.try_again);
		tv = (TextView) findViewById(R.id.inven_et);
		// Both this button and the back image route to onClick.
		tryAgain.setOnClickListener(this);

	}

	/**
	 * 通用的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kucun_image:
				finish();
				break;
			case R.id.try_again:
				getKucunxingqing(pid);
				break;
			default:
				break;
		}

	}

	/**
	 * 请求数据
	 */
	private void getKucunxingqing(int pid) {
		progressDialog.show();
		HttpParams params = new HttpParams();
		// The user id is read from preferences on each request and is sent under the key "Uid".
		params.put("Uid", (String) SPUserInfoUtil.get(this, "Uid", ""));
		params.put("paras", info);
		params.put("pid", pid);
		params.put("source", 2);


		RxVolley.post(URL.GET_KCXQ, params, new MyHttpCallback() {

			@Override
			public void requestSuccess(String state, String message) {
				withoutNet.setVisibility(View.GONE);
				if(state.equals("true")){

					Gson gson = new Gson();
					KucunxingqingBean kucunxingqingBean = gson.fromJson(message, KucunxingqingBean.class);
					KucunxingqingBean.MessageBean report = kucunxingqingBean.getMessage();
					// The counts are converted to String because TextView.setText(int) would treat
					// a number as a string resource id.
					tv1.setText(String.valueOf(report.getInventoryCount()));

					tv2.setText(String.valueOf(report.getPanDianCount()));
					tv3.setText(report.getPanDianState());
					tv4.setText(report.getPanDianUserName());
					tv5.setText(report.getPanDianDateTime());
					tv6.setText(report.getShenHeUserName());
					tv7.setText(report.getShenHeDateTime());
					tv.setText(report.getDescribe());

				} else {
					// The fields already shown stay unchanged and only the server's message is
					// displayed.
					ToastUtil.showLong(InventoryActivity.this,message);
				}
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}

			}

			@Override
			public void requestFailure(int errorNo, String strMsg) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ToastUtil.showLong(InventoryActivity.this, "获取数据失败");
				// The no-network view holds the try-again button, which reruns the same request.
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
	}

}
