/*
 * Receives JPush broadcasts and logs the action and every extra for each one. Registration and
 * custom-message actions are only logged. A received notification has its title, alert text and
 * extra JSON logged. A tapped notification opens the login screen when no "Uid" is stored.
 * Otherwise the extra JSON's MessageType picks an activity, and only if the stored "PERMISSIONS"
 * string contains the code that type requires. Both stored values are read through SPUserInfoUtil
 * from MyApplication.context.
 */
package com.lannotix.crm.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lannotix.crm.activity.ClueManageActivity;
import com.lannotix.crm.activity.KucunManagementActivity;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.QianDaoActivity;
import com.lannotix.crm.activity.gongdan.CloseClueActivity;
import com.lannotix.crm.activity.gongdan.DaichuliActivity;
import com.lannotix.crm.activity.gongdan.GongDanManageActivity;
import com.lannotix.crm.activity.gongdan.GuanbiActivity;
import com.lannotix.crm.activity.gongdan.KFgongdanshouyeActivity;
import com.lannotix.crm.activity.gongdan.PandanIngActivity;
import com.lannotix.crm.activity.gongdan.YipaidanActivity;
import com.lannotix.crm.activity.gonggao.GonggaoListActivity;
import com.lannotix.crm.activity.kuhu.KehuManageActivity;
import com.lannotix.crm.activity.mygongdan.GendanzhongActivity;
import com.lannotix.crm.activity.mygongdan.MyGDshouyeActivity;
import com.lannotix.crm.activity.mygongdan.XiugaiActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.utils.LogUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver";
	/**
	 * Fetched on the first broadcast this receiver instance handles and reused afterwards.
	 */
	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// printBundle runs on every broadcast, before the action is checked, and iterates this
		// bundle's keys. Each broadcast reaching this line is therefore expected to carry extras.
		Bundle bundle = intent.getExtras();
		LogUtil.d(TAG,
				"onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));

		// Each comparison puts the constant first, so a broadcast with a null action reaches the
		// final else and is only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LogUtil.d(TAG, "JPush用户注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "接受到推送下来的自定义消息");

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "接受到推送下来的通知");

			receivingNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtil.d(TAG, "用户点击打开了通知");

			// 未登录时打开登录页，否则打开对应的Activity
			String id = (String) SPUserInfoUtil.get(MyApplication.context, "Uid", "");
			// The stored Uid defaults to "" when none was saved; that case starts LoginActivity,
			// and the notification's own target is dropped.
			if (id.equals("")) {
				Intent mIntent = new Intent(context, LoginActivity.class);
				// Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK,
				// because there is no calling activity task to join.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			} else {
				openNotification(context, bundle);
			}
			
		} else {
			LogUtil.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per bundle key, reading the value with the type that key holds. Known
		// int and boolean keys use getInt and getBoolean, the JSPush extra is expanded one JSON
		// key per line, and all other keys are read as strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra is skipped with an info log. The isEmpty call expects the extra
				// string itself to be non-null.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					LogUtil.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						// An extra of {"MessageType":"k_1"} appends a line ending in "value:
						// [MessageType - k_1]". optString turns nested objects or numbers into
						// their text form.
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "
								+ json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// A parse failure only drops the extra's lines; keys already appended and keys
					// still to come are printed normally.
					LogUtil.e(TAG, "Get message extra JSON error!");
				}

			} else {
				// Bundle.getString returns null for a value of another type, so such keys print as
				// "null" rather than failing.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 收到推送下来的通知
	private void receivingNotification(Context context, Bundle bundle) {
		// Reads only title, alert text and extra JSON for logging; nothing is shown, stored or
		// started from here.
		String title = bundle
				.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		LogUtil.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		LogUtil.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtil.d(TAG, "extras : " + extras);
	}

	// 点击了通知
	private void openNotification(Context context, Bundle bundle) {
		// 点击了通知后，要执行的操作
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		JSONObject extrasJson;
		String messageType = null;
		// Catching Exception, not just JSONException, also covers a null extra string: new
		// JSONObject(null) throws, and the method returns without opening anything.
		try {
			extrasJson = new JSONObject(extras);
			// optString gives "" when MessageType is absent. That matches no branch below, so
			// mIntent stays null and nothing starts.
			messageType = extrasJson.optString("MessageType");
		} catch (Exception e) {
			LogUtil.d(TAG, "Unexpected: extras is not a valid json");
			return;
		}

		// Permissions are matched as codes wrapped in commas. A stored ",0009,0016," passes the
		// ",0016," check, ",10016," does not, and the "" default fails every check. A list stored
		// without a leading and trailing comma would miss its first and last codes.
		String permissions = (String) SPUserInfoUtil.get(
				MyApplication.context, "PERMISSIONS", "");

		// 根据推送的标示符来判断点击了哪个通知
		Intent mIntent = null;
		// Every k_ type requires code 0016, every y_ type 0009, x_Open 0008, the kh_/ke_ types
		// 0002, kc_Open 0011, gg_Open 0014 and gz_Open 0010. A failed check returns before any
		// activity starts.
		if ("k_1".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, KFgongdanshouyeActivity.class);

		} else if ("k_2".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, GongDanManageActivity.class);

		} else if ("k_3".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, PandanIngActivity.class);

		} else if ("k_4".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			// YipaidanActivity is reached by k_4, k_6 and k_8 with type 2, 1 and 3. GuanbiActivity
			// gets type 2 from k_5 and no type extra from k_7.
			mIntent = new Intent(context, YipaidanActivity.class);
			mIntent.putExtra("type", 2);

		} else if ("k_5".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, GuanbiActivity.class);
			mIntent.putExtra("type", 2);

		} else if ("k_6".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, YipaidanActivity.class);
			mIntent.putExtra("type", 1);

		} else if ("k_7".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, GuanbiActivity.class);

		} else if ("k_8".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, YipaidanActivity.class);
			mIntent.putExtra("type", 3);

		} else if ("k_9".equals(messageType)) {
			if (permissions.indexOf(",0016,") == -1) {
				return;
			}
			mIntent = new Intent(context, CloseClueActivity.class);

		} else if ("y_1".equals(messageType)) {
			if (permissions.indexOf(",0009,") == -1) {
				return;
			}
			mIntent = new Intent(context, MyGDshouyeActivity.class);
		} else if ("y_2".equals(messageType)) {
			if (permissions.indexOf(",0009,") == -1) {
				return;
			}
			mIntent = new Intent(context, DaichuliActivity.class);
		} else if ("y_3".equals(messageType)) {
			if (permissions.indexOf(",0009,") == -1) {
				return;
			}
			mIntent = new Intent(context, GendanzhongActivity.class);
		} else if ("y_4".equals(messageType)) {
			if (permissions.indexOf(",0009,") == -1) {
				return;
			}
			// XiugaiActivity is reached by y_4, y_5 and y_6 with the type/flag pairs 1/4, 2/3 and
			// 3/5.
			mIntent = new Intent(context, XiugaiActivity.class);
			mIntent.putExtra("type", 1);
			mIntent.putExtra("flag", 4);
		} else if ("y_5".equals(messageType)) {
			if (permissions.indexOf(",0009,") == -1) {
				return;
			}
			mIntent = new Intent(context, XiugaiActivity.class);
			mIntent.putExtra("type", 2);
			mIntent.putExtra("flag", 3);
		} else if ("y_6".equals(messageType)) {
			if (permissions.indexOf(",0009,") == -1) {
				return;
			}
			mIntent = new Intent(context, XiugaiActivity.class);
			mIntent.putExtra("type", 3);
			mIntent.putExtra("flag", 5);
		} else if ("x_Open".equals(messageType)) {
			if (permissions.indexOf(",0008,") == -1) {
				return;
			}
			mIntent = new Intent(context, ClueManageActivity.class);
		} else if ("kh_Open".equals(messageType)) {
			if (permissions.indexOf(",0002,") == -1) {
				return;
			}
			// KehuManageActivity opens with no type for kh_Open, with type 1 for kh_share and with
			// type 2 for ke_mine.
			mIntent = new Intent(context, KehuManageActivity.class);
		} else if ("kh_share".equals(messageType)) {
			if (permissions.indexOf(",0002,") == -1) {
				return;
			}
			mIntent = new Intent(context, KehuManageActivity.class);
			mIntent.putExtra("type", 1);
		} else if ("ke_mine".equals(messageType)) {
			if (permissions.indexOf(",0002,") == -1) {
				return;
			}
			mIntent = new Intent(context, KehuManageActivity.class);
			mIntent.putExtra("type", 2);
		} else if ("kc_Open".equals(messageType)) {
			if (permissions.indexOf(",0011,") == -1) {
				return;
			}
			mIntent = new Intent(context, KucunManagementActivity.class);
		} else if ("gg_Open".equals(messageType)) {
			if (permissions.indexOf(",0014,") == -1) {
				return;
			}
			mIntent = new Intent(context, GonggaoListActivity.class);
		} else if ("gz_Open".equals(messageType)) {
			if (permissions.indexOf(",0010,") == -1) {
				return;
			}
			mIntent = new Intent(context, QianDaoActivity.class);
		}

		// mIntent is still null when MessageType matched none of the listed values, and then the
		// tap opens nothing.
		if (mIntent != null) {
			// setFlags replaces any flags on the intent; NEW_TASK is needed because this context
			// is not an activity.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
	}

}
