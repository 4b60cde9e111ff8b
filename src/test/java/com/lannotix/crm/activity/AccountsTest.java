/*
 * Drives registration, sign-in and password recovery through the real screens against the backend
 * server. It then checks both sides: the users, SMS codes, requests and tokens the server records,
 * and the values the app keeps in its user_info preferences. Each test gets a fresh server. The
 * helpers type into fields, ask for a code and wait for the asynchronous answers by idling the
 * main looper.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.lannotix.crm.TestSupport.click;
import static com.lannotix.crm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, sign in and find a password, through the real screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private TestSupport support;
    /**
     * The Robolectric application, whose shared preferences hold what the screens store for the
     * signed-in user.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * No sign-in here, because each test reaches sign-in itself through the screen it drives.
     */
    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for the SMS code for the mobile typed and waits until the screen holds the server's answer. */
    private String smsCode(Activity a, int button, String mobile, String field) {
        click(a.findViewById(button));
        // Waits until the code is on the server and the screen's own field, read by reflection
        // under the given name, is set. That way the screen has received the server's answer
        // before the test goes on.
        waitFor(() -> support.server.smsCodes.containsKey(mobile) && org.robolectric.util.ReflectionHelpers.getField(a, field) != null);
        return support.server.smsCodes.get(mobile);
    }

    private static void waitForToast(String text) {
        // Polls because the toast appears only after the server's answer comes back on the main
        // looper.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** No value the app keeps for the signed-in user is the password typed. */
    private void assertPasswordNotKept(String password) {
        // Looks at every value in user_info, under any key.
        assertFalse(context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().containsValue(password));
    }

    /**
     * Fills the form with the matching passwords abc123 and the code sent to that mobile, then
     * clicks the checkbox. It does not submit, so each test chooses how to submit.
     */
    private Activity register(String mobile) {
        Activity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
        type(zhuce, R.id.zhuce_username, mobile);
        String code = smsCode(zhuce, R.id.zhuce_yanzhengma, mobile, "yanzhengmaStr");
        type(zhuce, R.id.zhuce_password, "abc123");
        type(zhuce, R.id.zhuce_passwordtow, "abc123");
        type(zhuce, R.id.zhuce_yanzheng, code);
        click(zhuce.findViewById(R.id.zhuce_checkbox));
        return zhuce;
    }

    @Test
    public void registerSignsTheNewUserInWithTheStaffPermissions() {
        Activity zhuce = register("13900000001");
        click(zhuce.findViewById(R.id.zhuce_zhuce));
        // peek leaves the started intent in place for the get that follows.
        waitFor(() -> shadowOf(zhuce).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(zhuce).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> user = support.server.findUser("13900000001");
        // The server keeps the password as typed, while the app must not keep it at all.
        assertEquals("abc123", user.get("pwd"));
        assertEquals(String.valueOf(user.get("Uid")), SPUserInfoUtil.get(context, "Uid", ""));
        String permissions = (String) SPUserInfoUtil.get(context, "PERMISSIONS", "");
        // Codes are matched with commas on both sides, so ",0008," matches only that whole code
        // and not one such as ",00080,". A new user gets 0008 and 00100007 but not 0016.
        assertTrue(permissions, permissions.contains(",0008,") && permissions.contains(",00100007,") && !permissions.contains(",0016,"));
        assertPasswordNotKept("abc123");
    }

    @Test
    public void registerRefusalsShowTheServersMessage() {
        // a mobile already registered (zhangsan's)
        Activity zhuce = register("13800000001");
        // a mistyped code: the server, which holds the code, refuses it
        type(zhuce, R.id.zhuce_yanzheng, "000000");
        // The wrong code comes first, so the code refusal shows even though this mobile is already
        // registered.
        click(zhuce.findViewById(R.id.zhuce_zhuce));
        waitForToast("验证码错误");
        type(zhuce, R.id.zhuce_yanzheng, support.server.smsCodes.get("13800000001"));
        click(zhuce.findViewById(R.id.zhuce_zhuce));
        waitForToast("该手机号已注册");
        // the code of one mobile given for another
        type(zhuce, R.id.zhuce_username, "13900000002");
        click(zhuce.findViewById(R.id.zhuce_zhuce));
        waitForToast("验证码错误");
        assertNull(support.server.findUser("13900000002"));
        assertNull(shadowOf(zhuce).getNextStartedActivity());
    }

    @Test
    public void signInChecksTheFieldsAndThePassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_denglu));
        // The empty-field checks run on the screen itself, so the toast is there at once without
        // waiting, and no request reaches the server.
        assertEquals("请输入用户名或手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "zhangsan");
        click(login.findViewById(R.id.login_denglu));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(support.server.requests.isEmpty());
        type(login, R.id.login_userpassword, "000000");
        click(login.findViewById(R.id.login_denglu));
        waitForToast("用户名或密码错误");
        type(login, R.id.login_userpassword, "123456");
        click(login.findViewById(R.id.login_denglu));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", SPUserInfoUtil.get(context, "Uid", ""));
        assertTrue(((String) SPUserInfoUtil.get(context, "PERMISSIONS", "")).contains(",0011,"));
        // The server holds a session token under user id 1.
        assertTrue(support.server.tokens.containsKey("1"));
        assertPasswordNotKept("123456");
    }

    @Test
    public void findPasswordSetsTheNewOneAndSignsIn() {
        Activity zhaohui = Robolectric.buildActivity(ZhaohuiminaActivity.class).setup().get();
        type(zhaohui, R.id.zhaohui_username, "13800000002");
        // The recovery screen keeps its code in a field named verifyCode.
        String code = smsCode(zhaohui, R.id.zhaohui_yanzheng_btn, "13800000002", "verifyCode");
        type(zhaohui, R.id.zhaohui_password, "111222");
        type(zhaohui, R.id.zhaohui_password2, "111222");
        type(zhaohui, R.id.zhaohui_yanzheng, "000000");
        click(zhaohui.findViewById(R.id.zhaohui_wjmima));
        waitForToast("验证码错误");
        type(zhaohui, R.id.zhaohui_yanzheng, code);
        click(zhaohui.findViewById(R.id.zhaohui_wjmima));
        waitFor(() -> shadowOf(zhaohui).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(zhaohui).getNextStartedActivity().getComponent().getClassName());
        // Recovering the password for 13800000002 signs in user 2 without a user name being typed.
        assertEquals("2", SPUserInfoUtil.get(context, "Uid", ""));
        assertPasswordNotKept("111222");
        // the old password no longer works
        SPUserInfoUtil.clear(context);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, "lisi");
        type(login, R.id.login_userpassword, "654321");
        click(login.findViewById(R.id.login_denglu));
        // Signing in as lisi with 654321 is refused after the change.
        waitForToast("用户名或密码错误");
    }
}
