/*
 * Shows a paged list of inventory-count records in a pull-to-refresh list, ten records per
 * request. onCreate reads the user id and "paras" from stored preferences, wires the refresh and
 * item listeners, and asks for page 1. getPANliebiao posts the request and, on success, appends
 * the page to the shared list field, which one adapter wraps for the life of the screen. A
 * pull-down resets the page to 1 and empties the list, while a pull-up advances the page and
 * appends to it. Tapping a row opens InventoryActivity with that record's pid, unless the viewing
 * permission is missing.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.lannotix.crm.R;
import com.lannotix.crm.adapter.InvenPullListAdapter;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.kucun.PandianliebiaoBean;
import com.lannotix.crm.network.MyHttpCallback;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/*
盘点列表
 */
public class Inventory1Activity extends Activity implements View.OnClickListener {

	private PullToRefreshListView mlv;
	private View emptyView;
	private View view_no_net;
	private LinearLayout try_again;
	/**
	 * Stays null until the first successful reply and then accumulates every loaded page; the
	 * adapter holds this same list object.
	 */
	private List<PandianliebiaoBean.MessageBean> list;
	private List<String> mlist = new ArrayList<String>();
	private int pid;
	/**
	 * Built once on the first successful reply; later replies only tell it to redraw.
	 */
	private InvenPullListAdapter madapter;
	private ImageView miv;
	/**
	 * 加载动画
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * uid and info are read once here and sent with every list request.
	 */
	private String uid;
	private String info;
	/**
	 * 第几页
	 */
	private int pageindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory1);
		MyApplication.getInstance().addActivity(this);
		// Touches outside do not close the dialog, so it stays up until a request callback
		// dismisses it.
		progressDialog = new CustomProgressDialog(Inventory1Activity.this, R.drawable.frame);
		progressDialog.setCanceledOnTouchOutside(false);

		// SPUserInfoUtil.get returns an Object that is cast to String; "" is the default when
		// nothing is stored.
		uid = (String) SPUserInfoUtil.get(this, "Uid", "");
		info = (String) SPUserInfoUtil.get(this, "paras", "");

		// 返回
		miv = (ImageView) findViewById(R.id.kucu_image);
		mlv = (PullToRefreshListView) findViewById(R.id.inven_pulllv);
		emptyView = findViewById(R.id.without);
		view_no_net = findViewById(R.id.without_net);
		try_again = (LinearLayout) findViewById(R.id.try_again);


		// The clickability flag is set on this inner ListView, and the item listener reads it back
		// from its parent argument.
		ListView refreshableView = mlv.getRefreshableView();
		refreshableView.setDividerHeight(1);

		String permissions = (String) SPUserInfoUtil.get(this, "PERMISSIONS", "");
		String CAN_VIEW = ",001100020001,";
		// The commas on both sides match only a whole code, so the stored list must wrap every
		// code in commas, including the first and last. Without this code, rows are made
		// non-clickable, and the item listener then opens no record.
		if(permissions.indexOf(CAN_VIEW) == -1){
			refreshableView.setClickable(false);
		}

		miv.setOnClickListener(this);
		try_again.setOnClickListener(this);

		// 添加刷新控件
		AddRefush();

		// Set before the first request because retry and pull-up both reuse this field.
		pageindex = 1;
		// 加载网络数据
		getPANliebiao(pageindex);

		// listview监听
		tianjiaListente();

	}

	/**
	 * 通用的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kucu_image:
				finish();
				break;
			case R.id.try_again:
				// Asks again for the current page; after a failed pull-up the field has already
				// advanced, so retry fetches that same next page.
				getPANliebiao(pageindex);
				break;
			default:
				break;
		}

	}

	/**
	 * 网络请求 盘点记录列表
	 */
	private void getPANliebiao(int pageindex) {
		progressDialog.show();
		HttpParams params = new HttpParams();
		params.put("uid", uid);
		params.put("paras", info);
		// Page number, page size 10 and source 2 go with the stored uid and paras on every
		// request.
		params.put("pageindex", pageindex);
		params.put("pagesize", 10);
		params.put("source", 2);


		RxVolley.post(URL.GET_PANDIAN, params, new MyHttpCallback() {

			@Override
			public void requestSuccess(String state, String message) {
				view_no_net.setVisibility(View.GONE);
				// Only the exact state "true" is parsed; any other state is treated as no data.
				if(state.equals("true")){
					if (list == null) {
						list = new ArrayList<>();
					}

					Gson gson = new Gson();
					PandianliebiaoBean pandianliebiaoBean = gson.fromJson(message, PandianliebiaoBean.class);
					// Pages append, so loading page 2 after page 1 gives 20 rows when both are
					// full.
					list.addAll(pandianliebiaoBean.getMessage());

					if (mlv != null) {
						mlv.onRefreshComplete();
					}

					if (madapter == null) {
						madapter = new InvenPullListAdapter(Inventory1Activity.this, list);
						mlv.setAdapter(madapter);
					} else {
						madapter.notifyDataSetChanged();
					}
					emptyView.setVisibility(View.GONE);
				} else {
					mlv.onRefreshComplete();
					// This pageindex is the method parameter, the page just requested. Only an
					// empty first page shows the empty view; a later page with no data leaves the
					// rows already loaded in place.
					if (pageindex == 1) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}

			@Override
			public void requestFailure(int errorNo, String strMsg) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Ends the refresh animation so the user can pull again.
				mlv.onRefreshComplete();
				ToastUtil.showLong(Inventory1Activity.this, "获取数据失败");
				// The rows of earlier pages stay in place behind the no-network view; a pull-down
				// has already cleared them.
				view_no_net.setVisibility(View.VISIBLE);
			}
		});
	}

	// PullToRefreshListView设置刷新时操作
	private void AddRefush() {

		InitRefreshView.initRefreshViewLabel(mlv);
		mlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新时
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				changeList(true);
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				changeList(false);
			}
		});

		// BOTH enables pull-down and pull-up, which call changeList(true) and changeList(false).
		mlv.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * Chooses the page to request, e.g. with pages 1 to 3 loaded, a pull-up asks for page 4, and a
	 * pull-down asks for page 1 after emptying the list.
	 */
	private void changeList (boolean isDown) {
		InitRefreshView.initRefreshViewLabel(mlv);
		if (isDown) {
			pageindex = 1;
			// The list stays null until a first successful reply, so nothing is cleared before
			// then.
			if (list != null) {
				list.clear();
				madapter.notifyDataSetChanged();
			}
		} else {
			pageindex ++;
		}
		getPANliebiao(pageindex);
	}

	// listview监听
	private void tianjiaListente() {
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 没有查看权限时列表不可点击（见onCreate），不打开详情
				if (!parent.isClickable()) {
					return;
				}

				// Item positions are one ahead of list indexes, so position 1 maps to list entry
				// 0.
				pid = list.get(position - 1).getPid();
				Intent intent = new Intent();
				// InventoryActivity reads this with getIntExtra, defaulting to -1.
				intent.putExtra("pid", pid);
				intent.setClass(Inventory1Activity.this, InventoryActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is cancelled and dropped here, and the request callbacks check for null
		// before dismissing it.
		if(progressDialog!=null){
			progressDialog.cancel();
			progressDialog=null;
		}
	}

}
