/*
 * Lets the user turn two daily attendance reminders on or off. On create, the saved flags isOpen1
 * and isOpen2 decide each switch image and whether its time label shows, and getWorkTime then
 * fetches the on-duty and off-duty check times. A switch can only be turned on after that fetch
 * has stored its time. Turning reminder 1 on schedules a daily alarm five minutes before the
 * on-duty time under request code 0, reminder 2 schedules one five minutes after the off-duty time
 * under code 1, and turning either off cancels the alarm with the same code.
 */
package com.lannotix.crm.activity.gongzuo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.receiver.AlarmReceiver;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置考勤提醒
 */
public class SetTiXingActivity extends Activity {


    /**
     * These fields are package-private so that SetTiXingActivity$$ViewBinder can assign them
     * directly; they are non-null only after ButterKnife.bind.
     */
    @Bind(R.id.back_image)
    ImageView backImage;
    @Bind(R.id.tixiing_switch1)
    ImageView tixiingSwitch1;
    @Bind(R.id.tixiing_switch2)
    ImageView tixiingSwitch2;
    @Bind(R.id.tixing_time1)
    TextView tixingTime1;
    @Bind(R.id.tixing_time2)
    TextView tixingTime2;
    /**
     * Shown during getWorkTime and dismissed in both callbacks; touching outside does not cancel
     * it.
     */
    private CustomProgressDialog waitDialog;
    /**
     * "HH:mm" strings from the server, parsed when a switch is turned on. They stay null until
     * getWorkTime succeeds, and until then a switch is not turned on.
     */
    private String onWorkTime;
    private String outWorkTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_tixing);
        // Must follow setContentView, because the binder searches the inflated layout for each id.
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);

        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        waitDialog.setCanceledOnTouchOutside(false);

        // A missing key reads as false, so on first launch both switches start closed with their
        // labels hidden.
        boolean isOpen1 = (boolean) SPUserInfoUtil.get(this, "isOpen1", false);
        boolean isOpen2 = (boolean) SPUserInfoUtil.get(this, "isOpen2", false);
        if (isOpen1) {
            tixiingSwitch1.setImageResource(R.drawable.open);
            tixingTime1.setVisibility(View.VISIBLE);
        } else {
            tixiingSwitch1.setImageResource(R.drawable.close);
            tixingTime1.setVisibility(View.INVISIBLE);
        }

        if (isOpen2) {
            tixiingSwitch2.setImageResource(R.drawable.open);
            tixingTime2.setVisibility(View.VISIBLE);
        } else {
            tixiingSwitch2.setImageResource(R.drawable.close);
            tixingTime2.setVisibility(View.INVISIBLE);
        }
        // The request starts after the switch state is restored, so the saved state shows even if
        // the fetch fails.
        getWorkTime();
    }

    private void getWorkTime() {
        waitDialog.show();
        // Session values come from stored preferences and default to empty strings if missing.
        String paras = (String) SPUserInfoUtil.get(this, "paras", "");
        HttpParams params = new HttpParams();
        params.put("UID", (String) SPUserInfoUtil.get(this, "Uid", ""));
        params.put("paras", paras);
        params.put("source", 2);
        RxVolley.post(URL.WORK_TIME, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String msg) {
                // On state "true", msg is parsed as a JSON object. If CheckTime is present but
                // CloseCheckTime is missing, onWorkTime is set, the JSONException is caught, and
                // outWorkTime stays null.
                if (state.equals("true")) {
                    try {
                        JSONObject jb = new JSONObject(msg);
                        onWorkTime = jb.getString("CheckTime");
                        outWorkTime = jb.getString("CloseCheckTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On any other state, the server message is shown as it is.
                    ToastUtil.contantShow(SetTiXingActivity.this,msg);
                }
                // The dialog is dismissed on both branches, so a failed parse still ends the wait.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                // The times stay null on failure, so after this a switch can be turned off but not
                // on.
                ToastUtil.contantShow(SetTiXingActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    @OnClick({R.id.back_image, R.id.tixiing_switch1, R.id.tixiing_switch2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.tixiing_switch1:
                // The saved preference, not the current image, decides whether this click closes
                // or opens the reminder.
                boolean isOpen = (boolean) SPUserInfoUtil.get(this, "isOpen1", false);
                if (isOpen) {
                    tixiingSwitch1.setImageResource(R.drawable.close);
                    tixingTime1.setVisibility(View.INVISIBLE);
                    SPUserInfoUtil.put(this, "isOpen1", false);
                    // Code 0 matches the request code that setAlarm uses for the on-duty reminder,
                    // so it cancels that alarm only.
                    closeAlarm(0);
                } else if (onWorkTime != null) {

                    // Reached only when onWorkTime has been loaded; with it null, a click on a
                    // closed switch does nothing.
                    tixiingSwitch1.setImageResource(R.drawable.open);
                    tixingTime1.setVisibility(View.VISIBLE);
                    SPUserInfoUtil.put(this, "isOpen1", true);
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // The parsed Date carries only hour and minute, and only those survive the
                        // format back to "HH:mm". Example: "09:00" minus 300000 ms gives "08:55",
                        // so setAlarm("08", "55", 0) is called; "00:03" wraps to "23:58".
                        calendar.setTime(new SimpleDateFormat("HH:mm").parse(onWorkTime));
                        long timeInMillis = calendar.getTimeInMillis() - 5 * 60 * 1000;
                        String time = new SimpleDateFormat("HH:mm").format(timeInMillis);
                        String[] split = time.split(":");
                        setAlarm(split[0], split[1], 0);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tixiing_switch2:
                boolean isOpen2 = (boolean) SPUserInfoUtil.get(this, "isOpen2", false);
                if (isOpen2) {
                    tixiingSwitch2.setImageResource(R.drawable.close);
                    tixingTime2.setVisibility(View.INVISIBLE);
                    SPUserInfoUtil.put(this, "isOpen2", false);
                    closeAlarm(1);
                } else if (outWorkTime != null) {

                    tixiingSwitch2.setImageResource(R.drawable.open);
                    tixingTime2.setVisibility(View.VISIBLE);
                    SPUserInfoUtil.put(this, "isOpen2", true);
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new SimpleDateFormat("HH:mm").parse(outWorkTime));
                        // Five minutes are added after the off-duty time instead. Example: "18:00"
                        // gives "18:05", and "23:58" wraps to "00:03".
                        long timeInMillis = calendar.getTimeInMillis() + 5 * 60 * 1000;
                        String time = new SimpleDateFormat("HH:mm").format(timeInMillis);
                        String[] split = time.split(":");
                        setAlarm(split[0], split[1], 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 86,400,000 ms, which fits in an int; it is the repeat period passed to setRepeating.
     */
    private static final int INTERVAL = 1000 * 60 * 60 * 24;// 24h

    /**
     * Schedules a daily RTC_WAKEUP broadcast to AlarmReceiver at hour:minute, from today or, once
     * that time has passed, from tomorrow. The flag is
     * both the PendingIntent request code and the "requestCode" extra, so the two reminders never
     * replace each other.
     */
    private void setAlarm(String hour, String minute, int flag) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("requestCode", flag);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
        // new one carries the current extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, flag,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);// 得到pendingIntent
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);// 得到AlarmManager
        Calendar calendar = Calendar.getInstance();

        // The hour and minute are applied in GMT+8 whatever the device time zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 今天的时间已过，从明天开始提醒
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: at 10:00, a reminder for 08:55 would already be past, so the first alarm
            // moves to 08:55 the next day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 每天重复的闹钟
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                INTERVAL, pendingIntent);// 设置闹钟
    }

    // 取消定时器
    private void closeAlarm(int requestCode) {
        // No extra is put here. PendingIntent matching ignores extras, so the same receiver and
        // request code find the alarm that setAlarm registered.
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                requestCode, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Removes every alarm whose PendingIntent matches; if none was set, nothing changes.
        am.cancel(pendingIntent);
    }

}
