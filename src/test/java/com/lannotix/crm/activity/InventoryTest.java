/*
 * Runs the kucun list, its record detail, the form PandianNowActivity, the list Inventory1Activity
 * and its report InventoryActivity as zhangsan. Helpers read rows through the wrapped adapter so
 * that header positions don't shift indexes, and play pull gestures as real touch events.
 * network() cuts and restores the connection through the http.proxyPort system property. The tests
 * cover paging (10 rows, then 2 more on page 2), permission-based visibility and recovery after
 * failed loads. They also cover the brand picker, camera photos and upload, the state kept across
 * a recreate, and the report's fields.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import devin.com.picturepicker.javabean.PictureItem;

import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.open;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inventory (库存管理) and stock-takes (盘点), driven through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        // Signed in before each test. Tests that switch users clear the stored data and sign in
        // again themselves.
        support.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * A list with header or footer views gets a HeaderViewListAdapter. Unwrapping it makes index 0
     * the first record, while performItemClick still uses list positions, where the header is at
     * 0.
     */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(ListView list) {
        // A null adapter counts as 0, so the wait can start before the screen has set the adapter.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** The text of a row's view (item_liebiao) as the list shows it. */
    private static String text(ListView list, int row, int id) {
        // getView(row, null, list) builds a new row view instead of reading a child on screen, so
        // rows scrolled out of view can still be read.
        return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Plays the user's gesture: scrolls the list to its top (or end), then drags it 300 px down (or up) and lets go. */
    private static void pull(PullToRefreshListView ptr, boolean down) {
        ListView list = ptr.getRefreshableView();
        // Twenty scrolls of half a height, ten heights in all, toward the top for down or the end
        // for up. This puts the list at that end before the drag.
        for (int i = 0; i < 20; i++) list.scrollListBy((down ? -1 : 1) * list.getHeight() / 2);
        // Starts at the centre of the wrapper and moves 10 px down or up per step.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, step = down ? 10 : -10;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Thirty moves 10 ms apart, 300 px in total, then release at 310 ms at the last point.
        for (int i = 1; i <= 30; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, y + 30 * step, 0));
        // Runs what the gesture posted, so the refresh has started when pull returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForAnswer(String endpoint, int requests) {
        // Waits until the endpoint has been called exactly that many times and the latest dialog
        // is closed, so the answer has been handled on screen.
        waitFor(() -> support.sent("/" + endpoint).size() == requests && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Pages 1 and 2, an empty page 3, a reload back to page 1, and a click that opens the record.
     */
    @Test
    public void stockListPagesAndOpensARecord() {
        KucunManagementActivity kucun = open(KucunManagementActivity.class, new Intent());
        PullToRefreshListView ptr = kucun.findViewById(R.id.kucun_lv);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> count(list) == 10);
        assertEquals("2024款 宝马325Li M运动套装", text(list, 0, R.id.item_liebiao_title));
        assertEquals("2026-12-15 10:35", text(list, 0, R.id.item_liebiao_state));
        assertEquals("北京市丰台区南四环西路12号库房", text(list, 0, R.id.item_liebiao_info));

        pull(ptr, false);
        // Page 2 adds two rows, 10 → 12.
        waitFor(() -> count(list) == 12);
        // Rows are appended without moving the list back to the top.
        assertTrue(list.getFirstVisiblePosition() > 0); // the next page shows below the rows scrolled to
        // Here the key is the lowercase "pageindex".
        assertEquals("2", support.sent("/GetInventoryManagementByUid").get(1).get("pageindex"));
        pull(ptr, false);
        waitForAnswer("GetInventoryManagementByUid", 3);
        assertEquals("3", support.sent("/GetInventoryManagementByUid").get(2).get("pageindex"));
        // Page 3 brings nothing and the count stays 12.
        assertEquals(12, count(list));
        // An empty page does not show the empty view while rows are listed.
        assertEquals(View.GONE, kucun.findViewById(R.id.without).getVisibility());
        pull(ptr, true);
        waitForAnswer("GetInventoryManagementByUid", 4);
        assertEquals("1", support.sent("/GetInventoryManagementByUid").get(3).get("pageindex"));
        // The reload drops page 2's rows, 12 → 10.
        assertEquals(10, count(list));

        // Position 1 is data row 0, the record with Id 12.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(kucun).getNextStartedActivity();
        assertEquals(KcDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, detail.getIntExtra("Id", -1));
    }

    /**
     * Permissions decide whether the two stock-take entries are shown and whether a row opens
     * anything.
     */
    @Test
    public void linksAndButtonsFollowThePermissions() {
        KucunManagementActivity kucun = open(KucunManagementActivity.class, new Intent());
        assertEquals(View.VISIBLE, kucun.findViewById(R.id.kucun_tv2).getVisibility());
        assertEquals(View.VISIBLE, kucun.findViewById(R.id.kucun_btn).getVisibility());
        click(kucun.findViewById(R.id.kucun_tv2));
        assertEquals(Inventory1Activity.class.getName(), shadowOf(kucun).getNextStartedActivity().getComponent().getClassName());
        click(kucun.findViewById(R.id.kucun_btn));
        ShadowActivity.IntentForResult started = shadowOf(kucun).getNextStartedActivityForResult();
        assertEquals(PandianNowActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 100 is also the result code PandianNowActivity sets and the list is given
        // back in the new-record test.
        assertEquals(100, started.requestCode);

        // signed out and in as lisi, who may see notices only: no stock-take link or button, and no stock of his own
        SPUserInfoUtil.clear(RuntimeEnvironment.getApplication());
        support.signIn("lisi", "654321");
        KucunManagementActivity other = open(KucunManagementActivity.class, new Intent());
        assertEquals(View.GONE, other.findViewById(R.id.kucun_tv2).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.kucun_btn).getVisibility());
        // lisi has no stock, so the empty view is shown once the load is done.
        waitFor(() -> other.findViewById(R.id.without).getVisibility() == View.VISIBLE);

        // zhangsan, given lisi's permissions on the server: his stock and stock-take rows are listed but open nothing
        support.server.findUser("zhangsan").put("antche", support.server.findUser("lisi").get("antche"));
        // Clearing and signing in again makes the app read the changed server value for zhangsan,
        // whose own rows stay listed.
        SPUserInfoUtil.clear(RuntimeEnvironment.getApplication());
        support.signIn("zhangsan", "123456");
        KucunManagementActivity stock = open(KucunManagementActivity.class, new Intent());
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.kucun_lv)).getRefreshableView();
        waitFor(() -> count(rows) == 10);
        shadowOf(rows).performItemClick(1);
        // A row click starts nothing with these permissions.
        assertNull(shadowOf(stock).getNextStartedActivity());
        Inventory1Activity records = open(Inventory1Activity.class, new Intent());
        ListView taken = ((PullToRefreshListView) records.findViewById(R.id.inven_pulllv)).getRefreshableView();
        waitFor(() -> count(taken) == 3);
        shadowOf(taken).performItemClick(1);
        assertNull(shadowOf(records).getNextStartedActivity());
    }

    /** Takes the phone off the network (the proxy's port closed) or back on it; gives the port it had. */
    private static String network(String port) {
        // Tests pass "1" to cut the connection and pass the returned value back to restore it.
        String had = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", port);
        return had;
    }

    /**
     * After a failed load the refresh state must end, so the next pull of either kind is handled
     * again.
     */
    @Test
    public void aFailedReloadEndsTheRefreshSoTheNextPullReloads() {
        KucunManagementActivity kucun = open(KucunManagementActivity.class, new Intent());
        PullToRefreshListView ptr = kucun.findViewById(R.id.kucun_lv);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> count(list) == 10);
        String port = network("1");
        pull(ptr, true);
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refresh ended after the failure, which lets the next pull-down start a new reload.
        assertFalse(ptr.isRefreshing());
        network(port);
        pull(ptr, true);
        waitFor(() -> count(list) == 10);
        // a failed pull-up leaves its page to the next pull-up
        network("1");
        // Clears the earlier failure toast so that it cannot satisfy the next wait.
        ShadowToast.reset();
        pull(ptr, false);
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // Also lets the next pull-up start with the list at rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pulled header slides back
        network(port);
        pull(ptr, false);
        // The page the failed pull-up asked for is loaded by the next one, 10 → 12.
        waitFor(() -> count(list) == 12);

        Inventory1Activity records = open(Inventory1Activity.class, new Intent());
        PullToRefreshListView ptr1 = records.findViewById(R.id.inven_pulllv);
        ListView list1 = ptr1.getRefreshableView();
        waitFor(() -> count(list1) == 3);
        network("1");
        pull(ptr1, true);
        // This screen reports the failure with its without_net view, not a toast.
        waitFor(() -> records.findViewById(R.id.without_net).getVisibility() == View.VISIBLE);
        assertFalse(ptr1.isRefreshing());
        network(port);
        pull(ptr1, true);
        waitFor(() -> count(list1) == 3);
    }

    @Test
    public void recordShowsItsFieldsAndPictures() {
        // Two image files and a list of attachments under "5:2", whose suffix is the Id 2 passed
        // to the detail screen.
        support.server.images.put("/CRM/upload/a.jpg", new byte[]{1});
        support.server.images.put("/CRM/upload/b.jpg", new byte[]{2});
        support.server.attachments.put("5:2", new ArrayList<>(List.of("/CRM/upload/a.jpg", "/CRM/upload/b.jpg")));
        KcDetailActivity detail = open(KcDetailActivity.class, new Intent().putExtra("Id", 2));
        TextView model = detail.findViewById(R.id.kcd_tv1);
        // The model text is empty until the record arrives.
        waitFor(() -> model.getText().length() > 0);
        assertEquals("2024款 朗逸 1.5L 手动新逸版", model.getText().toString());
        assertEquals("北京市朝阳区建国路88号后场", ((TextView) detail.findViewById(R.id.kcd_tv2)).getText().toString());
        assertEquals("2026-12-01 09:25", ((TextView) detail.findViewById(R.id.kcd_tv3)).getText().toString());
        assertEquals("zhangsan", ((TextView) detail.findViewById(R.id.kcd_tv4)).getText().toString());
        assertEquals("左后门轻微划痕", ((TextView) detail.findViewById(R.id.kcd_tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.kcd_dt_iv2).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.kcd_dt_iv3).getVisibility());
        // Two pictures fill the second and third image views, and the fourth is removed from the
        // layout.
        assertEquals(View.GONE, detail.findViewById(R.id.kcd_dt_iv4).getVisibility());
        // Glide fetches both pictures from the image host
        waitFor(() -> support.server.requests.stream().filter(r -> "image1.app.example".equals(r.host))
                .map(r -> r.path).distinct().count() == 2);
    }

    /**
     * Both pages are loaded first, so the reload after saving visibly drops back to 10 rows, and a
     * later pull-up shows a page 2 grown by the new record.
     */
    @Test
    public void newStockTakeIsStoredWithItsPictureAndListed() throws Exception {
        KucunManagementActivity kucun = open(KucunManagementActivity.class, new Intent());
        PullToRefreshListView ptr = kucun.findViewById(R.id.kucun_lv);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> count(list) == 10);
        pull(ptr, false);
        waitFor(() -> count(list) == 12);
        click(kucun.findViewById(R.id.kucun_btn));
        ShadowActivity.IntentForResult started = shadowOf(kucun).getNextStartedActivityForResult();
        PandianNowActivity pandian = open(PandianNowActivity.class, started.intent);
        // The brand list must have loaded and its dialog closed before the picker is opened.
        waitForAnswer("GetBrandUrl_2_0_6", 1);
        // The screen shows the address given with the location.
        TestSupport.setLocation(39.9087, 116.4612, "北京市朝阳区建国路88号");
        assertEquals("北京市朝阳区建国路88号", ((TextView) pandian.findViewById(R.id.pandian_tv3)).getText().toString());

        // brand, series and model: the brands are shown sorted (奥迪 first, though the server sends 大众 first),
        // each once, though the picker was closed without choosing and opened again
        click(pandian.findViewById(R.id.pandian_rl));
        // The first picker is closed without a choice, and reopening it must not add the brands
        // twice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        click(pandian.findViewById(R.id.pandian_rl));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView brands = popup.findViewById(R.id.pinpai_listview);
        // Four brands, each listed once.
        assertEquals(4, brands.getAdapter().getCount());
        // Builds the item views so that the click below has a row to act on.
        shadowOf(brands).populateItems();
        shadowOf(brands).performItemClick(0);
        ListView series = popup.findViewById(R.id.chexi_listview);
        // The series list appears only after a brand is chosen and its series have loaded. The
        // model list below follows in the same way.
        waitFor(() -> series.getVisibility() == View.VISIBLE);
        shadowOf(series).performItemClick(0);
        ListView models = popup.findViewById(R.id.chexingg_listview);
        waitFor(() -> models.getVisibility() == View.VISIBLE);
        shadowOf(models).performItemClick(0);
        assertEquals("2024款 奥迪A4L 40 TFSI 时尚动感型", ((TextView) pandian.findViewById(R.id.pandian_tv)).getText().toString());
        click(pandian.findViewById(R.id.pandian_rl));
        // Opened after the choice, the picker still lists four brands.
        assertEquals(4, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pinpai_listview)).getAdapter().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        ((EditText) pandian.findViewById(R.id.pandian_et)).setText("展车，外观完好");

        // two photos from the camera, then the first deleted in the preview
        TestSupport.setUpCamera();
        GridView grid = pandian.findViewById(R.id.img_show);
        for (int i = 0; i < 2; i++) {
            // Lets 10 ms of posted main-looper work run before each click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Position i is the add cell each time: 0 on the empty grid, 1 after one photo,
            // because the cell comes after the photos.
            shadowOf(grid).performItemClick(i);
            ShadowActivity.IntentForResult shot = shadowOf(pandian).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            // Writes a 64×48 JPEG to the EXTRA_OUTPUT path, as the camera app would. RESULT_OK is
            // then sent with no data.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadowOf(pandian).receiveResult(shot.intent, Activity.RESULT_OK, null);
        }
        // Two photos and the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        ShadowActivity.IntentForResult preview = shadowOf(pandian).getNextStartedActivityForResult();
        assertEquals(2, preview.requestCode);
        // Keeps only the second entry of the preview's list, subList(1, 2), so the first photo is
        // the one deleted.
        ArrayList<PictureItem> kept = new ArrayList<>(((List<PictureItem>) preview.intent.getSerializableExtra("extra_preview_pictures")).subList(1, 2));
        shadowOf(pandian).receiveResult(preview.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_preview_pictures", kept));
        // One photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        click(pandian.findViewById(R.id.pandian_tv2));
        waitFor(pandian::isFinishing);
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        // Code 100 matches the request code the list used.
        assertEquals(100, shadowOf(pandian).getResultCode());
        BackendServer.Request insert = support.sent("/InsertInventoryManagement").get(0);
        assertEquals("2", insert.get("BrandId"));
        assertEquals("201", insert.get("CarSeries"));
        assertEquals("20101", insert.get("CarModel"));
        // setLocation took latitude then longitude, but the request sends "longitude,latitude":
        // 116.4612,39.9087.
        assertEquals("116.4612,39.9087", insert.get("Coordinate"));
        assertEquals(1, support.sent("/upload").size());
        // The new record is Id 13, and its single attachment is a path the server stored an image
        // under.
        List<String> pictures = support.server.attachments.get("5:13");
        assertEquals(1, pictures.size());
        assertTrue(support.server.images.containsKey(pictures.get(0)));

        // the list reloads from page 1 and shows the new record first; the next pull-up gives page 2
        shadowOf(kucun).receiveResult(started.intent, 100, null);
        waitFor(() -> count(list) == 10 && text(list, 0, R.id.item_liebiao_title).equals("2024款 奥迪A4L 40 TFSI 时尚动感型"));
        assertEquals("北京市朝阳区建国路88号", text(list, 0, R.id.item_liebiao_info));
        // The row's state column shows the same text as the form's pandian_tv4.
        assertEquals(((TextView) pandian.findViewById(R.id.pandian_tv4)).getText().toString(), text(list, 0, R.id.item_liebiao_state));
        pull(ptr, false);
        // With one record added, page 2 now holds 3 rows, so 10 + 3 = 13.
        waitFor(() -> count(list) == 13);
    }

    @Test
    public void stockTakeOutlivesAFailedNetworkAndARecreate() throws Exception {
        // offline, the brands fail to load: the model field opens an empty picker
        String port = network("1");
        // Built while cut off, so the brand request fails and shows the failure toast.
        ActivityController<PandianNowActivity> screen = Robolectric.buildActivity(PandianNowActivity.class, new Intent()).setup();
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        click(screen.get().findViewById(R.id.pandian_rl));
        // The picker opens with no brands.
        assertEquals(0, ((ListView) TestSupport.popup().getContentView().findViewById(R.id.pinpai_listview)).getAdapter().getCount());
        TestSupport.popup().dismiss();
        network(port);

        // the system recreates the screen while the camera is open; the photo taken before and the new one are both in the grid
        TestSupport.setUpCamera();
        ShadowActivity.IntentForResult shot = null;
        // The first photo's result is returned at once. The second photo is written but its result
        // is kept back until after the recreate.
        for (int i = 0; i < 2; i++) {
            shadowOf((GridView) screen.get().findViewById(R.id.img_show)).performItemClick(i);
            shot = shadowOf(screen.get()).getNextStartedActivityForResult();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            if (i == 0) shadowOf(screen.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        }
        // The recreated screen takes the held result, and three items (two photos and the add
        // cell) show that the first photo survived the recreate.
        PandianNowActivity pandian = screen.recreate().get();
        shadowOf(pandian).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(3, ((GridView) pandian.findViewById(R.id.img_show)).getAdapter().getCount());

        // The offline attempt never reached the server, so the recreated screen's load is the
        // first one counted.
        waitForAnswer("GetBrandUrl_2_0_6", 1);
        click(pandian.findViewById(R.id.pandian_rl));
        View popup = TestSupport.popup().getContentView();
        shadowOf((ListView) popup.findViewById(R.id.pinpai_listview)).performItemClick(0);
        ListView series = popup.findViewById(R.id.chexi_listview);
        waitFor(() -> series.getVisibility() == View.VISIBLE);
        shadowOf(series).performItemClick(0);
        ListView models = popup.findViewById(R.id.chexingg_listview);
        waitFor(() -> models.getVisibility() == View.VISIBLE);
        shadowOf(models).performItemClick(0);
        ((EditText) pandian.findViewById(R.id.pandian_et)).setText("展车");

        // the network drops after the photos are uploaded, so the record or its pictures aren't posted; sent again, the
        // newest record gets the two pictures
        click(pandian.findViewById(R.id.pandian_tv2));
        // Both photos have reached the server before the connection is cut.
        waitFor(() -> support.sent("/upload").size() == 2);
        network("1");
        // Waits until the failed submission has closed its dialog before reconnecting.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        network(port);
        click(pandian.findViewById(R.id.pandian_tv2));
        waitFor(pandian::isFinishing);
        // Takes the attachment key with the highest number after "5:", the newest record, and
        // expects the two photos there.
        assertEquals(2, support.server.attachments.entrySet().stream().filter(e -> e.getKey().startsWith("5:"))
                .max(Comparator.comparingInt(e -> Integer.parseInt(e.getKey().substring(2)))).get().getValue().size());
    }

    /**
     * Submitting without a model shows a toast, sends no insert and keeps the screen open.
     */
    @Test
    public void submitWithoutModelIsRefused() {
        PandianNowActivity pandian = open(PandianNowActivity.class, new Intent());
        ((EditText) pandian.findViewById(R.id.pandian_et)).setText("展车");
        click(pandian.findViewById(R.id.pandian_tv2));
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        // Lets 200 ms of posted work run, so an insert the click had started would have been
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(support.sent("/InsertInventoryManagement").isEmpty());
        assertFalse(pandian.isFinishing());
    }

    @Test
    public void stockTakeRecordsOpenAReport() {
        Inventory1Activity records = open(Inventory1Activity.class, new Intent());
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.inven_pulllv)).getRefreshableView();
        waitFor(() -> count(list) == 3);
        assertEquals("2026-12-15 10:35", text(list, 0, R.id.item_liebiao_title));
        assertEquals("部分", text(list, 0, R.id.item_liebiao_state));
        // The info line combines the person's name with the count taken out of the total, 3/12.
        assertEquals("盘点人：zhangsan    已盘点：3/12", text(list, 0, R.id.item_liebiao_info));
        // List position 2 is data row 1, the record with pid 2.
        shadowOf(list).performItemClick(2);
        Intent report = shadowOf(records).getNextStartedActivity();
        assertEquals(InventoryActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("pid", -1));
    }

    /**
     * The report for pid 2 fills seven text views and the note field after it loads.
     */
    @Test
    public void stockTakeReportShowsItsCounts() {
        InventoryActivity report = open(InventoryActivity.class, new Intent().putExtra("pid", 2));
        TextView held = report.findViewById(R.id.inventory_tv1);
        waitFor(() -> held.getText().length() > 0);
        int[] ids = {R.id.inventory_tv1, R.id.inventory_tv2, R.id.inventory_tv3, R.id.inventory_tv4, R.id.inventory_tv5,
                R.id.inventory_tv6, R.id.inventory_tv7, R.id.inven_et};
        String[] shown = {"9", "4", "部分", "zhangsan", "2026-12-08 15:10", "zhangsan", "2026-12-09 09:30",
                "外观完好；左后门轻微划痕；展车，里程15公里；外观完好，钥匙两把"};
        // ids and shown are paired by index, eight of each. The note field joins several notes
        // with "；".
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], ((TextView) report.findViewById(ids[i])).getText().toString());
    }
}
