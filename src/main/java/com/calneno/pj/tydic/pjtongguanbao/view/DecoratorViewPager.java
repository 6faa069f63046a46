/*
 * ViewPager subclass that only passes its constructors through, so in layouts it behaves exactly
 * like ViewPager.
 */
package com.calneno.pj.tydic.pjtongguanbao.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 用于布局中的ViewPager
 */
public class DecoratorViewPager extends ViewPager {

    public DecoratorViewPager(Context context) {
        super(context);
    }

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
