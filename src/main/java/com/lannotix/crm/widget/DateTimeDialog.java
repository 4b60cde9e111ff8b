/*
 * Shows a date picker above a 24-hour time picker, both set from a given Date or from the current
 * time. On confirm it passes the picked moment to the listener as a Date with seconds set to zero.
 */
package com.lannotix.crm.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框
 */
public class DateTimeDialog extends AlertDialog {

    /**
     * Receives the confirmed date and time, and is called only from the positive button.
     */
    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    public DateTimeDialog(Context context, MyOnDateSetListener listener) {
        this(context, null, listener);
    }

    /** date为初始时间，null时为当前时间 */
    public DateTimeDialog(Context context, Date date, final MyOnDateSetListener listener) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        final DatePicker datePicker = new DatePicker(context);
        // DatePicker months are zero-based like Calendar's, so the month passes through unchanged.
        // No change listener is needed because the values are read on confirm.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        // Wrapped in a ScrollView so both pickers stay reachable when the window is shorter than
        // their combined height.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setTitle("选择时间");
        setView(scrollView);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar picked = Calendar.getInstance();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                listener.onDateSet(picked.getTime());
            }
        });
        // The cast picks the listener overload of setButton over the Message one. With no
        // listener, the button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
