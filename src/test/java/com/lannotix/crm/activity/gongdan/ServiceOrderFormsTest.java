/*
 * Tests the work-order screens, which load server pages in a WebView and exchange calls with them
 * through the workorder bridge. Each test opens a screen and compares the URL it loaded against
 * HOST plus a path and the shared query. It then plays the page's side by calling bridge methods
 * and the app's side by clicking native buttons. The javascript: URLs the screen loads in reply
 * show what it sent back. Confirm dialogs are reached through alert(web), and each picker is a
 * popup of three chained lists, where every tap asks the test server for the next level.
 */
package com.lannotix.crm.activity.gongdan;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.NoWorkOrderActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.mygongdan.MygongdanxiangqingActivity;
import com.lannotix.crm.activity.zimu.SortBrandModel;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.lannotix.crm.TestSupport.HOST;
import static com.lannotix.crm.TestSupport.alert;
import static com.lannotix.crm.TestSupport.callBridge;
import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.lastUrl;
import static com.lannotix.crm.TestSupport.open;
import static com.lannotix.crm.TestSupport.popup;
import static com.lannotix.crm.TestSupport.started;
import static com.lannotix.crm.TestSupport.text;
import static com.lannotix.crm.TestSupport.toast;
import static com.lannotix.crm.TestSupport.waitFor;
import static com.lannotix.crm.TestSupport.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service work-order forms: detail, withdraw/accept, dispatch, new/edit order, and the employee's pending list. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderFormsTest {
    private TestSupport support;
    /**
     * Shared URL tail: uid, source and the paras value stored at sign-in; query.substring(6) drops
     * the leading uid=1&, which is 6 characters, for pages that place uid earlier.
     */
    private String query;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        support.signIn("zhangsan", "123456");
        // Read after signIn, so paras holds the value stored by signing in.
        query = "uid=1&source=2&paras=" + SPUserInfoUtil.get(RuntimeEnvironment.getApplication(), "paras", "");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Shows the list in the picker popup and taps its first row. */
    private static void tapFirst(ListView list) {
        // The list's rows must be filled before a position can be clicked.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
    }

    @Test
    public void orderDetailShowsItsTabsCallsTheCustomerAndOpensItsForms() {
        KefuXiangqingActivity detail = open(KefuXiangqingActivity.class,
                new Intent().putExtra("workId", "12").putExtra("flag", 2).putExtra("mobile", "13812345678"));
        WebView web = web(detail, R.id.kefu_xiangqing_web);
        // The detail page puts uid, workId and flag first and then the rest of the query, e.g.
        // ...flag=2&source=2&paras=....
        String page = HOST + "order/uorder/detailsworkorder?uid=1&workId=12&flag=2&" + query.substring(6);
        assertEquals(page, lastUrl(web));
        click(detail.findViewById(R.id.yanshouclueguiji));
        // The track tab loads with flag 6 even though the screen was opened with flag 2; the base
        // tab returns to the first page.
        assertEquals(HOST + "order/order/track?workId=12&flag=6&" + query, lastUrl(web));
        click(detail.findViewById(R.id.yanshouxinxibase));
        assertEquals(page, lastUrl(web));

        click(detail.findViewById(R.id.clue_call));
        Dialog call = ShadowDialog.getLatestDialog();
        // The dialog masks the number, keeping the first three and last four digits: 13812345678
        // shows as 138****5678.
        assertEquals("138****5678", text(call, R.id.call_number));
        click(call.findViewById(R.id.confirm));
        waitFor(() -> !support.server.calls.isEmpty());
        Map<String, String> placed = support.server.calls.get(0);
        assertEquals("13812345678", placed.get("called"));
        assertEquals("3", placed.get("type"));
        // The server receives the full number, call type 3, and the work id as source.
        assertEquals("12", placed.get("sourceid"));
        // The dialog closes, and the success toast shows, only after the call request has been
        // handled.
        waitFor(() -> !call.isShowing());
        assertEquals("呼叫已发起，请注意接听来电", toast());

        // follow starts a follow-up of type 3 whose clueId is this order's id.
        callBridge(web, "workorder", "follow", 12);
        Intent follow = started(detail, AddFollowActivity.class);
        assertEquals(12, follow.getIntExtra("clueId", -1));
        assertEquals(3, follow.getIntExtra("type", -1));
        callBridge(web, "workorder", "edit", 12);
        // edit opens the order form in edit mode, passing the id as a string.
        Intent edit = started(detail, NewGongDanActivity.class);
        assertEquals("12", edit.getStringExtra("workId"));
        assertTrue(edit.getBooleanExtra("isEdit", false));
        // Restart passes the id as ClueId with type 2, which the dispatch form turns into flag=1
        // and workId.
        callBridge(web, "workorder", "RedirectReStartWorkOrder", 12);
        Intent again = started(detail, PaidanNowActivity.class);
        assertEquals(12, again.getIntExtra("ClueId", -1));
        assertEquals(2, again.getIntExtra("type", -1));
        callBridge(web, "workorder", "withdraw", 12);
        // withdraw opens the shared form as type 1; redirectToPage below opens it as type 2 and
        // also closes the detail.
        assertEquals(1, started(detail, ChehuiActivity.class).getIntExtra("type", -1));
        String[] pictures = {"0", "http://image1.app.example/CRM/upload/a.jpg"};
        // The cast passes the array as one argument instead of spreading it as varargs, and the
        // preview must receive it unchanged.
        callBridge(web, "workorder", "OpenPic", (Object) pictures);
        assertArrayEquals(pictures, started(detail, PhotoPreviewActivity.class).getStringArrayExtra("list"));
        // A dummy load lets the next check prove that redirectToList loads the detail page again.
        web.loadUrl("javascript:void(0)");
        callBridge(web, "workorder", "redirectToList", 1);
        assertEquals(page, lastUrl(web));
        callBridge(web, "workorder", "redirectToPage", 12);
        Intent accept = started(detail, ChehuiActivity.class);
        assertEquals(2, accept.getIntExtra("type", -1));
        assertEquals(12, accept.getIntExtra("workId", -1));
        assertTrue(detail.isFinishing());

        KefuXiangqingActivity noPhone = open(KefuXiangqingActivity.class,
                new Intent().putExtra("workId", "13").putExtra("flag", 2).putExtra("mobile", "123"));
        // With mobile 123 the call button is hidden.
        assertEquals(View.GONE, noPhone.findViewById(R.id.clue_call).getVisibility());
    }

    @Test
    public void withdrawAndAcceptFormsConfirmAndClose() {
        // Each row holds the type, page path, title, save script, confirm text and confirm
        // callback; type 1 is withdraw and type 2 is acceptance.
        String[][] kinds = {{"1", "withdraw", "撤回工单", "saveWithdraw", "是否确认撤销本次工单", "withDrawCallBack"},
                {"2", "Acceptance", "验收", "saveAcceptance", "是否确认提交", "saveAcceptanceCallBack"}};
        for (String[] kind : kinds) {
            ChehuiActivity form = open(ChehuiActivity.class, new Intent().putExtra("type", Integer.parseInt(kind[0])).putExtra("workId", 12));
            WebView web = web(form, R.id.chehui_web);
            assertEquals(HOST + "order/order/" + kind[1] + "?uid=1&workId=12&" + query.substring(6), lastUrl(web));
            assertEquals(kind[2], ((TextView) form.findViewById(R.id.chehui_tv)).getText().toString());
            click(form.findViewById(R.id.work_submit));
            // Submit calls the page's save function with an empty string; the page then asks the
            // app for a confirm dialog.
            assertEquals("javascript:" + kind[3] + "('')", lastUrl(web));
            Dialog confirm = alert(web);
            assertEquals(kind[4], text(confirm, R.id.tishi_tv));
            click(confirm.findViewById(R.id.tishi_btn_true));
            // Confirming answers the page with 'YES' and closes the dialog.
            assertEquals("javascript:" + kind[5] + "('YES')", lastUrl(web));
            assertFalse(confirm.isShowing());
            // redirectToList with 1 closes either form.
            callBridge(web, "workorder", "redirectToList", 1);
            assertTrue(form.isFinishing());
        }
    }

    @Test
    public void dispatchFormConfirmsAndClosesOnSuccess() {
        PaidanNowActivity form = open(PaidanNowActivity.class, new Intent().putExtra("ClueId", 5).putExtra("type", 1));
        WebView web = web(form, R.id.paidan_now_web);
        // Type 1 sends flag=0 and clueId, and type 2 sends flag=1 and workId; the same ClueId
        // extra supplies either id, and the title changes with the type.
        String page = HOST + "order/order/application?uid=1&flag=0&clueId=5&" + query.substring(6);
        assertEquals(page, lastUrl(web));
        assertEquals("立即派单", ((TextView) form.findViewById(R.id.paidan_now_tv)).getText().toString());
        PaidanNowActivity again = open(PaidanNowActivity.class, new Intent().putExtra("ClueId", 6).putExtra("type", 2));
        assertEquals(HOST + "order/order/application?uid=1&flag=1&workId=6&" + query.substring(6), lastUrl(web(again, R.id.paidan_now_web)));
        assertEquals("重新派单", ((TextView) again.findViewById(R.id.paidan_now_tv)).getText().toString());

        click(form.findViewById(R.id.submit));
        assertEquals("javascript:saveApplication()", lastUrl(web));
        Dialog confirm = alert(web);
        assertEquals("是否确认派单", text(confirm, R.id.tishi_tv));
        click(confirm.findViewById(R.id.tishi_btn_true));
        assertEquals("javascript:saveApplicationCallBack('YES')", lastUrl(web));
        click(form.findViewById(R.id.submit));
        // A second tap while the first save is pending only shows a busy toast; SaveError clears
        // that state, so the next tap calls saveApplication again.
        assertEquals("正在提交...", toast());
        callBridge(web, "workorder", "SaveError", "");
        click(form.findViewById(R.id.submit));
        assertEquals("javascript:saveApplication()", lastUrl(web));
        // On this form redirectToList takes a JSON result: state false shows the message and keeps
        // the form open, and state true shows it and closes the form.
        callBridge(web, "workorder", "redirectToList", "{\"state\":false,\"message\":\"请选择派单人员\"}");
        assertEquals("请选择派单人员", toast());
        assertFalse(form.isFinishing());
        click(form.findViewById(R.id.submit));
        assertEquals("javascript:saveApplication()", lastUrl(web));
        callBridge(web, "workorder", "redirectToList", "{\"state\":true,\"message\":\"派单成功\"}");
        assertEquals("派单成功", toast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void newOrderPicksTheAddressShownAndDispatches() {
        String page = HOST + "order/order/application?" + query;
        // A new order takes its page URL and title from the extras, unlike edit mode, which builds
        // them from workId.
        NewGongDanActivity form = open(NewGongDanActivity.class, new Intent().putExtra("url", page).putExtra("title", "新增工单"));
        WebView web = web(form, R.id.edit_web);
        assertEquals(page, lastUrl(web));
        assertEquals("新增工单", ((TextView) form.findViewById(R.id.edit_title)).getText().toString());
        TestSupport.setLocation(23.13, 113.32, "广州市天河区体育西路1号");
        // When the page finishes loading, the screen passes the current address and coordinates to
        // the page's getAddressName as escaped JSON.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(lastUrl(web).startsWith("javascript:getAddressName(\"{\\\"address\\\":\\\"广州市天河区体育西路1号\\\",\\\"longitude\\\":\\\"113.32\\\""));

        // Looks up the province request the screen made on opening, then waits until provinceList
        // is set, so the picker opens with data.
        support.request("/GetProvince");
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(form, "provinceList") != null);
        callBridge(web, "workorder", "GetAFM");
        PopupWindow picker = popup();
        ListView provinces = picker.getContentView().findViewById(R.id.pinpai_listview);
        waitFor(() -> provinces.getAdapter() != null);
        shadowOf(provinces).populateItems();
        // Provinces carry a pinyin prefix and sort by it, so 安徽省 comes first.
        assertEquals("anhuisheng安徽省", ((SortBrandModel) provinces.getItemAtPosition(0)).getName());
        tapFirst(provinces);
        // Tapping province 34 asks for its cities, and tapping city 3401 asks for its counties.
        assertEquals("34", support.request("/GetCityByProvinceId").get("ProvinceId"));
        ListView cities = picker.getContentView().findViewById(R.id.chexi_listview);
        waitFor(() -> cities.getAdapter() != null);
        tapFirst(cities);
        assertEquals("3401", support.request("/GetCountyByCityId").get("CityId"));
        ListView counties = picker.getContentView().findViewById(R.id.chexingg_listview);
        waitFor(() -> counties.getAdapter() != null);
        tapFirst(counties);
        // The third tap sends the whole chain of ids and names to the page as escaped JSON and
        // closes the popup.
        assertEquals("javascript:GetAddressByMobile(\"{\\\"ProvinceId\\\":\\\"34\\\",\\\"ProvinceName\\\":\\\"安徽省\\\",\\\"CityId\\\":\\\"3401\\\","
                + "\\\"CityName\\\":\\\"合肥市\\\",\\\"RegionId\\\":\\\"340102\\\",\\\"RegionName\\\":\\\"瑶海区\\\"}\")", lastUrl(web));
        assertFalse(picker.isShowing());

        Dialog confirm = alert(web);
        // For a new order the confirm asks whether to dispatch now, and only state true in the
        // reply closes the form.
        assertEquals("是否立即派单？", text(confirm, R.id.tishi_tv));
        click(confirm.findViewById(R.id.tishi_btn_true));
        assertEquals("javascript:saveApplicationCallBack('YES')", lastUrl(web));
        callBridge(web, "workorder", "redirectToList", "{\"state\":false,\"message\":\"请填写客户姓名\"}");
        assertEquals("请填写客户姓名", toast());
        assertFalse(form.isFinishing());
        callBridge(web, "workorder", "redirectToList", "{\"state\":true,\"message\":\"派单成功\"}");
        assertTrue(form.isFinishing());
    }

    @Test
    public void addressPickerOpensOnTheFirstTapWhileItsListLoads() throws Exception {
        // Edit mode builds its URL from query plus workId, as the next test also checks.
        NewGongDanActivity form = open(NewGongDanActivity.class, new Intent().putExtra("workId", "8").putExtra("isEdit", true));
        WebView web = web(form, R.id.edit_web);
        // a tap before the list that the screen asks for at open has come
        org.robolectric.util.ReflectionHelpers.setField(form, "provinceList", null);
        // the page calls the bridge on the WebView's own thread
        Thread page = new Thread(() -> callBridge(web, "workorder", "GetAFM"));
        // provinceList is cleared and the bridge is called off the main thread, so this checks
        // that the first tap still opens the picker and fills it once the list arrives.
        page.start();
        page.join();
        ListView provinces = popup().getContentView().findViewById(R.id.pinpai_listview);
        waitFor(() -> provinces.getAdapter() != null);
        assertEquals("anhuisheng安徽省", ((SortBrandModel) provinces.getItemAtPosition(0)).getName());
    }

    @Test
    public void editedOrderPicksTheCarShownAndSaves() {
        NewGongDanActivity form = open(NewGongDanActivity.class, new Intent().putExtra("workId", "8").putExtra("isEdit", true));
        WebView web = web(form, R.id.edit_web);
        assertEquals(HOST + "order/order/application?" + query + "&workId=8", lastUrl(web));

        // Like provinces, the brands must be loaded into carBrands before the picker opens.
        support.request("/GetBrandUrl_2_0_6");
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(form, "carBrands") != null);
        callBridge(web, "workorder", "GetCheXi", "");
        PopupWindow picker = popup();
        ListView brands = picker.getContentView().findViewById(R.id.pinpai_listview);
        shadowOf(brands).populateItems();
        // 奥迪, brand 2, sorts first, as in the clue picker; tapping it asks for its series, series
        // 201 asks for its models, and the chosen model is 20101.
        assertEquals("A奥迪", ((SortBrandModel) brands.getItemAtPosition(0)).getName());
        tapFirst(brands);
        assertEquals("2", support.request("/GetCheXi").get("brandId"));
        ListView series = picker.getContentView().findViewById(R.id.chexi_listview);
        waitFor(() -> series.getAdapter() != null);
        tapFirst(series);
        assertEquals("201", support.request("/GetCheXing").get("seriesID"));
        ListView models = picker.getContentView().findViewById(R.id.chexingg_listview);
        waitFor(() -> models.getAdapter() != null);
        tapFirst(models);
        // The final tap sends brand, series, model and model name to the page as escaped JSON and
        // closes the popup.
        assertEquals("javascript:GetCheXiByMobile(\"{\\\"BrandId\\\":\\\"2\\\",\\\"CarSeries\\\":\\\"201\\\",\\\"CarModel\\\":\\\"20101\\\","
                + "\\\"ModelName\\\":\\\"2024款 奥迪A4L 40 TFSI 时尚动感型\\\"}\")", lastUrl(web));
        assertFalse(picker.isShowing());

        Dialog confirm = alert(web);
        // In edit mode the confirm asks to confirm the change, and redirectToList with the string
        // 1 closes the form.
        assertEquals("是否确认修改此工单", text(confirm, R.id.tishi_tv));
        click(confirm.findViewById(R.id.tishi_btn_true));
        assertEquals("javascript:saveApplicationCallBack('YES')", lastUrl(web));
        callBridge(web, "workorder", "redirectToList", "1");
        assertTrue(form.isFinishing());
    }

    @Test
    public void pendingOrdersAcceptWithThePositionRefuseAndOpenDetails() {
        DaichuliActivity list = open(DaichuliActivity.class, new Intent());
        WebView web = web(list, R.id.daichuli_web);
        String page = HOST + "order/uorder/TobeProce?" + query;
        // The pending list loads with only the shared query.
        assertEquals(page, lastUrl(web));
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // When the page finishes loading, the screen calls the page's GetPower with a JSON string
        // that begins with a series field.
        assertTrue(lastUrl(web).startsWith("javascript:GetPower('{\\\"series\\\":\\\"0009\\\""));

        // The location must be set before confirming, because the accept reply carries it with
        // coordinates longitude first.
        TestSupport.setLocation(23.13, 113.32, "广州市天河区体育西路1号");
        Dialog confirm = alert(web);
        assertEquals("是否确认接单", text(confirm, R.id.tishi_tv));
        click(confirm.findViewById(R.id.tishi_btn_true));
        assertEquals("javascript:acceptCallBack('{\\\"yes\\\":\\\"YES\\\",\\\"coords\\\":\\\"113.32,23.13\\\","
                + "\\\"address\\\":\\\"广州市天河区体育西路1号\\\"}')", lastUrl(web));
        // Here redirectToList takes a state and a message: true shows the message and reloads the
        // list, and false shows the message.
        callBridge(web, "workorder", "redirectToList", "true", "接单成功");
        assertEquals("接单成功", toast());
        assertEquals(page, lastUrl(web));
        callBridge(web, "workorder", "redirectToList", "false", "工单已被撤回");
        assertEquals("工单已被撤回", toast());

        callBridge(web, "workorder", "refuse", 15);
        // refuse opens the refusal screen with the order id and from 2, and detailsWorkOrder opens
        // the order detail with flag 1.
        Intent refuse = started(list, NoWorkOrderActivity.class);
        assertEquals(15, refuse.getIntExtra("clueId", -1));
        assertEquals(2, refuse.getIntExtra("from", -1));
        callBridge(web, "workorder", "detailsWorkOrder", 15);
        Intent detail = started(list, MygongdanxiangqingActivity.class);
        assertEquals(15, detail.getIntExtra("workId", -1));
        assertEquals(1, detail.getIntExtra("flag", -1));
    }
}
