package com.lannotix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.model.kucun.PandianliebiaoBean;

import java.util.List;

/** 盘点列表：盘点时间、状态、盘点人和数量 */
public class InvenPullListAdapter extends BaseAdapter {
    private Context context;
    private List<PandianliebiaoBean.MessageBean> list;

    public InvenPullListAdapter(Context context, List<PandianliebiaoBean.MessageBean> list) {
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
        PandianliebiaoBean.MessageBean bean = list.get(position);
        holder.title.setText(bean.getPanDianDateTime());
        holder.state.setText(bean.getPanDianState());
        holder.state.setTextColor(context.getResources().getColor(R.color.maincolor));
        holder.info.setText("盘点人：" + bean.getPanDianUserName() + "    已盘点：" + bean.getPanDianCount() + "/" + bean.getInventoryCount());
        return convertView;
    }

    static class ViewHolder {
        TextView title, state, info;
    }
}
