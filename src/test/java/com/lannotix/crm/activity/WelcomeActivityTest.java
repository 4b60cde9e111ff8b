/*
 * Checks where the splash screen sends the user and how long it waits. With no stored flags it
 * leads to the guide and then to login; once a user is signed in it goes home and uploads an error
 * text saved in preferences. The splash helper advances the main looper in two steps around the 2
 * s mark, so every route check also pins that timing.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.utils.SPLongtimeUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.lannotix.crm.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private TestSupport support;
    /**
     * Application context used for every preference read and write in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The splash waits 2 s, then routes; returns the screen it started. */
    private Intent splash() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At 1.9 s nothing may have started yet, and the next 0.2 s crosses 2 s, so a route that
        // fires too early or never fires both fail here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenLogin() {
        Intent guide = splash();
        assertEquals(GuidePage.class.getName(), guide.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(GuidePage.class, guide).setup().get();
        click(page.findViewById(R.id.guide_btn));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The guide button must write the first-launch flag as false; if nothing were written, the
        // default true would come back.
        assertEquals(false, SPLongtimeUtil.get(context, "isFirst", true));
        // A second splash, with the flag now false and no one signed in, skips the guide and goes
        // straight to login.
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesHomeAndSavedErrorIsUploaded() {
        SPLongtimeUtil.put(context, "isFirst", false);
        support.signIn("zhangsan", "123456");
        // The stored error is sent after the splash; the wait below ends once the app empties this
        // key, and the server must then hold the same text.
        SPLongtimeUtil.put(context, "error", "java.lang.RuntimeException: boom");
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
        TestSupport.waitFor(() -> "".equals(SPLongtimeUtil.get(context, "error", "")));
        assertEquals("java.lang.RuntimeException: boom", support.server.errorLogs.get(0).get("error"));
        // The signed-in user's Uid, 1, must still be in the user preferences after routing home.
        assertEquals("1", SPUserInfoUtil.get(context, "Uid", ""));
    }
}
