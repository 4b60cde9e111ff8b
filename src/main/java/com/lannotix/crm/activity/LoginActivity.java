/*
 * Logs a user in and stores the session data that other screens read from shared preferences. A
 * button tap checks that both fields are non-empty. getLoginNet then encrypts the credentials with
 * a fixed key and posts them with the push registration id. On success it keeps the returned user
 * fields and calls getPermissions. getPermissions encrypts the credentials plus the token with the
 * returned salt, stores the result as "paras" and flattens the returned menu tree into a
 * comma-delimited permission string. Only after that are the session values saved and HomeActivity
 * opened; a network failure shows a retry view.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText usernameEt, passwordEt;
    private Button loginBtn;
    private View zcView, wjView,withoutNet;

    /**
     * The push registration id, read once in initview and sent with every login request as
     * DeviceNumber.
     */
    private String deviceNumber;

    /**
     * Filled from the login response and held in memory until the permission request succeeds;
     * only then are these values written to preferences.
     */
    private int uid;
    private String userName;
    private String mobile;
    private String token;
    private String salt;
    private String antcheNum; //安车号

   private LinearLayout tryAgain;

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        initview();
        getListener();
    }

    //初始化控件
    private void initview() {
        deviceNumber = JPushInterface.getRegistrationID(this);
        usernameEt = (EditText) findViewById(R.id.login_username);
        passwordEt = (EditText) findViewById(R.id.login_userpassword);
        loginBtn = (Button) findViewById(R.id.login_denglu);
        zcView = findViewById(R.id.login_zhuce);
        wjView = findViewById(R.id.login_wjpassword);
        withoutNet = findViewById(R.id.without_net);
        tryAgain = (LinearLayout)findViewById(R.id.try_again);
    }

    //控件获取监听事件
    private void getListener() {
        usernameEt.setOnClickListener(this);
        passwordEt.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        zcView.setOnClickListener(this);
        wjView.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }

    //按钮监听事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_denglu:
                progressDialog.show();//准备登录
                doLogin();
                break;

            case R.id.login_zhuce:  //点击注册
                Intent intent = new Intent(this, ZhuceActivity.class);
                startActivity(intent);
                break;

            case R.id.login_wjpassword://忘记密码
                Intent intent1 = new Intent(this, ZhaohuiminaActivity.class);
                startActivity(intent1);
                break;

            // Retry runs the same validation and login chain as the login button.
            case R.id.try_again://点击重新加载数据
                doLogin();
                break;
        }
    }

    //登录
    private void doLogin() {
        // Both fields are checked after trimming, so input made only of whitespace counts as
        // empty, and the request is sent only when both have text.
        if (usernameEt.getText().toString().trim().length() == 0) {
            ToastUtil.showLong(LoginActivity.this, "请输入用户名或手机号码");
        } else if (passwordEt.getText().toString().trim().length() == 0){
                ToastUtil.showLong(this, "请输入密码");
        } else {
            getLoginNet();  //请求登录接口并获取用户数据
        }
    }

    // 请求网络  登录
    private void getLoginNet() {
        //string格式为  参数1=XX&参数2=XX;  中间用&连接
        String str = "username=" + usernameEt.getText().toString().trim() + "&pwd=" + passwordEt.getText().toString().trim();
        // The plaintext has the form "username=…&pwd=…" built from the trimmed fields, and source
        // 2 is sent unencrypted beside it.
        String info = EncryptionArithmetic.Encrypt(str, "YOUR_ENCRYPTION_KEY");
        HttpParams params = new HttpParams();
        params.put("paras",info);
        params.put("DeviceNumber", deviceNumber);
        params.put("source",2);
        RxVolley.post(URL.LOGIN, params,new MyHttpCallback(){
            @Override
            public void requestSuccess(String state, String message) {
                // Any server response, successful or not, hides the no-network view that an
                // earlier failure may have shown.
                withoutNet.setVisibility(View.GONE);
                if (state.equals("true")){
                    try {
                        JSONObject jos=new JSONObject(message);
                        // Each getInt or getString call throws JSONException if its key is absent,
                        // so one missing field aborts the login with a toast and no permission
                        // request.
                        uid=jos.getInt("Uid");
                        userName = jos.getString("UserName");
                        mobile = jos.getString("Mobile");
                        salt = jos.getString("Salt");
                        token=jos.getString("token");
                        antcheNum = jos.getString("AntcheNum");//安车号",获取成功
                        // The permission request starts only here, after token and salt are set,
                        // because it needs both.
                        getPermissions(uid);
                    }catch (JSONException e){
                        e.printStackTrace();
                        ToastUtil.showLong(LoginActivity.this, "获取数据失败");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }else{
                    ToastUtil.showLong(LoginActivity.this, "用户名或密码错误");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(LoginActivity.this, "获取数据失败");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //重新加载------------------------------------------------------------------------------------------------------------------------------------------------------
                withoutNet.setVisibility(View.VISIBLE);
            }
        });
    }

    //请求权限并保存到SP里
    private void getPermissions(final int uid){
        // Encrypts the same credentials plus source and token with the per-user salt. The result
        // is saved as "paras" before the request is sent, and KucunManagementActivity sends it
        // with each inventory request.
        String str="username=" + usernameEt.getText().toString().trim() + "&pwd=" + passwordEt.getText().toString().trim()+"&source=2&token="+token;
        String info = EncryptionArithmetic.Encrypt(str, salt );
        SPUserInfoUtil.put(this,"paras",info);

        HttpParams httpParams=new HttpParams();
        httpParams.put("uid",uid);
        httpParams.put("source",2);
        httpParams.put("paras",info);
        RxVolley.post(URL.GET_PERMISSIONS, httpParams,new MyHttpCallback(){
            @Override
            public void requestSuccess(String state, String message) {
                withoutNet.setVisibility(View.GONE);
                if (state.equals("true")){
                    //保存权限信息到SP中
                    SPUserInfoUtil.put(LoginActivity.this, "PERMISSIONS_INFO", message);
                    // The flattened string builds on whatever PERMISSIONS value is already stored.
                    // Each top-level series is appended with a comma separator, followed by its
                    // submenu tree via getSeries.
                    String permissions = (String) SPUserInfoUtil.get(LoginActivity.this, "PERMISSIONS", "");
                    Gson gson = new Gson();
                    PermissionBean permissionBean = gson.fromJson(message, PermissionBean.class);
                    List<PermissionBean.MessageBean.AntcheBean> antche = permissionBean.getMessage().getAntche();
                    for (int i = 0; i < antche.size(); i++) {
                        String series = antche.get(i).getSeries();
                        //说明当前系列还没安装安车系列，就需要先添加进去
                        if (permissions.equals("")) {
                            permissions = permissions + series;
                        } else {
                            permissions = permissions + "," + series;
                        }
                        List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean> subMenuList = antche.get(i).getSubMenuList();
                        if (subMenuList.size() > 0) {
                            permissions = getSeries(permissions, subMenuList);
                        }
                    }
                    // Example: with nothing stored, a top-level series A whose submenu B holds
                    // button C gives "A,B,C" here and ",A,B,C," in preferences, so readers can
                    // test membership with indexOf(",code,").
                    SPUserInfoUtil.put(LoginActivity.this, "PERMISSIONS", "," + permissions + ",");

                    //把其他信息依次保存到SP里面
                    SPUserInfoUtil.put(LoginActivity.this, "Uid", uid+"");
                    SPUserInfoUtil.put(LoginActivity.this, "UserName", userName);
                    SPUserInfoUtil.put(LoginActivity.this, "Mobile", mobile);
                    SPUserInfoUtil.put(LoginActivity.this, "salt", salt);
                    SPUserInfoUtil.put(LoginActivity.this, "token", token);
                    SPUserInfoUtil.put(LoginActivity.this, "antcheNum", antcheNum);

                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so back from HomeActivity does not
                    // return here.
                    finish();
                }else{
                    // When the state is not "true", the server message is shown as-is and the user
                    // stays on this screen with nothing saved except "paras".
                    ToastUtil.showLong(LoginActivity.this,message);
                }
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(LoginActivity.this, "获取数据失败");
                //重新加载------------------------------------------------------------------------------------------------------------------------------------------------------
                withoutNet.setVisibility(View.VISIBLE);
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Walks the tree depth-first. For each submenu it appends the submenu's own series, then each
     * of its button series, then recurses into its children, so a node's buttons come before its
     * child menus. Example: submenu B with buttons C and D and child E appends ",B,C,D,E". It
     * calls size() on both lists, so the parsed beans must supply empty lists rather than null.
     */
    private String getSeries(String permissions, List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean> subListBeans){
        for (int j = 0; j < subListBeans.size(); j++) {
            permissions = permissions + "," + subListBeans.get(j).getSeries();
            //获取其他类别列表
            List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean> subMenuList = subListBeans.get(j).getSubMenuList();
            //获取button按钮权限列表列表
            List<PermissionBean.MessageBean.AntcheBean.SubMenuListBean.SubButtonListBean> subButtonList = subListBeans.get(j).getSubButtonList();
            if (subButtonList.size() > 0) {
                for (int k = 0; k < subButtonList.size(); k++) {
                    permissions = permissions + "," + subButtonList.get(k).getSeries();
                }
            }
            //当前节点循环完了之后，开始循环子节点
            if (subMenuList.size() > 0) {
                permissions = getSeries(permissions, subMenuList);
            }
        }
        return permissions;
    }

    //验证手机号码是否正确
    private boolean checkMobilePhone(String phoneNumber) {
        // Strips any "+86" prefix, then accepts only eleven digits starting with 13, 15, 17 or 18.
        phoneNumber = phoneNumber.replace("+86", "");
        Pattern p = Pattern
                .compile("^(13|15|18|17)[0-9]{9}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    //销毁进度对话框，防止出现异常
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and nulling the dialog means the callbacks, which check for null first, do
        // not touch a dialog after the screen is destroyed.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
