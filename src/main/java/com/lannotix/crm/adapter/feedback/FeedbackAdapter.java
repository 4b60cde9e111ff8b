package com.lannotix.crm.adapter.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.model.feedback.FeedbackBean;

import java.util.List;

/** 反馈列表：问题、状态、时间 */
public class FeedbackAdapter extends BaseAdapter {
    private Context context;
    private List<FeedbackBean.MessageBean> list;

    public FeedbackAdapter(List<FeedbackBean.MessageBean> list, Context context) {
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
        FeedbackBean.MessageBean bean = list.get(position);
        holder.title.setText(bean.getRemark());
        // 与详情页相同：1 为已解决，其它为待解决
        boolean jiejue = bean.getState() == 1;
        holder.state.setText(jiejue ? "已解决" : "待解决");
        holder.state.setTextColor(context.getResources().getColor(jiejue ? R.color.maincolor : R.color.adapters_weidu));
        holder.info.setText(bean.getCreateDateTime());
        return convertView;
    }

    static class ViewHolder {
        TextView title, state, info;
    }
}
