/*
 * Base class for single-text rows: inflates pickers_item_text once per new row and sets the
 * subclass's getText result on the view.
 */
package com.lannotix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotix.crm.R;

import java.util.List;

/** 每行一个文字的列表（pickers_item_text），子类只给出每项显示的文字 */
public abstract class TextListAdapter<T> extends ListBaseAdapter<T> {
    public TextListAdapter(Context context, List<T> list) {
        super(context, list);
    }

    protected abstract String getText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is cast to TextView below, so pickers_item_text must be a single
            // TextView.
            convertView = LayoutInflater.from(context).inflate(R.layout.pickers_item_text, parent, false);
        }
        ((TextView) convertView).setText(getText(list.get(position)));
        return convertView;
    }
}
