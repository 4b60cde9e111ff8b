/*
 * Lists cities as text rows for the inherited TextListAdapter, each row showing only the city's
 * Name returned from getText.
 */
package com.lannotix.crm.adapter.xiansuo;

import android.content.Context;

import com.lannotix.crm.adapter.TextListAdapter;
import com.lannotix.crm.model.xiansuo.City;

import java.util.List;

/** 城市列表 */
public class CitysAdapter extends TextListAdapter<City> {
    public CitysAdapter(Context context, List<City> list) {
        super(context, list);
    }

    @Override
    protected String getText(City item) {
        return item.getName();
    }
}
