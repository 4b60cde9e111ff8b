/*
 * Robolectric tests for the attendance screens, run against a local backend that a fresh
 * TestSupport starts and signs into before each test and stops afterwards. Each test builds its
 * screens directly with Robolectric. Where a screen would return to another, the test passes the
 * returned result on by hand through receiveResult or callOnActivityResult. The tests then check
 * the views, the requests the backend recorded, toasts, alarms and notifications. Helpers cover
 * the steps several tests share: waiting out the loading dialog, submitting a punch at a fixed
 * location, faking the camera, and turning a day of the month into calendar pixels.
 */
package com.lannotix.crm.activity.gongzuo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.QianDaoActivity;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.view.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import backend.BackendServer;
import devin.com.picturepicker.activity.PicturePreviewActivity;
import devin.com.picturepicker.javabean.PictureItem;

import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.started;
import static com.lannotix.crm.TestSupport.text;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance: work management, clock-in status, clocking in and out with photos, the month's calendar, reminders. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * The Robolectric application, used for system services, colours and the shadows that record
     * popups and activities started outside a screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Formatted once, when the class loads, in the default time zone. Each "today" assertion
     * assumes the run does not cross midnight after that.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, so requests and stored punches recorded by one test are not seen
        // by the next.
        support = new TestSupport();
        // Signing in comes before any screen is built, so the screens' requests carry the user id;
        // tests assert it as "1".
        support.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private QianDaoActivity openQianDao() {
        QianDaoActivity qiandao = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        // The screen shows a loading dialog while it asks for today's clock-in status. Waiting for
        // it to close means the status views are final before the test reads them.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return qiandao;
    }

    /** Opens the punch screen as QianDaoActivity starts it, at the office, and submits it. */
    private QianDaoDetailActivity punch(Intent started) {
        QianDaoDetailActivity detail = Robolectric.buildActivity(QianDaoDetailActivity.class, started).setup().get();
        // The location is set after setup, so the address reaches the screen as a later update, as
        // on a device.
        TestSupport.setLocation(39.9, 116.4, "北京市朝阳区建国路1号");
        // Submits with no photo and no remark.
        click(detail.findViewById(R.id.txt_qiandao_submit));
        return detail;
    }

    @Test
    public void workManagementOpensClockIn() {
        WorkManageActivity work = Robolectric.buildActivity(WorkManageActivity.class).setup().get();
        // Only the clock-in entry is offered; the second section stays hidden.
        assertEquals(View.VISIBLE, work.findViewById(R.id.rl_work1).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.ll_work2).getVisibility());
        click(work.findViewById(R.id.rl_work1));
        started(work, QianDaoActivity.class);
    }

    @Test
    public void clockInScreenOpensPunchCalendarRulesAndReminders() {
        QianDaoActivity qiandao = openQianDao();
        // Opening the screen asks the server whether the user has clocked in today.
        assertEquals("1", support.request("/IsCheckIn").get("Uid"));
        // No start time has been recorded yet, so its time label is hidden.
        assertEquals(View.GONE, qiandao.findViewById(R.id.txt_shangban_time).getVisibility());
        click(qiandao.findViewById(R.id.rl_qiandao_xiaban));
        Intent xiaban = shadowOf(qiandao).getNextStartedActivity();
        assertEquals(QianDaoDetailActivity.class.getName(), xiaban.getComponent().getClassName());
        // The off-work row passes isGo "1"; the start-of-work row passes "0".
        assertEquals("1", xiaban.getStringExtra("isGo"));
        click(qiandao.findViewById(R.id.rl_qiandao_tixing));
        started(qiandao, SetTiXingActivity.class);
        click(qiandao.findViewById(R.id.img_qiandao_gengduo));
        // The "more" image opens a popup menu, fetched from the application's shadow because it is
        // not a dialog.
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        click(more.getContentView().findViewById(R.id.kaoqin_mine));
        started(qiandao, WodekaoqinActivity.class);
        // Choosing an entry closes the menu, so it is opened again before the second entry is
        // chosen.
        assertFalse(more.isShowing());
        click(qiandao.findViewById(R.id.img_qiandao_gengduo));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.kaoqin_method));
        started(qiandao, KaoQinZhiDuActivity.class);
    }

    /** Taps the grid's "add" cell; the camera writes a small JPEG where the app asked and returns. */
    private void takePhoto(Activity detail, GridView grid) throws Exception {
        // The adapter's last position is the "add" cell, with photos before it: with two photos
        // the count is 3 and the add cell is position 2.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent capture = shadowOf(detail).getNextStartedActivity();
        // Writes a real 16×16 JPEG to the path the screen put in EXTRA_OUTPUT, so the screen finds
        // a file when the result comes back.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result carries no data; the screen has to use the output path it chose itself.
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void clockInWithPhotoShowsTimeAndIsStored() throws Exception {
        QianDaoActivity qiandao = openQianDao();
        click(qiandao.findViewById(R.id.rl_qiandao_shangban));
        Intent shangban = shadowOf(qiandao).getNextStartedActivity();
        assertEquals("0", shangban.getStringExtra("isGo"));
        QianDaoDetailActivity detail = Robolectric.buildActivity(QianDaoDetailActivity.class, shangban).setup().get();
        TestSupport.setLocation(39.9, 116.4, "北京市朝阳区建国路1号");
        assertEquals("北京市朝阳区建国路1号", ((TextView) detail.findViewById(R.id.txt_qiandao_address)).getText().toString());
        // the phone has a camera app; it writes its photo where the app asked
        TestSupport.setUpCamera();
        GridView grid = detail.findViewById(R.id.grid_qiandao);
        takePhoto(detail, grid);
        takePhoto(detail, grid);
        // Two photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        // the first photo is previewed and deleted
        String second = ((PictureItem) grid.getAdapter().getItem(1)).pictureAbsPath;
        grid.performItemClick(null, 0, 0);
        Intent previewIntent = shadowOf(detail).getNextStartedActivity();
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, previewIntent).setup().get();
        click(preview.findViewById(R.id.pp_delete));
        click(preview.findViewById(R.id.pp_back));
        // The preview's result code and intent are handed back by hand, since the two activities
        // were built separately.
        shadowOf(detail).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(second, ((PictureItem) grid.getAdapter().getItem(0)).pictureAbsPath);
        ((EditText) detail.findViewById(R.id.edit_qiandao)).setText("拜访客户");
        click(detail.findViewById(R.id.txt_qiandao_submit));
        // Submission is asynchronous; the screen finishes only after the server answers.
        waitFor(detail::isFinishing);
        BackendServer.Request checkIn = support.request("/CheckIn");
        assertEquals("北京市朝阳区建国路1号", checkIn.get("Address"));
        assertEquals("拜访客户", checkIn.get("Remark"));
        // Longitude comes first: setLocation(39.9, 116.4) is sent as "116.4,39.9".
        assertEquals("116.4,39.9", checkIn.get("Coordinate"));
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        // All images the server received, in order, must be attached under the key built from "7:"
        // and the Iid that the upload request carried.
        assertEquals(List.copyOf(support.server.images.keySet()), support.server.attachments.get("7:" + support.request("/UploadInventoryImages").get("Iid")));
        String time = shadowOf(detail).getResultIntent().getStringExtra("time");
        // The time returned to the caller has the form yyyy-MM-dd HH:mm and must be today's date.
        assertTrue(time.matches(TODAY + " \\d\\d:\\d\\d"));
        // Handing the detail screen's result back makes the clock-in screen show the returned time
        // in its start row.
        shadowOf(qiandao).receiveResult(shangban, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(time, ((TextView) qiandao.findViewById(R.id.txt_shangban_time)).getText().toString());
        // opened again, the screen has it from the server: the row answers "已打卡"
        QianDaoActivity again = openQianDao();
        assertTrue(((TextView) again.findViewById(R.id.txt_shangban_time)).getText().toString().matches(TODAY + " \\d\\d:\\d\\d"));
        assertEquals(View.GONE, again.findViewById(R.id.txt_xiaban_time).getVisibility());
        click(again.findViewById(R.id.rl_qiandao_shangban));
        assertEquals("已打卡", ShadowToast.getTextOfLatestToast());
        // A row that is already punched only shows a toast and starts nothing.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void photosTakenSurviveTheScreenRecreatedWhileTheCameraIsOpen() throws Exception {
        TestSupport.setUpCamera();
        // Built with isGo "0", as the clock-in screen would start it.
        ActivityController<QianDaoDetailActivity> screen = Robolectric.buildActivity(QianDaoDetailActivity.class, new Intent(app, QianDaoDetailActivity.class).putExtra("isGo", "0")).setup();
        takePhoto(screen.get(), screen.get().findViewById(R.id.grid_qiandao));
        ((GridView) screen.get().findViewById(R.id.grid_qiandao)).performItemClick(null, 1, 0);
        // The request code is kept because the result must be delivered to the recreated instance,
        // not to this one.
        ShadowActivity.IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
        String path = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        // the system reclaims the screen while the camera is open, and brings it back for the photo
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        GridView grid = screen.get().findViewById(R.id.grid_qiandao);
        // Both photos survive, plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        // The restored photo is at the path the destroyed instance asked the camera to write.
        assertEquals(path, ((PictureItem) grid.getAdapter().getItem(1)).pictureAbsPath);
    }

    @Test
    public void secondClockInIsRefusedWithTheServersMessage() {
        // The same start-of-work intent is used for both punches, so the server sees the same kind
        // of punch twice on the same day.
        Intent shangban = new Intent(app, QianDaoDetailActivity.class).putExtra("isGo", "0");
        QianDaoDetailActivity first = punch(shangban);
        waitFor(first::isFinishing);
        QianDaoDetailActivity second = punch(shangban);
        waitFor(() -> "今天已打过上班卡".equals(ShadowToast.getTextOfLatestToast()));
        // A refused punch leaves the screen open for another try.
        assertFalse(second.isFinishing());
        // Its progress dialog is closed even though the submit failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private CalendarView openCalendar() {
        WodekaoqinActivity kaoqin = Robolectric.buildActivity(WodekaoqinActivity.class).setup().get();
        LinearLayout rili = kaoqin.findViewById(R.id.layout_rili);
        // The calendar is added to the layout only once the month's data has loaded.
        waitFor(() -> rili.getChildCount() > 0);
        CalendarView calendar = (CalendarView) rili.getChildAt(0);
        // Robolectric does no layout pass of its own. A fixed 700px width gives 100px cells for
        // the arithmetic in cell(), and the height is left to the view.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
        return calendar;
    }

    /** A day's cell centre: the calendar shows this month, weeks from Sunday, below its title and weekday rows. */
    private static float[] cell(CalendarView calendar, int day) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Offset of the day from the first Sunday cell. If the 1st is a Wednesday (DAY_OF_WEEK 4),
        // day 10 gives 4 − 1 + 10 − 1 = 12.
        int index = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float size = calendar.getWidth() / 7f;
        // Index 12 with 100px cells gives column 5 and row 1: x = 550, y = 100 × 3.5 = 350. The
        // 2.5 skips the two header rows and reaches the cell's middle; the size is returned for
        // colour().
        return new float[]{size * (index % 7 + 0.5f), size * (index / 7 + 2.5f), size};
    }

    /** The colour drawn for a day, beside its number. */
    private int colour(CalendarView calendar, int day) {
        Bitmap bitmap = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        float[] c = cell(calendar, day);
        // Samples 0.3 of a cell above the centre, which is y = 320 in the example, rather than at
        // the centre.
        return bitmap.getPixel((int) c[0], (int) (c[1] - c[2] * 0.3f));
    }

    private static void tap(CalendarView calendar, int day) {
        float[] c = cell(calendar, day);
        // Only an ACTION_UP is sent at the cell centre; the test relies on the calendar choosing
        // the day on release.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c[0], c[1], 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the calendar's colours are drawn
    public void myAttendanceColoursEachDayAndShowsTheTappedDay() {
        // Another day of this month: the 1st, or the 2nd when today is the 1st.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH), other = today == 1 ? 2 : 1;
        waitFor(punch(new Intent(app, QianDaoDetailActivity.class).putExtra("isGo", "0"))::isFinishing);
        CalendarView calendar = openCalendar();
        // A day with only a start punch is drawn in kaoqin_1, and a day with no punch in kaoqin_0.
        assertEquals(app.getColor(R.color.shared_kaoqin_1), colour(calendar, today));
        assertEquals(app.getColor(R.color.shared_kaoqin_0), colour(calendar, other));
        waitFor(punch(new Intent(app, QianDaoDetailActivity.class).putExtra("isGo", "1"))::isFinishing);
        // The calendar is opened again so it reloads after the off-work punch; a day with both
        // punches is drawn in kaoqin_2.
        calendar = openCalendar();
        Activity kaoqin = (Activity) calendar.getContext();
        assertEquals(app.getColor(R.color.shared_kaoqin_2), colour(calendar, today));
        tap(calendar, other);
        // Both fields joined must be empty for a day with no punches.
        assertEquals("", text(kaoqin, R.id.kaoqin_shangban_time) + text(kaoqin, R.id.kaoqin_xiaban_adress));
        tap(calendar, today);
        assertTrue(text(kaoqin, R.id.kaoqin_shangban_time).startsWith(TODAY));
        assertEquals("北京市朝阳区建国路1号", text(kaoqin, R.id.kaoqin_shangban_adress));
        assertTrue(text(kaoqin, R.id.kaoqin_xiaban_time).startsWith(TODAY));
        assertEquals("北京市朝阳区建国路1号", text(kaoqin, R.id.kaoqin_xiaban_adress));
    }

    /** An alarm's time of day on China's clock, which the reminders follow. */
    private static String chinaTime(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The zone is fixed at GMT+8 so the expected times do not depend on the machine running
        // the test.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(alarm.getTriggerAtMs()));
    }

    @Test
    public void remindersSetAndCancelDailyAlarmsWhoseNotificationOpensClockIn() throws Exception {
        SetTiXingActivity tixing = Robolectric.buildActivity(SetTiXingActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The screen fetches the work times as soon as it opens, and the reminders are derived
        // from them.
        assertEquals("1", support.request("/GetWorkTime").get("UID"));
        // Taken before the switches are turned on, so it is a lower bound for each trigger time.
        long now = System.currentTimeMillis();
        click(tixing.findViewById(R.id.tixiing_switch1));
        click(tixing.findViewById(R.id.tixiing_switch2));
        // Each switch's state is saved in shared preferences, here under isOpen1.
        assertEquals(true, SPUserInfoUtil.get(app, "isOpen1", false));
        // Turning on the second switch shows its reminder time.
        assertEquals(View.VISIBLE, tixing.findViewById(R.id.tixing_time2).getVisibility());
        // work starts at 09:00 and ends at 18:00 (worktime.json): reminded 5 minutes before and after, every day
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One repeating alarm per switch that is on.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // the first time is the next one to come: today's, or tomorrow's once today's has passed
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        }
        // Compared as sets because the order of the scheduled alarms is not asserted.
        assertEquals(Set.of("08:55:00", "18:05:00"), Set.of(chinaTime(alarms.getScheduledAlarms().get(0)), chinaTime(alarms.getScheduledAlarms().get(1))));
        click(tixing.findViewById(R.id.tixiing_switch1));
        assertEquals(false, SPUserInfoUtil.get(app, "isOpen1", false));
        // Turning the first switch off cancels only its own alarm; the evening one stays.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm evening = alarms.getScheduledAlarms().get(0);
        assertEquals("18:05:00", chinaTime(evening));
        // the alarm goes off: its notification opens the clock-in screen
        alarms.fireAlarm(evening);
        // Runs the queued main-thread work so the alarm's receiver posts its notification.
        shadowOf(Looper.getMainLooper()).idle();
        // The reminder is posted with notification id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("打卡提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("辛苦啦，打卡下班吧！", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent starts the clock-in screen from the application, outside any
        // activity.
        notification.contentIntent.send();
        assertEquals(QianDaoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remindersStayOffWithoutTheWorkTimes() {
        // Stopping the backend first makes the work-time request fail while the screen opens.
        support.stop(); // the phone is offline
        SetTiXingActivity tixing = Robolectric.buildActivity(SetTiXingActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A failed fetch is reported with a toast.
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        // Without work times, the switches are tapped but neither turns on.
        click(tixing.findViewById(R.id.tixiing_switch1));
        click(tixing.findViewById(R.id.tixiing_switch2));
        assertEquals(false, SPUserInfoUtil.get(app, "isOpen1", false));
        assertEquals(false, SPUserInfoUtil.get(app, "isOpen2", false));
        // So no alarm is scheduled.
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
