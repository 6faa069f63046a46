/*
 * Holds the content, placement and size for a popup. Nothing appears until initPopupWindow is
 * called. That method builds a focusable PopupWindow, shows it over the activity's whole window
 * and stores it in popup for the caller to dismiss. Each call builds and shows a new window.
 */
package com.calneno.pj.tydic.pjtongguanbao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口：initPopupWindow() 创建并显示
 */
public class MyPopupWindow {

    /**
     * Null until initPopupWindow has run.
     */
    public PopupWindow popup;

    /**
     * Must be an Activity, because initPopupWindow casts it to reach the window's decor view.
     */
    private Context context;
    private View contentView;
    private int gravity;
    private int animStyle;// 动画样式，0为无
    private int width;
    private int height;
    private int x;
    private int y;

    public MyPopupWindow(Context context, View contentView, int gravity, int animStyle,
                         int width, int height, int x, int y) {
        this.context = context;
        this.contentView = contentView;
        this.gravity = gravity;
        this.animStyle = animStyle;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    /**
     * 创建并显示弹出窗口
     * @param backgroundColor 背景色
     */
    public void initPopupWindow(int backgroundColor) {
        popup = new PopupWindow(contentView, width, height, true);
        // Taps outside the popup dismiss it only when a background is set together with
        // setOutsideTouchable.
        popup.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        popup.setOutsideTouchable(true);
        if (animStyle != 0) {
            popup.setAnimationStyle(animStyle);
        }
        View parent = ((Activity) context).getWindow().getDecorView();
        // x and y offset the popup from the spot on the whole window that the gravity picks.
        popup.showAtLocation(parent, gravity, x, y);
    }
}
