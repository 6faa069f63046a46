/*
 * List view that asks its listener for the next page once scrolling stops with the last row
 * visible. It registers itself as its own scroll listener. The loading flag blocks further
 * requests until onRefreshComplete, and setEnables turns loading on or off.
 */
package com.calneno.pj.tydic.pjtongguanbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 上拉加载更多的列表：滑到底部时调用一次 onLoading()，直到 onRefreshComplete()
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    private OnRefreshListener onRefreshListener;
    private boolean refreshEnable;// 下拉刷新（仅保留开关，无手势）
    private boolean loadEnable;// 上拉加载
    private boolean loading;// 正在加载

    public RefreshableListView(Context context) {
        super(context);
        // Registered through super so that the list itself receives the scroll callbacks.
        super.setOnScrollListener(this);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public interface OnRefreshListener {
        /** 下拉刷新 */
        void onRefreshing();

        /** 上拉加载 */
        void onLoading();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** 设置下拉刷新、上拉加载是否可用 */
    public void setEnables(boolean refresh, boolean load) {
        this.refreshEnable = refresh;
        this.loadEnable = load;
    }

    /** 刷新或加载结束 */
    public void onRefreshComplete() {
        // Must be called after each page, whether it loaded or failed; otherwise no further page
        // is ever requested.
        loading = false;
    }

    /**
     * The getCount() > 0 test matters. On an empty list getLastVisiblePosition() is -1, which
     * equals getCount() - 1, so without it an empty list would request a page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 手指离开或滑动停止时，最后一行可见则加载下一页
        if (scrollState == SCROLL_STATE_IDLE && loadEnable && !loading && onRefreshListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // Set before the call, so that a listener that finishes at once and calls
            // onRefreshComplete leaves loading false. It also blocks repeated idle events.
            loading = true;
            onRefreshListener.onLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
