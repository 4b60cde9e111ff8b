package com.lannotix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.bean.KucunManagementBean;

import java.util.List;

/** 库存列表：车型、日期、地址 */
public class KucunAdapter extends BaseAdapter {
    private Context context;
    private List<KucunManagementBean.MessageBean> list;

    public KucunAdapter(Context context, List<KucunManagementBean.MessageBean> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_liebiao, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_liebiao_title);
            holder.state = (TextView) convertView.findViewById(R.id.item_liebiao_state);
            holder.info = (TextView) convertView.findViewById(R.id.item_liebiao_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KucunManagementBean.MessageBean bean = list.get(position);
        holder.title.setText(bean.getCarModel());
        holder.state.setText(bean.getPanDianDateTime());
        holder.state.setTextColor(context.getResources().getColor(R.color.adapters_hint));
        holder.info.setText(bean.getAddress());
        return convertView;
    }

    static class ViewHolder {
        TextView title, state, info;
    }
}
