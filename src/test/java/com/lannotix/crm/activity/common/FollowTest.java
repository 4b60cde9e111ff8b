/*
 * Exercises the add-follow-up screen for each owner type, against records kept by the test server.
 * Each test opens the screen with a type and a target id, may set a location or attach a picture,
 * and then saves. The save helper types the text, clicks save and waits for the screen to finish.
 * follows() then pulls the stored follow-up list from the server's clue, customer or order
 * records. The refusal tests check that a rejected save leaves the screen open and that a retry
 * creates no second follow-up.
 */
package com.lannotix.crm.activity.common;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.xiansuo.ClueDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static backend.BackendServer.str;
import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.open;
import static com.lannotix.crm.TestSupport.pickPicture;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a follow-up to a clue (type 1), a customer (type 2) or a work order (types 3 and 4). */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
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

    /** Types the text, saves, and waits for the screen to close. */
    private static void save(AddFollowActivity follow, String text) {
        ((EditText) follow.findViewById(R.id.et_add_follow)).setText(text);
        click(follow.findViewById(R.id.btn_add_follow_save));
        // The wait ends only once the screen is finishing; after a refused save the screen stays
        // open, so the wait would not end.
        waitFor(follow::isFinishing);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> follows(List<Map<String, Object>> list, String idKey, String id) {
        // Returns the follows entry of the first record whose idKey value, compared as a string,
        // equals id; findFirst().get() throws when no record matches, and the result is null while
        // that record has no follow-ups.
        return (List<Map<String, Object>>) list.stream().filter(m -> str(m.get(idKey)).equals(id)).findFirst().get().get("follows");
    }

    @Test
    public void clueFollowUpNeedsTextAndIsStoredWithItsPlaceAndPicture() throws Exception {
        ClueDetailActivity detail = Robolectric.buildActivity(ClueDetailActivity.class, new Intent().putExtra("clueId", "1")).setup().get();
        // The bridge call with 1 asks the clue detail to start the follow-up screen for that clue.
        TestSupport.callBridge(detail.findViewById(R.id.web_clue_detail), "clue", "FollowClue", 1);
        AddFollowActivity follow = open(AddFollowActivity.class, shadowOf(detail).getNextStartedActivity());
        // The location is set after the screen has opened, and the address view must still show
        // it.
        TestSupport.setLocation(23.13, 113.32, "广州市天河区体育西路");
        assertEquals("广州市天河区体育西路", ((TextView) follow.findViewById(R.id.txt_add_follow_address)).getText().toString());
        // Saving with no text is refused with a toast, and the screen stays open.
        click(follow.findViewById(R.id.btn_add_follow_save));
        assertEquals("请输入跟进内容", ShadowToast.getTextOfLatestToast());
        assertFalse(follow.isFinishing());

        pickPicture(follow);
        save(follow, "客户周末到店试驾");
        Map<String, Object> f = follows(support.server.clues, "ClueId", "1").get(0);
        assertEquals("客户周末到店试驾", f.get("Remark"));
        assertEquals("广州市天河区体育西路", f.get("Address"));
        // Coordinates are stored longitude first: 113.32,23.13 for the position set at 23.13,
        // 113.32.
        assertEquals("113.32,23.13", f.get("Coords"));
        // The first name in Imgs must be a key among the images the server received.
        assertTrue(support.server.images.containsKey(((List<?>) f.get("Imgs")).get(0)));
    }

    @Test
    public void customerFollowUpIsCreatedThenGetsItsPicture() throws Exception {
        // Type 2 with clueId 2 targets customer CID 2, and the picture is checked among the
        // attachments held for the new follow-up.
        AddFollowActivity follow = open(AddFollowActivity.class, new Intent().putExtra("type", 2).putExtra("clueId", 2));
        pickPicture(follow);
        save(follow, "电话回访，客户考虑中");
        Map<String, Object> f = follows(support.server.customers, "CID", "2").get(0);
        assertEquals("电话回访，客户考虑中", f.get("Remark"));
        // The key joins 4, a colon and the new FollowId, e.g. 4:7 for follow-up 7.
        List<String> pictures = support.server.attachments.get("4:" + f.get("FollowId"));
        assertTrue(support.server.images.containsKey(pictures.get(0)));
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerFollowUpWhosePictureWasRefusedIsNotMadeTwice() throws Exception {
        AddFollowActivity follow = open(AddFollowActivity.class, new Intent().putExtra("type", 2).putExtra("clueId", 2));
        pickPicture(follow);
        ((EditText) follow.findViewById(R.id.et_add_follow)).setText("到店看车");
        follow.findViewById(R.id.btn_add_follow_save).performClick();
        // the follow-up is made (the app's main thread held meanwhile); then the session ends elsewhere, so its
        // picture is refused
        for (int i = 0; i < 500 && follows(support.server.customers, "CID", "2") == null; i++) Thread.sleep(20);
        // An empty token for user 1 makes the picture upload fail as a lapsed session; put returns
        // the previous token so it can be restored after the toast.
        String token = support.server.tokens.put("1", "");
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        support.server.tokens.put("1", token);
        // The retry must reuse the follow-up already made, leaving exactly one follow-up with
        // exactly one picture.
        save(follow, "到店看车");
        List<Map<String, Object>> f = follows(support.server.customers, "CID", "2");
        assertEquals(1, f.size());
        assertEquals(1, support.server.attachments.get("4:" + f.get(0).get("FollowId")).size());
    }

    @Test
    public void refusedCustomerFollowUpCanBeSentAgain() {
        // Customer 99 does not exist on the server, so every save is refused.
        AddFollowActivity follow = open(AddFollowActivity.class, new Intent().putExtra("type", 2).putExtra("clueId", 99));
        ((EditText) follow.findViewById(R.id.et_add_follow)).setText("上门拜访");
        for (int sent = 1; sent <= 2; sent++) {
            // Resetting before each click ensures the toast checked is from this attempt, and the
            // request count must equal the attempt number, so each click sends exactly one create
            // request.
            ShadowToast.reset();
            click(follow.findViewById(R.id.btn_add_follow_save));
            // Effectively final copy of the counter, needed by the lambda.
            int n = sent;
            waitFor(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast())
                    && support.server.requests.stream().filter(r -> r.path.endsWith("/CreatFollow")).count() == n);
        }
        // After two refusals the screen is still open, so the text can be sent again.
        assertFalse(follow.isFinishing());
    }

    @Test
    public void workOrderFollowUpsCarryTheirType() {
        save(open(AddFollowActivity.class, new Intent().putExtra("type", 3).putExtra("clueId", 1)), "已联系客户");
        save(open(AddFollowActivity.class, new Intent().putExtra("type", 4).putExtra("clueId", 1)), "跟单中，等待提车");
        // Both types attach to work order 1 in save order: type 3 is stored with type 0 and type 4
        // with type 1.
        List<Map<String, Object>> f = follows(support.server.orders, "WorkId", "1");
        assertEquals("已联系客户", f.get(0).get("Remark"));
        assertEquals("0", f.get(0).get("type"));
        assertEquals("跟单中，等待提车", f.get(1).get("Remark"));
        assertEquals("1", f.get(1).get("type"));
    }
}
