/*
 * Drives the app's push receiver under Robolectric. Each test builds the broadcast the push
 * service would send: a title, an alert and an extra JSON whose MessageType picks the target. It
 * sends that broadcast to the application, runs the main looper so the receiver handles it, and
 * then reads the next activity the app started. A fresh TestSupport signs a user in before the
 * push where a test needs one, and it is stopped after every test. What opens depends on the
 * broadcast's action, the message type and the user signed in.
 */
package com.lannotix.crm.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.ClueManageActivity;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.gonggao.GonggaoListActivity;
import com.lannotix.crm.activity.kuhu.KehuManageActivity;
import com.lannotix.crm.activity.mygongdan.XiugaiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, delivered as the push service does: its broadcast to the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application both sends the broadcast and, through its shadow, reports which
     * activity was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The push service's broadcast with the notification's extra JSON; returns the screen it opened, if any. */
    private Intent push(String action, String messageType) {
        // The app's package name goes in as the category, the way the push service addresses its
        // broadcasts, so a receiver filtering on that category gets this one.
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "工单提醒");
        intent.putExtra(JPushInterface.EXTRA_ALERT, "您有新的消息");
        // The type is pasted in unescaped: messageType y_5 gives {"MessageType":"y_5"}, so a type
        // containing a quote would break the JSON.
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"MessageType\":\"" + messageType + "\"}");
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper is what makes the receiver
        // run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the receiver started nothing, which the last test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent open(String messageType, Class<?> expected) {
        Intent started = push(JPushInterface.ACTION_NOTIFICATION_OPENED, messageType);
        // A push that opens nothing gives null here, so getComponent throws and fails the test at
        // this point.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Masking leaves the flag only if it was set. A receiver's context is not an activity, so
        // starting a screen from it needs this flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return started;
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // No sign-in happens here, so the y_1 notification leads to LoginActivity instead of a
        // screen of its own.
        open("y_1", LoginActivity.class);
    }

    @Test
    public void clueNotificationOpensTheClues() {
        support.signIn("zhangsan", "123456");
        open("x_Open", ClueManageActivity.class);
    }

    @Test
    public void workOrderNotificationOpensItsList() {
        support.signIn("zhangsan", "123456");
        // y_5 reuses the XiugaiActivity list, and its extras select which list to show.
        Intent failed = open("y_5", XiugaiActivity.class);
        assertEquals(2, failed.getIntExtra("type", -1));
        assertEquals(3, failed.getIntExtra("flag", -1));
        // Building the activity from the same intent checks that type 2 and flag 3 really give the
        // failed-orders title.
        XiugaiActivity list = Robolectric.buildActivity(XiugaiActivity.class, failed).setup().get();
        assertEquals("失败工单", ((TextView) list.findViewById(R.id.xiugai_tv)).getText().toString());
    }

    @Test
    public void customerNotificationOpensItsTab() {
        support.signIn("zhangsan", "123456");
        // kh_share opens the customer screen, with type 1 selecting its tab.
        assertEquals(1, open("kh_share", KehuManageActivity.class).getIntExtra("type", -1));
    }

    /** lisi holds the notices alone: other parts' notifications, and the broadcasts that are only logged, open nothing. */
    @Test
    public void onlyAnOpenedNotificationOfAHeldPartOpensAScreen() {
        support.signIn("lisi", "654321");
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "y_1"));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "kh_Open"));
        // gg_Open is a type this user may open, yet under these three actions it starts nothing,
        // so here the action alone decides.
        assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, "gg_Open"));
        assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "gg_Open"));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "gg_Open"));
        // The opened action with the same type does start the notices list, which shows the nulls
        // above come from the rules and not from a receiver that never starts anything.
        open("gg_Open", GonggaoListActivity.class);
    }
}
