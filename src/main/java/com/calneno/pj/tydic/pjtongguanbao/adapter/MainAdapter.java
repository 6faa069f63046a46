/*
 * Shows a list where each row is one inner list of Image laid out left to right inside a
 * horizontal scroller. getView builds a HorizontalScrollView around a horizontal LinearLayout once
 * per recycled row and keeps that LinearLayout in the view's tag. It then refills the LinearLayout
 * with one ImageView per Image, sized and loaded through Glide at the Image's width and height.
 */
package com.calneno.pj.tydic.pjtongguanbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calneno.pj.tydic.pjtongguanbao.entity.Image;

import java.util.List;

/**
 * 已拍照片列表：每行横向显示一组图片
 */
public class MainAdapter extends BaseAdapter {

    private Context context;
    /**
     * The outer list holds the rows and each inner list holds the images of one row; a null outer
     * list gives an empty list view.
     */
    private List<List<Image>> datas;

    public MainAdapter(Context context, List<List<Image>> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView == null) {
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            scroll.addView(row);
            convertView = scroll;
            // The tag lets a recycled row reach its LinearLayout without searching the scroll
            // view's children.
            convertView.setTag(row);
        } else {
            row = (LinearLayout) convertView.getTag();
        }
        // A recycled row still holds the previous position's images, so they are cleared before
        // this row's images are added.
        row.removeAllViews();
        // The value goes straight to setMargins, which takes pixels, so each image gets 4 px on
        // every side and 8 px between neighbours.
        int margin = 4;
        for (Image image : datas.get(position)) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Image width and height are used as raw pixel layout sizes and again as Glide's
            // override size, so the decoded bitmap matches the view.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(image.getWidth(), image.getHeight());
            lp.setMargins(margin, margin, margin, margin);
            row.addView(iv, lp);
            // 照片文件名会重复使用，不缓存
            Glide.with(context).load(image.getUrl())
                    .override(image.getWidth(), image.getHeight())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv);
        }
        return convertView;
    }
}
