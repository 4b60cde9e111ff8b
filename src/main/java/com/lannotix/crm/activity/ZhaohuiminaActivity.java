/*
 * Resets a forgotten password by phone number and then signs the user straight in. The user
 * requests an SMS code, which starts a 60-second button countdown driven by a Timer and UIHandler.
 * On submit, the fields are checked and a reset request goes out. On success, four calls run in
 * sequence as each callback fires: reset, then getLoginNet, then getPermissions, then opening
 * HomeActivity. Login fields kept on the activity carry values from the login response into the
 * permissions request and into SPUserInfoUtil storage.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.EncryptionArithmetic;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhaohuiminaActivity extends Activity implements View.OnClickListener {

    /**
     * Built in onCreate on the main thread, so its handleMessage runs there; the timer thread
     * posts to it instead of touching views itself.
     */
    private UIHandler handler;
    private EditText usernameEt;
    private EditText passwordEt;
    private EditText password2Et;
    private EditText yanzhengmaEt;
    private Button yanzhengBtn;
    private Button wangjiBtn;
    /**
     * Written by the timer thread each second and read by UIHandler on the main thread when it
     * draws the label.
     */
    private int secondsLeft;
    private String verifyCode;//获取验证码的回复（验证码由服务器核对）
    /**
     * Replaced on each START_COUNTDOWN, so cancel in the tick handler stops the timer of the
     * latest countdown.
     */
    public Timer countdownTimer;

    private ImageView backImview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhaohuimina);
        countdownTimer = new Timer();

        handler = new UIHandler();
        initview();

        getListener();


    }

    private void initview() {

        usernameEt = (EditText) findViewById(R.id.zhaohui_username);
        passwordEt = (EditText) findViewById(R.id.zhaohui_password);
        password2Et = (EditText) findViewById(R.id.zhaohui_password2);
        yanzhengmaEt = (EditText) findViewById(R.id.zhaohui_yanzheng);


        yanzhengBtn = (Button) findViewById(R.id.zhaohui_yanzheng_btn);
        wangjiBtn = (Button) findViewById(R.id.zhaohui_wjmima);
        backImview = (ImageView) findViewById(R.id.wjmm_back);

    }

    private void getListener() {

        yanzhengBtn.setOnClickListener(this);
        wangjiBtn.setOnClickListener(this);
        backImview.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.wjmm_back:

                finish();

                break;
            case R.id.zhaohui_yanzheng_btn:

                // Empty input and a badly formed number each get their own toast; only a valid
                // number triggers the request.
                if (usernameEt.getText().toString().trim().length() != 0) {
                    if (checkMobilePhone(usernameEt.getText().toString().trim())) {
                        // The request is asynchronous, so the toast and countdown below start at
                        // once without waiting for the server's reply.
                        getYanzhengma();
                        ToastUtil.showLong(this, "验证码已发送，请注意查收");

                        // Sent through the handler rather than run inline, keeping all countdown
                        // state changes inside UIHandler.
                        Message msg = new Message();
                        msg.what = UIHandler.START_COUNTDOWN;

                        handler.sendMessage(msg);
                    } else {
                        ToastUtil.showLong(this, "请输入正确的手机号码");
                    }
                } else {
                    ToastUtil.showLong(this, "请输入手机号码");
                }
                break;
            case R.id.zhaohui_wjmima:

                doZhaohui();

                break;
            default:
                break;
        }
    }


    private void getYanzhengma() {
        // The phone number goes inside the encrypted paras value rather than as its own form
        // field.
        String paras = EncryptionArithmetic.Encrypt("mobile=" + usernameEt.getText().toString().trim(), "CHANGEME");
        HttpParams params = new HttpParams();
        params.put("paras", paras);
        params.put("source", 2);

        RxVolley.post(URL.GET_YANZHENGMA, params, new MyHttpCallback() {

            @Override
            public void requestSuccess(String state, String message) {
                // Only the string "true" counts as success; any other state is ignored here with
                // no toast.
                if (state.equals("true")) {

                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        verifyCode = jsonObject.getString("message");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(ZhaohuiminaActivity.this, "获取数据失败");

            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, e.g. a wrong number with an
     * empty code reports the number.
     */
    private void doZhaohui() {

        if (usernameEt.getText().toString().trim().length() == 0) {

            ToastUtil.showLong(this, "请输入手机号码");

        } else if (passwordEt.getText().toString().trim().length() == 0) {
            ToastUtil.showLong(this, "请输入新密码");


        } else if (password2Et.getText().toString().trim().length() == 0) {
            ToastUtil.showLong(this, "请再次输入新密码");

        }else if (!checkMobilePhone(usernameEt.getText().toString().trim())){
            ToastUtil.showLong(this, "请输入正确的手机号码");

        }  else if (yanzhengmaEt.getText().toString().trim().length() == 0) {
            ToastUtil.showLong(this, "请输入验证码");

        }else if (!passwordEt.getText().toString().trim().equals(password2Et.getText().toString().trim())) {
            ToastUtil.showLong(this, "两次密码输入不一致，请重新输入");

        } else {

            // The new password and code go with the username in one encrypted string, read from
            // the same fields that the later login uses.
            String paras = EncryptionArithmetic.Encrypt("username=" + usernameEt.getText().toString().trim() + "&newpwd=" +
                    passwordEt.getText().toString().trim() + "&code=" + yanzhengmaEt.getText().toString().trim(), "CHANGEME");
            HttpParams params = new HttpParams();
            params.put("paras", paras);
            params.put("source", 2);

            RxVolley.post(URL.ZHAOHUI, params, new MyHttpCallback() {
                @Override
                public void requestSuccess(String state, String message) {
                    if (state.equals("true")) {


                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // The value is discarded, but a missing "message" key throws
                            // JSONException, which skips the login below.
                            jsonObject.getString("message");

                            // Logs in with the password just set, so the user lands on the home
                            // screen without signing in again.
                            getLoginNet();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // On a non-true state the server's message is shown as is, e.g. a wrong or
                        // expired code.
                        ToastUtil.contantShow(ZhaohuiminaActivity.this, message);

                    }
                }

                @Override
                public void requestFailure(int errorNo, String strMsg) {
                    ToastUtil.showLong(ZhaohuiminaActivity.this, "获取数据失败");

                }
            });
        }
    }

    /**
     * Filled from the login response in getLoginNet and read later by getPermissions, so they must
     * be set before it runs.
     */
    private String token, salt, userName, mobile,antcheNum;
    private int uid;
    private void getLoginNet() {
        // The two literals join into "&pwd=", so the encrypted text reads username=…&pwd=….
        String info = EncryptionArithmetic.Encrypt("username=" + usernameEt.getText().toString().trim() + "&pwd" +
                "=" + passwordEt.getText().toString().trim(), "CHANGEME");

        HttpParams params = new HttpParams();
        params.put("paras", info);
        // Sends this device's push registration ID with the login.
        params.put("DeviceNumber", JPushInterface.getRegistrationID(this));
        params.put("source", 2);
        RxVolley.post(URL.LOGIN, params, new MyHttpCallback() {

            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {

                    try {
                        JSONObject jos = new JSONObject(message);
                        uid = jos.getInt("Uid");
                        userName = jos.getString("UserName");
                        mobile = jos.getString("Mobile");
                        salt = jos.getString("Salt");
                        token = jos.getString("token");
                        antcheNum=jos.getString("AntcheNum");
                        // Called only after every field above has parsed, since getPermissions
                        // needs token and salt.
                        getPermissions(uid);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLong(ZhaohuiminaActivity.this, message);
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(ZhaohuiminaActivity.this, "获取数据失败");

            }
        });
    }

    private void getPermissions(int uid) {
        String paras="username=" + usernameEt.getText().toString().trim() + "&pwd=" +
                passwordEt.getText().toString().trim() + "&source=2&token=" +token;
        // Unlike the earlier calls, this is encrypted with the salt from the login response, and
        // the token is placed inside the text.
        String info = EncryptionArithmetic.Encrypt(paras, salt);
        // The encrypted string is stored so it can be reused outside this screen.
        SPUserInfoUtil.put(this, "paras", info);
        HttpParams params = new HttpParams();
        params.put("uid", uid);
        params.put("source", 2);
        params.put("paras", info);

        RxVolley.post(URL.GET_PERMISSIONS, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {

                    SPUserInfoUtil.put(ZhaohuiminaActivity.this,"PERMISSIONS_INFO",message);

                    // Starts from whatever PERMISSIONS already holds, defaulting to an empty
                    // string, so new entries are appended to it.
                    String permissions = (String) SPUserInfoUtil.get(ZhaohuiminaActivity.this, "PERMISSIONS", "");

                    PermissionBean permissionBean = new Gson().fromJson(message, PermissionBean.class);

                    List<PermissionBean.MessageBean.AntcheBean> antche = permissionBean.getMessage().getAntche();

                    for (int i = 0; i < antche.size(); i++) {
                        String series = antche.get(i).getSeries();

                        // Skips the leading comma on the first entry: "" plus A gives "A", then
                        // "A" plus B gives "A,B".
                        if (permissions.equals("")) {
                            permissions += series;
                        } else {
                            permissions = permissions + "," + series;
                        }

                        List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean> subMenuList = antche.get(i).getSubMenuList();
                        // Nested menus are flattened by getSeries, which returns the whole grown
                        // string.
                        if (subMenuList.size() > 0) {
                            permissions = getSeries(permissions, subMenuList);
                        }

                    }

                    // Wrapping in commas delimits every entry on both sides, e.g. "A,B" is stored
                    // as ",A,B,".
                    SPUserInfoUtil.put(ZhaohuiminaActivity.this, "PERMISSIONS", "," + permissions + ",");
                    SPUserInfoUtil.put(ZhaohuiminaActivity.this, "Uid", ZhaohuiminaActivity.this.uid + "");
                    SPUserInfoUtil.put(ZhaohuiminaActivity.this, "UserName", userName);
                    SPUserInfoUtil.put(ZhaohuiminaActivity.this, "Mobile", mobile);
                    SPUserInfoUtil.put(ZhaohuiminaActivity.this, "salt", salt);
                    SPUserInfoUtil.put(ZhaohuiminaActivity.this, "token", token);
                    SPUserInfoUtil.put(ZhaohuiminaActivity.this, "antcheNum", antcheNum);

                    // Runs only after all session values are stored, so the home screen can read
                    // them; finish removes this screen from the back stack.
                    Intent intent = new Intent(ZhaohuiminaActivity.this, HomeActivity.class);

                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showLong(ZhaohuiminaActivity.this, message);
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(ZhaohuiminaActivity.this, "获取数据失败");

            }
        });
    }
    // 递归收集子菜单和按钮的 series，以逗号拼接
    private String getSeries(String permissions, List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean> subMenuList) {
        // Order per entry: its own series, then its buttons, then its children. For B with buttons
        // b1, b2 and child C, "A" becomes "A,B,b1,b2,C".
        for (int j = 0; j < subMenuList.size(); j++) {
            permissions += "," + subMenuList.get(j).getSeries();
            List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean> subMenuList1 = subMenuList.get(j).getSubMenuList();
            List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean.SubButtonListBean> subButtonList = subMenuList.get(j).getSubButtonList();
            if (subButtonList.size() > 0) {
                for (int k = 0; k < subButtonList.size(); k++) {
                    permissions += "," + subButtonList.get(k).getSeries();
                }
            }

            // Recursion depth follows the nesting depth of the server's menu tree.
            if (subMenuList1.size() > 0) {
                permissions = getSeries(permissions, subMenuList1);
            }
        }
        return permissions;
    }
    /**
     * 判断手机号
     */

    private boolean checkMobilePhone(String mobilePhone) {
        // Removes "+86" wherever it appears, so "+8613812345678" is checked as "13812345678".
        String subMobile = mobilePhone.replace("+86", "");
        // Needs exactly 11 digits starting 13, 15, 17 or 18; "14712345678" fails and "1381234567"
        // is too short.
        String check = "^(13|15|18|17)[0-9]{9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(subMobile);
        return matcher.matches();

    }
    private class UIHandler extends Handler {

        /**
         * The two message codes only need to differ from each other.
         */
        protected static final int COUNTDOWN_TICK = 8;
        public static final int START_COUNTDOWN = -2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //验证码读秒
                case START_COUNTDOWN:
                    countdownTimer = new Timer();
                    // The label set below shows 60 at once; the first tick, one second later,
                    // shows 59.
                    secondsLeft = 60;

                    yanzhengBtn.setEnabled(false);
                    yanzhengBtn.setText("60S后获取");

                    // The first run comes after 1000 ms, then one runs every 1000 ms on the
                    // Timer's own thread until it is cancelled.
                    countdownTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // After 60 ticks this reaches 0, and that tick restores the button.
                            secondsLeft--;//数字减一

                            Message msg = new Message();
                            msg.what = COUNTDOWN_TICK;
                            handler.sendMessage(msg);
                        }
                    }, 1000, 1000);
                    break;

                case COUNTDOWN_TICK://执行定时器
                    // Using <= rather than == also stops the countdown if a late tick has already
                    // pushed the value below zero.
                    if (secondsLeft <= 0) {//停止操作

                        yanzhengBtn.setEnabled(true);
                        countdownTimer.cancel();
                        yanzhengBtn.setText("获取验证码");

                    } else {
                        yanzhengBtn.setText(String.valueOf(secondsLeft) + "S后获取");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
