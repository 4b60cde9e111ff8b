/*
 * Shows the user's attendance as a calendar with a check-in and check-out detail for the chosen
 * day. getNetshuju posts for the attendance records, turns each record into a status code of 0, 1
 * or 2 held in list, and keeps the records in message1. Then, on the UI thread, it adds a
 * CalendarView built from list, shows today's details and registers the day-click listener. init
 * assigns the views that this callback uses, and changeCanshu reads a day's record from message1
 * by its day of the month.
 */
package com.lannotix.crm.activity.gongzuo;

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
import com.lannotix.crm.model.gongzuo.QiandaoDakaBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.view.CalendarView;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
* 我的考勤
* */
public class WodekaoqinActivity extends Activity {
    private ImageView kaoqinbackIv;
    private CustomProgressDialog progressdialog;
    private CalendarView calendarView;
    private TextView shangbanTime;
    private TextView shangbanAdress;
    private TextView xiabanTime;
    private TextView xiabanAdress;
    private LinearLayout layoutRili;
    private TextView titleNianyue;
    /**
     * Reused by changeCanshu only to pull the day of the month out of a Date.
     */
    private Calendar calendars;

    private SimpleDateFormat format;
    private Date date;
    private String uid;
    private QiandaoDakaBean qiandaoDakaBean;
    /**
     * One status per server record, in record order: 0 means neither check done, 1 means one of
     * them, and 2 covers every other case.
     */
    private List<Integer> list;
    private int check;
    /**
     * Stays null until a successful response, and changeCanshu does nothing while it is null.
     */
    private List<QiandaoDakaBean.MessageBean> message1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodekaoqin);
        MyApplication.getInstance().addActivity(this);
        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        // Taken once at creation, so the details shown first are for the day the screen opened.
        date = new Date(System.currentTimeMillis());
        format = new SimpleDateFormat("yyyy-MM-dd");

        // The request starts here, and init then assigns the views that the callback fills.
        getNetshuju();
        init();
    }

    private void init() {
        titleNianyue = (TextView) findViewById(R.id.kaoqin_tv);
        layoutRili = (LinearLayout) findViewById(R.id.layout_rili);
        shangbanTime = (TextView) findViewById(R.id.kaoqin_shangban_time);
        shangbanAdress = (TextView) findViewById(R.id.kaoqin_shangban_adress);
        xiabanTime = (TextView) findViewById(R.id.kaoqin_xiaban_time);
        xiabanAdress = (TextView) findViewById(R.id.kaoqin_xiaban_adress);
        kaoqinbackIv = (ImageView) findViewById(R.id.kaoqin_back);
        calendars = Calendar.getInstance();
        kaoqinbackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getChosedList() {

    }


    //日历天数的点击事件处理
    private void riliEvent() {
        // The four fields are cleared first, so a tapped day without a check keeps them blank
        // instead of showing the previous day.
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                shangbanTime.setText("");
                shangbanAdress.setText("");
                xiabanTime.setText("");
                xiabanAdress.setText("");
                changeCanshu(downDate);

            }
        });
    }

    /**
     * The index is the day of the month minus one; example: the 15th reads message1.get(14). This
     * assumes message1 holds one record per day starting from the 1st, with at least as many
     * entries as that day number.
     */
    private void changeCanshu(Date data) {
        if (message1!=null){
            //获取当前天数
            calendars.setTime(data);
            int downNumber = calendars.get(Calendar.DATE) - 1;
            int isCheck = message1.get(downNumber).getIsCheck();
            int isCloseCheck = message1.get(downNumber).getIsCloseCheck();
            // A time and address are written only for a check whose flag is 1; otherwise the field
            // stays as it was.
            if (isCheck == 1) {
                String checkTime = message1.get(downNumber).getCheckTime();
                String checkAddress = message1.get(downNumber).getCheckAddress();
                shangbanTime.setText(checkTime);
                shangbanAdress.setText(checkAddress);
            }
            if (isCloseCheck == 1) {
                String closeCheckTime = message1.get(downNumber).getCloseCheckTime();
                String closeCheckAddress = message1.get(downNumber).getCloseCheckAddress();
                xiabanTime.setText(closeCheckTime);
                xiabanAdress.setText(closeCheckAddress);
            }
            }

    }

    //传递当前日期，展示当前信息
    private void getDate() {
        // Used once after the calendar is built, to show today's record without a tap.
        changeCanshu(date);

    }

    private void getNetshuju() {
        progressdialog.show();
        String paras = (String) SPUserInfoUtil.get(this, "paras", "");
        String uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        HttpParams params = new HttpParams();
        params.put("UserID", uid);
        params.put("paras", paras);
        params.put("source", 2);

        RxVolley.post(URL.KAOQIN_RILI, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    // The list is created once and only appended to, so it keeps one entry per
                    // record from this response.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    Gson gson = new Gson();
                    // Gson maps the message JSON onto QiandaoDakaBean, whose getMessage gives the
                    // per-day records.
                    qiandaoDakaBean = gson.fromJson(message, QiandaoDakaBean.class);

                    message1 = qiandaoDakaBean.getMessage();
                    for (int i = 0; i < message1.size(); i++) {
                        int isCheck = message1.get(i).getIsCheck();
                        int isCloseCheck = message1.get(i).getIsCloseCheck();
                        // Example: isCheck 1 and isCloseCheck 0 gives 1, both 1 gives 2, and any
                        // pair other than 0/0 or one 1 with one 0 also falls to 2.
                        if (isCheck == 0 && isCloseCheck == 0) {

                            check = 0;
                        } else if (isCheck == 0 && isCloseCheck == 1 || isCheck == 1 && isCloseCheck == 0) {
                            check = 1;
                        } else {
                            check = 2;
                        }
                        list.add(check);
                    }
                } else {
                    ToastUtil.showLong(WodekaoqinActivity.this, message);
                }
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }

                // This runs on the non-"true" branch too; list may then be null and message1 null,
                // so the calendar is added but no details show.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calendarView = new CalendarView(WodekaoqinActivity.this);
                        calendarView.setSelectMore(false);
                        calendarView.setDateList(list);
                        layoutRili.addView(calendarView);
                        // Today's details are filled before the click listener is set; each later
                        // tap clears and refills them.
                        getDate();//展示当天的考勤信息
                        riliEvent();

                    }
                });

            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                // On failure, no calendar is added to layoutRili.
                ToastUtil.showLong(WodekaoqinActivity.this, "获取数据失败");
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting it to null makes the callbacks' null check skip dismiss if a response arrives
        // after destruction.
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }

    }
}
