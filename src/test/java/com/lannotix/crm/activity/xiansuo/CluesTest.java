/*
 * Robolectric tests for the clue screens: the list, adding or editing a clue with the native
 * pickers, the detail, closing a clue and refusing a work order. As in the work-order tests, each
 * test opens a screen, plays the page through its bridges and WebViewClient, and asserts on loaded
 * URLs, started intents, popups and toasts. They also check the records the test server keeps.
 * Several screens reach the server off the main thread, so waitFor polls until a record, a field
 * or a view changes. Helpers decode escaped scripts (js), check the team box across apply popups,
 * and look up a clue on the server by id.
 */
package com.lannotix.crm.activity.xiansuo;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.ClueManageActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.gongdan.PaidanNowActivity;
import com.lannotix.crm.activity.mygongdan.MygongdanxiangqingActivity;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lannotix.crm.TestSupport.callBridge;
import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.lastUrl;
import static com.lannotix.crm.TestSupport.pickPicture;
import static com.lannotix.crm.TestSupport.popup;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clues: the list, adding/editing with the native pickers, the detail, closing a clue, refusing a work order. */
@RunWith(RobolectricTestRunner.class)
public class CluesTest {
    private TestSupport support;
    private String paras;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        support.signIn("zhangsan", "123456");
        // Read once after sign-in; every expected URL ends with it.
        paras = (String) SPUserInfoUtil.get(RuntimeEnvironment.getApplication(), "paras", "");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The text of a javascript: call with the \\uXXXX escapes of its argument read back. */
    static String js(WebView web) {
        // Matches a backslash, "u" and four lowercase hex digits; uppercase escapes are left as
        // they are.
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(lastUrl(web));
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(out).toString();
    }

    /** The team box of an apply popup, unticked and the popup closed, stays so in the next popup, which sends it so. */
    private void teamBoxCarriesOver(WebView web) {
        // Targets clue 3, which must exist on the server because clue() fails when no record
        // matches.
        String order = "{\"cid\":3,\"yytime\":\"2026-12-20 10:00\",\"yyaddress\":\"店内\"}";
        callBridge(web, "clue", "AppApplyOrder", order);
        View first = popup().getContentView();
        // The box starts ticked (the first apply sends isTeam "1"), so this click unticks it;
        // cancel then closes the popup without sending anything.
        click(first.findViewById(R.id.isTeam));
        click(first.findViewById(R.id.cancle));
        callBridge(web, "clue", "AppApplyOrder", order);
        View second = popup().getContentView();
        // The second popup keeps the unticked state from the first.
        assertFalse(((CheckBox) second.findViewById(R.id.isTeam)).isChecked());
        click(second.findViewById(R.id.confirm));
        waitFor(() -> clue(3).get("Apply") != null);
        // The application is sent with the box left unticked, so the server stores isTeam "0".
        assertEquals("0", ((Map<?, ?>) clue(3).get("Apply")).get("isTeam"));
    }

    private Map<String, Object> clue(int id) {
        // ClueId is compared as a string through BackendServer.str. get() throws when no clue has
        // that id.
        return support.server.clues.stream().filter(c -> backend.BackendServer.str(c.get("ClueId")).equals(String.valueOf(id))).findFirst().get();
    }

    @Test
    public void clueListLoadsItsPagesAndOpensEachJob() {
        // setup() drives the activity through create, start and resume, so the first page is
        // already loaded.
        ClueManageActivity list = Robolectric.buildActivity(ClueManageActivity.class).setup().get();
        // The WebView sits inside a PullToRefreshWebView and is reached through
        // getRefreshableView.
        WebView web = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) list.findViewById(R.id.clue_refreshweb)).getRefreshableView();
        String home = "http://crm.app.example/clue/home/index?uid=1&source=2&paras=" + paras;
        assertEquals(home, lastUrl(web));
        assertEquals(View.VISIBLE, list.findViewById(R.id.clue_add).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, home);
        // After the page finishes, GetPower must receive a permission list that contains this
        // code.
        assertTrue(lastUrl(web).startsWith("javascript:GetPower('") && lastUrl(web).contains("000800010004"));
        // The subordinates tab switches the same WebView to the inferior page.
        click(list.findViewById(R.id.clue_xiaji));
        String inferior = "http://crm.app.example/clue/inferior/index?uid=1&source=2&paras=" + paras;
        assertEquals(inferior, lastUrl(web));

        // The cid and xj numbers in the page's JSON arrive as String extras, and mobile is passed
        // through.
        callBridge(web, "clue", "AppOpenDetail", "{\"cid\":1,\"xj\":0,\"mobile\":\"13812345678\"}");
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ClueDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("clueId"));
        assertEquals("0", detail.getStringExtra("xj"));
        assertEquals("13812345678", detail.getStringExtra("mobile"));
        callBridge(web, "clue", "follow", 2);
        Intent follow = shadowOf(list).getNextStartedActivity();
        assertEquals(AddFollowActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(2, follow.getIntExtra("clueId", -1));
        // From the list, follow sends type 1 and close sends from 3.
        assertEquals(1, follow.getIntExtra("type", -1));
        callBridge(web, "clue", "close", 2);
        Intent close = shadowOf(list).getNextStartedActivity();
        assertEquals(NoWorkOrderActivity.class.getName(), close.getComponent().getClassName());
        assertEquals(3, close.getIntExtra("from", -1));

        // apply for an order: a time must be chosen in the date dialog first
        callBridge(web, "clue", "AppApplyOrder", "{\"cid\":1,\"yytime\":\"\",\"yyaddress\":\"广州天河4S店\"}");
        View apply = popup().getContentView();
        TextView time = apply.findViewById(R.id.yytime);
        assertEquals("请选择时间", time.getText().toString());
        click(apply.findViewById(R.id.confirm));
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        click(time);
        AlertDialog picker = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Accepting the date dialog fills the field as yyyy-MM-dd HH:mm.
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        click(apply.findViewById(R.id.confirm));
        assertFalse(popup().isShowing());
        waitFor(() -> clue(1).get("Apply") != null);
        Map<?, ?> applied = (Map<?, ?>) clue(1).get("Apply");
        // The server stores the chosen time and the page's address, with the team box still at its
        // ticked default.
        assertEquals(time.getText().toString(), applied.get("yyTime"));
        assertEquals("广州天河4S店", applied.get("yyAddress"));
        assertEquals("1", applied.get("isTeam"));
        // After a successful apply the list reloads the tab it is on, here the inferior page.
        waitFor(() -> inferior.equals(lastUrl(web)));
        teamBoxCarriesOver(web);
    }

    @Test
    public void editingAClueFillsThePageFromTheNativePickers() throws Exception {
        // A "clueId" extra puts the screen in edit mode: the edit title, with cid and isClient=0
        // in the URL.
        AddClueActivity add = Robolectric.buildActivity(AddClueActivity.class, new Intent().putExtra("clueId", "1")).setup().get();
        WebView web = add.findViewById(R.id.web_add_clue);
        assertEquals("修改线索", ((TextView) add.findViewById(R.id.kehu_title)).getText().toString());
        assertEquals("http://crm.app.example/clue/add/index?uid=1&source=2&cid=1&isClient=0&paras=" + paras, lastUrl(web));
        // a link to an outside site goes to the system; the page and its bridge stay
        String before = lastUrl(web);
        // An outside link starts an activity with that URL as its data, and the WebView's last URL
        // stays unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/news");
        assertEquals(before, lastUrl(web));
        assertEquals("http://www.example.com/news", shadowOf(add).getNextStartedActivity().getDataString());
        // The screen preloads clients, provinces and car brands from the server; the pickers are
        // used only once all three private fields are set.
        waitFor(() -> ReflectionHelpers.getField(add, "clientList") != null && ReflectionHelpers.getField(add, "provinceList") != null
                && ReflectionHelpers.getField(add, "carBrands") != null);

        // customers: the user's own
        callBridge(web, "clue", "GetClients");
        ListView clients = popup().getContentView().findViewById(R.id.lv_popup_client);
        shadowOf(clients).populateItems();
        // The server returns two clients; picking position 1 sends that client's JSON to
        // GetClientModel, and js() decodes its escaped characters.
        assertEquals(2, clients.getCount());
        shadowOf(clients).performItemClick(1);
        assertTrue(js(web).startsWith("javascript:GetClientModel('{\"CID\":2,\"Name\":\"陈先生\""));

        // province -> city -> county; the provinces are shown sorted: 安徽 (A) comes first though the server sends it last
        Thread.sleep(510);
        callBridge(web, "clue", "GetCity");
        View city = popup().getContentView();
        ListView provinces = city.findViewById(R.id.pinpai_listview);
        waitFor(() -> provinces.getAdapter() != null);
        shadowOf(provinces).populateItems();
        // The sorted adapter puts at position 0 the province the server lists last.
        assertTrue(((com.lannotix.crm.activity.zimu.SortBrandModel) provinces.getItemAtPosition(0)).getName().endsWith("安徽省"));
        shadowOf(provinces).performItemClick(0);
        ListView cities = city.findViewById(R.id.chexi_listview);
        waitFor(() -> cities.getVisibility() == View.VISIBLE);
        shadowOf(cities).populateItems();
        shadowOf(cities).performItemClick(0);
        ListView counties = city.findViewById(R.id.chexingg_listview);
        waitFor(() -> counties.getVisibility() == View.VISIBLE);
        shadowOf(counties).populateItems();
        shadowOf(counties).performItemClick(0);
        // The three picks send one JSON holding province, city and region ids and names, with each
        // id extending its parent's.
        assertEquals("javascript:GetCityFromApp('{\"ProvinceId\":\"34\",\"ProvinceName\":\"安徽省\",\"CityId\":\"3401\",\"CityName\":\"合肥市\","
                + "\"RegionId\":\"340102\",\"RegionName\":\"瑶海区\"}')", js(web));

        // brand -> series -> model
        Thread.sleep(510);
        callBridge(web, "clue", "GetCar");
        View car = popup().getContentView();
        ListView brands = car.findViewById(R.id.pinpai_listview);
        shadowOf(brands).populateItems();
        shadowOf(brands).performItemClick(0);
        ListView series = car.findViewById(R.id.chexi_listview);
        waitFor(() -> series.getVisibility() == View.VISIBLE);
        shadowOf(series).populateItems();
        shadowOf(series).performItemClick(0);
        ListView models = car.findViewById(R.id.chexingg_listview);
        waitFor(() -> models.getVisibility() == View.VISIBLE);
        shadowOf(models).populateItems();
        shadowOf(models).performItemClick(0);
        assertEquals("javascript:GetCarFromApp('{\"BrandId\":\"2\",\"CarSeries\":\"201\",\"CarModel\":\"20101\","
                + "\"ModelName\":\"2024款 奥迪A4L 40 TFSI 时尚动感型\"}')", js(web));

        click(add.findViewById(R.id.add_kehu_save));
        // Save only asks the page to run save(); the page answers through AddBackOff.
        assertEquals("javascript:save()", lastUrl(web));
        callBridge(web, "clue", "AddBackOff", "13900002222");
        assertTrue(add.isFinishing());
        // AddBackOff finishes the screen with result code 8 and returns the phone, which the
        // detail screen uses for calls.
        assertEquals(8, shadowOf(add).getResultCode());
        assertEquals("13900002222", shadowOf(add).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void pickersWhosePreloadFailedOpenWhenThePageAsksAgain() throws Exception {
        // the screen opens while the server can't be reached, so what it loads ahead fails
        support.server.stop();
        AddClueActivity add = Robolectric.buildActivity(AddClueActivity.class, new Intent()).setup().get();
        // Each request flag drops back to false once its request has ended, so this waits until
        // all three preloads have failed.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(add, "requestCarBranding") && !(boolean) ReflectionHelpers.getField(add, "requestCitying")
                && !(boolean) ReflectionHelpers.getField(add, "requestCustomering"));
        // Restarts the server on the port named by http.proxyPort so the app's requests reach it
        // again.
        support.server.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        WebView web = add.findViewById(R.id.web_add_clue);
        PopupWindow shown = null;
        for (String picker : new String[] {"GetCar", "GetCity", "GetClients"}) {
            Thread.sleep(510);
            // the page calls on the WebView's own thread; the server answers within half a second
            Thread page = new Thread(() -> callBridge(web, "clue", picker));
            page.start();
            page.join();
            // The popup seen last is kept so that waitFor accepts only a new popup that is
            // showing.
            PopupWindow before = shown;
            waitFor(() -> popup() != before && popup().isShowing());
            shown = popup();
        }
        // The last picker asked for is the clients one, so its list holds the two clients loaded
        // on this second try.
        ListView clients = shown.getContentView().findViewById(R.id.lv_popup_client);
        assertEquals(2, clients.getCount());
    }

    private ClueDetailActivity openDetail() {
        // Opens the detail for clue 1 with xj "0" and a mobile number, the extras the list passes.
        return Robolectric.buildActivity(ClueDetailActivity.class, new Intent().putExtra("clueId", "1").putExtra("xj", "0")
                .putExtra("mobile", "13812345678")).setup().get();
    }

    @Test
    public void clueDetailShowsItsTabsCallsAndDispatches() {
        ClueDetailActivity detail = openDetail();
        WebView web = detail.findViewById(R.id.web_clue_detail);
        // fromorder is empty because the intent has no such extra.
        String url = "http://crm.app.example/clue/detail/index?uid=1&source=2&cid=1&xj=0&fromorder=&paras=" + paras;
        assertEquals(url, lastUrl(web));
        // The activity tab loads the track page, where cid comes after uid; the info tab restores
        // the detail URL.
        click(detail.findViewById(R.id.clue_active));
        assertEquals("http://crm.app.example/clue/track/index?uid=1&cid=1&source=2&paras=" + paras, lastUrl(web));
        click(detail.findViewById(R.id.clue_info));
        assertEquals(url, lastUrl(web));

        // an edit hands back the new phone, which the call then uses
        callBridge(web, "clue", "XiuGai", 1);
        // XiuGai starts AddClueActivity for result with the clue id as a String.
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(AddClueActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("1", edit.intent.getStringExtra("clueId"));
        // Result code 8 with a new phone replaces the number the detail uses for calls.
        shadowOf(detail).receiveResult(edit.intent, 8, new Intent().putExtra("phone", "13900002222"));
        // the call goes through the server with the whole number; the dialog shows it masked
        assertEquals(View.VISIBLE, detail.findViewById(R.id.clue_call).getVisibility());
        click(detail.findViewById(R.id.clue_call));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // The new number shown masked to its first three and last four digits.
        assertEquals("139****2222", ((TextView) call.findViewById(R.id.call_number)).getText().toString());
        click(call.findViewById(R.id.confirm));
        waitFor(() -> !call.isShowing());
        assertEquals("呼叫已发起，请注意接听来电", ShadowToast.getTextOfLatestToast());
        Map<String, String> placed = support.server.calls.get(0);
        assertEquals("13900002222", placed.get("called"));
        // Clue calls are recorded with type 2 and the clue id as sourceid; work orders use type 3.
        assertEquals("2", placed.get("type"));
        assertEquals("1", placed.get("sourceid"));

        // A present time but an empty address is refused with a toast; typing one into the popup
        // lets the apply through.
        callBridge(web, "clue", "AppApplyOrder", "{\"cid\":2,\"yytime\":\"2026-12-20 10:00\",\"yyaddress\":\"\"}");
        View apply = popup().getContentView();
        click(apply.findViewById(R.id.confirm));
        assertEquals("请输入地点", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.yyaddress)).setText("客户家中");
        click(apply.findViewById(R.id.confirm));
        waitFor(() -> clue(2).get("Apply") != null);
        assertEquals("2026-12-20 10:00", ((Map<?, ?>) clue(2).get("Apply")).get("yyTime"));
        // The same team-box check, run from the detail screen.
        teamBoxCarriesOver(web);

        String[] pics = {"0", "http://image1.app.example/CRM/upload/a.jpg"};
        callBridge(web, "clue", "OpenPic", (Object) pics);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(pics[1], preview.getStringArrayExtra("list")[1]);
        // LiJiPaiDan opens the dispatch screen with the clue id as an int "ClueId" and type 1, and
        // finishes the detail.
        callBridge(web, "clue", "LiJiPaiDan", 1);
        Intent dispatch = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaidanNowActivity.class.getName(), dispatch.getComponent().getClassName());
        assertEquals(1, dispatch.getIntExtra("ClueId", -1));
        assertEquals(1, dispatch.getIntExtra("type", -1));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void closingAClueNeedsAReasonAndClosesTheDetail() throws Exception {
        ClueDetailActivity detail = openDetail();
        // Closing from the detail starts NoWorkOrderActivity for result with request code 183.
        callBridge(detail.findViewById(R.id.web_clue_detail), "clue", "close", 1);
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(183, started.requestCode);
        NoWorkOrderActivity close = Robolectric.buildActivity(NoWorkOrderActivity.class, started.intent).setup().get();
        assertEquals("关闭线索", ((TextView) close.findViewById(R.id.txt_no_work_title)).getText().toString());
        // Without a reason, submit shows a toast and the screen stays open.
        click(close.findViewById(R.id.txt_no_work_submit));
        assertEquals("请输入关闭线索原因", ShadowToast.getTextOfLatestToast());
        assertFalse(close.isFinishing());

        pickPicture(close);
        ((EditText) close.findViewById(R.id.et_no_work)).setText("客户已在别处购车");
        // refused once (the session ended elsewhere once the picture was up, the app's main thread held meanwhile),
        // then sent again: the picture goes once
        close.findViewById(R.id.txt_no_work_submit).performClick();
        for (int i = 0; i < 500 && support.server.images.isEmpty(); i++) Thread.sleep(20);
        // Blanking the stored token for uid "1" makes the server refuse the rest of the
        // submission; put returns the old token, which is restored afterwards.
        String token = support.server.tokens.put("1", "");
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        support.server.tokens.put("1", token);
        // The retry must not upload the picture again, so the close record lists exactly one image
        // and it is one the server holds.
        click(close.findViewById(R.id.txt_no_work_submit));
        waitFor(close::isFinishing);
        assertEquals("线索已关闭", ShadowToast.getTextOfLatestToast());
        Map<?, ?> closed = (Map<?, ?>) clue(1).get("Close");
        // A closed clue has State "2", and its Close record keeps the reason and the image ids.
        assertEquals("2", clue(1).get("State"));
        assertEquals("客户已在别处购车", closed.get("reason"));
        assertTrue(support.server.images.containsKey(((List<?>) closed.get("Imgs")).get(0)));
        assertEquals(1, ((List<?>) closed.get("Imgs")).size());
        // Passing the close screen's own result code and intent back to the detail makes the
        // detail finish.
        shadowOf(detail).receiveResult(started.intent, shadowOf(close).getResultCode(), shadowOf(close).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void refusingAWorkOrderClosesTheOrderScreen() {
        // A work order opened with flag 1; refuse reuses NoWorkOrderActivity with its refusal
        // title.
        MygongdanxiangqingActivity order = Robolectric.buildActivity(MygongdanxiangqingActivity.class,
                new Intent().putExtra("workId", 1).putExtra("flag", 1)).setup().get();
        callBridge(order.findViewById(R.id.xiangqing_web), "workorder", "refuse", 1);
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        NoWorkOrderActivity refuse = Robolectric.buildActivity(NoWorkOrderActivity.class, started.intent).setup().get();
        assertEquals("拒绝工单", ((TextView) refuse.findViewById(R.id.txt_no_work_title)).getText().toString());
        ((EditText) refuse.findViewById(R.id.et_no_work)).setText("不在服务区域");
        click(refuse.findViewById(R.id.txt_no_work_submit));
        waitFor(refuse::isFinishing);
        Map<String, Object> o = support.server.orders.get(0);
        // The refused order gets State "3", and its Refuse record keeps the reason as DealReason.
        assertEquals("3", o.get("State"));
        assertEquals("不在服务区域", ((Map<?, ?>) o.get("Refuse")).get("DealReason"));
        shadowOf(order).receiveResult(started.intent, shadowOf(refuse).getResultCode(), shadowOf(refuse).getResultIntent());
        assertTrue(order.isFinishing());
    }
}
