/*
 * Shows a three-page swipeable intro. Each page is a TextView whose background and caption come
 * from the two static arrays at the same index. The button records in long-term preferences that
 * the intro has been seen. It then opens the login screen if no user id is stored, otherwise the
 * home screen, and closes itself.
 */
package com.lannotix.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.utils.SPLongtimeUtil;
import com.lannotix.crm.utils.SPUserInfoUtil;

//首次启动的引导页
public class GuidePage extends Activity {
	/**
	 * Parallel to WENZI: index i of each array builds page i, so both arrays must keep the same
	 * length. getCount uses this array's length.
	 */
	private static final int[] BEIJING = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
	private static final String[] WENZI = {"线索客户 随时跟进", "库存工单 一手掌握", "考勤打卡 轻松便捷"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		MyApplication.getInstance().addActivity(this);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return BEIJING.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built in code on demand and destroyItem removes them again, so only
				// the pages the pager keeps alive exist at once.
				TextView page = new TextView(GuidePage.this);
				page.setBackgroundResource(BEIJING[position]);
				page.setGravity(Gravity.CENTER);
				page.setText(WENZI[position]);
				page.setTextSize(24);
				page.setTextColor(getResources().getColor(R.color.white));
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.guide_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//以后启动不再显示引导页
				SPLongtimeUtil.put(GuidePage.this, "isFirst", false);
				// An empty Uid, which is also the default when none is saved, means nobody is
				// logged in, so the next line goes to LoginActivity.
				String uid = (String) SPUserInfoUtil.get(GuidePage.this, "Uid", "");
				startActivity(new Intent(GuidePage.this, uid.equals("") ? LoginActivity.class : HomeActivity.class));
				// finish takes the guide off the back stack, so Back does not return to it.
				finish();
			}
		});
	}
}
