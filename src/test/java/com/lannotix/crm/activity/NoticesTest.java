/*
 * Drives the notice list screen against the test server held in support, and checks the text of
 * each row. The test builds the list and waits for its rows. It taps a notice, which starts the
 * detail screen for a result with request code 300, and builds that detail screen from the
 * captured intent. It then waits for the read request to reach the server and hands the detail's
 * result code back to the list so the row refreshes. Finally it reopens the list as the same user
 * and as a second user, to show that the read flag belongs to each account.
 */
package com.lannotix.crm.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.gonggao.GongGaoActivity;
import com.lannotix.crm.activity.gonggao.GonggaoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.lannotix.crm.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notice list: each notice's read flag is the signed-in user's own; opening an unread one marks it read. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * A new instance is created before each test and stopped after it, so server records and
     * sign-in do not carry over between tests.
     */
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

    /** Opens the list and waits for its rows (the list has one header row at position 0). */
    private static ListView openList() {
        GonggaoListActivity list = Robolectric.buildActivity(GonggaoListActivity.class, new Intent()).setup().get();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.gonggao_list)).getRefreshableView();
        // The count must exceed 1 because position 0 is the header, so a count of exactly 1 means
        // no notice rows have arrived yet.
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        return rows;
    }

    @Test
    public void openingAnUnreadNoticeMarksItReadForThisUserOnly() {
        ListView rows = openList();
        GonggaoListActivity list = (GonggaoListActivity) rows.getContext();
        assertEquals("年底库存盘点要求 未读", row(rows, 1));
        assertEquals("十一月销售例会通知 已读", row(rows, 3));

        // Position 1 is the first notice below the header, and the detail page loaded for it must
        // carry that notice's id, 3.
        shadowOf(rows).performItemClick(1);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(300, started.requestCode);
        GongGaoActivity page = Robolectric.buildActivity(GongGaoActivity.class, started.intent).setup().get();
        assertEquals("http://crm.app.example/api/home/NoticeDetail?id=3", shadowOf((WebView) page.findViewById(R.id.gonggao_web)).getLastLoadedUrl());
        TestSupport.waitFor(() -> support.server.requests.stream().anyMatch(r -> r.path.endsWith("/NoticeIsRead")));
        TestSupport.click(page.findViewById(R.id.img_back));
        // The two screens were built separately, so the detail's result is handed to the list by
        // hand; the refreshed row checked next depends on this call.
        shadowOf(list).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        assertEquals("年底库存盘点要求 已读", row(rows, 1));

        // A freshly built list reads its rows again, so this checks that the read state was kept
        // and not only changed in the old adapter.
        assertEquals("年底库存盘点要求 已读", row(openList(), 1));
        // For the second account both rows must show unread, including row 3, which the first user
        // saw as read.
        support.signIn("lisi", "654321");
        ListView other = openList();
        assertEquals("年底库存盘点要求 未读", row(other, 1));
        assertEquals("十一月销售例会通知 未读", row(other, 3));
    }
}
