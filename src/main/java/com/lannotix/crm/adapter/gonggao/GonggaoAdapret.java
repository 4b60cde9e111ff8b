package com.lannotix.crm.adapter.gonggao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.model.gonggao.GonggaoBean;

import java.util.List;

/** 公告列表：内容、已读标记、时间 */
public class GonggaoAdapret extends BaseAdapter {
    private Context context;
    private List<GonggaoBean> list;

    public GonggaoAdapret(Context context, List<GonggaoBean> list) {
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
        GonggaoBean bean = list.get(position);
        holder.title.setText(bean.getRemark());
        // IsRead 为 0 是未读，点击后列表刷新显示已读
        boolean weidu = bean.getIsRead() == 0;
        holder.state.setText(weidu ? "未读" : "已读");
        holder.state.setTextColor(context.getResources().getColor(weidu ? R.color.adapters_weidu : R.color.adapters_hint));
        holder.info.setText(bean.getReTime());
        return convertView;
    }

    static class ViewHolder {
        TextView title, state, info;
    }
}
