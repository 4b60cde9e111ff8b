/*
 * Draws one month as a seven-column grid: a year and month title row, a weekday row, then day
 * cells that start under the month's first weekday. Days with an entry in dateList get a filled
 * circle in their status color, and the last tapped day gets a ring. onMeasure, onDraw and
 * onTouchEvent all use a square cell of width / 7 and the same two header rows, so a layout change
 * must touch all three.
 */
package com.lannotix.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.lannotix.crm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤日历：显示当月，按每天的打卡状态(0/1/2)着色，点击某天回调
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Set to day 1 of the current month in the constructor, so DAY_OF_WEEK gives the weekday on
     * which the month starts.
     */
    private final Calendar month = Calendar.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] statusColors;
    private boolean selectMore;
    private List<Integer> dateList;
    private OnItemClickListener onItemClickListener;
    private Date selectedStartDate;
    private Date selectedEndDate;
    /**
     * Starts at the current time, so today is ringed until the user taps a day.
     */
    private Date downDate = new Date();

    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    public CalendarView(Context context) {
        super(context);
        month.set(Calendar.DAY_OF_MONTH, 1);
        statusColors = new int[]{getResources().getColor(R.color.shared_kaoqin_0),
                getResources().getColor(R.color.shared_kaoqin_1), getResources().getColor(R.color.shared_kaoqin_2)};
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** 是否可选择起止两天 */
    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    /** 当月每天的打卡状态，第i项为第i+1天 */
    public void setDateList(List<Integer> dateList) {
        this.dateList = dateList;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private int offset() {
        // Number of blank cells before day 1: with SUNDAY as 1, a month starting on Wednesday (4)
        // gives 3.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int days() {
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Rounds up to whole weeks: offset 6 with 31 days gives (6 + 31 + 6) / 7 = 6 rows.
        int rows = (offset() + days() + 6) / 7;
        setMeasuredDimension(width, width / 7 * (rows + 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        paint.setTextSize(cell * 0.35f);
        paint.setColor(getResources().getColor(R.color.maincolor));
        canvas.drawText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()), getWidth() / 2f, cell * 0.6f, paint);
        paint.setColor(getResources().getColor(R.color.shared_calendar_text));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cell * (i + 0.5f), cell * 1.6f, paint);
        }
        Calendar down = Calendar.getInstance();
        down.setTime(downDate);
        boolean downInMonth = down.get(Calendar.YEAR) == month.get(Calendar.YEAR) && down.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        for (int day = 1; day <= days(); day++) {
            // Example: with offset 3, day 5 has index 7, which is column 0 of the second day row.
            int index = offset() + day - 1;
            float cx = cell * (index % 7 + 0.5f);
            float cy = cell * (index / 7 + 2.5f);
            if (dateList != null && day <= dateList.size()) {
                Integer status = dateList.get(day - 1);
                // Null statuses draw as 0 and values outside 0..2 are clamped, so the index always
                // stays within the three colors.
                paint.setColor(statusColors[status == null ? 0 : Math.max(0, Math.min(2, status))]);
                canvas.drawCircle(cx, cy, cell * 0.4f, paint);
            }
            if (downInMonth && down.get(Calendar.DAY_OF_MONTH) == day) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cell * 0.06f);
                paint.setColor(getResources().getColor(R.color.maincolor));
                canvas.drawCircle(cx, cy, cell * 0.44f, paint);
                // Restored to FILL so the following text and later circles are not drawn as
                // outlines.
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(getResources().getColor(R.color.shared_calendar_text));
            // Shifting by half of descent plus ascent centers the digits vertically on cy instead
            // of setting them on the baseline.
            canvas.drawText(String.valueOf(day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / 7f;
            int row = (int) (event.getY() / cell) - 2;
            // Inverts the drawing index as row * 7 + column - offset + 1, so taps on the header
            // rows or on blank leading cells fall outside the accepted range and are ignored.
            int day = row * 7 + (int) (event.getX() / cell) - offset() + 1;
            if (row >= 0 && event.getX() >= 0 && event.getX() < getWidth() && day >= 1 && day <= days()) {
                Calendar calendar = (Calendar) month.clone();
                calendar.set(Calendar.DAY_OF_MONTH, day);
                downDate = calendar.getTime();
                // In single mode the tapped day is both start and end. In range mode, a tap with
                // no start or after a complete range starts a new range; the next tap sets the end
                // and swaps the two if it is earlier.
                if (!selectMore) {
                    selectedStartDate = selectedEndDate = downDate;
                } else if (selectedStartDate == null || selectedEndDate != null) {
                    selectedStartDate = downDate;
                    selectedEndDate = null;
                } else if (downDate.before(selectedStartDate)) {
                    selectedEndDate = selectedStartDate;
                    selectedStartDate = downDate;
                } else {
                    selectedEndDate = downDate;
                }
                invalidate();
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
                }
            }
        }
        // Consumes every event, including ACTION_DOWN, so the view keeps receiving the gesture
        // through to its ACTION_UP.
        return true;
    }
}
