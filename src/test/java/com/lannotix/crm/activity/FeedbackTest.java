/*
 * Tests the question screens as zhangsan, who is signed in before each test through a new
 * TestSupport whose server field records requests, stored images and data. The list tests open
 * FeedbackActivity and use rows() to wait until a page has been adapted. The ask test runs
 * AskActivity's picture grid by passing picker and preview results back through receiveResult. It
 * then checks what the server received and returns AskActivity's result code to the list, which
 * must reload with the new question on top. The detail test opens FeedbackDetailActivity by Pfid
 * and compares an answered question with one that has no answer.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.common.PhotoPreviewActivity;
import com.lannotix.crm.activity.feedback.AskActivity;
import com.lannotix.crm.activity.feedback.FeedbackActivity;
import com.lannotix.crm.activity.feedback.FeedbackDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import devin.com.picturepicker.javabean.PictureItem;

import static com.lannotix.crm.TestSupport.open;
import static com.lannotix.crm.TestSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online questions: ask one with pictures, the user's list page by page, and a question's detail with its answer. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * A new TestSupport for each test. Its server field is where the assertions read the sent
     * requests and uploaded images.
     */
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        // Every screen opened below runs as this user, so the expected rows and counts are this
        // user's.
        support.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        // Paired with the construction in setUp, so each TestSupport is stopped after its own
        // test.
        support.stop();
    }

    /** The question list's rows once a page has come in (row 0 is the list's header). */
    private static ListView rows(FeedbackActivity list, int count) {
        // The pull-to-refresh wrapper holds the real ListView, and the adapter and scrolling are
        // read from that inner view.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.feedback_refresh_listview)).getRefreshableView();
        // The adapter counts two positions besides the data rows, with the header at 0. For count
        // 10 the condition is getCount() == 12. If the adapter already holds that many, the call
        // returns without waiting for any new load.
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count + 2);
        return rows;
    }

    /** A picked picture as the picker returns it: a small JPEG file of the phone's. */
    private static PictureItem picture(String name) throws Exception {
        // Written to the app's cache dir so the app can read the path. A 16×12 bitmap compressed
        // as JPEG at quality 90 gives a real, decodable file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PictureItem item = new PictureItem();
        item.pictureAbsPath = file.getAbsolutePath();
        // Read after try-with-resources has closed the stream, so the length counts every written
        // byte.
        item.pictureSize = file.length();
        item.pictureName = name;
        return item;
    }

    /**
     * The list starts AskActivity for result, and the test opens AskActivity with that same intent
     * so its result can be handed back later. Three pictures are picked and one is removed in
     * preview, and the padded text must arrive trimmed with two uploaded image names.
     */
    @Test
    public void askingWithPicturesUploadsThemAndPutsTheQuestionOnTop() throws Exception {
        FeedbackActivity list = open(FeedbackActivity.class, new Intent());
        ListView rows = rows(list, 10);
        TestSupport.click(list.findViewById(R.id.btn_feedback));
        // Kept so that the result of AskActivity can be returned to the list under the same
        // request.
        ShadowActivity.IntentForResult askStarted = shadowOf(list).getNextStartedActivityForResult();
        AskActivity ask = open(AskActivity.class, askStarted.intent);
        ((EditText) ask.findViewById(R.id.et_add_question)).setText("  新车入库后查不到  ");
        GridView grid = ask.findViewById(R.id.img_show);

        // the add cell opens the picker for three; it picks three, then one is deleted in the preview
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
        // Request code 1 marks the picker. The preview below uses 2, and results are matched to
        // their screens by these codes.
        assertEquals(1, pick.requestCode);
        ArrayList<PictureItem> picked = new ArrayList<>(Arrays.asList(picture("a.jpg"), picture("b.jpg"), picture("c.jpg")));
        shadowOf(ask).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_pick_pictures", picked));
        // Three pictures fill the three allowed, so the grid shows three items and no add cell.
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 is b.jpg. Clicking a picture rather than the add cell opens the preview.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult preview = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(2, preview.requestCode);
        // Dropping b.jpg leaves a.jpg and c.jpg in the preview result, which is why two images and
        // two names are expected.
        picked.remove(1);
        shadowOf(ask).receiveResult(preview.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_preview_pictures", picked));

        TestSupport.click(ask.findViewById(R.id.btn_question_submit));
        // The screen finishing marks a completed submission. Only then are the toast and the
        // server's records read.
        TestSupport.waitFor(ask::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, support.server.images.size());
        // Picked out by path suffix. findFirst().get() throws if no create request was sent, which
        // fails the test.
        BackendServer.Request create = support.server.requests.stream().filter(r -> r.path.endsWith("/CreateProblemFeedback")).findFirst().get();
        // The spaces around "  新车入库后查不到  " are removed before sending.
        assertEquals("新车入库后查不到", create.get("Remark"));
        String[] names = create.get("ImageName").split(",");
        assertEquals(2, names.length);
        // Each name in ImageName must be a key the server stored an upload under, which ties the
        // question to its files.
        assertTrue(support.server.images.keySet().containsAll(Arrays.asList(names)));

        // Only the result code is returned, with null data, as the list would receive it.
        shadowOf(list).receiveResult(askStarted.intent, shadowOf(ask).getResultCode(), null);
        rows.scrollListBy(rows.getHeight()); // the list is scrolled while it reloads
        // The second list request is the reload. Waiting on it matters because rows() alone would
        // return at once, since the adapter already held 12.
        TestSupport.waitFor(() -> support.sent("/GetProblemFeedbackList").size() == 2);
        // Row 1 is the top data row, shown as the question and its state.
        assertEquals("新车入库后查不到 待解决", row(rows(list, 10), 1));
    }

    /**
     * A whitespace-only question with one picture is refused with a toast. No request is sent and
     * the screen stays open.
     */
    @Test
    public void anEmptyQuestionIsRefusedAndNothingSent() throws Exception {
        AskActivity ask = open(AskActivity.class, new Intent());
        ((EditText) ask.findViewById(R.id.et_add_question)).setText("   ");
        ((GridView) ask.findViewById(R.id.img_show)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
        shadowOf(ask).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_pick_pictures", new ArrayList<>(Arrays.asList(picture("a.jpg")))));
        // Counted after the picture was picked, so only requests started by the submit could raise
        // the number.
        int before = support.server.requests.size();
        TestSupport.click(ask.findViewById(R.id.btn_question_submit));
        assertEquals("请输入提问内容", ShadowToast.getTextOfLatestToast());
        // The pause gives any request the submit might have started time to reach the server
        // before the counts are compared.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(before, support.server.requests.size());
        assertTrue(!ask.isFinishing());
    }

    /**
     * Pull-down reloads page 1, and pull-up appends page 2 without moving the list.
     */
    @Test
    public void pullingDownReloadsAndPullingUpAddsTheNextPageInPlace() {
        FeedbackActivity list = open(FeedbackActivity.class, new Intent());
        ListView rows = rows(list, 10);
        // the user's pull gestures, as the list view hands them on at its ends
        PullToRefreshListView refresh = list.findViewById(R.id.feedback_refresh_listview);
        // The private field holds the OnRefreshListener2 the activity registered. Calling its
        // methods starts a reload or the next page without touch events.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(refresh, "mOnRefreshListener2");
        pull.onPullDownToRefresh(refresh);
        rows.scrollListBy(rows.getHeight()); // the list is scrolled while page 1 comes again
        rows(list, 10);
        // Scrolling again makes the first visible position positive, so the check after the append
        // can show that the list did not jump back.
        rows.scrollListBy(rows.getHeight());
        int first = rows.getFirstVisiblePosition();
        assertTrue(first > 0);
        pull.onPullUpToRefresh(refresh);
        // Eleven data rows, so page 2 adds one row to page 1's ten.
        rows(list, 11);
        assertEquals(first, rows.getFirstVisiblePosition());
        assertEquals("希望增加库存导出 待解决", row(rows, 1));
        // Rows 1 and 10 come from page 1 and row 11 from page 2, so the new page was added after
        // the old rows.
        assertEquals("打卡时定位不准 待解决", row(rows, 10));
        assertEquals("客户列表加载很慢 已解决", row(rows, 11));
        // reduce((a, b) -> b) keeps the last list request. Its pageIndex "2" shows that the
        // pull-down reset paging to page 1 before the pull-up.
        assertEquals("2", support.server.requests.stream().filter(r -> r.path.endsWith("/GetProblemFeedbackList")).reduce((a, b) -> b).get().get("pageIndex"));
    }

    /**
     * Pfid 1 has an answer and pictures on both grids. Pfid 2 is unanswered without pictures.
     */
    @Test
    public void detailShowsTheAnswerAndOpensAPictureAtItsPlace() {
        FeedbackDetailActivity detail = open(FeedbackDetailActivity.class, new Intent().putExtra("Pfid", 1));
        TextView result = detail.findViewById(R.id.feedback_result);
        // The detail loads after the screen opens, so the test waits for the answer text.
        // contentEquals compares the CharSequence directly.
        TestSupport.waitFor(() -> "已优化查询，请更新后再试".contentEquals(result.getText()));
        assertEquals("客户列表加载很慢", ((TextView) detail.findViewById(R.id.feedback_title)).getText().toString());
        assertEquals("已解决", ((TextView) detail.findViewById(R.id.feedback_type)).getText().toString());
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("2026-10-09 10:30:00", ((TextView) detail.findViewById(R.id.feedback_resulttime)).getText().toString());
        GridView pictures = detail.findViewById(R.id.feedback_show);
        assertEquals(2, pictures.getAdapter().getCount());
        // Two pictures with the question and one with the handling.
        assertEquals(1, ((GridView) detail.findViewById(R.id.feedback_chuli_show)).getAdapter().getCount());
        pictures.performItemClick(null, 1, 1);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The first element matches the clicked position 1, and the full URLs of both question
        // pictures follow in order.
        assertArrayEquals(new String[] {"1", "http://image1.app.example/CRM/upload/q1a.jpg", "http://image1.app.example/CRM/upload/q1b.jpg"},
                preview.getStringArrayExtra("list"));

        FeedbackDetailActivity open = open(FeedbackDetailActivity.class, new Intent().putExtra("Pfid", 2));
        TextView title = open.findViewById(R.id.feedback_title);
        // The second screen loads on its own, so the test waits on its title before checking the
        // fields.
        TestSupport.waitFor(() -> "打卡时定位不准".contentEquals(title.getText()));
        assertEquals("待解决", ((TextView) open.findViewById(R.id.feedback_type)).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.feedback_result).getVisibility());
        // With no answer, both the answer text and its time are removed from the layout, not just
        // left blank.
        assertEquals(View.GONE, open.findViewById(R.id.feedback_resulttime).getVisibility());
        // asked and not answered without pictures: both picture grids are hidden
        assertEquals(View.GONE, open.findViewById(R.id.feedback_show).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.feedback_chuli_show).getVisibility());
    }
}
