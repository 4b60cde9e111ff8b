/*
 * Fills each inventory-count row with the count time as the title, the state text in the main
 * color, and an info line built from the counter's name and the counts.
 */
package com.lannotix.crm.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.model.kucun.PandianliebiaoBean;

import java.util.List;

/** 盘点列表：盘点时间、状态、盘点人和数量 */
public class InvenPullListAdapter extends LiebiaoAdapter<PandianliebiaoBean.MessageBean> {
    public InvenPullListAdapter(Context context, List<PandianliebiaoBean.MessageBean> list) {
        super(context, list);
    }

    @Override
    protected void bind(PandianliebiaoBean.MessageBean bean, TextView title, TextView state, TextView info) {
        title.setText(bean.getPanDianDateTime());
        state.setText(bean.getPanDianState());
        state.setTextColor(context.getResources().getColor(R.color.maincolor));
        // For example, counts 12 and 30 end the line with "已盘点：12/30".
        info.setText("盘点人：" + bean.getPanDianUserName() + "    已盘点：" + bean.getPanDianCount() + "/" + bean.getInventoryCount());
    }
}
