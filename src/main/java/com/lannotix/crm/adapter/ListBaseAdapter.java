/*
 * Base adapter backed by a caller-owned List. Count, item and id all read the list directly, with
 * the position used as the id; subclasses supply getView.
 */
package com.lannotix.crm.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/** 以 List 为数据的列表：行数、每行的数据和 id，子类只给出每行的视图 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public ListBaseAdapter(Context context, List<T> list) {
        this.context = context;
        // Held by reference: changes the caller makes to the list show up after
        // notifyDataSetChanged.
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
}
