/*
 * Lists counties and districts as text rows for the inherited TextListAdapter, each row showing
 * the item's Name returned from getText.
 */
package com.lannotix.crm.adapter.xiansuo;

import android.content.Context;

import com.lannotix.crm.adapter.TextListAdapter;
import com.lannotix.crm.model.xiansuo.Countys;

import java.util.List;

/** 县区列表 */
public class CountyAdapter extends TextListAdapter<Countys> {
    public CountyAdapter(Context context, List<Countys> list) {
        super(context, list);
    }

    @Override
    protected String getText(Countys item) {
        return item.getName();
    }
}
