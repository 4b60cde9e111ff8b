package com.lannotix.crm.activity.gongzuo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance: work management, clock-in status, clocking in and out with photos, the month's calendar, reminders. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        support.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private BackendServer.Request last(String path) {
        List<BackendServer.Request> all = support.server.requests;
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).path.endsWith(path)) return all.get(i);
        throw new AssertionError("no request " + path);
    }

    private QianDaoActivity openQianDao() {
        QianDaoActivity qiandao = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return qiandao;
    }

    private String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the punch screen as QianDaoActivity starts it, at the given place, and submits it. */
    private QianDaoDetailActivity punch(Intent started, String address) {
        QianDaoDetailActivity detail = Robolectric.buildActivity(QianDaoDetailActivity.class, started).setup().get();
        TestSupport.setLocation(39.9, 116.4, address);
        click(detail.findViewById(R.id.txt_qiandao_submit));
        return detail;
    }

    @Test
    public void workManagementOpensClockIn() {
        WorkManageActivity work = Robolectric.buildActivity(WorkManageActivity.class).setup().get();
        assertEquals(View.VISIBLE, work.findViewById(R.id.rl_work1).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.ll_work2).getVisibility());
        click(work.findViewById(R.id.rl_work1));
        assertEquals(QianDaoActivity.class.getName(), started(work));
    }

    @Test
    public void clockInScreenOpensPunchCalendarRulesAndReminders() {
        QianDaoActivity qiandao = openQianDao();
        assertEquals("1", last("/IsCheckIn").get("Uid"));
        assertEquals(View.GONE, qiandao.findViewById(R.id.txt_shangban_time).getVisibility());
        click(qiandao.findViewById(R.id.rl_qiandao_xiaban));
        Intent xiaban = shadowOf(qiandao).getNextStartedActivity();
        assertEquals(QianDaoDetailActivity.class.getName(), xiaban.getComponent().getClassName());
        assertEquals("1", xiaban.getStringExtra("isGo"));
        click(qiandao.findViewById(R.id.rl_qiandao_tixing));
        assertEquals(SetTiXingActivity.class.getName(), started(qiandao));
        click(qiandao.findViewById(R.id.img_qiandao_gengduo));
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        click(more.getContentView().findViewById(R.id.kaoqin_mine));
        assertEquals(WodekaoqinActivity.class.getName(), started(qiandao));
        assertFalse(more.isShowing());
        click(qiandao.findViewById(R.id.img_qiandao_gengduo));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.kaoqin_method));
        assertEquals(KaoQinZhiDuActivity.class.getName(), started(qiandao));
    }
}
