package com.lannotix.crm.adapter.gongdan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.model.gongdan.BuMenBean;

import java.util.List;

/** 派单弹窗中的部门列表 */
public class BumenAdapter extends BaseAdapter {
    private Context context;
    private List<BuMenBean.MessageBean> list;

    public BumenAdapter(Context context, List<BuMenBean.MessageBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_text, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
