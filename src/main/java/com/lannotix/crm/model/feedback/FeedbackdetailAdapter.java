/*
 * Shows a feedback's images in a grid: each position loads its string with Glide into the shared
 * image cell and shows the ditu1 drawable until the image arrives.
 */
package com.lannotix.crm.model.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannotix.crm.R;
import com.lannotix.crm.adapter.ListBaseAdapter;

import java.util.List;

/** 反馈详情的图片格子 */
public class FeedbackdetailAdapter extends ListBaseAdapter<String> {
    public FeedbackdetailAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img_grid, parent, false);
            // The add marker is hidden once, when the cell is inflated; recycled cells keep it
            // hidden because nothing here makes it visible again.
            convertView.findViewById(R.id.item_img_add).setVisibility(View.GONE);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.item_img);
        Glide.with(context).load(list.get(position)).placeholder(R.drawable.ditu1).into(iv);
        return convertView;
    }
}
