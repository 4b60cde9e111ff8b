/*
 * Lists department workers in the dispatch dialog by handing the inherited TextListAdapter one
 * text per item, the worker's user name, returned from getText.
 */
package com.lannotix.crm.adapter.gongdan;

import android.content.Context;

import com.lannotix.crm.adapter.TextListAdapter;
import com.lannotix.crm.model.gongdan.WorkerBean;

import java.util.List;

/** 派单弹窗中的职员列表 */
public class WorkerAdapter extends TextListAdapter<WorkerBean.MessageBean> {
    public WorkerAdapter(Context context, List<WorkerBean.MessageBean> list) {
        super(context, list);
    }

    @Override
    protected String getText(WorkerBean.MessageBean item) {
        return item.getUserName();
    }
}
