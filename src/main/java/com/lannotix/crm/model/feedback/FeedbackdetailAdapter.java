package com.lannotix.crm.model.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannotix.crm.R;

import java.util.List;

/** 反馈详情的图片格子 */
public class FeedbackdetailAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public FeedbackdetailAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img_grid, parent, false);
            convertView.findViewById(R.id.item_img_add).setVisibility(View.GONE);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.item_img);
        Glide.with(context).load(list.get(position)).placeholder(R.drawable.ditu1).into(iv);
        return convertView;
    }
}
