/*
 * Fixes the setup order for screens: the title bar is removed, the layout comes from
 * getLayoutResId, then initView, initDate and initEvent run in that order. Data setup can
 * therefore use the views already found, and listeners are attached last.
 */
package com.calneno.pj.tydic.pjtongguanbao.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

/**
 * 页面基类：无标题栏，依次调用 initView、initDate、initEvent
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        initView();
        initDate();
        initEvent();
    }

    /** 布局文件 */
    protected abstract int getLayoutResId();

    /** 控件初始化 */
    protected abstract void initView();

    /** 事件监听 */
    protected abstract void initEvent();

    /** 数据初始化 */
    protected abstract void initDate();

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void longToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
