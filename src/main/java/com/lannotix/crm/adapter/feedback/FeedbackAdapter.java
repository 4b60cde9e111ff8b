/*
 * Fills each feedback row with the remark as the title, a solved or pending label colored by
 * state, and the creation time.
 */
package com.lannotix.crm.adapter.feedback;

import android.content.Context;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.adapter.LiebiaoAdapter;
import com.lannotix.crm.model.feedback.FeedbackBean;

import java.util.List;

/** 反馈列表：问题、状态、时间 */
public class FeedbackAdapter extends LiebiaoAdapter<FeedbackBean.MessageBean> {
    /**
     * Takes the list before the context, the reverse of the base constructor's order.
     */
    public FeedbackAdapter(List<FeedbackBean.MessageBean> list, Context context) {
        super(context, list);
    }

    @Override
    protected void bind(FeedbackBean.MessageBean bean, TextView title, TextView state, TextView info) {
        title.setText(bean.getRemark());
        // 与详情页相同：1 为已解决，其它为待解决
        boolean jiejue = bean.getState() == 1;
        // State 1 shows 已解决 in the main color. State 0, or any other value, shows 待解决 in
        // adapters_weidu.
        state.setText(jiejue ? "已解决" : "待解决");
        state.setTextColor(context.getResources().getColor(jiejue ? R.color.maincolor : R.color.adapters_weidu));
        info.setText(bean.getCreateDateTime());
    }
}
