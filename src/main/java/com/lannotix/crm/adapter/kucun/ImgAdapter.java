/*
 * Feeds a grid of picked pictures: each position below list.size() shows that picture's file as a
 * center-cropped Glide thumbnail. While fewer than maxCount are picked, one extra cell follows
 * that shows only the add marker. getCount, getItem and getView all test against the same
 * list.size() boundary, so the list must not change between them without a refresh.
 */
package com.lannotix.crm.adapter.kucun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannotix.crm.R;

import java.io.File;
import java.util.List;

import devin.com.picturepicker.javabean.PictureItem;

/** 选择的图片：缩略图，不足 maxCount 张时最后一格为“添加图片” */
public class ImgAdapter extends BaseAdapter {
    private Context context;
    private int maxCount;
    private List<PictureItem> list;

    public ImgAdapter(Context context, int maxCount, List<PictureItem> list) {
        this.context = context;
        this.maxCount = maxCount;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Example: maxCount 3 with two pictures gives 3 cells, the last being the add cell; with
        // three pictures it gives 3 cells and no add cell.
        return list.size() < maxCount ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img_grid, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.item_img);
        boolean add = position == list.size();
        convertView.findViewById(R.id.item_img_add).setVisibility(add ? View.VISIBLE : View.GONE);
        if (add) {
            // Clearing Glide's request on a recycled view keeps a thumbnail still loading for its
            // old position from landing in the add cell.
            Glide.clear(iv);
            iv.setImageDrawable(null);
        } else {
            Glide.with(context).load(new File(list.get(position).pictureAbsPath)).centerCrop().into(iv);
        }
        return convertView;
    }
}
