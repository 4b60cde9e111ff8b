/*
 * Shows each car series item as one text row, using its series name.
 */
package com.lannotix.crm.adapter;

import android.content.Context;

import com.lannotix.crm.bean.ChexiBean;

import java.util.List;

/** 车系列表 */
public class ChexiAdapter extends TextListAdapter<ChexiBean.MessageBean> {
    public ChexiAdapter(Context context, List<ChexiBean.MessageBean> list) {
        super(context, list);
    }

    @Override
    protected String getText(ChexiBean.MessageBean item) {
        return item.getSeriesName();
    }
}
