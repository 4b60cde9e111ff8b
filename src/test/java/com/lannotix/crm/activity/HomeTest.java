/*
 * Tests the home screen for two users against the TestSupport server. home() signs a user in and
 * builds HomeActivity through setup(). zhangsan's seven tiles and three bottom rows are compared
 * with lisi's single notice tile. The counters test adds orders and clues to the server and
 * refreshes through real touch events. The sign-out and version tests change values stored through
 * SPUserInfoUtil and MyApplication.version before building the screen again.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.feedback.FeedbackActivity;
import com.lannotix.crm.activity.gongdan.KFgongdanshouyeActivity;
import com.lannotix.crm.activity.gonggao.GonggaoListActivity;
import com.lannotix.crm.activity.gongzuo.WorkManageActivity;
import com.lannotix.crm.activity.kuhu.KehuManageActivity;
import com.lannotix.crm.activity.mygongdan.MyGDshouyeActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.started;
import static com.lannotix.crm.TestSupport.text;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: the grid by permissions, the bottom rows, the counters, sign-out and the version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private TestSupport support;
    /**
     * The application context, used for every SPUserInfoUtil read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // No sign-in here, since the tests use different users. home() signs in.
        support = new TestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Signs in first, so the stored session exists before HomeActivity is created, started,
     * resumed and made visible by setup().
     */
    private Activity home(String user, String password) {
        support.signIn(user, password);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void gridAndBottomRowsFollowThePermissions() {
        Activity home = home("zhangsan", "123456");
        GridView grid = home.findViewById(R.id.gridview_home);
        // Listed in tile order. screens[i] is what tile i must start, so a change in tile order
        // fails both the name list and the started check.
        Class<?>[] screens = {ClueManageActivity.class, KucunManagementActivity.class, WorkManageActivity.class,
                MyGDshouyeActivity.class, KehuManageActivity.class, GonggaoListActivity.class, KFgongdanshouyeActivity.class};
        List<String> names = new ArrayList<>();
        // getChildCount counts the tiles laid out as children, so all seven must be laid out for
        // the loop to reach them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_home_name)).getText().toString());
            grid.performItemClick(grid.getChildAt(i), i, i);
            started(home, screens[i]);
        }
        assertEquals(List.of("线索管理", "库存管理", "工作管理", "工单管理", "客户管理", "公  告", "派单管理"), names);
        assertEquals("邀请码：AC0001", text(home, R.id.txt_antNum));
        click(home.findViewById(R.id.rl_kefu));
        started(home, FeedbackActivity.class);
        click(home.findViewById(R.id.rl_daiban));
        started(home, KFgongdanshouyeActivity.class);
        click(home.findViewById(R.id.rl_yaoqing));
        assertEquals("邀请好友", ShadowToast.getTextOfLatestToast());

        // Clearing the stored user data keeps nothing of zhangsan's session when lisi signs in.
        SPUserInfoUtil.clear(context);
        Activity lisi = home("lisi", "654321");
        GridView lisiGrid = lisi.findViewById(R.id.gridview_home);
        assertEquals(1, lisiGrid.getChildCount());
        assertEquals("公  告", ((TextView) lisiGrid.getChildAt(0).findViewById(R.id.item_home_name)).getText().toString());
        // With only the notice permission, all three bottom rows are removed from the layout.
        for (int id : new int[] {R.id.rl_kefu, R.id.rl_daiban, R.id.rl_yaoqing}) assertEquals(View.GONE, lisi.findViewById(id).getVisibility());
    }

    /**
     * The counters come from the server's clues and orders for the signed-in user and are read
     * again on pull-down.
     */
    @Test
    public void countersComeFromTheUsersCluesAndOrdersAndRefreshOnPullDown() {
        Activity home = home("zhangsan", "123456");
        waitFor(() -> text(home, R.id.txt_xinzeng_count).equals("2"));
        assertEquals("1", text(home, R.id.txt_paidan_count));
        assertEquals("0", text(home, R.id.txt_yanshou_count));
        assertEquals("验收", text(home, R.id.txt_yanshou));
        // A second order raises the first counter from 1 to 2 and the yanshou counter from 0 to 1.
        support.server.orders.add(Map.of("WorkId", 2, "ClueId", 2, "Uid", 1, "Dealer", 1, "State", "2"));
        support.server.clues.add(Map.of("ClueId", 4, "Uid", 1, "Name", "孙先生", "Mobile", "13600002222", "State", "0"));
        // Clue 5 has Uid 2 and is not this user's, so the new-clue count rises by one, from 2 to
        // 3, not by two.
        support.server.clues.add(Map.of("ClueId", 5, "Uid", 2, "Name", "周女士", "Mobile", "13600003333", "State", "0"));
        pullDown(home.findViewById(R.id.refresh_scroll_home));
        waitFor(() -> text(home, R.id.txt_xinzeng_count).equals("3"));
        assertEquals("2", text(home, R.id.txt_paidan_count));
        assertEquals("1", text(home, R.id.txt_yanshou_count));
    }

    /** A finger pulls the scroll view down well past its header and lets go. */
    private static void pullDown(View view) {
        // All events share down time t, and their event times move forward, so the view reads them
        // as one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // 24 moves, from y 60 to 1210 in steps of 50, each stamped t + y.
        for (int y = 60; y <= 1210; y += 50) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        // Released at y 1210, 1200 px below the touch-down at 10.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1210, 0));
        // Runs what the release posted on the main looper, including the start of the refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() {
        Activity home = home("zhangsan", "123456");
        // Saved before sign-out so the old session can be written back afterwards.
        String paras = (String) SPUserInfoUtil.get(context, "paras", "");
        String permissions = (String) SPUserInfoUtil.get(context, "PERMISSIONS_INFO", "");
        click(home.findViewById(R.id.btn_loginout));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        started(home, LoginActivity.class);
        // Sign-out empties the stored Uid.
        assertEquals("", SPUserInfoUtil.get(context, "Uid", ""));
        // the old paras is refused
        SPUserInfoUtil.put(context, "Uid", "1");
        SPUserInfoUtil.put(context, "paras", paras);
        SPUserInfoUtil.put(context, "PERMISSIONS_INFO", permissions);
        // The stored session looks as it did before, so only the server's refusal of the old paras
        // can bring the toast.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // a session whose permission data was never saved goes back to sign-in and asks nothing more
        SPUserInfoUtil.put(context, "PERMISSIONS_INFO", "");
        int sent = support.server.requests.size();
        // Opening the screen goes straight to LoginActivity and empties Uid again.
        started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class);
        assertEquals("", SPUserInfoUtil.get(context, "Uid", ""));
        long end = System.currentTimeMillis() + 1000;
        // Waits a second by the clock. An unchanged request count then shows the screen sent
        // nothing in that time.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(sent, support.server.requests.size());
    }

    @Test
    public void versionCheckOffersANewerVersionOnly() {
        Activity home = home("zhangsan", "123456");
        // Both the counters and the version request must be done before the missing dialog below
        // can mean anything.
        waitFor(() -> text(home, R.id.txt_xinzeng_count).equals("2")
                && support.server.requests.stream().anyMatch(r -> r.path.endsWith("GetNewVersionsNumberAndUpdateAddress")));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // The running version is not older than the server's, so no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An older version makes the next HomeActivity show the update dialog.
        MyApplication.version = "2.0.5";
        Activity older = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本了!", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so it cannot be dismissed with the back key.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button opens the download address with ACTION_VIEW.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent view = shadowOf(older).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app.example/download/crm.apk", view.getDataString());
        // a version of two parts counts its third as 0
        MyApplication.version = "2.0";
        Robolectric.buildActivity(HomeActivity.class).setup();
        // "2.0" is read as 2.0.0, which is also older, so a new dialog appears, different from the
        // one before.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }
}
