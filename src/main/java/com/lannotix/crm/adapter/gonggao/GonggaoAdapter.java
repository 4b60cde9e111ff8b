/*
 * Binds each announcement into the three text views that LiebiaoAdapter passes to bind: the remark
 * as the title, a read or unread label, and the ReTime value as info.
 */
package com.lannotix.crm.adapter.gonggao;

import android.content.Context;
import android.widget.TextView;

import com.lannotix.crm.R;
import com.lannotix.crm.adapter.LiebiaoAdapter;
import com.lannotix.crm.model.gonggao.GonggaoBean;

import java.util.List;

/** 公告列表：内容、已读标记、时间 */
public class GonggaoAdapter extends LiebiaoAdapter<GonggaoBean> {
    public GonggaoAdapter(Context context, List<GonggaoBean> list) {
        super(context, list);
    }

    @Override
    protected void bind(GonggaoBean bean, TextView title, TextView state, TextView info) {
        title.setText(bean.getRemark());
        // IsRead 为 0 是未读，点击后列表刷新显示已读
        boolean weidu = bean.getIsRead() == 0;
        state.setText(weidu ? "未读" : "已读");
        // Unread rows use the adapters_weidu color and read rows use adapters_hint, so the label
        // and its color always change together on the same IsRead check.
        state.setTextColor(context.getResources().getColor(weidu ? R.color.adapters_weidu : R.color.adapters_hint));
        info.setText(bean.getReTime());
    }
}
