/*
 * Pages through the images named in the "list" extra. Entry 0 holds the start index as text, and
 * entries 1 onward are image addresses loaded by Glide. Pager position p shows list[p + 1], so
 * there is one page fewer than the array length. Tapping any image closes the screen.
 */
package com.lannotix.crm.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;

/**
 * 图片预览：extra "list" 的第0项是起始位置，其后是图片地址；点击图片关闭
 */
public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        final String[] list = getIntent().getStringArrayExtra("list");
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundResource(R.color.kc_black);
        setContentView(viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Leaves out entry 0, the start index. For example, {"1", a, b, c} gives 3 pages.
                return list.length - 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(PhotoPreviewActivity.this);
                // Shifted one past the start-index entry, so position 0 shows list[1].
                Glide.with(PhotoPreviewActivity.this).load(list[position + 1]).into(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter so the pager has pages to move to. With {"1", a, b, c} it opens on
        // b. A non-numeric entry 0 makes parseInt throw NumberFormatException.
        viewPager.setCurrentItem(Integer.parseInt(list[0]));
    }
}
