/*
 * Shows the sorted brand models as rows with a name and a letter header. A linear scan finds the
 * first row for each letter, and the header is visible only on that row. The list must already be
 * sorted for headers to fall at group starts.
 */
package com.lannotix.crm.activity.zimu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.adapter.ListBaseAdapter;

import java.util.List;

/** 按字母分组的列表，每组第一项上方显示字母 */
public class SortBrandAdapter extends ListBaseAdapter<SortBrandModel> {
    public SortBrandAdapter(Context context, List<SortBrandModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pickers_item_sort, parent, false);
        }
        SortBrandModel model = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.sort_letter);
        letter.setText(model.getSortLetters());
        // For rows A, A, B, rows 0 and 2 are the first of their letters and show headers, while
        // row 1 hides its header. The scan makes each row cost O(n).
        letter.setVisibility(position == getPositionForSection(model.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.sort_name)).setText(model.getName());
        return convertView;
    }

    /** 该字母第一次出现的位置，没有则返回 -1 */
    public int getPositionForSection(int section) {
        // Compares only the first character of each sort-letters string, so section is a char code
        // such as 'B'.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
