/*
 * Shows a splash layout for two seconds, then routes to the guide, home or login screen and
 * finishes itself. Meanwhile, if an error text and a user id are both stored, it uploads the
 * error. The stored error is cleared once the server accepts it.
 */
package com.lannotix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPLongtimeUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;

public class WelcomeActivity extends AppCompatActivity {
	private static final int GOHOME = 0;
	private String error;
	private String uid;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GOHOME:
					// The stored id is read again here rather than taken from the field. isFirst
					// defaults to true, so a first launch goes to GuidePage before any login
					// check. After that, a non-empty id goes to HomeActivity and an empty one to
					// LoginActivity.
					String uid = (String) SPUserInfoUtil.get(WelcomeActivity.this, "Uid", "");
					if ((Boolean) SPLongtimeUtil.get(WelcomeActivity.this, "isFirst", true)) {
						startActivity(new Intent(WelcomeActivity.this, GuidePage.class));
						finish();

					} else {
						if (!uid.equals("")) {
							startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
							finish();

						} else {
							startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
							finish();
						}

					}

					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mHandler.sendEmptyMessageDelayed(GOHOME, 2000);
		//上传保存的错误日志
		error = (String) SPLongtimeUtil.get(MyApplication.context, "error", "");
		uid = (String) SPUserInfoUtil.get(MyApplication.context, "Uid", "");
		// Both values must be non-empty. With no user id the upload is skipped and the error stays
		// stored for a later launch.
		if (!("").equals(error) && !("").equals(uid)) {
			uploadLogFile();
		}
	}

	/**
	 * 上传保存的错误日志
	 */
	private void uploadLogFile() {
		HttpParams params = new HttpParams();
		params.put("Uid", uid);
		params.put("error", error);
		params.put("source", 2);
		RxVolley.post(URL.CREATELOG, params, new MyHttpCallback() {
			@Override
			public void requestSuccess(String state, String strMsg) {
				// The stored error is cleared only on a "true" state. A failure or any other state
				// keeps it, so it is sent again on the next launch that has a user id.
				if (state.equals("true")) {
					SPLongtimeUtil.put(MyApplication.context, "error", "");
				}

			}

			@Override
			public void requestFailure(int errorNo, String strMsg) {

			}
		});
	}
}
