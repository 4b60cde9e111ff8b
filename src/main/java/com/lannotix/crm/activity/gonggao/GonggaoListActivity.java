/*
 * Shows the signed-in user's notices in a pull-to-refresh list, loaded from the server ten at a
 * time, and opens a chosen notice's page in GongGaoActivity. onCreate must call setRefresh before
 * the first load and before setListener, because both use listView. getNetAccept posts the page
 * request and appends the parsed rows to the shared mlist, which the adapter reads. Pulling down
 * clears that list and restarts at page 1, and pulling up fetches the next page. Opening an unread
 * notice marks it read locally and reports it to the server through postNetAccept.
 */
package com.lannotix.crm.activity.gonggao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.adapter.gonggao.GonggaoAdapter;
import com.lannotix.crm.model.gonggao.GonggaoBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告管理
 */
public class GonggaoListActivity extends AppCompatActivity {

    @Bind(R.id.back_images)
    ImageView imgback;
    @Bind(R.id.gonggao_list)
    PullToRefreshListView refreshListView;
    @Bind(R.id.without)
    View view_without;
    @Bind(R.id.without_net)
    View view_without_net;
    @Bind(R.id.try_again)
    LinearLayout try_again;

    /**
     * Inner ListView taken from refreshListView; its item positions include one header row.
     */
    private ListView listView;
    /**
     * Page last requested, starting at 1; it is incremented before each pull-up load and reused by
     * the retry button.
     */
    private int pageindex;
    /**
     * Rows of every loaded page in order. It is created on the first successful load and shared
     * with the adapter, so it is cleared in place rather than replaced.
     */
    private List<GonggaoBean> mlist;
    private GonggaoAdapter madapter;
    /**
     * User id and parameter string, read once from stored user info in onCreate and sent with
     * every request.
     */
    private String uid, info;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggao_list);
        ButterKnife.bind(this);

        progressDialog = new CustomProgressDialog(this, R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);

        setRefresh();
        uid = (String) SPUserInfoUtil.get(this, "Uid", "");
        info = (String) SPUserInfoUtil.get(this, "paras", "");
        pageindex = 1;
        // Loads the first page. setRefresh has already set listView, which the success callback
        // needs in order to attach the adapter.
        getNetAccept(pageindex);
        setListener();
    }

    /**
     * Posts a request for one page and updates the screen in the callback; the dialog shown here
     * is dismissed on both the success and the failure path.
     */
    private void getNetAccept(final int pageIndex) {
        progressDialog.show();
        HttpParams params = new HttpParams();
        params.put("Uid", uid);
        params.put("paras", info);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        params.put("source", 2);
        RxVolley.post(URL.GONGGAO_LIST, params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                view_without_net.setVisibility(View.GONE);
                // Rows are parsed only when the state is true, and they are appended, so page 3
                // adds to what pages 1 and 2 loaded.
                if (state.equals("true")) {
                    if (mlist == null) {
                        mlist = new ArrayList<GonggaoBean>();
                    }
                    try {
                        JSONArray ja = new JSONObject(message).getJSONArray("message");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject object = ja.getJSONObject(i);
                            int RID = object.getInt("RID");
                            int sourceId = Integer.parseInt(object.getString("SourceID"));
                            String ReTime = object.getString("ReTime");
                            String Remark = object.getString("Remark");
                            int IsRead = object.getInt("IsRead");
                            String url = object.getString("Url");
                            GonggaoBean bean = new GonggaoBean(RID, sourceId, ReTime, Remark,
                                    IsRead, url);
                            mlist.add(bean);
                        }
                        // The adapter is created once around mlist; later loads only notify it,
                        // because it already holds the same list.
                        if (madapter == null) {
                            madapter = new GonggaoAdapter(GonggaoListActivity.this, mlist);
                            listView.setAdapter(madapter);
                        } else {
                            madapter.notifyDataSetChanged();
                        }
                        view_without.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unsuccessful reply on page 1 leaves nothing to show, so the empty view
                    // appears; on later pages the existing rows stay and only the message is
                    // shown.
                    if (pageIndex == 1) {
                        view_without.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showLong(GonggaoListActivity.this, message);
                }
                // Ends the pull gesture's spinner whether or not rows arrived.
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(GonggaoListActivity.this, "获取数据失败");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
                // A network failure shows the no-network view, whose retry button calls
                // getNetAccept again with the same pageindex.
                view_without_net.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from a notice opened with request code 300 and result code 300, this redraws
        // the list so the row marked read before opening shows its new state.
        if (requestCode == 300 && resultCode == 300) {
            madapter.notifyDataSetChanged();
        }
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressDialog.show();
                if (mlist != null && mlist.size() > 0) {
                    Intent intent = new Intent(GonggaoListActivity.this, GongGaoActivity.class);
                    // Positions count the list's header row, so position 1 is mlist index 0.
                    intent.putExtra("Url", mlist.get(position - 1).getUrl());
                    // An unread row is flipped to read locally and then reported, and
                    // postNetAccept's callback closes the dialog; for a row already read, the
                    // dialog is closed here instead.
                    if (mlist.get(position - 1).getIsRead() == 0) {
                        mlist.get(position - 1).setIsRead(1);
                        postNetAccept(position);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // The notice page opens at once, without waiting for the read report to
                    // finish.
                    startActivityForResult(intent, 300);
                }
            }
        });
    }

    /**
     * Reports the notice at the given list position as read, using its RID; position carries the
     * same header offset as in the click handler.
     */
    private void postNetAccept(int position) {
        int rid = mlist.get(position - 1).getRID();
        HttpParams params = new HttpParams();
        params.put("Uid", uid);
        params.put("paras", info);
        params.put("rid", rid);
        params.put("source", 2);
        RxVolley.post(URL.Url + "/api/home/NoticeIsRead", params, new MyHttpCallback() {
            @Override
            public void requestSuccess(String state, String message) {
                if (!state.equals("true")) {
                    ToastUtil.showLong(GonggaoListActivity.this, message);
                }
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestFailure(int errorNo, String strMsg) {
                ToastUtil.showLong(GonggaoListActivity.this, strMsg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void setRefresh() {
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(1);
        InitRefreshView.initRefreshViewLabel(refreshListView);
        // BOTH enables pull-down to reload and pull-up to load more, and both gestures go through
        // changeList.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                changeList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                changeList(false);
            }
        });
    }

    /**
     * With true, it resets to page 1 and clears mlist in place before requesting, so the reloaded
     * page replaces the old rows. With false, it advances pageindex (for example from 2 to 3) and
     * the new rows are appended.
     */
    private void changeList(boolean flag) {
        if (flag) {
            pageindex = 1;
            if (mlist != null) {
                mlist.clear();
                if (madapter != null) {
                    madapter.notifyDataSetChanged();
                }
            }
        } else {
            pageindex++;
        }
        getNetAccept(pageindex);
    }

    @OnClick({R.id.back_images, R.id.try_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_images:
                finish();
                break;
            case R.id.try_again:
                // Requests again the page held in pageindex, which is the page last asked for.
                getNetAccept(pageindex);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the dialog so it is not left attached to the finished activity, then clears the
        // field; the callbacks check for null before dismissing.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
