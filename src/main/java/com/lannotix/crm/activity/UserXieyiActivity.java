/*
 * Shows the user agreement. Both buttons close the screen, but only the agree button first sets
 * result code 1000, so the caller can tell agreement only from that code.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;

//用户协议，同意后返回注册页（结果码1000）
public class UserXieyiActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_xieyi);
		MyApplication.getInstance().addActivity(this);
		findViewById(R.id.xieyi_back).setOnClickListener(this);
		findViewById(R.id.xieyi_agree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.xieyi_agree) {
			setResult(1000);
		}
		finish();
	}
}
