/*
 * Robolectric tests for the customer screens. Each screen hosts a web page in a WebView and talks
 * to it through a JavaScript bridge named "kehu". Each test loads a screen and compares the URL it
 * loaded with lastUrl. It then calls bridge methods through callBridge the way the page would. The
 * javascript: URLs the app sends back are read with jsArgument. The "paras" value saved at sign-in
 * is part of almost every expected page URL, so setup reads it before any screen opens.
 */
package com.lannotix.crm.activity.kuhu;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.common.SelectAddress;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

import static com.lannotix.crm.TestSupport.callBridge;
import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.lastUrl;
import static com.lannotix.crm.TestSupport.open;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers (客户管理): the customer centre, adding or editing a customer, and one customer's detail page. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * The base that each expected page URL starts with.
     */
    private static final String H5 = "http://crm.app.example";
    private TestSupport support;
    /**
     * Read in setup from the value saved at sign-in, so the expected URLs match exactly.
     */
    private String paras;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        support.signIn("zhangsan", "123456");
        // Falls back to "" when nothing was saved.
        paras = (String) SPUserInfoUtil.get(RuntimeEnvironment.getApplication(), "paras", "");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The JSON that a javascript: call hands the page in its single-quoted string argument (plain or \\u-escaped). */
    private static JSONObject jsArgument(String url) throws Exception {
        // Takes the text between the first "('" and the last "')". For javascript:f('{"a":1}')
        // that is {"a":1}.
        String literal = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        return new JSONObject(literal.startsWith("{") ? literal : new JSONObject("{\"v\":\"" + literal + "\"}").getString("v"));
    }

    /**
     * Class name of the activity an intent starts; this is a local helper, not TestSupport's
     * started.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void customerCentreSwitchesListsAndOpensCustomers() {
        KehuManageActivity manage = open(KehuManageActivity.class, new Intent());
        WebView web = ((PullToRefreshWebView) manage.findViewById(R.id.web_kehu_manage)).getRefreshableView();
        TextView title = manage.findViewById(R.id.txt_kehu_title);
        // With no extras the screen loads the Index page with uid, source 2 and paras.
        String index = H5 + "/crm/home/Index?uid=1&source=2&paras=" + paras;
        assertEquals(index, lastUrl(web));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.add_kehu).getVisibility());

        // Type 2 opens the shared-customer list, with its own page and title.
        KehuManageActivity shared = open(KehuManageActivity.class, new Intent().putExtra("type", 2));
        assertEquals(H5 + "/crm/home/Share?uid=1&source=2&paras=" + paras + "&isCustomerservice=1",
                lastUrl(((PullToRefreshWebView) shared.findViewById(R.id.web_kehu_manage)).getRefreshableView()));
        assertEquals("共享客户", ((TextView) shared.findViewById(R.id.txt_kehu_title)).getText().toString());

        // nearClients with 0 loads the Nearest page with isNearest=false and sets the title.
        callBridge(web, "kehu", "nearClients", 0);
        assertEquals(H5 + "/crm/home/Nearest?uid=1&source=2&paras=" + paras + "&isNearest=false", lastUrl(web));
        assertEquals("一周未联系客户", title.getText().toString());
        // getClientsList with 1 loads the user's own list and hides the add button.
        callBridge(web, "kehu", "getClientsList", 1);
        assertEquals(H5 + "/crm/home/MyClients?uid=1&source=2&paras=" + paras + "&isCustomerservice=1", lastUrl(web));
        assertEquals("我的客户", title.getText().toString());
        assertEquals(View.GONE, manage.findViewById(R.id.add_kehu).getVisibility());
        // Back from a sub-list reloads Index and restores the title instead of finishing the
        // screen.
        click(manage.findViewById(R.id.img_back));
        assertEquals(index, lastUrl(web));
        assertEquals("客户管理", title.getText().toString());
        assertFalse(manage.isFinishing());

        // getDetail passes the page's customer id on as the cid extra.
        callBridge(web, "kehu", "getDetail", 3);
        Intent detail = shadowOf(manage).getNextStartedActivity();
        assertEquals(KehuDetailActivity.class.getName(), started(detail));
        assertEquals(3, detail.getIntExtra("cid", -1));

        click(manage.findViewById(R.id.add_kehu));
        ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(KehuAddActivity.class.getName(), started(add.intent));
        // Add is started for a result with request code 101.
        assertEquals(101, add.requestCode);
        // Result code 202 is the code KehuAddActivity sets after a successful save; on receiving
        // it, the centre switches to the user's own list.
        shadowOf(manage).receiveResult(add.intent, 202, null);
        assertEquals(H5 + "/crm/home/MyClients?uid=1&source=2&paras=" + paras + "&isCustomerservice=1", lastUrl(web));
        assertEquals("我的客户", title.getText().toString());
        assertEquals(View.GONE, manage.findViewById(R.id.add_kehu).getVisibility());
    }

    @Test
    public void addingACustomerPicksTheRegionShownAndSaves() throws Exception {
        KehuAddActivity add = open(KehuAddActivity.class, new Intent());
        WebView web = add.findViewById(R.id.web_kehu_add);
        // A new customer has no id, so the URL carries the literal cid=null.
        String page = H5 + "/crm/home/ClientsInfo?uid=1&source=2&cid=null&paras=" + paras;
        assertEquals(page, lastUrl(web));
        assertEquals("新增客户资料", ((TextView) add.findViewById(R.id.kehu_title)).getText().toString());
        // a link to an outside site goes to the system; the page and its bridge stay
        String before = lastUrl(web);
        // Called directly, as the WebView would call it for a link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/news");
        assertEquals(before, lastUrl(web));
        // The outside link goes out in the started intent's data.
        assertEquals("http://www.example.com/news", shadowOf(add).getNextStartedActivity().getDataString());
        TestSupport.setLocation(31.86, 117.28, "合肥市瑶海区长江东路1号");
        // When the page finishes loading, the screen sends the current location to the page's
        // getAddressName.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(lastUrl(web).startsWith("javascript:getAddressName('"));
        JSONObject here = jsArgument(lastUrl(web));
        assertEquals("合肥市瑶海区长江东路1号", here.getString("address"));
        // The longitude is sent as a string.
        assertEquals("117.28", here.getString("longitude"));

        // the picker shows the provinces sorted by their pinyin; a tap takes the row shown (安徽省, not 广东省)
        callBridge(web, "kehu", "GetAFM", "");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = popup.getContentView().findViewById(R.id.pinpai_listview);
        // The province list is filled asynchronously; the test waits for all 4 rows.
        waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 4);
        // populateItems creates the row views so the click reaches the item listener.
        shadowOf(provinces).populateItems();
        shadowOf(provinces).performItemClick(0);
        ListView cities = popup.getContentView().findViewById(R.id.chexi_listview);
        waitFor(() -> cities.getVisibility() == View.VISIBLE);
        // The first city lookup the backend recorded; its province id must be the tapped row's.
        BackendServer.Request city = support.server.requests.stream().filter(r -> r.path.endsWith("/GetCityByProvinceId")).findFirst().get();
        assertEquals("34", city.get("ProvinceId"));
        shadowOf(cities).populateItems();
        shadowOf(cities).performItemClick(0);
        ListView counties = popup.getContentView().findViewById(R.id.chexingg_listview);
        waitFor(() -> counties.getVisibility() == View.VISIBLE);
        shadowOf(counties).populateItems();
        shadowOf(counties).performItemClick(0);
        // Choosing the county closes the picker and sends the whole region to the page.
        assertFalse(popup.isShowing());
        assertTrue(lastUrl(web).startsWith("javascript:GetAddressByMobile('"));
        JSONObject region = jsArgument(lastUrl(web));
        assertEquals("34", region.getString("ProvinceId"));
        assertEquals("安徽省", region.getString("ProvinceName"));
        assertEquals("合肥市", region.getString("CityName"));
        assertEquals("340102", region.getString("RegionId"));
        assertEquals("瑶海区", region.getString("RegionName"));

        click(add.findViewById(R.id.add_kehu_save));
        // Saving hands the form to the page's SubmitAll, and the page answers through the bridge.
        assertEquals("javascript:SubmitAll()", lastUrl(web));
        callBridge(web, "kehu", "StartReload", "");
        // State "0" shows the server's message, and the screen stays open.
        callBridge(web, "kehu", "submitSuccess", "{\"state\":\"0\",\"message\":\"该手机号已是客户\"}");
        waitFor(() -> "该手机号已是客户".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // The reply starts with a byte-order mark. It must still be parsed, and state "1" finishes
        // the screen with result 202.
        callBridge(web, "kehu", "submitSuccess", "\ufeff{\"state\":\"1\",\"message\":\"保存成功\"}");
        assertTrue(add.isFinishing());
        assertEquals(202, shadowOf(add).getResultCode());
    }

    @Test
    public void customerDetailOpensItsActionsAndCalls() throws Exception {
        KehuDetailActivity detail = open(KehuDetailActivity.class, new Intent().putExtra("cid", 1));
        WebView web = ((PullToRefreshWebView) detail.findViewById(R.id.web_kehu_detail)).getRefreshableView();
        // The detail page uses capitalised CID and Uid parameters.
        String page = H5 + "/crm/user/index?CID=1&source=2&paras=" + paras + "&Uid=1&isCustomerservice=1";
        assertEquals(page, lastUrl(web));
        // When the page loads, a menu description is pushed into it.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        JSONObject menu = jsArgument(lastUrl(web));
        assertEquals("0002", menu.getString("series"));
        assertEquals("00020003", menu.getJSONArray("subMenuList").getJSONObject(0).getString("series"));

        // Clients takes the customer id and an action name, and the action decides which screen
        // starts.
        callBridge(web, "kehu", "Clients", "1", "xiugai");
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(KehuAddActivity.class.getName(), started(edit));
        // An edit intent makes the add screen show the edit title and load the page with cid=1.
        KehuAddActivity editing = open(KehuAddActivity.class, edit);
        assertEquals("编辑客户资料", ((TextView) editing.findViewById(R.id.kehu_title)).getText().toString());
        assertEquals(H5 + "/crm/home/ClientsInfo?uid=1&source=2&cid=1&paras=" + paras, lastUrl(editing.findViewById(R.id.web_kehu_add)));
        callBridge(web, "kehu", "Clients", "1", "tixing");
        Intent remind = shadowOf(detail).getNextStartedActivity();
        assertEquals(KehuDeatailDoSomethingActivity.class.getName(), started(remind));
        assertEquals("添加提醒", remind.getStringExtra("title"));
        assertEquals(H5 + "/crm/home/RemindInfo?cid=1&uid=1&source=2&paras=" + paras, remind.getStringExtra("url"));
        callBridge(web, "kehu", "Clients", "1", "genjin");
        Intent follow = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddFollowActivity.class.getName(), started(follow));
        // The follow-up screen gets type 2, and the customer id as clueId.
        assertEquals(2, follow.getIntExtra("type", -1));
        assertEquals(1, follow.getIntExtra("clueId", -1));
        callBridge(web, "kehu", "Clients", "1", "yewuwanglai");
        Intent dealings = shadowOf(detail).getNextStartedActivity();
        assertEquals("业务往来", dealings.getStringExtra("title"));
        // Only the prefix is checked, because the longitude and the parameters after it depend on
        // the location.
        assertTrue(dealings.getStringExtra("url").startsWith(H5 + "/crm/home/businessDealings?cid=1&uid=1&source=2&longitude="));

        callBridge(web, "kehu", "ChoiceMap");
        ShadowActivity.IntentForResult map = shadowOf(detail).getNextStartedActivityForResult();
        // The map picker is started for a result with request code 345.
        assertEquals(345, map.requestCode);
        SelectAddress select = open(SelectAddress.class, map.intent);
        ((EditText) select.findViewById(R.id.et_select_address)).setText("合肥市瑶海区长江东路1号");
        click(select.findViewById(R.id.txt_select_address_ok));
        // The picker's result is passed back to the detail screen by hand.
        shadowOf(detail).receiveResult(map.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The chosen address goes back to the page through getAddressName.
        assertEquals("合肥市瑶海区长江东路1号", jsArgument(lastUrl(web)).getString("address"));
        assertTrue(lastUrl(web).startsWith("javascript:getAddressName('"));

        callBridge(web, "kehu", "call", "13812345678");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog masks the middle four digits.
        assertEquals("138****5678", ((TextView) dialog.findViewById(R.id.call_number)).getText().toString());
        click(dialog.findViewById(R.id.confirm));
        // The dialog closes once the call request is done.
        waitFor(() -> !dialog.isShowing());
        Map<String, String> call = support.server.calls.get(0);
        assertEquals("13812345678", call.get("called"));
        assertEquals("1", call.get("type"));
        // The call is recorded with the customer id as its source.
        assertEquals("1", call.get("sourceid"));
        assertEquals("呼叫已发起，请注意接听来电", ShadowToast.getTextOfLatestToast());

        String[] pictures = {"0", "http://image1.app.example/CRM/upload/a.jpg"};
        // Cast to Object so the array is passed as one varargs argument, not spread into two.
        callBridge(web, "kehu", "OpenPic", (Object) pictures);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), started(preview));
        // The picture list reaches the preview screen unchanged.
        assertArrayEquals(pictures, preview.getStringArrayExtra("list"));
    }
}
