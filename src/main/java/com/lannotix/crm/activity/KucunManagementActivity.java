/*
 * Shows a paged inventory list from the server, ten rows per page, where pull-down reloads from
 * page one and pull-up appends the next page. onCreate reads the stored Uid and hides actions the
 * stored permission string does not grant. It then attaches the refresh listener and loads page 1.
 * Every load goes through getNetinfomation, which appends parsed rows to the shared list that the
 * adapter displays. The refresh, result and click handlers all share the list, pageindex and
 * adapter, so any reload must clear the list before asking for page 1.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.adapter.KucunAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.bean.KucunManagementBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class KucunManagementActivity extends Activity implements View.OnClickListener{
    private ImageView miv;
    private TextView mtv1,mtv2;
    private Button btn3;
    private PullToRefreshListView mlv;
    private ListView refreshableView;
    private static final String TAG = KucunManagementActivity.class.getSimpleName();
    //存放网络请求数据的数据集合
    private List<KucunManagementBean.MessageBean> list = new ArrayList<KucunManagementBean.MessageBean>();
    private KucunAdapter madapter;
    /**
     * The last requested page number: set to 1 on first load, on pull-down and when the
     * stock-count screen returns, and raised by one on each pull-up.
     */
    private int pageindex;
    private CustomProgressDialog progressDialog;
    private String uid;
    private int id;

    private View emptyView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kucun_management);
        MyApplication.getInstance().addActivity(this);
        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        //得到用户Uid
        uid = (String) SPUserInfoUtil.get(this,"Uid","");
        mtv1= (TextView) findViewById(R.id.kucun_tv1);
        mtv2= (TextView) findViewById(R.id.kucun_tv2);
        btn3= (Button) findViewById(R.id.kucun_btn);
        miv= (ImageView) findViewById(R.id.back_image);
        mlv= (PullToRefreshListView) findViewById(R.id.kucun_lv);
        emptyView= findViewById(R.id.without);

        refreshableView = mlv.getRefreshableView();
        refreshableView.setDividerHeight(1);
        initVisibility();

        initData();
        miv.setOnClickListener(this);
        mtv2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        chulilistener();
    }

    /**
     * LoginActivity stores the permission string as comma-separated codes wrapped in a leading and
     * trailing comma. Searching for ",code," therefore matches only a whole code. A missing code
     * hides the second header text, hides the button, or makes the list non-clickable, which the
     * item listener checks before opening details.
     */
    private void initVisibility() {
        String permissions = (String) SPUserInfoUtil.get(this, "PERMISSIONS", "");
        if (permissions.indexOf(",00110002,")==-1){
            mtv2.setVisibility(View.GONE);
        }
        if (permissions.indexOf(",001100010002,")==-1){
            btn3.setVisibility(View.GONE);
        }
        if (permissions.indexOf(",001100010004,")==-1){
            refreshableView.setClickable(false);
        }
    }

    private void initData() {
        // The refresh listener and mode are set before the first request, so the first response
        // can call onRefreshComplete on a configured view.
        Addrefush();
        pageindex = 1;
        getNetinfomation(pageindex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image:
                finish();
                break;
            case R.id.kucun_tv2:
                Intent intent = new Intent(this,Inventory1Activity.class);
                startActivity(intent);
                break;
            case R.id.kucun_btn:
                Intent intent1 = new Intent(this,PandianNowActivity.class);
                // Request code 100 is matched in onActivityResult, where a result code of 100 from
                // that screen triggers a full reload.
                startActivityForResult(intent1,100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 100){
            // The old rows are dropped and the adapter notified before page 1 is requested;
            // otherwise the new first page would be appended after the stale rows.
            list.clear();
            if (madapter != null) {
                madapter.notifyDataSetChanged();
            }
            pageindex = 1;
            getNetinfomation(1);
        }
    }

    /**
     * The page parameter shadows the field, and the callbacks read the parameter. The request
     * sends the encrypted "paras" value saved at login, the Uid, the page and a fixed page size of
     * 10. When the state is not "true", the empty view is shown only for page 1, so a failed later
     * page leaves the loaded rows visible.
     */
    private void getNetinfomation(final int  pageindex) {
        progressDialog.show();
        String info = (String) SPUserInfoUtil.get(this, "paras", "");
        HttpParams  params = new HttpParams ();
        params.put("paras",info);
        params.put("Uid",uid);
        params.put("pageindex",pageindex);
        params.put("pagesize",10);

        RxVolley.post(URL.INVENTORYURL, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    if (list == null) {
                        list = new ArrayList<KucunManagementBean.MessageBean>();
                    }

                    Gson gson =new Gson();
                    // The response body is parsed as a KucunManagementBean, and its rows are
                    // always appended rather than replacing earlier pages.
                    KucunManagementBean bean = gson.fromJson(message, KucunManagementBean.class);
                    list.addAll(bean.getMessage());

                    if (mlv != null) {
                        mlv.onRefreshComplete();
                    }
                    //如果adapter为空就新建adapter对象，否则就更改list集合，通知适配器更新item
                    if (madapter == null) {
                        madapter = new KucunAdapter(KucunManagementActivity.this, list);
                        mlv.setAdapter(madapter);
                    } else {
                        madapter.notifyDataSetChanged();
                    }
                    // Any successful response hides the empty view, even one whose page added no
                    // rows.
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (mlv != null) {
                        mlv.onRefreshComplete();
                    }
                    if (pageindex == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                //如果progressDialog不为空，取消掉progressDialog.当前提示框不显示
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
                @Override
                public void requestFailure ( int errorNo, String strMsg){
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (mlv != null) {
                    mlv.onRefreshComplete();
                }
                //没有加载成功的页，下次上拉再请求它
                KucunManagementActivity.this.pageindex = pageindex - 1;
                ToastUtil.contantShow(getApplicationContext(),"获取数据失败");
            }
        });
    }
    public void Addrefush(){
        mlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                changeList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                changeList(false);
            }
        });
        // BOTH enables pull-down (reset to page 1) and pull-up (next page) on the same list.
        mlv.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Example: with pages 1 and 2 loaded, a pull-up sets pageindex to 3 and appends its rows,
     * while a pull-down empties the list, sets pageindex to 1 and reloads.
     */
    private void changeList(boolean flag) {
        InitRefreshView.initRefreshViewLabel(mlv);
        if (flag) {
            pageindex = 1;
            if (list != null) {
                list.clear();
            }
            if (madapter != null) {
                madapter.notifyDataSetChanged();
            }
        } else {
            pageindex = pageindex + 1;
        }
        getNetinfomation(pageindex);
    }
    private void chulilistener(){
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //没有查看权限时列表不可点击（见initVisibility），不打开详情
                if (!parent.isClickable()) {
                    return;
                }
                Intent intent = new Intent();
                // One is subtracted to account for the header row the pull-to-refresh list places
                // before the items.
                int iid = list.get(position - 1).getIid();
                intent.putExtra("Id",iid);
                intent.setClass(KucunManagementActivity.this,KcDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and nulling the dialog means the response callbacks, which check for null, do
        // not dismiss a dialog after the screen is gone.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
