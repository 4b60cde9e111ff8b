/*
 * Lists clients to choose from as text rows in the inherited TextListAdapter, each showing only
 * the client's Name; the other fields stay in the item object.
 */
package com.lannotix.crm.adapter.xiansuo;

import android.content.Context;

import com.lannotix.crm.adapter.TextListAdapter;
import com.lannotix.crm.model.xiansuo.Clients;

import java.util.List;

/** 选择客户列表 */
public class ClientAdapter extends TextListAdapter<Clients.MessageBean> {
    public ClientAdapter(Context context, List<Clients.MessageBean> list) {
        super(context, list);
    }

    @Override
    protected String getText(Clients.MessageBean item) {
        return item.getName();
    }
}
