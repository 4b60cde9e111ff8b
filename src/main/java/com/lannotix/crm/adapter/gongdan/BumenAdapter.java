/*
 * Shows each department in the dispatch list as one text row, using the department's name.
 */
package com.lannotix.crm.adapter.gongdan;

import android.content.Context;

import com.lannotix.crm.adapter.TextListAdapter;
import com.lannotix.crm.model.gongdan.BuMenBean;

import java.util.List;

/** 派单弹窗中的部门列表 */
public class BumenAdapter extends TextListAdapter<BuMenBean.MessageBean> {
    public BumenAdapter(Context context, List<BuMenBean.MessageBean> list) {
        super(context, list);
    }

    @Override
    protected String getText(BuMenBean.MessageBean item) {
        return item.getName();
    }
}
