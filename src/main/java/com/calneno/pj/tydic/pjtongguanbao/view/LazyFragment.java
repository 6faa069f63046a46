/*
 * Fragment base that defers loading until the page is shown to the user. It records visibility in
 * isVisible and calls lazyLoad each time the page becomes visible, which can happen before the
 * view exists.
 */
package com.calneno.pj.tydic.pjtongguanbao.view;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：页面可见时调用 lazyLoad()
 */
public abstract class LazyFragment extends Fragment {

    /** 页面是否可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /** 加载数据（子类自行判断视图是否已准备好） */
    protected abstract void lazyLoad();
}
