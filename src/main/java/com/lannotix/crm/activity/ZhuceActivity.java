/*
 * Runs a phone-number sign-up: it checks the number, asks the server for an SMS code, then posts
 * the encrypted registration form. On success it logs in with the same number and password, and it
 * fetches the user's permissions with the token and salt that the login reply stored in fields. It
 * then saves the profile and a flattened permission list to preferences and opens HomeActivity.
 * The progress dialog is shown once before registering and is dismissed by whichever callback ends
 * the chain. The code-request button is locked for 60 seconds by a Timer whose ticks are posted to
 * UIHandler so the button is updated on the main thread.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.model.PermissionBean.MessageBean.AntcheBean;
import com.lannotix.crm.model.PermissionBean.MessageBean.AntcheBean.SubMenuListBean;
import com.lannotix.crm.model.PermissionBean.MessageBean.AntcheBean.SubMenuListBean.SubButtonListBean;
import com.lannotix.crm.model.ZhuceBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.EncryptionArithmetic;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//注册
public class ZhuceActivity extends Activity implements View.OnClickListener {
	private EditText usernameEt;//手机号
	private EditText passwordEt;//密码
	private EditText password2Et;//重复密码
	private EditText yaoqingEt;//邀请码（选填）
	private EditText yanzhengEt;//验证码
	private Button zhuceBtn;
	private Button yanzhengBtn;
	private CheckBox checkbox;
	private ImageView backview;
	private TextView xieyiTxt;
	/**
	 * Set only by a successful code-request reply; doZhuce refuses to register while it is still
	 * null.
	 */
	private String yanzhengmaStr;//获取验证码的回复（验证码由服务器核对）
	/**
	 * Replaced with a new Timer each time a countdown starts, and cancelled when the countdown
	 * reaches zero.
	 */
	public Timer countdownTimer;	//倒计时
	/**
	 * Counted down from 60 by the timer task and read by UIHandler on each tick.
	 */
	private int secondsLeft;
	private String shebeiStr;//注册设备号
	/**
	 * Token and salt are filled in by the login reply and read by getPermissions, so they are only
	 * valid after getLoginNet succeeds.
	 */
	private UIHandler handler;
	private int uid;
	private String userName;
	private String mobile;
	private String antcheNum;
	private String token ;
	private String salt ;
	private String phoneString;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		progressDialog = new CustomProgressDialog(this, R.drawable.frame);
		progressDialog.setCanceledOnTouchOutside(false);
		countdownTimer=new Timer();
		handler = new UIHandler();
		initview();
		getListener();
		
		// The push registration ID is sent as DeviceNumber with the registration request.
		shebeiStr = JPushInterface.getRegistrationID(this);

	}

	private void initview() {
		usernameEt=(EditText) findViewById(R.id.zhuce_username);
		passwordEt=(EditText) findViewById(R.id.zhuce_password);
		password2Et=(EditText) findViewById(R.id.zhuce_passwordtow);
		yaoqingEt=(EditText) findViewById(R.id.zhuce_yaoqing);
		yanzhengEt=(EditText) findViewById(R.id.zhuce_yanzheng);
		zhuceBtn=(Button) findViewById(R.id.zhuce_zhuce);
		yanzhengBtn=(Button) findViewById(R.id.zhuce_yanzhengma);
		checkbox=(CheckBox) findViewById(R.id.zhuce_checkbox);
		backview=(ImageView) findViewById(R.id.zhuce_back);
		xieyiTxt=(TextView) findViewById(R.id.zhuce_anthetong);
		
	}
	private void getListener() {
		zhuceBtn.setOnClickListener(this);
		yanzhengBtn.setOnClickListener(this);
		backview.setOnClickListener(this);
		xieyiTxt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuce_back://返回
			finish();
			break;
		case R.id.zhuce_yanzhengma://获取验证码
			// The countdown starts right after the request is posted, without waiting for the
			// reply, so the button is disabled even if the request later fails.
			if (usernameEt.getText().toString().trim().length()!=0) {
				if (checkMobilePhone(usernameEt.getText().toString().trim())) {
					getYanzheng();
					ToastUtil.showLong(ZhuceActivity.this, "验证码已发送，请注意查收");
					Message msg = new Message();
					msg.what = UIHandler.START_COUNTDOWN;
					handler.sendMessage(msg);
				}else {
					ToastUtil.showLong(ZhuceActivity.this, "请输入正确的手机号码");
				}
			}else {
				ToastUtil.showLong(ZhuceActivity.this, "请输入手机号码");
			}
			break;
		case R.id.zhuce_zhuce://注册
			doZhuce();
			break;
		case R.id.zhuce_anthetong://使用协议
			Intent intent = new Intent(ZhuceActivity.this,UserXieyiActivity.class);
			// Request code 100 is matched in onActivityResult to tick the agreement box when the
			// agreement screen returns 1000.
			startActivityForResult(intent, 100);
			break;
		}
	}
	
	//手机号验证
	private boolean checkMobilePhone(String mobilePhone) {
    	
		// Removes every "+86" in the string, not only a leading one. For example, "+8613812345678"
		// becomes "13812345678", which then matches.
		mobilePhone=mobilePhone.replace("+86", "");
		
		// Accepts exactly 11 digits that start with 13, 15, 17 or 18, so a number starting with 14
		// or 19 is rejected.
		String regex = "^(13|15|18|17)[0-9]{9}$";
		Pattern pat = Pattern.compile(regex);
		Matcher match = pat.matcher(mobilePhone);
		return match.matches();
	}

	private String getYanzheng() {
		//加密
		String paras = EncryptionArithmetic.Encrypt("mobile="+usernameEt.getText().toString().trim(), "YOUR_KEY");
		HttpParams params=new HttpParams();
		params.put("paras", paras);
		params.put("source", 2);
		RxVolley.post(URL.GET_YANZHENGMA, params, new MyHttpCallback() {
			
			@Override
			public void requestSuccess(String state, String message) {
				if(state.equals("true")){
					Gson gson=new Gson();
					ZhuceBean bean = gson.fromJson(message, ZhuceBean.class);
					// The reply's message is kept only as a marker that a code was issued; the
					// code the user types is sent with the registration and checked by the server.
					yanzhengmaStr=bean.getMessage();
				}
			}
			
			@Override
			public void requestFailure(int errorNo, String strMsg) {
				ToastUtil.contantShow(ZhuceActivity.this, "获取数据失败");
			}
		});
		return yanzhengmaStr;
	}
	//注册
	private void doZhuce() {
		// Checks run in order and only the first failing one is shown. The invite code may be
		// empty or exactly 6 characters, so a 5-character code is rejected.
		if(usernameEt.getText().toString().trim().length()==0){
			ToastUtil.showLong(this, "请输入手机号码");
		}else if(!checkMobilePhone(usernameEt.getText().toString().trim())){
			ToastUtil.showLong(this, "请输入正确的手机号码");
		}else if(passwordEt.getText().toString().trim().length()==0){
			ToastUtil.showLong(this, "请输入密码");
		}else if(password2Et.getText().toString().trim().length()==0){
			ToastUtil.showLong(this, "请再次输入密码");
		}else if(!(yaoqingEt.getText().toString().trim().length()==0)&&!(yaoqingEt.getText().toString().trim().length()==6)){
			ToastUtil.showLong(this, "邀请码输入错误，请重新输入");
		}else if(yanzhengmaStr==null){
			ToastUtil.showLong(this, "请获取验证码");
		}else if(yanzhengEt.getText().toString().trim().length()==0){
			ToastUtil.showLong(this, "请输入验证码");
		}else if(!(passwordEt.getText().toString().trim().equals(password2Et.getText().toString().trim()))){
			ToastUtil.showLong(this, "两次密码输入不一致，请重新输入");
		}else if(!checkbox.isChecked()){
			ToastUtil.showLong(this, "请同意《示例公司合同协议》");
		}else{
			// Stays visible across the register, login and permission requests until one of their
			// callbacks dismisses it.
			progressDialog.show();
			//加密
			String paras = EncryptionArithmetic.Encrypt("mobile="+usernameEt.getText().toString().trim()+"&ShangJiAntcheNum="+yaoqingEt.getText().toString().trim()+"&pwd="+passwordEt.getText().toString().trim()+"&code="+yanzhengEt.getText().toString().trim(), "YOUR_KEY");
			
			HttpParams params=new HttpParams();
			params.put("paras", paras);
			params.put("DeviceNumber",shebeiStr);
            params.put("source", 2);
			RxVolley.post(URL.ZHUCE, params, new MyHttpCallback() {
				
				@Override
				public void requestSuccess(String state, String message) {
					if(state.equals("true")){
						
						// The dialog is left open here because getLoginNet or getPermissions will
						// dismiss it.
						getLoginNet();
					}else{
						ToastUtil.showLong(ZhuceActivity.this, message);
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
				
				@Override
				public void requestFailure(int errorNo, String strMsg) {
					ToastUtil.showLong(ZhuceActivity.this, "获取数据失败");
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	private void getLoginNet() {
		//加密
		String info = EncryptionArithmetic.Encrypt("username="+usernameEt.getText().toString().trim()+"&pwd="+passwordEt.getText().toString().trim(), "YOUR_KEY");
		HttpParams params=new HttpParams();
		params.put("paras", info);
		params.put("DeviceNumber", JPushInterface.getRegistrationID(this));
		params.put("source", 2);
		RxVolley.post(URL.LOGIN,params, new MyHttpCallback() {
			@Override
			public void requestSuccess(String state, String message) {
				if(state.equals("true")){
					JSONObject jos;
					try {
						jos = new JSONObject(message);
						// Any missing key throws JSONException, which shows the failure toast and
						// closes the dialog instead of fetching permissions.
						uid = jos.getInt("Uid");
						userName=jos.getString("UserName");
						mobile=jos.getString("Mobile");
						salt=jos.getString("Salt");
						token=jos.getString("token");
						antcheNum=jos.getString("AntcheNum");
						getPermissions(uid);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showLong(ZhuceActivity.this, "获取数据失败");
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					
				}else{
					ToastUtil.showLong(ZhuceActivity.this, message);
					if (progressDialog != null
							&& progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
			@Override
			public void requestFailure(int errorNo, String strMsg) {
				ToastUtil.showLong(ZhuceActivity.this, "获取数据失败");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		
	}

	private void getPermissions(int uid) {
		//加密
		String str = "username="+usernameEt.getText().toString().trim()+"&pwd="+passwordEt.getText().toString().trim()+"&source=2&token="+token;
		String info = EncryptionArithmetic.Encrypt(str, salt);
		
		SPUserInfoUtil.put(ZhuceActivity.this,"paras", info);
		
		HttpParams params=new HttpParams();
		params.put("uid", uid);
		params.put("source", 2);
		params.put("paras", info);
		RxVolley.post(URL.GET_PERMISSIONS,params, new MyHttpCallback() {
			@Override
			public void requestSuccess(String state, String message) {
				if(state.equals("true")){
					SPUserInfoUtil.put(ZhuceActivity.this, "PERMISSIONS_INFO", message);
					
					//递归，取值
					String permissions = (String) SPUserInfoUtil.get(ZhuceActivity.this, "PERMISSIONS", "");
					Gson gson = new Gson();
					PermissionBean bean = gson.fromJson(message, PermissionBean.class);
					List<AntcheBean> antche = bean.getMessage().getAntche();
					for (int i = 0; i < antche.size(); i++) {
						String series = antche.get(i).getSeries();
						if(permissions.equals("")){
							permissions += series;
						}else{
							permissions += ","+series;
						}
						List<SubMenuListBean> subMenuList = antche.get(i).getSubMenuList();
						// An empty list is skipped, but a null list would throw here, because
						// size() is called without a null check.
						if(subMenuList.size()>0){
							permissions=getSeries(permissions,subMenuList);
						}
						
					}
					// Wrapping the list in commas lets a whole entry be found by searching for
					// ",X,". For example, series A with a submenu B that has button C is stored as
					// ",A,B,C,".
					SPUserInfoUtil.put(ZhuceActivity.this, "PERMISSIONS", "," + permissions + ",");
					
					SPUserInfoUtil.put(ZhuceActivity.this, "Uid", uid+"");
					SPUserInfoUtil.put(ZhuceActivity.this, "UserName", userName);
					SPUserInfoUtil.put(ZhuceActivity.this, "Mobile", mobile);
					SPUserInfoUtil.put(ZhuceActivity.this, "salt", salt);
					SPUserInfoUtil.put(ZhuceActivity.this, "token", token);
					SPUserInfoUtil.put(ZhuceActivity.this, "antcheNum", antcheNum);
					Intent intent = new Intent(ZhuceActivity.this,HomeActivity.class);
					startActivity(intent);
					finish();
				}else{
					ToastUtil.showLong(ZhuceActivity.this, message);
				}
				// Runs after both the success and the failure branch, so the dialog is closed
				// either way.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void requestFailure(int errorNo, String strMsg) {
				ToastUtil.showLong(ZhuceActivity.this, "获取数据失败");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
	//取值
	private String getSeries(String permissions, List<SubMenuListBean> subMenuList) {
		// Walks the tree depth-first. For each submenu it appends the submenu's own series, then
		// its buttons' series, then recurses into its children. For example, submenu B with button
		// C and child D gives ",B,C,D".
		for (int j = 0; j < subMenuList.size(); j++) {
			
			permissions += ","+subMenuList.get(j).getSeries();
			List<SubMenuListBean> subMenuList1 = subMenuList.get(j).getSubMenuList();
			List<SubButtonListBean> subButtonList = subMenuList.get(j).getSubButtonList();
			if(subButtonList.size()>0){
				for (int k = 0; k < subButtonList.size(); k++) {
					permissions += ","+subButtonList.get(k).getSeries();
				}
			}
			if(subMenuList1.size()>0){
				permissions=getSeries(permissions,subMenuList1);
				
			}
			
		}
		return permissions;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the agreement screen opened with request 100 and returning 1000 ticks the box; any
		// other result leaves it unchanged.
		if(requestCode==100&&resultCode==1000){checkbox.setChecked(true);}
	}
	/**
	 * Declared as an inner class of the activity, so its messages are handled on the thread whose
	 * Looper was current when it was created in onCreate, and it can reach the button and counter
	 * directly.
	 */
	private class UIHandler extends Handler {
		public static final int START_COUNTDOWN = -2;
		protected static final int COUNTDOWN_TICK = 8;

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case START_COUNTDOWN:
				// Each countdown gets a fresh Timer, which allows a restart after the earlier one
				// was cancelled.
				countdownTimer=new Timer();
				secondsLeft=60;
				yanzhengBtn.setEnabled(false);
				yanzhengBtn.setText("60S后获取");
				// The first tick comes after 1 second and then one comes every second. secondsLeft
				// goes 59, 58 and so on, and the 60th tick reaches 0.
				countdownTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						secondsLeft--;
						Message msg=new Message();
						msg.what = COUNTDOWN_TICK;
						handler.sendMessage(msg);
					}
				}, 1000, 1000);
				break;
			case COUNTDOWN_TICK:
				// Zero or below re-enables the button, restores its label and stops the Timer so
				// that no more ticks are posted.
				if(secondsLeft<=0){
					yanzhengBtn.setEnabled(true);
					countdownTimer.cancel();
					yanzhengBtn.setText("获取验证码");
				}else{
					yanzhengBtn.setText(secondsLeft+"S后获取");
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the dialog to null makes the callbacks' null checks skip dismissing it if a
		// reply arrives after the activity is destroyed.
		if(progressDialog != null) {
			progressDialog.cancel(); 
			progressDialog = null;
		}
	}
}
