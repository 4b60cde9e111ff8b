/*
 * Home screen that reads stored user credentials and permission codes, builds a grid of feature
 * tiles, shows or hides three shortcut rows to match those codes, loads a summary of up to three
 * name/count pairs and checks for a newer app version. The summary request runs once at start and
 * again on every pull-down. The shared waitDialog is shown before each request and dismissed in
 * both of its callbacks. Header and shortcut clicks go through onClick, while grid clicks are
 * routed by the tile's display name. Logging out posts to the server and, on success, clears
 * stored data and opens the login screen.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.feedback.FeedbackActivity;
import com.lannotix.crm.activity.gongdan.DaichuliActivity;
import com.lannotix.crm.activity.gongdan.KFgongdanshouyeActivity;
import com.lannotix.crm.activity.gonggao.GonggaoListActivity;
import com.lannotix.crm.activity.gongzuo.WorkManageActivity;
import com.lannotix.crm.activity.kuhu.KehuManageActivity;
import com.lannotix.crm.activity.mygongdan.MyGDshouyeActivity;
import com.lannotix.crm.adapter.HomeAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.HomeGongNengBean;
import com.lannotix.crm.model.HomeTopDataBean;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.view.CustomGridView;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
    @Bind(R.id.img_pandan)
    ImageView     imgPandan;
    @Bind(R.id.txt_paidan)
    TextView      txtPaidan;
    @Bind(R.id.txt_paidan_count)
    TextView      txtPaidanCount;
    @Bind(R.id.img_xinzeng)
    ImageView     imgXinzeng;
    @Bind(R.id.txt_xinzeng)
    TextView      txtXinzeng;
    @Bind(R.id.txt_xinzeng_count)
    TextView      txtXinzengCount;
    @Bind(R.id.img_yanshou)
    ImageView     imgYanshou;
    @Bind(R.id.txt_yanshou)
    TextView      txtYanshou;
    @Bind(R.id.txt_yanshou_count)
    TextView      txtYanshouCount;
    @Bind(R.id.rl_daiban)
    RelativeLayout rlDaiban;
    @Bind(R.id.rl_yaoqing)
    RelativeLayout rlYaoqing;
    @Bind(R.id.rl_kefu)
    RelativeLayout rlKefu;
    @Bind(R.id.gridview_home)
    CustomGridView gridView;
    @Bind(R.id.refresh_scroll_home)
    PullToRefreshScrollView refreshScrollView;
    @Bind(R.id.btn_loginout) TextView                  btnLoginout;
    @Bind(R.id.txt_antNum)   TextView                  txtAntNum;
    /**
     * Shared by getTopData and tuichu. onDestroy cancels it and sets it to null, so callbacks that
     * arrive later check it for null before dismissing.
     */
    private CustomProgressDialog                       waitDialog;
    private Gson                                       gson;
    /**
     * Read once in onCreate with an empty-string default, then sent with both the logout and the
     * top-data requests.
     */
    private String                                     uid;
    private String                                     paras;
    /**
     * Comma-split PERMISSIONS codes, filled by initGongNeng and read by onClick for rl_daiban and
     * by the tile and row checks.
     */
    private ArrayList<String>                          permissionCodes;
    /**
     * Filled from the update response. updateAddress is opened by the update dialog's button.
     */
    private String versionsNumber, updateAddress;

    /**
     * Order matters. Views must be bound before any of them is touched. waitDialog must exist
     * before getTopData shows it. initGongNeng must fill permissionCodes before a click on
     * rl_daiban reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        gson = new Gson();
        // The stored values are cast to String, so the values stored under these keys must be
        // strings.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        paras = (String) SPUserInfoUtil.get(this, "paras", "");
        MyApplication.getInstance().addActivity(this);
        waitDialog = new CustomProgressDialog(this, R.drawable.frame);
        // Touches outside do not close the dialog, so it stays up until a request callback
        // dismisses it.
        waitDialog.setCanceledOnTouchOutside(false);
        String antcheNum = (String) SPUserInfoUtil.get(this, "antcheNum", "");
        // With no stored code, txtAntNum keeps its layout text.
        if (!antcheNum.equals("")){
            txtAntNum.setText("邀请码：" + antcheNum);
        }
        initGongNeng();
        if (isFinishing()) {
            return; // initGongNeng found no permission data and went to login
        }
        setRefresh();
        getTopData();
        checkVersionUpdate();
    }

    @OnClick({
            R.id.img_pandan, R.id.txt_paidan, R.id.txt_paidan_count, R.id.img_xinzeng, R.id.txt_xinzeng,
            R.id.txt_xinzeng_count, R.id.img_yanshou, R.id.txt_yanshou, R.id.txt_yanshou_count, R.id.rl_daiban,
            R.id.rl_yaoqing, R.id.rl_kefu, R.id.btn_loginout
    })
    public void onClick(View view) {
        // The three summary slots' image and text ids are bound to this method but match no case,
        // so clicking them does nothing.
        switch (view.getId()) {
            case R.id.btn_loginout:      // 退出
                ToastUtil.contantShow(this, "退出登录");
                tuichu();
                break;
            case R.id.rl_yaoqing:        // 邀请朋友
                ToastUtil.contantShow(this, "邀请好友");
                break;
            case R.id.rl_kefu:           // 联系客服
                Intent feedback = new Intent(HomeActivity.this, FeedbackActivity.class);
                startActivity(feedback);
                break;
            case R.id.rl_daiban:         // 待办事项
                Intent intent;
                // 0016 is tested first, so codes "0009,0016" open KFgongdanshouyeActivity; 0009
                // alone opens DaichuliActivity; neither opens ClueManageActivity.
                if (permissionCodes.contains("0016")) {
                    intent = new Intent(this, KFgongdanshouyeActivity.class);
                } else if (!permissionCodes.contains("0016") && permissionCodes.contains("0009")) {
                    intent = new Intent(this, DaichuliActivity.class);
                } else {
                    intent = new Intent(this, ClueManageActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts uid and paras to the logout endpoint while the wait dialog is up. State "true" clears
     * local data and goes to login; any other state shows the server's message text.
     */
    private void tuichu() {
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("uid", uid);
        params.put("paras", paras);
        RxVolley.post(URL.LOGINOUT, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    // 清除数据------>登录界面
                    clearDataToLogin();
                } else {
                    ToastUtil.contantShow(HomeActivity.this, message);
                }
                // This runs after clearDataToLogin has already called finish, and the null check
                // covers a dialog that onDestroy has cleared.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(HomeActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }

            }
        });
    }

    /** 清除用户数据并跳转登录界面 */
    private void clearDataToLogin() {
        // Clears all stored user info, so uid, paras and PERMISSIONS are absent at the next start.
        // finish then removes this screen from the back stack.
        SPUserInfoUtil.clear(this);
        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Starts at 0, so the first press is always more than 2000 ms later and only shows the hint.
     */
    private double lastBackPressTime = 0; // 上次按返回键的时间

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, presses at t and t+1500 finish the
        // activity and end the process. Presses at t and t+2500 show the hint again and reset the
        // time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showShort(HomeActivity.this, "再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the dialog from outliving the window. The null assignment is what the
        // callbacks' null checks depend on.
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
    }

    /** 获取顶部数据 */
    private void getTopData() {
        // Also called from each pull-down, so the dialog and the request repeat on every refresh.
        waitDialog.show();
        HttpParams params = new HttpParams();
        params.put("uid", uid);
        params.put("paras", paras);
        params.put("source", 2);
        RxVolley.post(URL.GET_TOP_DATA_SHOW, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    HomeTopDataBean homeTopDataBean = gson.fromJson(message, HomeTopDataBean.class);
                    // A null result or an empty list leaves every slot as it was, but the dialog
                    // and the refresh indicator are still cleared below.
                    if (null != homeTopDataBean && homeTopDataBean.getDatashow().size() > 0) {
                        List<HomeTopDataBean.DatashowBean> list = homeTopDataBean.getDatashow();
                        // Positions map in order: 0 to paidan, 1 to xinzeng, 2 to yanshou. Hidden
                        // slots are collapsed with GONE so the remaining ones take the space; all
                        // are shown again first, as a refresh may bring more. A size above 3 matches
                        // no case and changes nothing.
                        for (View slot : new View[] {txtXinzeng, txtXinzengCount, imgXinzeng, txtYanshou, txtYanshouCount, imgYanshou}) {
                            slot.setVisibility(View.VISIBLE);
                        }
                        // Example: two items fill paidan and xinzeng and collapse yanshou.
                        // imgPandan is never hidden, whatever the size.
                        switch (list.size()) {
                            case 1:
                                txtPaidan.setText(list.get(0).getName().trim());
                                txtPaidanCount.setText(list.get(0).getCount().trim());
                                txtXinzeng.setVisibility(View.GONE);
                                txtXinzengCount.setVisibility(View.GONE);
                                imgXinzeng.setVisibility(View.GONE);
                                txtYanshou.setVisibility(View.GONE);
                                txtYanshouCount.setVisibility(View.GONE);
                                imgYanshou.setVisibility(View.GONE);
                                break;
                            case 2:
                                txtPaidan.setText(list.get(0).getName().trim());
                                txtPaidanCount.setText(list.get(0).getCount().trim());
                                txtXinzeng.setText(list.get(1).getName().trim());
                                txtXinzengCount.setText(list.get(1).getCount().trim());
                                txtYanshou.setVisibility(View.GONE);
                                txtYanshouCount.setVisibility(View.GONE);
                                imgYanshou.setVisibility(View.GONE);
                                break;
                            case 3:
                                txtPaidan.setText(list.get(0).getName().trim());
                                txtPaidanCount.setText(list.get(0).getCount().trim());
                                txtXinzeng.setText(list.get(1).getName().trim());
                                txtXinzengCount.setText(list.get(1).getCount().trim());
                                txtYanshou.setText(list.get(2).getName().trim());
                                txtYanshouCount.setText(list.get(2).getCount().trim());
                                break;
                        }
                    }
                } else {
                    ToastUtil.contantShow(HomeActivity.this, message);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // Runs on the first load from onCreate as well. It ends the pull indicator whether
                // or not a pull started this request.
                if (refreshScrollView != null) {
                    refreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.contantShow(HomeActivity.this, "获取数据失败");
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (refreshScrollView != null) {
                    refreshScrollView.onRefreshComplete();
                }
            }
        });
    }

    /** 设置ScrollView刷新 */
    private void setRefresh() {
        // Only pulling from the top is enabled, which is why onPullUpToRefresh is left empty.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshScrollView);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) { getTopData(); }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) { }
        });
    }

    /** 初始化功能 */
    private void initGongNeng() {
        // The returned list is used only as a null check. When it is null, the user goes to login,
        // permissionCodes stays unset and nothing below runs.
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList = Message2PermissionBean.readPermissionList();
        if (permissionBeanList == null) {
            clearDataToLogin();
            return;
        }
        String permission_str = (String) SPUserInfoUtil.get(this, "PERMISSIONS", "");
        // Example: "0014,0008" yields the clue tile first, then the notice tile. Grid order
        // follows the order of the checks below, not the stored string.
        String[] permission = permission_str.split(",");
        permissionCodes = new ArrayList<>();
        Collections.addAll(permissionCodes, permission);
        final List<HomeGongNengBean> gongNengList = new ArrayList<>();
        // Each check adds at most one tile, and two checks match a label instead of a numeric
        // code.
        if (permissionCodes.contains("0008")) {
            HomeGongNengBean clue = new HomeGongNengBean();
            clue.setLogo(R.drawable.jiloil);
            clue.setName("线索管理");
            gongNengList.add(clue);
        }
        if (permissionCodes.contains("0011")) {
            HomeGongNengBean kcgl = new HomeGongNengBean();
            kcgl.setLogo(R.drawable.bgn);
            kcgl.setName("库存管理");
            gongNengList.add(kcgl);
        }
        if (permissionCodes.contains("0010")) {
            HomeGongNengBean gzgl = new HomeGongNengBean();
            gzgl.setLogo(R.drawable.fg);
            gzgl.setName("工作管理");
            gongNengList.add(gzgl);
        }
        if (permissionCodes.contains("0009")) {
            HomeGongNengBean wogl = new HomeGongNengBean();
            wogl.setLogo(R.drawable.qa);
            wogl.setName("工单管理");
            gongNengList.add(wogl);
        }
        if (permissionCodes.contains("0002")) {
            HomeGongNengBean bean = new HomeGongNengBean();
            bean.setLogo(R.drawable.thyj);
            bean.setName("客户管理");
            gongNengList.add(bean);
        }
        if (permissionCodes.contains("0014")) {
            HomeGongNengBean gonggao = new HomeGongNengBean();
            gonggao.setLogo(R.drawable.gonggao);
            gonggao.setName("公  告");
            gongNengList.add(gonggao);
        }
        if (permissionCodes.contains("0016")) {
            HomeGongNengBean paidan = new HomeGongNengBean();
            paidan.setLogo(R.drawable.paidan_manage);
            paidan.setName("派单管理");
            gongNengList.add(paidan);
        }
        if (permissionCodes.contains("同事圈")) {
            HomeGongNengBean tongshiquan = new HomeGongNengBean();
            tongshiquan.setLogo(R.drawable.tongshiquan);
            tongshiquan.setName("同事圈");
            gongNengList.add(tongshiquan);
        }
        if (permissionCodes.contains("文件下载")) {
            HomeGongNengBean xiazai = new HomeGongNengBean();
            xiazai.setLogo(R.drawable.xiazai);
            xiazai.setName("文件下载");
            gongNengList.add(xiazai);
        }
        // 去除gridview 边框色色
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter and the click listener share gongNengList, so a grid position indexes the
        // same tile in both.
        gridView.setAdapter(new HomeAdapter(HomeActivity.this, gongNengList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing is by display name, so each name here must equal the one set above
                // exactly, including the two spaces in the notice label. The two label-only tiles
                // show a toast and leave intent null.
                String name = gongNengList.get(position).getName();
                Intent intent = null;
                if (name.equals("线索管理")) {
                    intent = new Intent(HomeActivity.this, ClueManageActivity.class);
                } else if (name.equals("客户管理")) {
                    intent = new Intent(HomeActivity.this, KehuManageActivity.class);
                } else if (name.equals("工单管理")) {
                    intent = new Intent(HomeActivity.this, MyGDshouyeActivity.class);
                } else if (name.equals("工作管理")) {
                    intent = new Intent(HomeActivity.this, WorkManageActivity.class);
                } else if (name.equals("库存管理")) {
                    intent = new Intent(HomeActivity.this, KucunManagementActivity.class);
                } else if (name.equals("同事圈")) {
                    ToastUtil.contantShow(HomeActivity.this, "同事圈");
                } else if (name.equals("文件下载")) {
                    ToastUtil.contantShow(HomeActivity.this, "文件下载");
                } else if (name.equals("公  告")) {
                    intent = new Intent(HomeActivity.this, GonggaoListActivity.class);
                } else if (name.equals("派单管理")) {
                    intent = new Intent(HomeActivity.this, KFgongdanshouyeActivity.class);
                }
                if (null != intent) {
                    startActivity(intent);
                }
            }
        });

        // A missing code hides its shortcut row but leaves it bound. permissionCodes is already
        // set when rl_daiban's click reads it.
        if (!permissionCodes.contains("0020")) {
            rlKefu.setVisibility(View.GONE);
        }
        if (!permissionCodes.contains("0021")) {
            rlDaiban.setVisibility(View.GONE);
        }
        if (!permissionCodes.contains("0019")) {
            rlYaoqing.setVisibility(View.GONE);
        }

    }

    //检查更新
    private void checkVersionUpdate() {
        // Runs without the wait dialog. A failed request is ignored, and a malformed body only
        // prints a stack trace.
        HttpParams params = new HttpParams();
        params.put("androidOrIos", 2);
        RxVolley.post(URL.UPDATAAPP, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                try {
                    if (state.equals("true")) {
                        JSONObject jsonObject = new JSONObject(message);
                        // getString throws JSONException when versionsNumber or updateAddress is
                        // missing from the nested message object, which ends the check without a
                        // dialog.
                        JSONObject object = jsonObject.getJSONObject("message");
                        versionsNumber = object.getString("versionsNumber");
                        updateAddress = object.getString("updateAddress");
                        //检测版本号.....
                        if (!MyApplication.version.equals("") && versionsNumber.length() != 0) {
                            if (compare(MyApplication.version, versionsNumber)) {
                                showUpdateDialog();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 版本判断 当线上版本大于当前版本 return true 否则 false
     */
    public boolean compare(String version, String versionServer) {
        // Example: local "1.2" against server "1.10.0" gives [1,2,0] and [1,10,0]. The first parts
        // tie and 10 > 2, so the result is true. Equal versions, or a lower server version, return
        // false.
        boolean flag = false;
        // 缺少的段按 0 计，每段只取开头的数字（如 "1.2" 即 1.2.0，"1.2.3-beta" 即 1.2.3）
        String ver[] = (version + ".0.0").split("\\.");
        String verServer[] = (versionServer + ".0.0").split("\\.");
        int verInt[] = { number(ver[0]), number(ver[1]), number(ver[2]) };
        int verSerInt[] = {
                number(verServer[0]), number(verServer[1]), number(verServer[2])
        };
        if (verSerInt[0] > verInt[0]) {
            flag = true;
        } else if (verSerInt[0] == verInt[0]) {
            if (verSerInt[1] > verInt[1]) {
                flag = true;
            } else if (verSerInt[1] == verInt[1]) {
                if (verSerInt[2] > verInt[2]) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * The leading "0" keeps the result parseable: "" becomes 0, "3-beta" becomes "03" and then 3,
     * and "beta" becomes 0. A run of digits too large for an int makes parseInt throw
     * NumberFormatException.
     */
    private static int number(String part) {
        return Integer.parseInt(("0" + part).replaceAll("\\D.*", ""));
    }

    protected void showUpdateDialog() {
        // Not cancelable, so the back key does not close it. Only the update button closes it,
        // after firing a view intent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("本次升级优化了用户体验，增加APP稳定性。\n点我升级吧!");
        builder.setCancelable(false);
        builder.setTitle("有新版本了!");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // updateAddress is read when the button is pressed, so it holds the address from
                // the response that opened this dialog.
                Uri uri = Uri.parse(updateAddress);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        builder.create().show();
    }
}
