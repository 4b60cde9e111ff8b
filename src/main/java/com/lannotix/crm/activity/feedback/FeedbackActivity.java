/*
 * Paged list of the user's feedback entries, with pull-down to reload and pull-up to load more.
 * changeList sets pageindex and empties the list when reloading. getNetAccept then posts that page
 * number with page size 10 and appends the entries it gets back to the list the adapter shows. The
 * feedback button opens AskActivity with request code 100, and a returned result code of 100
 * reloads from page 1. Tapping a row opens FeedbackDetailActivity with that entry's Pfid.
 */
package com.lannotix.crm.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.adapter.feedback.FeedbackAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.feedback.FeedbackBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈
 *
 */
public class FeedbackActivity extends Activity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.btn_feedback)
    TextView btnFeedback;
    @Bind(R.id.feedback_refresh_listview)
    PullToRefreshListView feedbackRefreshListview;
    @Bind(R.id.without_net)
    View view_no_net;
    @Bind(R.id.try_again)
    LinearLayout try_again;
    @Bind(R.id.without)
    View view_without;
    private FeedbackAdapter adapter;
    /**
     * 1-based number of the last page requested; it starts at 1.
     */
    private int pageindex;
    private String info;
    private String uid;
    /**
     * Created on the first request and shared with the adapter. It keeps growing as more pages
     * load and is cleared only on reload.
     */
    private List<FeedbackBean.MessageBean> list;
    private FeedbackAdapter madapter;
    /**
     * Inner ListView of the pull-to-refresh view. It is set in setRefresh, which must run before
     * getNetAccept because the success callback uses it.
     */
    private ListView listView;
    private String pfid;
    private String imgName;    //图片名称
    private String remark;     //反馈内容
    private CustomProgressDialog progressdialog;
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        progressdialog = new CustomProgressDialog(this, R.drawable.frame);
        progressdialog.setCanceledOnTouchOutside(false);
        pageindex = 1;
        setRefresh();

        // The first load runs after setRefresh so listView is already set.
        getNetAccept(pageindex);
    }


    /**
     * 获取反馈列表
     */
    private void getNetAccept(final int pageIndex) {
        view_no_net.setVisibility(View.GONE);
        progressdialog.show();
        // The user values are read from preferences again on every page request.
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        if (list == null) {
            list = new ArrayList<FeedbackBean.MessageBean>();
        }
        HttpParams params=new HttpParams();
        params.put("Uid",uid);
        params.put("paras",info);
        params.put("pageIndex",pageIndex);
        // Pages hold 10 entries; pulling up requests pageindex + 1.
        params.put("pageSize",10);
        params.put("source",2);
        RxVolley.post(URL.FEEDBACK_LIST, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (state.equals("true")) {
                    Gson gson = new Gson();
                    FeedbackBean feedbackBean = gson.fromJson(message, FeedbackBean.class);
                    // Entries are appended, so a reload works only because the list is cleared
                    // beforehand in changeList or onActivityResult.
                    list.addAll(feedbackBean.getMessage());

                    if(feedbackRefreshListview!=null) {
                        feedbackRefreshListview.onRefreshComplete();
                    }
                    // The adapter is created on the first success and only notified afterwards,
                    // because it holds the same list object.
                    if (adapter == null) {
                        adapter = new FeedbackAdapter(list, FeedbackActivity.this);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    view_without.setVisibility(View.GONE);
                    // The listener is replaced on every success; each one reads the shared list at
                    // tap time.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(FeedbackActivity.this, FeedbackDetailActivity.class);
                            // Subtracting 1 maps a tapped row to its list index; for example, row
                            // 1 opens the entry at index 0.
                            intent.putExtra("Pfid", list.get(position - 1).getPFid());
                            startActivity(intent);
                        }
                    });
                } else {
                    // The empty view appears only when the first page fails. A failure on a later
                    // page just shows the server message.
                    if(pageIndex == 1){
                        view_without.setVisibility(View.VISIBLE);
                    }
                    feedbackRefreshListview.onRefreshComplete();
                    ToastUtil.showLong(FeedbackActivity.this, message);
                }
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                feedbackRefreshListview.onRefreshComplete();
                // A network failure shows the no-network view, and try_again then repeats the same
                // pageindex.
                view_no_net.setVisibility(View.VISIBLE);
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
            }
        });
    }

    /**
     * 刷新监听器
     */
    private void setRefresh() {
        listView = feedbackRefreshListview.getRefreshableView();
        // Row dividers are 1 pixel high.
        listView.setDividerHeight(1);
        InitRefreshView.initRefreshViewLabel(feedbackRefreshListview);
        // BOTH enables pulling down to reload and pulling up to load the next page.
        feedbackRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
        feedbackRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                changeList(true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                changeList(false);
            }
        });


    }

    /**
     * true reloads from page 1 and false moves to the next page. For example, with pages 1 and 2
     * loaded, pulling up requests page 3.
     */
    private void changeList(boolean flag) {
        if (flag) {
            pageindex = 1;
            if (list != null) {
                // The adapter is notified right after clearing so it does not keep showing rows
                // the list no longer holds.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            pageindex++;
        }
        getNetAccept(pageindex);
    }

    @OnClick({R.id.img_back, R.id.btn_feedback,R.id.try_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_feedback:
                Intent intent = new Intent(FeedbackActivity.this, AskActivity.class);
                // Request code 100 is checked in onActivityResult together with AskActivity's
                // result code 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.try_again:
                // Repeats the request for the current page without clearing the list.
                getNetAccept(pageindex);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful question, which sets result 100, reloads the list. Leaving AskActivity
        // any other way leaves the list as it is.
        if (requestCode == 100 && resultCode == 100) {
            pageindex = 1;
            if (list != null) {
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            getNetAccept(pageindex);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the dialog lets late callbacks skip dismiss through their null checks.
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
    }
}
