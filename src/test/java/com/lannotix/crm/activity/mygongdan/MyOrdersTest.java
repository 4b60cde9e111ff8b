/*
 * Robolectric tests that check the native side of the work-order H5 screens by standing in for the
 * page. Each test opens an activity with an intent and takes its WebView. It then invokes the
 * JavaScript bridge methods or fires the WebViewClient and WebChromeClient callbacks itself. It
 * asserts on the last URL or javascript: call loaded, on the activities started, and on dialogs,
 * toasts and the requests the test server recorded. Each test gets a fresh TestSupport, signed in
 * before it runs and stopped after it, with the static location cleared. A location exists only
 * once a test calls TestSupport.setLocation.
 */
package com.lannotix.crm.activity.mygongdan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.gongdan.DaichuliActivity;
import com.lannotix.crm.activity.xiansuo.AddClueActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lannotix.crm.TestSupport.callBridge;
import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.lastUrl;
import static com.lannotix.crm.TestSupport.open;
import static com.lannotix.crm.TestSupport.started;
import static com.lannotix.crm.TestSupport.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的工单: the H5 screens' native side, the test playing the page through the bridges. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    /**
     * The address given to setLocation and expected back in the scripts and in the server's call
     * record, quoted by JSONObject.quote on some screens and inserted raw on others.
     */
    private static final String PLACE = "上海市黄浦区南京东路1号";
    /**
     * The Robolectric application, used to read the preferences that signIn writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp; its server keeps the calls, clues and orders that the assertions
     * inspect.
     */
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        // Every expected page URL below carries uid=1, which is the uid this sign-in leaves in the
        // preferences.
        support = new TestSupport();
        support.signIn("zhangsan", "123456");
        // Clears the static location on MyApplication so that no address or coordinates carry over
        // from an earlier test.
        MyApplication.address = "";
        MyApplication.longitude = 0;
        MyApplication.latitude = 0;
    }

    @After
    public void tearDown() {
        // Stops the support and its server so the next test's TestSupport starts from nothing.
        support.stop();
    }

    /**
     * The "paras" value saved at sign-in, which every page URL ends with; it falls back to "" when
     * nothing is stored.
     */
    private String paras() {
        return (String) SPUserInfoUtil.get(context, "paras", "");
    }

    /** Taps the OK button of the confirm dialog after checking its question. */
    private static void confirm(String question) {
        // Reads the most recent dialog, so the confirm must be the last dialog shown before this
        // is called.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tishi_tv)).getText().toString());
        // tishi_btn_true is the OK button; the dialog must be dismissed afterwards or the next
        // assertion fails.
        click(dialog.findViewById(R.id.tishi_btn_true));
        assertFalse(dialog.isShowing());
    }

    /** Plays the page's alert(), which the screens take as the ask for a native confirm. */
    private static void alert(WebView web) {
        // Passes an empty message and a JsResult whose reply listener does nothing; only the fact
        // that an alert arrived matters to the screens.
        shadowOf(web).getWebChromeClient().onJsAlert(web, lastUrl(web), "", new JsResult(result -> { }));
    }

    /** Plays the page's call as the WebView makes it, on its own thread, then lets the main looper run what it posted. */
    private static void callBridgeOffMain(WebView web, String name, String method, Object... args) throws InterruptedException {
        // A one-slot array carries the failure out of the lambda, because a lambda can only
        // capture effectively final locals.
        Throwable[] thrown = {null};
        Thread bridge = new Thread(() -> {
            try {
                callBridge(web, name, method, args);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // Joining makes sure the bridge call has returned before anything is checked.
        bridge.join();
        // Rethrows on the test thread, because an exception left on the helper thread would not
        // fail the test.
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        // Runs whatever the bridge method posted to the main thread, such as the confirm dialog,
        // so the caller can see it straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps every URL and script the WebView is given, in order (Robolectric keeps only the last). */
    @Implements(WebView.class)
    public static class LoggingWebView extends ShadowWebView {
        /**
         * Kept per WebView shadow and in call order; the sign-out test clears it before firing the
         * page callbacks.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Delegating keeps Robolectric's own record of the last URL up to date, so lastUrl
            // still works under this shadow.
            super.loadUrl(url);
        }
    }

    @Test
    public void homeLoadsWithPermissionsAndOpensTheLists() {
        MyGDshouyeActivity home = open(MyGDshouyeActivity.class, new Intent());
        WebView web = web(home, R.id.wgd_shouye_web);
        // The home page URL carries uid, source=2 and the stored paras, in that order.
        String url = URL.GONGDAN_SHOUYE + "?uid=1&source=2&paras=" + paras();
        assertEquals(url, lastUrl(web));
        // Finishing the page makes the screen push the permission JSON into GetPower; the check
        // covers only its start, with series "0009".
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:GetPower('{\"series\":\"0009\""));

        callBridge(web, "uWorkOreder", "TobeProce");
        started(home, DaichuliActivity.class);
        callBridge(web, "uWorkOreder", "HaveSentaSingle");
        started(home, GendanzhongActivity.class);
        String[] lists = {"USuccessfulWorkOrder", "UFailWorkOrder", "URefuselWorkOrder"};
        // The {type, flag} pairs that each result list passes to XiugaiActivity: success 1 and 4,
        // fail 2 and 3, refuse 3 and 5.
        int[][] typeFlag = {{1, 4}, {2, 3}, {3, 5}};
        for (int i = 0; i < lists.length; i++) {
            callBridge(web, "uWorkOreder", lists[i]);
            Intent list = started(home, XiugaiActivity.class);
            assertEquals(typeFlag[i][0], list.getIntExtra("type", -1));
            assertEquals(typeFlag[i][1], list.getIntExtra("flag", -1));
        }
        String[] pics = {"0", "http://image1.app.example/a.jpg"};
        // The cast to Object makes varargs pass the array as a single argument instead of
        // spreading it; the array reaches the preview unchanged as "list".
        callBridge(web, "uWorkOreder", "OpenPic", (Object) pics);
        assertArrayEquals(pics, started(home, PhotoPreviewActivity.class).getStringArrayExtra("list"));
    }

    @Test
    public void ordersInProgressOpenTheirJobsAndCloseWithTheLatestLocation() throws Exception {
        GendanzhongActivity orders = open(GendanzhongActivity.class, new Intent());
        WebView web = web(orders, R.id.genjin_web);
        String url = URL.MYGONGDAN_GENJINZHONG + "?uid=1&source=2&paras=" + paras();
        assertEquals(url, lastUrl(web));

        // updateClue hands the clue id on as a String extra, while follow below sends it as an
        // int, with type 4 from this screen.
        callBridge(web, "workorder", "updateClue", 5);
        assertEquals("5", started(orders, AddClueActivity.class).getStringExtra("clueId"));
        callBridge(web, "workorder", "follow", 5);
        Intent follow = started(orders, AddFollowActivity.class);
        assertEquals(5, follow.getIntExtra("clueId", -1));
        assertEquals(4, follow.getIntExtra("type", -1));
        callBridge(web, "workorder", "redirectToFinishOrder", 9);
        assertEquals("9", started(orders, FinishWorkOrderActivity.class).getStringExtra("workId"));
        callBridge(web, "workorder", "detailsWorkOrder", 9, "13812345678");
        Intent detail = started(orders, MygongdanxiangqingActivity.class);
        assertEquals(2, detail.getIntExtra("flag", -1));
        assertEquals(9, detail.getIntExtra("workId", -1));
        assertEquals("13812345678", detail.getStringExtra("mobile"));

        // setLocation takes latitude first, but the scripts expect longitude first, as in
        // "121.47,31.23".
        TestSupport.setLocation(31.23, 121.47, PLACE);
        // closeWorkOrder is called off the main thread, the way a real page calls it, so the
        // screen has to post its confirm dialog to the main looper.
        callBridgeOffMain(web, "workorder", "closeWorkOrder", 9);
        confirm("是否确定结束本次工单");
        // This screen quotes its three arguments with single quotes and inserts the address raw,
        // unlike the detail screen's JSON-quoted form further down.
        assertEquals("javascript:closingWorksheet('121.47,31.23','9','" + PLACE + "')", lastUrl(web));

        // "false" only shows the message as a toast; the page is not reloaded, so the last call is
        // still the closing script.
        callBridge(web, "workorder", "redirectToList", "false", "关闭失败");
        assertEquals("关闭失败", ShadowToast.getTextOfLatestToast());
        assertTrue(lastUrl(web).startsWith("javascript:closingWorksheet"));
        // "true" shows the toast and reloads the list URL the screen opened with.
        callBridge(web, "workorder", "redirectToList", "true", "工单已关闭");
        assertEquals("工单已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(url, lastUrl(web));
    }

    @Test
    public void resultListsTitleTheirPageAndOpenDetailsWithTheirFlag() {
        int[][] typeFlag = {{1, 4}, {2, 3}, {3, 5}};
        String[] titles = {"成功工单", "失败工单", "拒绝工单"};
        String[] pages = {URL.GONGDAN_SUCCESS, URL.GONGDAN_FAIL, URL.GONGDAN_REFUSE};
        for (int i = 0; i < 3; i++) {
            XiugaiActivity list = open(XiugaiActivity.class, new Intent().putExtra("type", typeFlag[i][0]).putExtra("flag", typeFlag[i][1]));
            assertEquals(titles[i], ((TextView) list.findViewById(R.id.xiugai_tv)).getText().toString());
            WebView web = web(list, R.id.xiugai_web);
            // flag sits between uid and source in the list URL, and the title follows type.
            assertEquals(pages[i] + "?uid=1&flag=" + typeFlag[i][1] + "&source=2&paras=" + paras(), lastUrl(web));
            // These lists use the bridge named "clue", and the detail they open keeps the list's
            // flag.
            callBridge(web, "clue", "detailsWorkOrder", 7);
            Intent detail = started(list, MygongdanxiangqingActivity.class);
            assertEquals(7, detail.getIntExtra("workId", -1));
            assertEquals(typeFlag[i][1], detail.getIntExtra("flag", -1));
        }
    }

    @Test
    public void orderDetailCallsAcceptsClosesAndClosesOnRefusal() throws Exception {
        MygongdanxiangqingActivity detail = open(MygongdanxiangqingActivity.class,
                new Intent().putExtra("flag", 2).putExtra("workId", 9).putExtra("mobile", "13812345678"));
        WebView web = web(detail, R.id.xiangqing_web);
        String url = URL.MYGONGDAN_XIANGQING + "?workId=9&flag=2&source=2&uid=1&paras=" + paras();
        assertEquals(url, lastUrl(web));
        // The track tab loads its page without flag; the info tab then reloads the original detail
        // URL.
        click(detail.findViewById(R.id.clueguiji));
        assertEquals(URL.KEFU_GONGDANGUIJI + "?workId=9&source=2&uid=1&paras=" + paras(), lastUrl(web));
        click(detail.findViewById(R.id.xinxibase));
        assertEquals(url, lastUrl(web));
        TestSupport.setLocation(31.23, 121.47, PLACE);
        // Once a location is set, finishing the page sends it as a JSON string quoted a second
        // time, so the inner quotes reach the page escaped and the coordinates travel as strings.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        String where = "{\"address\":" + JSONObject.quote(PLACE) + ",\"longitude\":\"121.47\",\"latitude\":\"31.23\"}";
        assertEquals("javascript:getAddressName(" + JSONObject.quote(where) + ")", lastUrl(web));

        // the call, through the backend
        View call = detail.findViewById(R.id.gongdan_call);
        // The call button is shown here because flag is 2, the signed-in user has the permission
        // and the number is a full eleven digits.
        assertEquals(View.VISIBLE, call.getVisibility());
        click(call);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The number is masked to its first three and last four digits, with four stars in
        // between.
        assertEquals("138****5678", ((TextView) dialog.findViewById(R.id.call_number)).getText().toString());
        click(dialog.findViewById(R.id.confirm));
        // The dialog closes only once the call request has been handled, so the test polls rather
        // than checking straight after the click.
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals("呼叫已发起，请注意接听来电", ShadowToast.getTextOfLatestToast());
        // The server records uid, the full number, type 3 for a work order, the workId as
        // sourceid, and "longitude,latitude" with the address.
        Map<String, String> placed = support.server.calls.get(0);
        assertEquals("1", placed.get("uid"));
        assertEquals("13812345678", placed.get("called"));
        assertEquals("3", placed.get("type"));
        assertEquals("9", placed.get("sourceid"));
        assertEquals("121.47,31.23", placed.get("coordinate"));
        assertEquals(PLACE, placed.get("address"));

        // accept, close
        alert(web);
        confirm("是否确认接单");
        String accepted = "{\"yes\":\"YES\",\"coords\":\"121.47,31.23\",\"address\":" + JSONObject.quote(PLACE) + "}";
        assertEquals("javascript:acceptCallBack(" + JSONObject.quote(accepted) + ")", lastUrl(web));
        callBridgeOffMain(web, "workorder", "closeWorkOrder", 9);
        confirm("是否确定结束本次工单");
        // On this screen closingWorksheet receives JSON-quoted, double-quoted arguments.
        assertEquals("javascript:closingWorksheet(\"121.47,31.23\",\"9\"," + JSONObject.quote(PLACE) + ")", lastUrl(web));

        // the screens it opens
        callBridge(web, "workorder", "updateClue", 5);
        assertEquals("5", started(detail, AddClueActivity.class).getStringExtra("clueId"));
        callBridge(web, "workorder", "follow", 5);
        Intent follow = started(detail, AddFollowActivity.class);
        assertEquals(5, follow.getIntExtra("clueId", -1));
        // From the detail screen, follow sends type 3, where the in-progress list sends 4.
        assertEquals(3, follow.getIntExtra("type", -1));
        callBridge(web, "workorder", "redirectToFinishOrder", 9);
        assertEquals("9", started(detail, FinishWorkOrderActivity.class).getStringExtra("workId"));
        String[] pics = {"1", "http://image1.app.example/a.jpg", "http://image1.app.example/b.jpg"};
        callBridge(web, "workorder", "OpenPic", (Object) pics);
        assertArrayEquals(pics, started(detail, PhotoPreviewActivity.class).getStringArrayExtra("list"));

        // refusal: NoWorkOrder's result 1000 closes the detail
        callBridge(web, "workorder", "redirectToList", "false", "操作失败");
        // A failed result only shows the message; the detail screen stays open.
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // refuse starts NoWorkOrderActivity for result with request code 1000, passing the workId
        // as "clueId" and from 2.
        callBridge(web, "workorder", "refuse", 9);
        ShadowActivity.IntentForResult refuse = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(NoWorkOrderActivity.class.getName(), refuse.intent.getComponent().getClassName());
        assertEquals(1000, refuse.requestCode);
        assertEquals(9, refuse.intent.getIntExtra("clueId", -1));
        assertEquals(2, refuse.intent.getIntExtra("from", -1));
        shadowOf(detail).receiveResult(refuse.intent, 1000, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void callButtonNeedsFlag2ThePermissionAndANumber() {
        // Three hidden cases: flag 1 with a valid number, a three-digit number, and no "mobile"
        // extra at all.
        Intent[] hidden = {
                new Intent().putExtra("flag", 1).putExtra("workId", 9).putExtra("mobile", "13812345678"),
                new Intent().putExtra("flag", 2).putExtra("workId", 9).putExtra("mobile", "123"),
                new Intent().putExtra("flag", 2).putExtra("workId", 9)};
        for (Intent intent : hidden) {
            assertEquals(View.GONE, open(MygongdanxiangqingActivity.class, intent).findViewById(R.id.gongdan_call).getVisibility());
        }
        // With flag 5 the track tab is hidden as well.
        MygongdanxiangqingActivity refused = open(MygongdanxiangqingActivity.class, new Intent().putExtra("flag", 5).putExtra("workId", 9));
        assertEquals(View.GONE, refused.findViewById(R.id.clueguiji).getVisibility());
        // Clearing the preferences and signing in as the second user gives a session without the
        // call permission, so a valid number still leaves the button hidden.
        SPUserInfoUtil.clear(context);
        support.signIn("lisi", "654321");
        Intent withNumber = new Intent().putExtra("flag", 2).putExtra("workId", 9).putExtra("mobile", "13812345678");
        assertEquals(View.GONE, open(MygongdanxiangqingActivity.class, withNumber).findViewById(R.id.gongdan_call).getVisibility());
    }

    @Test
    public void finishingAnOrderConfirmsAndClosesOnSuccess() {
        // This screen takes workId as a String extra and appends it at the end of its URL.
        FinishWorkOrderActivity finish = open(FinishWorkOrderActivity.class, new Intent().putExtra("workId", "9"));
        WebView web = web(finish, R.id.web_finish);
        String url = URL.GONGDAN + "order/uorder/finishWorkOrder?uid=1&source=2&paras=" + paras() + "&workId=9";
        assertEquals(url, lastUrl(web));
        TestSupport.setLocation(31.23, 121.47, PLACE);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // This screen sends the location in single quotes with the address raw.
        assertEquals("javascript:getAddressName('{\"address\":\"" + PLACE + "\",\"longitude\":\"121.47\",\"latitude\":\"31.23\"}')", lastUrl(web));
        // The submit button only asks the page to run finishWorkOrder(). The page's alert then
        // brings up the native confirm, and OK answers 'YES'.
        click(finish.findViewById(R.id.txt_no_work_submit));
        assertEquals("javascript:finishWorkOrder()", lastUrl(web));
        alert(web);
        confirm("是否确认提交");
        assertEquals("javascript:saveFinishWorkOrderCallBack('YES')", lastUrl(web));
        // "false" keeps the screen open with the message shown; "true" below finishes it.
        callBridge(web, "workorder", "redirectToList", "false", "请填写完成说明");
        assertEquals("请填写完成说明", ShadowToast.getTextOfLatestToast());
        assertFalse(finish.isFinishing());
        callBridge(web, "workorder", "redirectToList", "true", "提交成功");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(finish.isFinishing());
    }

    /** Once the page has loaded, a script hands its body to the bridge it names; a body of "signout" signs the user out. */
    @Test
    @Config(shadows = LoggingWebView.class)
    public void serverSignOutOnEveryScreen() {
        // Each row holds the activity class, its starting intent and the id of its WebView.
        Object[][] screens = {
                {MyGDshouyeActivity.class, new Intent(), R.id.wgd_shouye_web},
                {GendanzhongActivity.class, new Intent(), R.id.genjin_web},
                {XiugaiActivity.class, new Intent().putExtra("type", 1).putExtra("flag", 4), R.id.xiugai_web},
                {MygongdanxiangqingActivity.class, new Intent().putExtra("flag", 2).putExtra("workId", 9), R.id.xiangqing_web},
                {FinishWorkOrderActivity.class, new Intent().putExtra("workId", "9"), R.id.web_finish}};
        // Captures the name of the bridge the script hands document.body.innerHTML to.
        Pattern script = Pattern.compile("javascript:(\\w+)\\.show\\(document\\.body\\.innerHTML\\);");
        for (Object[] screen : screens) {
            // A signout in the previous round cleared Uid, so the user is signed in again before
            // the next screen opens.
            if (!"1".equals(SPUserInfoUtil.get(context, "Uid", ""))) support.signIn("zhangsan", "123456");
            @SuppressWarnings("unchecked")
            Activity page = open((Class<? extends Activity>) screen[0], (Intent) screen[1]);
            WebView web = web(page, (Integer) screen[2]);
            List<String> loaded = ((LoggingWebView) Shadow.extract(web)).loaded;
            String name = page.getClass().getSimpleName();
            // Clearing the list means only what this page's own callbacks load is counted.
            loaded.clear();
            shadowOf(web).getWebViewClient().onPageStarted(web, lastUrl(web), null);
            // Starting a page must load nothing.
            assertEquals(name, List.of(), loaded);
            shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(web));
            // Only the first load after onPageFinished is checked; later loads such as GetPower
            // are allowed.
            Matcher m = script.matcher(loaded.get(0));
            assertTrue(loaded.get(0), m.matches());
            // An ordinary body must leave the screen open.
            callBridge(web, m.group(1), "show", "<div>工单</div>");
            assertFalse(page.isFinishing());
            callBridge(web, m.group(1), "show", "signout");
            assertTrue(name, page.isFinishing());
            assertEquals(name, "", SPUserInfoUtil.get(context, "Uid", ""));
            // The login screen is started through the application context, not through the
            // activity.
            Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(name, LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("您的账户已在其它设备登录", ShadowToast.getTextOfLatestToast());
        }
    }
}
