/*
 * Shows the attendance screen: a live clock and date, a row each for clocking in and out, a
 * reminder row and a menu popup. On create it binds the views and hides rows that the stored
 * permission string does not grant. It then reads the stored user id and asks the server whether
 * this user has already clocked in and out, marking each done row with a tick and its time.
 * Tapping an unmarked row opens QianDaoDetailActivity for a result. A returned non-empty time
 * marks that row and sets its flag, so a later tap only shows a toast. The clock ticks once a
 * second between onResume and onStop.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.gongzuo.KaoQinZhiDuActivity;
import com.lannotix.crm.activity.gongzuo.QianDaoDetailActivity;
import com.lannotix.crm.activity.gongzuo.SetTiXingActivity;
import com.lannotix.crm.activity.gongzuo.WodekaoqinActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.DensityUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoActivity extends Activity {
	@Bind(R.id.img_qiandao_gengduo)
	ImageView imgQiandaoGengduo;//更多
	@Bind(R.id.img_back)
	ImageView imgBack;//返回
	@Bind(R.id.qinandao_time)
	TextView qinandaoTime;//签到时间
	@Bind(R.id.qinandao_date)
	TextView qinandaoDate;//签到日期
	@Bind(R.id.img_flag)
	ImageView imgFlag;//上班标识按钮
	@Bind(R.id.img_flag2)
	ImageView imgFlag2;//下班标识按钮
	@Bind(R.id.txt_shangban_time)
	TextView txtShangbanTime;//上班时间
	@Bind(R.id.rl_qiandao_shangban)
	RelativeLayout rlQiandaoShangban;//上班的整个布局
	@Bind(R.id.txt_xiaban_time)
	TextView txtXiabanTime;//下班的时间
	@Bind(R.id.rl_qiandao_xiaban)
	RelativeLayout rlQiandaoXiaban;//下班的整个布局
	@Bind(R.id.rl_qiandao_tixing)
	RelativeLayout rlQiandaoTixing;//下班的提醒布局

	private boolean check;// 是否打过上班卡 true为已打卡，false为没打卡
	private String CheckTime;//上班打卡时间
	private boolean closeCheck;// 是否打过下班卡 true为已打卡，false为没打卡
	private String CloseCheckTime;//下班打卡时间
	private CustomProgressDialog waitDialog;
	private String uid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandao);
		ButterKnife.bind(this);
		MyApplication.getInstance().addActivity(this);
		initVisibility();
		// The id must be read before isCheckIn, which sends it as the Uid parameter. An empty
		// string is sent when no user is stored.
		uid= (String) SPUserInfoUtil.get(QianDaoActivity.this,"Uid","");
		isCheckIn();

	}
	//根据权限确定哪些能用哪些不能用
	private void initVisibility() {
		String permissions= (String) SPUserInfoUtil.get(this,"PERMISSIONS","");
		// Permissions are one stored string, and each code is searched with commas on both sides.
		// Only a whole comma-delimited entry matches, so the string needs leading and trailing
		// commas for its first and last entries to be found. A missing entry removes the row from
		// the layout with GONE.
		if (permissions.indexOf(",001000070004,")==-1){
			rlQiandaoShangban.setVisibility(View.GONE);
		}
		if (permissions.indexOf(",001000070005,")==-1){
			rlQiandaoXiaban.setVisibility(View.GONE);
		}
	}

	@OnClick({R.id.rl_qiandao_shangban,R.id.rl_qiandao_xiaban,R.id.img_qiandao_gengduo,R.id.img_back,R.id.rl_qiandao_tixing})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_qiandao_gengduo:
				popupWindow();
				break;
			case R.id.rl_qiandao_shangban:
				// check starts false and is set by isCheckIn or onActivityResult. While it is
				// false, the detail screen opens with isGo "0" and request code 1.
				// onActivityResult uses that request code to tell the clock-in result from the
				// clock-out one, which uses isGo "1" and code 2.
				if (check) {
					ToastUtil.contantShow(QianDaoActivity.this, "已打卡");
				} else {
					Intent intent=new Intent(QianDaoActivity.this,QianDaoDetailActivity.class);
					intent.putExtra("isGo","0");
					startActivityForResult(intent,1);


				}
				break;
			case R.id.rl_qiandao_xiaban:
				if (closeCheck) {
					ToastUtil.contantShow(QianDaoActivity.this, "已打卡");
				} else {
					Intent intent1=new Intent(QianDaoActivity.this,QianDaoDetailActivity.class);
					intent1.putExtra("isGo","1");
					startActivityForResult(intent1,2);
				}
				break;
			// The reminder screen is started without a result, so nothing on this screen changes
			// when it returns.
			case R.id.rl_qiandao_tixing:
				Intent intent2=new Intent(QianDaoActivity.this,SetTiXingActivity.class);
				startActivity(intent2);
				break;
			default:
				break;

		}
	}



	/**
	 * 判断是否签到过
	 */
	private void isCheckIn() {
		// The dialog is kept in a field so both callbacks and onDestroy can reach it. Touching
		// outside it does not close it while the request runs.
		waitDialog = new CustomProgressDialog(this,R.drawable.frame);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		final String info=(String)SPUserInfoUtil.get(this,"paras","");
		HttpParams params = new HttpParams();
		params.put("Uid", uid);
		params.put("paras", info);
		params.put("source",2);
		RxVolley.post(URL.IsCheckIn, params, new MyHttpCallback() {
			@Override
			public void requestSuccess(String state, String strMsg) {
				// Only a state of "true" is parsed. strMsg must then be a JSON object with boolean
				// check and closeCheck and string CheckTime and CloseCheckTime. A missing key
				// throws JSONException, which is only printed, and any flags not yet assigned keep
				// their previous values.
				if (state.equals("true")) {
					try {
						JSONObject obj=new JSONObject(strMsg);
						check=obj.getBoolean("check");
						closeCheck=obj.getBoolean("closeCheck");
						CheckTime=obj.getString("CheckTime");
						CloseCheckTime=obj.getString("CloseCheckTime");
						// View changes go through runOnUiThread so they run on the main thread,
						// whichever thread the callback arrives on. A false flag leaves its row as
						// laid out.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (check){
									imgFlag.setImageResource(R.drawable.xuanzhong);
									txtShangbanTime.setVisibility(View.VISIBLE);
									txtShangbanTime.setText(CheckTime);
								}
								if (closeCheck){
									imgFlag2.setImageResource(R.drawable.xuanzhong);
									txtXiabanTime.setVisibility(View.VISIBLE);
									txtXiabanTime.setText(CloseCheckTime);
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any other state resets both flags, so both rows stay tappable.
					check=false;
					closeCheck=false;
				}
				// This check sits outside the try, so the dialog is closed on every success path,
				// including a JSON failure.
				if (waitDialog!=null&&waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			}

			@Override
			public void requestFailure(int errorNo, String strMsg) {
				// On failure the flags keep their current values and only a toast reports it.
				if (waitDialog!=null&&waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				ToastUtil.contantShow(QianDaoActivity.this, "获取数据失败");
			}
		});

	}

	// 更多的弹出窗
	private void popupWindow() {


		View view = LayoutInflater.from(QianDaoActivity.this).inflate(
				R.layout.popupwindow_qiandao, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT, true);

		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it. The true constructor argument makes the popup focusable, so it takes touches
		// and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		View rootView= imgQiandaoGengduo.getRootView();
		// Offsets are converted from dp, so the popup sits 10dp from the right edge and 65dp from
		// the top of the window at any screen density.
		int y= DensityUtil.dp2px(QianDaoActivity.this,65);
		int x= DensityUtil.dp2px(QianDaoActivity.this,10);
		popupWindow.showAtLocation(rootView,(Gravity.TOP|Gravity.RIGHT),x,y);


		TextView  kaoqin_method=(TextView)view.findViewById(R.id.kaoqin_method);
		TextView kaoqin_mine=(TextView)view.findViewById(R.id.kaoqin_mine);
		TextView kaoqin_forget=(TextView) view.findViewById(R.id.kaoqin_forget);
		String permissions= (String) SPUserInfoUtil.get(QianDaoActivity.this,"PERMISSIONS","");
		// Menu entries follow the same comma-delimited permission rule as the rows. The forget
		// entry is hidden whatever the permissions.
		if (permissions.indexOf(",001000070002,")==-1){
			kaoqin_mine.setVisibility(View.GONE);
		}
		if (permissions.indexOf(",001000070001,")==-1){
			kaoqin_method.setVisibility(View.GONE);
		}
		kaoqin_forget.setVisibility(View.GONE);
		kaoqin_method.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(QianDaoActivity.this,KaoQinZhiDuActivity.class));
				popupWindow.dismiss();
			}
		});
		kaoqin_mine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(QianDaoActivity.this,WodekaoqinActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		kaoqin_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.contantShow(QianDaoActivity.this, "正在开发中...");
				popupWindow.dismiss();
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回键退出时没有数据
		if (data==null){
			return;
		}
		String time=data.getStringExtra("time");
		if (time!=null&&!time.equals("")){
			// Only result code 2 with a non-empty time counts. Request code 1 marks the clock-in
			// row and request code 2 the clock-out row, matching what isCheckIn sets from the
			// server.
			if (requestCode==1&&resultCode==2){
				imgFlag.setImageResource(R.drawable.xuanzhong);
				txtShangbanTime.setVisibility(View.VISIBLE);
				txtShangbanTime.setText(time);
				check=true;
			}else if (requestCode==2&&resultCode==2){
				imgFlag2.setImageResource(R.drawable.xuanzhong);
				txtXiabanTime.setVisibility(View.VISIBLE);
				txtXiabanTime.setText(time);
				closeCheck=true;
			}
		}

	}

	/**
	 *刷新时间
	 */

	@Override
	protected void onResume() {
		super.onResume();
		// Posting immediately fills the clock at once instead of after a second. onStop removes
		// the pending callback, which stops the self-reposting loop while the screen is hidden.
		handler.post(mTimeRefresher);
	}

	private final Handler handler=new Handler();

	private final Runnable mTimeRefresher = new Runnable() {

		@Override
		public void run() {
			Date d=new Date();
			// Each tick formats hours, minutes and seconds with two digits each, so 9:05:03
			// becomes "09:05:03". It then reposts itself REFRESH_DELAY (1000 ms) later.
			qinandaoTime.setText(String.format(DATE_FORMAT, d.getHours(), d
					.getMinutes(), d.getSeconds()));
			qinandaoDate.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
			handler.postDelayed(this, REFRESH_DELAY);
		}
	};
	private static final int REFRESH_DELAY = 1000;
	private static final String DATE_FORMAT = "%02d:%02d:%02d";
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(mTimeRefresher);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is cancelled with the activity. The field is nulled so the null checks in the
		// request callbacks skip it.
		if (waitDialog!=null) {
			waitDialog.cancel();
			waitDialog=null;
		}
	}



}
