/*
 * Fills each stock row with the car model as the title, the count date in the hint color where
 * other adapters put a state, and the address as the info line.
 */
package com.lannotix.crm.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.bean.KucunManagementBean;

import java.util.List;

/** 库存列表：车型、日期、地址 */
public class KucunAdapter extends LiebiaoAdapter<KucunManagementBean.MessageBean> {
    public KucunAdapter(Context context, List<KucunManagementBean.MessageBean> list) {
        super(context, list);
    }

    @Override
    protected void bind(KucunManagementBean.MessageBean bean, TextView title, TextView state, TextView info) {
        title.setText(bean.getCarModel());
        state.setText(bean.getPanDianDateTime());
        state.setTextColor(context.getResources().getColor(R.color.adapters_hint));
        info.setText(bean.getAddress());
    }
}
