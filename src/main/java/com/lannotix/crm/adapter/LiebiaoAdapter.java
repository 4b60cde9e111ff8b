/*
 * Base class for three-text rows. getView inflates item_liebiao only for a new row and caches its
 * title, state and info views in a ViewHolder tag. On reuse it takes them back from the tag, then
 * passes the row's item and views to the subclass's bind.
 */
package com.lannotix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotix.crm.R;

import java.util.List;

/** 标题、状态、说明三项的列表（item_liebiao），子类只填写每项的内容 */
public abstract class LiebiaoAdapter<T> extends ListBaseAdapter<T> {
    public LiebiaoAdapter(Context context, List<T> list) {
        super(context, list);
    }

    /**
     * Called for every row shown, including recycled ones. It must set every property it changes,
     * such as text color, or the old row's values carry over.
     */
    protected abstract void bind(T item, TextView title, TextView state, TextView info);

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
        bind(list.get(position), holder.title, holder.state, holder.info);
        return convertView;
    }

    static class ViewHolder {
        TextView title, state, info;
    }
}
