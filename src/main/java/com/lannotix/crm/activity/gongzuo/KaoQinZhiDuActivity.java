/*
 * Shows the attendance-rules layout with a back button that just closes the screen; it keeps no
 * state and returns no result.
 */
package com.lannotix.crm.activity.gongzuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;

//考勤制度
public class KaoQinZhiDuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoqin_zhidu);
		MyApplication.getInstance().addActivity(this);
		findViewById(R.id.zhidu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
