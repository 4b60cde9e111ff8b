/*
 * Opens screens the way their callers reach them: it taps the caller's control, takes the intent
 * it started and opens the target with it. It then plays the other side with a returned result, a
 * web page's bridge call or a tap, and checks what the caller or the screen shows. Before each
 * test the backend server starts and zhangsan signs in, and after each test the server stops.
 */
package com.lannotix.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannotix.crm.activity.QianDaoActivity;
import com.lannotix.crm.activity.UserXieyiActivity;
import com.lannotix.crm.activity.ZhuceActivity;
import com.lannotix.crm.activity.common.AddFollowActivity;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.common.SelectAddress;
import com.lannotix.crm.activity.gonggao.GongGaoActivity;
import com.lannotix.crm.activity.gongzuo.KaoQinZhiDuActivity;
import com.lannotix.crm.activity.kuhu.KehuDeatailDoSomethingActivity;
import com.lannotix.crm.activity.kuhu.KehuDetailActivity;
import com.lannotix.crm.base.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that the first commit starts but did not hold, reached the way their callers reach them. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {
    /**
     * Holds the backend server for one test. It is recreated in setUp, so no server state carries
     * over between tests.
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

    /** Hands a started screen's result back to the screen that started it. */
    private static void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity to) {
        // Delivers onActivityResult to the caller with the started intent's request code and with
        // whatever result code and intent the started screen set. Call it only after that screen
        // has set its result.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void selectAddressGivesTheFollowUpItsAddress() {
        // Set before opening because the address screen starts with MyApplication's address as its
        // text and returns the stored position.
        MyApplication.address = "北京市朝阳区";
        MyApplication.longitude = 116.4;
        MyApplication.latitude = 39.9;
        AddFollowActivity follow = open(AddFollowActivity.class, new Intent().putExtra("clueId", 7).putExtra("type", 1));
        click(follow.findViewById(R.id.rl_add_follow_address));
        ShadowActivity.IntentForResult started = shadowOf(follow).getNextStartedActivityForResult();
        // 234 is the request code the follow-up screen uses for the address screen. The 123 below
        // is the result code the address screen sets.
        assertEquals(234, started.requestCode);
        SelectAddress select = open(SelectAddress.class, started.intent);
        EditText address = select.findViewById(R.id.et_select_address);
        assertEquals("北京市朝阳区", address.getText().toString());
        address.setText("北京市朝阳区建国路1号");
        click(select.findViewById(R.id.txt_select_address_ok));
        assertEquals(123, shadowOf(select).getResultCode());
        // The double 116.4 comes back as the string "116.4".
        assertEquals("116.4", shadowOf(select).getResultIntent().getStringExtra("longitude"));
        returnResult(select, started, follow);
        // The follow-up screen shows the edited text from the result, not MyApplication's address.
        assertEquals("北京市朝阳区建国路1号", ((TextView) follow.findViewById(R.id.txt_add_follow_address)).getText().toString());
    }

    @Test
    public void agreeingToTheAgreementTicksRegistration() {
        ZhuceActivity zhuce = open(ZhuceActivity.class, new Intent());
        click(zhuce.findViewById(R.id.zhuce_anthetong));
        ShadowActivity.IntentForResult started = shadowOf(zhuce).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        Activity xieyi = open(UserXieyiActivity.class, started.intent);
        click(xieyi.findViewById(R.id.xieyi_agree));
        assertTrue(xieyi.isFinishing());
        ((CheckBox) zhuce.findViewById(R.id.zhuce_checkbox)).setChecked(false);
        returnResult(xieyi, started, zhuce);
        assertTrue(((CheckBox) zhuce.findViewById(R.id.zhuce_checkbox)).isChecked());
    }

    @Test
    public void attendanceRulesOpenFromTheCheckInMenu() {
        QianDaoActivity qiandao = open(QianDaoActivity.class, new Intent());
        click(qiandao.findViewById(R.id.img_qiandao_gengduo));
        // The menu is a PopupWindow, so it is found through the application shadow rather than the
        // activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View rules = menu.findViewById(R.id.kaoqin_method);
        assertEquals(View.VISIBLE, rules.getVisibility());
        click(rules);
        assertEquals(KaoQinZhiDuActivity.class.getName(), shadowOf(qiandao).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticePageLoadsItsUrlAndTellsTheList() {
        String url = "http://crm.app.example/api/home/NoticeDetail?id=3";
        GongGaoActivity notice = open(GongGaoActivity.class, new Intent().putExtra("Url", url));
        assertEquals(url, shadowOf((WebView) notice.findViewById(R.id.gonggao_web)).getLastLoadedUrl());
        click(notice.findViewById(R.id.img_back));
        assertTrue(notice.isFinishing());
        // Going back sets result code 300 before finishing.
        assertEquals(300, shadowOf(notice).getResultCode());
    }

    @Test
    public void customerSharePageOpensTitledAndClosesOnSuccess() {
        KehuDetailActivity detail = open(KehuDetailActivity.class, new Intent().putExtra("cid", 5));
        click(detail.findViewById(R.id.add_kehu));
        Intent share = shadowOf(detail).getNextStartedActivity();
        KehuDeatailDoSomethingActivity page = open(KehuDeatailDoSomethingActivity.class, share);
        assertEquals("共享客户", ((TextView) page.findViewById(R.id.txt_kehu_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_kehu_do);
        // Only the prefix is compared. cid 5 comes from the intent and uid 1 is the signed-in
        // zhangsan, while the paras value that follows is not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://crm.app.example/crm/home/ShareList?cid=5&uid=1&source=2&paras="));
        // a link to an outside site goes to the system; the page and its bridge stay
        String before = TestSupport.lastUrl(web);
        // Plays a tap on an outside link. The WebView keeps its page, and the screen starts a view
        // intent that carries that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/news");
        assertEquals(before, TestSupport.lastUrl(web));
        assertEquals("http://www.example.com/news", shadowOf(page).getNextStartedActivity().getDataString());
        // State "0" keeps the page open. State "1" closes it, even with a byte order mark before
        // the JSON.
        TestSupport.callBridge(web, "kehu", "submitSuccess", "{\"state\":\"0\",\"message\":\"共享失败\"}");
        assertTrue(!page.isFinishing());
        TestSupport.callBridge(web, "kehu", "submitSuccess", "\ufeff{\"state\":\"1\",\"message\":\"\"}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void photoPreviewStartsAtTheGivenPicture() {
        // The first entry is the start index and the rest are picture URLs, which gives two pages
        // with page 1 current.
        String[] list = {"1", "http://image1.app.example/a.jpg", "http://image1.app.example/b.jpg"};
        PhotoPreviewActivity preview = open(PhotoPreviewActivity.class, new Intent().putExtra("list", list));
        ViewPager pager = (ViewPager) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Idling lets the pager's posted layout and loading run before a page view is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on a page view closes the preview.
        click(pager.getChildAt(0));
        assertTrue(preview.isFinishing());
    }
}
