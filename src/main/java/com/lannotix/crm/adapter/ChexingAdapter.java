/*
 * Shows each car model item as one text row in the shared text-list layout, using its model name.
 */
package com.lannotix.crm.adapter;

import android.content.Context;

import com.lannotix.crm.bean.ChexingBean;

import java.util.List;

/** 车型列表 */
public class ChexingAdapter extends TextListAdapter<ChexingBean.MessageBean> {
    public ChexingAdapter(Context context, List<ChexingBean.MessageBean> list) {
        super(context, list);
    }

    @Override
    protected String getText(ChexingBean.MessageBean item) {
        return item.getModelName();
    }
}
