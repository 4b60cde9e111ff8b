/*
 * When an alarm broadcast arrives, shows a clock-in reminder that opens QianDaoActivity when
 * tapped. The integer extra "requestCode" picks the text: 0, which is also the value used when the
 * extra is missing, gives the start-of-work reminder, and any other value gives the end-of-work
 * reminder.
 */
package com.lannotix.crm.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lannotix.crm.R;
import com.lannotix.crm.activity.QianDaoActivity;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Looked up again on every broadcast, so it holds no state between alarms.
	 */
	private NotificationManager manager;

	/**
	 * Both reminders are posted under notification id 1, so a later reminder replaces one that is
	 * still showing instead of adding a second.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取id
		int requestCode = intent.getIntExtra("requestCode", 0);
		// 获取通知管理者
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义intent
		Intent playIntent = new Intent(context, QianDaoActivity.class);
		// The request code doubles as the PendingIntent request code, so code 0 and other codes
		// get separate PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing one with the same
		// code instead of reusing it unchanged.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				requestCode, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 创建通知对象
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		// 通知信息
		if (requestCode == 0) {
			// 构建一个通知
			builder.setContentTitle("打卡提醒").setContentText("辛苦啦，打卡上班吧！")
					.setSmallIcon(R.mipmap.logo)
					.setDefaults(Notification.DEFAULT_ALL)// 设置声音、震动等
					.setContentIntent(pendingIntent).setAutoCancel(true);
		} else {
			// 构建一个通知
			builder.setContentTitle("打卡提醒").setContentText("辛苦啦，打卡下班吧！")
					.setSmallIcon(R.mipmap.logo)
					.setDefaults(Notification.DEFAULT_ALL)// 设置声音、震动等
					.setContentIntent(pendingIntent).setAutoCancel(true);
		}
		// 通知通知管理者
		manager.notify(1, builder.build());
	}

}
