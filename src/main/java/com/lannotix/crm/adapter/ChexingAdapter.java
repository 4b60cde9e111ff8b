package com.lannotix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.bean.ChexingBean;

import java.util.List;

/** 车型列表 */
public class ChexingAdapter extends BaseAdapter {
    private Context context;
    private List<ChexingBean.MessageBean> list;

    public ChexingAdapter(Context context, List<ChexingBean.MessageBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.pickers_item_text, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getModelName());
        return convertView;
    }
}
