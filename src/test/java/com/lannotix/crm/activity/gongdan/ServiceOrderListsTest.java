/*
 * Drives the customer-service work-order screens under Robolectric. Each screen shows a server
 * page in a WebView and answers calls that arrive through the bridge named workorder. setUp signs
 * a user in through TestSupport and builds the query string that every expected page URL ends
 * with, and tearDown stops the support after each test. Each test opens a screen, checks the URL
 * it loaded, fires bridge calls, clicks or client callbacks, and then checks the started intent,
 * the next URL or the toast. screens() and build() let three tests run the same checks over all
 * thirteen screens, one row per screen.
 */
package com.lannotix.crm.activity.gongdan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.HomeActivity;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.xiansuo.ClueDetailActivity;
import com.lannotix.crm.model.HomeGongNengBean;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.lannotix.crm.TestSupport.HOST;
import static com.lannotix.crm.TestSupport.alert;
import static com.lannotix.crm.TestSupport.callBridge;
import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.lastUrl;
import static com.lannotix.crm.TestSupport.open;
import static com.lannotix.crm.TestSupport.started;
import static com.lannotix.crm.TestSupport.text;
import static com.lannotix.crm.TestSupport.toast;
import static com.lannotix.crm.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service work-order lists (派单管理): the home page, its lists, and the server-forced sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderListsTest {
    /**
     * Created fresh for each test in setUp and stopped in tearDown; the waiting-list test also
     * calls signIn on it again partway through to switch user.
     */
    private TestSupport support;
    /**
     * Built after sign-in, so its paras part holds whatever value was stored under that key then,
     * or is empty if there was none.
     */
    private String query;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        // Must run before the next line, which reads paras from the stored user info this sign-in
        // leaves behind.
        support.signIn("zhangsan", "123456");
        // For example, a stored paras of abc gives uid=1&source=2&paras=abc, which tests append
        // after a question mark to each page path.
        query = "uid=1&source=2&paras=" + SPUserInfoUtil.get(RuntimeEnvironment.getApplication(), "paras", "");
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test fails, so the support is stopped after
        // every test.
        support.stop();
    }

    /** A pull down released past the header: the list hands it to the refresh listener the screen set up. */
    @SuppressWarnings("unchecked")
    static void pullDown(PullToRefreshWebView list) {
        // Reads the library's private field by reflection and casts it without a check; if the
        // screen set no two-way listener, this is null and the next line throws.
        PullToRefreshBase.OnRefreshListener2<WebView> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        // Calls the listener directly, with no touch gesture or header animation.
        listener.onPullDownToRefresh(list);
    }

    /** Keeps every URL and script a WebView loads, in order (the stock shadow keeps the last one alone). */
    @Implements(WebView.class)
    public static class LoadsShadow extends ShadowWebView {
        /**
         * Filled in call order and never emptied by the shadow itself; a test clears it before the
         * step it wants to observe.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Recorded before the super call, which keeps the stock shadow's own tracking of the
            // last loaded URL working.
            loads.add(url);
            super.loadUrl(url);
        }
    }

    /** Every work-order screen: its class, the intent its callers give it, and its WebView's id. */
    private static Object[][] screens() {
        // Each row is {screen class, start intent, WebView id}, and the extras are the ones these
        // screens get elsewhere in this class: for example, Yipaidan with type 2 opens the
        // sentList page, and Guanbi with type 2 opens successfulworkorder. A fresh array and fresh
        // intents are built on each call, so no test shares an intent with another.
        return new Object[][]{{KFgongdanshouyeActivity.class, new Intent(), R.id.kf_gongdanshouye_web},
                {GongDanManageActivity.class, new Intent(), R.id.gongdan_web},
                {YipaidanActivity.class, new Intent().putExtra("type", 2), R.id.yipaidan_web},
                {PandanIngActivity.class, new Intent(), R.id.paidan_web},
                {GuanbiActivity.class, new Intent().putExtra("type", 2), R.id.close_web},
                {CloseClueActivity.class, new Intent(), R.id.close_clue_web},
                {TongJiActivity.class, new Intent(), R.id.tongji_web},
                {KefuXiangqingActivity.class, new Intent().putExtra("workId", "12").putExtra("flag", 2).putExtra("mobile", "13812345678"), R.id.kefu_xiangqing_web},
                {ChehuiActivity.class, new Intent().putExtra("type", 1).putExtra("workId", 12), R.id.chehui_web},
                {PaidanNowActivity.class, new Intent().putExtra("ClueId", 5).putExtra("type", 1), R.id.paidan_now_web},
                {NewGongDanActivity.class, new Intent().putExtra("workId", "8").putExtra("isEdit", true), R.id.edit_web},
                {EditGongDan.class, new Intent().putExtra("workId", "8").putExtra("isEdit", true), R.id.edit_web},
                {DaichuliActivity.class, new Intent(), R.id.daichuli_web}};
    }

    /**
     * The unchecked cast is needed because the rows are typed as Object.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> build(Object[] screen) {
        // setup() runs the create, start and resume steps, so the WebView exists and has its first
        // page requested before the caller reads it.
        return Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup();
    }

    @Test
    @Config(shadows = LoadsShadow.class)
    public void everyScreenHandsTheFinishedPageBodyToTheSignoutCheck() {
        // For each screen, page start must load nothing, and page finish must first load the
        // script that hands the page body to the bridge's show method.
        for (Object[] screen : screens()) {
            WebView web = web(build(screen).get(), (int) screen[2]);
            LoadsShadow shadow = Shadow.extract(web);
            String page = lastUrl(web);
            // Drops the screen's own first page load, so the list then holds only loads caused by
            // the two client callbacks.
            shadow.loads.clear();
            shadow.getWebViewClient().onPageStarted(web, page, null);
            assertEquals(screen[0] + " at page start", List.of(), shadow.loads);
            shadow.getWebViewClient().onPageFinished(web, page);
            // Only the first load after finish is checked, so a screen may load more scripts after
            // handing over the body.
            assertEquals(screen[0].toString(), "javascript:workorder.show(document.body.innerHTML);", shadow.loads.get(0));
        }
    }

    @Test
    public void everyScreenKeepsItsOwnPagesAndHandsOtherLinksToTheSystem() {
        // An address on HOST stands for the screens' own pages; the example.com address stands for
        // any outside link.
        String own = HOST + "order/order/track?workId=12&flag=6";
        for (Object[] screen : screens()) {
            Activity shown = build(screen).get();
            WebView web = web(shown, (int) screen[2]);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // An own page must load in the same WebView.
            client.shouldOverrideUrlLoading(web, own);
            assertEquals(own, lastUrl(web));
            // An outside link must leave the WebView on the own page and instead go to the system
            // as an ACTION_VIEW intent with that address as its data.
            client.shouldOverrideUrlLoading(web, "http://www.example.com/news");
            assertEquals(screen[0].toString(), own, lastUrl(web));
            // Robolectric's getNextStartedActivity removes the intent it returns, and each pass
            // reads a different screen's shadow.
            Intent out = shadowOf(shown).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals("http://www.example.com/news", out.getDataString());
        }
    }

    @Test
    public void savingCallbacksAfterAScreenClosedAreIgnored() {
        // This test has no assertion: it passes as long as neither callback throws after the
        // screen is destroyed.
        for (Object[] screen : screens()) {
            ActivityController<Activity> shown = build(screen);
            WebView web = web(shown.get(), (int) screen[2]);
            // Runs the teardown steps in the order the system uses, so the callbacks arrive only
            // after destroy.
            shown.pause().stop().destroy();
            callBridge(web, "workorder", "Saveing", "");
            callBridge(web, "workorder", "SaveError", "");
        }
    }

    @Test
    public void homeOpensTheServiceHomeWhichOpensEachList() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        GridView grid = home.findViewById(R.id.gridview_home);
        // Makes the grid create its item views, which performItemClick needs before it can click
        // one.
        shadowOf(grid).populateItems();
        // Walks the adapter to the item named 派单管理; if no item has that name, getItem runs past
        // the end and the test fails with an exception.
        int item = 0;
        while (!"派单管理".equals(((HomeGongNengBean) grid.getAdapter().getItem(item)).getName())) item++;
        shadowOf(grid).performItemClick(item);
        started(home, KFgongdanshouyeActivity.class);
        // The rl_daiban row is a second way into the same screen, and its intent is the one used
        // to open the screen, so the screen gets exactly what home sends.
        click(home.findViewById(R.id.rl_daiban));
        Intent started = started(home, KFgongdanshouyeActivity.class);

        KFgongdanshouyeActivity kf = open(KFgongdanshouyeActivity.class, started);
        WebView web = web(kf, R.id.kf_gongdanshouye_web);
        String page = HOST + "order/order/main?" + query;
        assertEquals(page, lastUrl(web));
        // Finishing the page must push the user's permissions into it through GetPower, as JSON
        // whose series is 0016 and which contains 001600010001.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(lastUrl(web).startsWith("javascript:GetPower('{\"series\":\"0016\""));
        assertTrue(lastUrl(web).contains("001600010001"));

        // Bridge index i + 1 opens lists[i]; Yipaidan appears three times and the type extra tells
        // the three entries apart.
        Class<?>[] lists = {GongDanManageActivity.class, YipaidanActivity.class, PandanIngActivity.class, YipaidanActivity.class,
                GuanbiActivity.class, YipaidanActivity.class, CloseClueActivity.class, TongJiActivity.class};
        // -1 means no type extra: index 2 opens Yipaidan with type 1, index 4 opens Yipaidan with
        // type 2, index 5 opens Guanbi with type 2, and index 6 opens Yipaidan with type 3.
        int[] types = {-1, 1, -1, 2, 2, 3, -1, -1};
        for (int i = 0; i < lists.length; i++) {
            callBridge(web, "workorder", "redirectToList", i + 1);
            assertEquals(types[i], started(kf, lists[i]).getIntExtra("type", -1));
        }
        // Index 9 is past the last entry and must start nothing.
        callBridge(web, "workorder", "redirectToList", 9);
        assertNull(shadowOf(kf).getNextStartedActivity());
    }

    @Test
    public void waitingListOpensItsFormsAndConfirmsTheDispatch() throws Exception {
        GongDanManageActivity list = open(GongDanManageActivity.class, new Intent());
        WebView web = web(list, R.id.gongdan_web);
        assertEquals(HOST + "order/order/wait?" + query, lastUrl(web));

        // The add button opens the form screen with its title and an application URL built from
        // the same query.
        click(list.findViewById(R.id.add_gongdan));
        Intent add = started(list, NewGongDanActivity.class);
        assertEquals("新增工单", add.getStringExtra("title"));
        assertEquals(HOST + "order/order/application?" + query, add.getStringExtra("url"));

        // Closing clue 5 opens NoWorkOrderActivity with from set to 3 and the clue id passed as an
        // int.
        callBridge(web, "workorder", "close", 5);
        Intent close = started(list, NoWorkOrderActivity.class);
        assertEquals(3, close.getIntExtra("from", -1));
        assertEquals(5, close.getIntExtra("clueId", -1));
        // The second argument picks the follow kind: "0" gives type 1 and "1" gives type 3, with
        // the clue id carried along.
        callBridge(web, "workorder", "follow", 5, "0");
        assertEquals(1, started(list, AddFollowActivity.class).getIntExtra("type", -1));
        callBridge(web, "workorder", "follow", 6, "1");
        Intent follow = started(list, AddFollowActivity.class);
        assertEquals(3, follow.getIntExtra("type", -1));
        assertEquals(6, follow.getIntExtra("clueId", -1));
        // Both calls open PaidanNowActivity: a first dispatch sends type 1 and a restart sends
        // type 2.
        callBridge(web, "workorder", "RedirectToURL", 5);
        Intent now = started(list, PaidanNowActivity.class);
        assertEquals(5, now.getIntExtra("ClueId", -1));
        assertEquals(1, now.getIntExtra("type", -1));
        callBridge(web, "workorder", "RedirectReStartWorkOrder", 6);
        assertEquals(2, started(list, PaidanNowActivity.class).getIntExtra("type", -1));
        // "0" opens the clue detail with the id as a string, while "1" opens the work-order
        // detail; on this list the flag asserted is 6, not the 1 that was passed.
        callBridge(web, "workorder", "ShowDetail", 5, "0", "13800000002");
        Intent clue = started(list, ClueDetailActivity.class);
        assertEquals("5", clue.getStringExtra("clueId"));
        assertTrue(clue.getBooleanExtra("isfromorder", false));
        assertEquals("13800000002", clue.getStringExtra("mobile"));
        callBridge(web, "workorder", "ShowDetail", 6, "1", "13800000002");
        Intent order = started(list, KefuXiangqingActivity.class);
        assertEquals("6", order.getStringExtra("workId"));
        assertEquals(6, order.getIntExtra("flag", -1));

        // Pressing the confirm button must answer the page with saveApplicationCallBack('YES') and
        // dismiss the dialog.
        Dialog confirm = alert(web);
        assertEquals("是否立即派单？", text(confirm, R.id.tishi_tv));
        click(confirm.findViewById(R.id.tishi_btn_true));
        assertEquals("javascript:saveApplicationCallBack('YES')", lastUrl(web));
        assertFalse(confirm.isShowing());
        // A JSON result whose state is true reloads the waiting page and shows its message as a
        // toast.
        callBridge(web, "workorder", "redirectToList", "{\"state\":true,\"message\":\"派单成功\"}");
        assertEquals(HOST + "order/order/wait?" + query, lastUrl(web));
        assertEquals("派单成功", toast());

        // a user without the add permission gets no add button (signed in after a sign-out, which clears the session)
        SPUserInfoUtil.clear(RuntimeEnvironment.getApplication());
        // lisi is expected to lack the add permission, and a newly opened screen shows the
        // button's visibility for that user.
        support.signIn("lisi", "654321");
        GongDanManageActivity other = open(GongDanManageActivity.class, new Intent());
        assertEquals(View.GONE, other.findViewById(R.id.add_gongdan).getVisibility());
    }

    @Test
    public void dispatchingListWithdrawsRedispatchesAndReloads() {
        PandanIngActivity list = open(PandanIngActivity.class, new Intent());
        PullToRefreshWebView pull = list.findViewById(R.id.paidan_web);
        // The inner WebView is the one that loads pages and carries the bridge; the pull wrapper
        // only handles the refresh gesture.
        WebView web = pull.getRefreshableView();
        String page = HOST + "order/order/dispatching?" + query;
        assertEquals(page, lastUrl(web));

        // Withdraw opens ChehuiActivity with type 1, and a re-dispatch opens PaidanNowActivity
        // with type 2 and the id as ClueId.
        callBridge(web, "workorder", "withdraw", 7);
        Intent withdraw = started(list, ChehuiActivity.class);
        assertEquals(1, withdraw.getIntExtra("type", -1));
        assertEquals(7, withdraw.getIntExtra("workId", -1));
        callBridge(web, "workorder", "repaidan", 7);
        Intent again = started(list, PaidanNowActivity.class);
        assertEquals(7, again.getIntExtra("ClueId", -1));
        assertEquals(2, again.getIntExtra("type", -1));
        // Here the flag is passed as an int, and it arrives unchanged as the intent's flag.
        callBridge(web, "workorder", "ShowDetail", 7, 2, "13800000002");
        Intent detail = started(list, KefuXiangqingActivity.class);
        assertEquals("7", detail.getStringExtra("workId"));
        assertEquals(2, detail.getIntExtra("flag", -1));
        assertEquals("13800000002", detail.getStringExtra("mobile"));

        // The dummy script makes the last URL differ from the page, so the next assertion can only
        // pass if a reload actually happened.
        web.loadUrl("javascript:void(0)");
        callBridge(web, "workorder", "redirectToList", 1);
        assertEquals(page, lastUrl(web));
        web.loadUrl("javascript:void(0)");
        pullDown(pull);
        assertEquals(page, lastUrl(web));
    }

    @Test
    public void sentAcceptanceAndRefusedListsOpenTheirForms() {
        // Each row is {type extra, page path, header text}.
        String[][] kinds = {{"1", "acceptanceList", "待验收"}, {"2", "sentList", "已派单"}, {"3", "refuselworkorder", "已拒单"}};
        for (String[] kind : kinds) {
            YipaidanActivity shown = open(YipaidanActivity.class, new Intent().putExtra("type", Integer.parseInt(kind[0])));
            assertEquals(HOST + "order/order/" + kind[1] + "?" + query, lastUrl(web(shown, R.id.yipaidan_web)));
            assertEquals(kind[2], ((TextView) shown.findViewById(R.id.yipaidan_tv)).getText().toString());
        }
        YipaidanActivity list = open(YipaidanActivity.class, new Intent().putExtra("type", 2));
        PullToRefreshWebView pull = list.findViewById(R.id.yipaidan_web);
        WebView web = pull.getRefreshableView();
        String page = HOST + "order/order/sentList?" + query;

        // Edit opens the form with the work id as a string and isEdit set.
        callBridge(web, "workorder", "edit", 8);
        Intent edit = started(list, NewGongDanActivity.class);
        assertEquals("8", edit.getStringExtra("workId"));
        assertTrue(edit.getBooleanExtra("isEdit", false));
        // Following from this list always uses type 3, with the work id sent as clueId.
        callBridge(web, "workorder", "fllowWorkOrder", 8);
        Intent follow = started(list, AddFollowActivity.class);
        assertEquals(8, follow.getIntExtra("clueId", -1));
        assertEquals(3, follow.getIntExtra("type", -1));
        callBridge(web, "workorder", "ShowDetail", 8, "2", "13800000002");
        Intent detail = started(list, KefuXiangqingActivity.class);
        assertEquals("8", detail.getStringExtra("workId"));
        assertEquals(2, detail.getIntExtra("flag", -1));
        // redirectToPage takes everything as strings, and the flag arrives as an int, 3 here.
        callBridge(web, "workorder", "redirectToPage", "8", "3", "13800000002");
        assertEquals(3, started(list, KefuXiangqingActivity.class).getIntExtra("flag", -1));
        callBridge(web, "workorder", "withdraw", 8);
        Intent withdraw = started(list, ChehuiActivity.class);
        assertEquals(1, withdraw.getIntExtra("type", -1));
        assertEquals(8, withdraw.getIntExtra("workId", -1));
        callBridge(web, "workorder", "repaidan", 8);
        Intent again = started(list, PaidanNowActivity.class);
        assertEquals(8, again.getIntExtra("ClueId", -1));
        assertEquals(2, again.getIntExtra("type", -1));

        web.loadUrl("javascript:void(0)");
        // A result of "1" reloads the list, the same as a pull does.
        callBridge(web, "workorder", "redirectToList", "1");
        assertEquals(page, lastUrl(web));
        web.loadUrl("javascript:void(0)");
        pullDown(pull);
        assertEquals(page, lastUrl(web));
        // "0" shows a fixed failure toast, while JSON with state false shows the server's own
        // message.
        callBridge(web, "workorder", "redirectToList", "0");
        assertEquals("操作失败，请重试", toast());
        callBridge(web, "workorder", "redirectToList", "{\"state\":false,\"message\":\"工单已验收\"}");
        assertEquals("工单已验收", toast());

        // a page the list links to is the one a pull reloads; back returns to the list
        String track = HOST + "order/order/track?workId=8&flag=6&" + query;
        // The link is fed through the client, the same way a tapped link arrives.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, track);
        web.loadUrl("javascript:void(0)");
        pullDown(pull);
        assertEquals(track, lastUrl(web));
        // Back first returns to the list page instead of closing the screen.
        list.onBackPressed();
        assertEquals(page, lastUrl(web));
        assertFalse(list.isFinishing());
    }

    @Test
    public void successFailureAndClosedClueListsOpenDetails() {
        // With type 2 the screen opens on successfulworkorder, and its two tabs switch the same
        // WebView between the failed and successful pages.
        GuanbiActivity done = open(GuanbiActivity.class, new Intent().putExtra("type", 2));
        WebView web = web(done, R.id.close_web);
        assertEquals(HOST + "order/order/successfulworkorder?" + query, lastUrl(web));
        click(done.findViewById(R.id.closegongdan));
        assertEquals(HOST + "order/order/failworkorder?" + query, lastUrl(web));
        click(done.findViewById(R.id.closeclue));
        assertEquals(HOST + "order/order/successfulworkorder?" + query, lastUrl(web));
        // Flag 4 here is passed through unchanged to the work-order detail.
        callBridge(web, "workorder", "ShowDetail", 9, "4", "13800000002");
        Intent detail = started(done, KefuXiangqingActivity.class);
        assertEquals("9", detail.getStringExtra("workId"));
        assertEquals(4, detail.getIntExtra("flag", -1));
        assertEquals("13800000002", detail.getStringExtra("mobile"));

        CloseClueActivity closed = open(CloseClueActivity.class, new Intent());
        WebView clues = web(closed, R.id.close_clue_web);
        assertEquals(HOST + "order/order/CloseTrail?" + query, lastUrl(clues));
        // On the closed-clue list, "0" opens the clue detail and "5" opens the work-order detail
        // with flag 5.
        callBridge(clues, "workorder", "ShowDetail", 9, "0", "13800000002");
        Intent clue = started(closed, ClueDetailActivity.class);
        assertEquals("9", clue.getStringExtra("clueId"));
        assertTrue(clue.getBooleanExtra("isfromorder", false));
        callBridge(clues, "workorder", "ShowDetail", 9, "5", "13800000002");
        assertEquals(5, started(closed, KefuXiangqingActivity.class).getIntExtra("flag", -1));
    }

    @Test
    public void statisticsShowsItsReportsAndGoesBackToTheSummary() {
        TongJiActivity stats = open(TongJiActivity.class, new Intent());
        WebView web = web(stats, R.id.tongji_web);
        TextView title = stats.findViewById(R.id.tongji_title);
        String summary = HOST + "order/order/statistics?" + query;
        assertEquals(summary, lastUrl(web));
        // Bridge index i + 1 loads reports[i] into the same WebView and sets the title to match
        // it; index 1, for example, gives paidantongji and 派单统计.
        String[][] reports = {{"paidantongji", "派单统计"}, {"astatistics", "验收统计"}, {"closecluestatistics", "线索关闭"},
                {"followworkorderstatistics", "跟进统计"}};
        for (int i = 0; i < reports.length; i++) {
            callBridge(web, "workorder", "redirectToList", i + 1);
            assertEquals(HOST + "order/order/" + reports[i][0] + "?" + query, lastUrl(web));
            assertEquals(reports[i][1], title.getText().toString());
        }
        // As on the lists, "0" opens the clue detail and any other flag opens the work-order
        // detail.
        callBridge(web, "workorder", "ShowDetail", 10, "0", "13800000002");
        assertEquals("10", started(stats, ClueDetailActivity.class).getStringExtra("clueId"));
        callBridge(web, "workorder", "ShowDetail", 10, "3", "13800000002");
        assertEquals(3, started(stats, KefuXiangqingActivity.class).getIntExtra("flag", -1));

        // The first back returns to the summary and its title while the screen stays open; only
        // the second back finishes the screen.
        click(stats.findViewById(R.id.img_back));
        assertEquals(summary, lastUrl(web));
        assertEquals("统  计", title.getText().toString());
        assertFalse(stats.isFinishing());
        click(stats.findViewById(R.id.img_back));
        assertTrue(stats.isFinishing());
    }

    @Test
    public void signoutFromThePageClosesTheScreensAndOpensLogin() {
        KFgongdanshouyeActivity home = open(KFgongdanshouyeActivity.class, new Intent());
        YipaidanActivity list = open(YipaidanActivity.class, new Intent().putExtra("type", 2));
        WebView web = web(list, R.id.yipaidan_web);
        // A page body other than signout leaves the screen open and the stored Uid unchanged.
        callBridge(web, "workorder", "show", "<div>已派单</div>");
        assertFalse(list.isFinishing());
        assertEquals("1", SPUserInfoUtil.get(list, "Uid", ""));

        callBridge(web, "workorder", "show", "signout");
        // Idling the main looper runs any work the sign-out posted, before the checks read its
        // effects.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(list.isFinishing());
        // The home screen never received the call, so the sign-out must close other open screens
        // too, not just the one whose page answered.
        assertTrue(home.isFinishing());
        assertEquals("", SPUserInfoUtil.get(list, "Uid", ""));
        // Read from the application shadow, not an activity's; Android requires
        // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("您的账户已在其它设备登录", toast());
    }
}
