/*
 * Fills the home grid cells. Each new cell inflates item_home_grid once; after that the recycled
 * view is reused, and the item's icon and name are set on it. Views are looked up on every call
 * because no holder is kept.
 */
package com.lannotix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.model.HomeGongNengBean;

import java.util.List;

/** 首页功能格子：图标和名称 */
public class HomeAdapter extends ListBaseAdapter<HomeGongNengBean> {
    public HomeAdapter(Context context, List<HomeGongNengBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false);
        }
        // getLogo must return a drawable resource id, since it goes straight to setImageResource.
        HomeGongNengBean bean = list.get(position);
        ((ImageView) convertView.findViewById(R.id.item_home_img)).setImageResource(bean.getLogo());
        ((TextView) convertView.findViewById(R.id.item_home_name)).setText(bean.getName());
        return convertView;
    }
}
