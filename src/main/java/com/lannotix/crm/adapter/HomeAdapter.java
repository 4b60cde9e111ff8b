package com.lannotix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.model.HomeGongNengBean;

import java.util.List;

/** 首页功能格子：图标和名称 */
public class HomeAdapter extends BaseAdapter {
    private Context context;
    private List<HomeGongNengBean> list;

    public HomeAdapter(Context context, List<HomeGongNengBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false);
        }
        HomeGongNengBean bean = list.get(position);
        ((ImageView) convertView.findViewById(R.id.item_home_img)).setImageResource(bean.getLogo());
        ((TextView) convertView.findViewById(R.id.item_home_name)).setText(bean.getName());
        return convertView;
    }
}
