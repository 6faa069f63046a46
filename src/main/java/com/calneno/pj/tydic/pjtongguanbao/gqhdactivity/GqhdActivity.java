/*
 * Hosts a ViewPager with two or three tabs whose pages are the list fragments. It keeps the tab
 * labels and underline indicators in step with the current page. Whether the third tab exists
 * depends on User.djsNameNum: the value "0" hides it in initView, and the same test gives
 * CarYCPagerAdapter only two pages. Both the tab clicks and the swipe listener go through
 * setCurrentPage, so the highlight follows the page however it was changed.
 */
package com.calneno.pj.tydic.pjtongguanbao.gqhdactivity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;

public class GqhdActivity extends BaseActivity {
    private RelativeLayout rl_qysq;
    // 返回
    private ImageView back;
    /**
     * Underline images below the three tabs; only the one under the selected tab is visible.
     */
    private ImageView xhx1;
    private ImageView xhx2;
    private ImageView xhx3;
    private TextView wfk, yfk, qysq;
    private ViewPager vpcarxingqing;

    @Override
    protected int getLayoutResId() {

        // Layout resource id supplied to BaseActivity.
        return R.layout.activity_gqhd_main;
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        xhx1 = (ImageView) findViewById(R.id.iv_xhx1);
        xhx2 = (ImageView) findViewById(R.id.iv_xhx2);
        xhx3 = (ImageView) findViewById(R.id.iv_xhx3);
        wfk = (TextView) findViewById(R.id.tv_wfk);
        yfk = (TextView) findViewById(R.id.tv_yfk);
        qysq = (TextView) findViewById(R.id.tv_qysq);
        rl_qysq = (RelativeLayout) findViewById(R.id.rl_qysq);

        vpcarxingqing = (ViewPager) findViewById(R.id.vp_checkfk);

        // A null djsNameNum keeps the third tab visible, matching the adapter, which creates three
        // pages in that case.
        if (User.djsNameNum != null && User.djsNameNum.equals("0")) {
            rl_qysq.setVisibility(View.GONE);
            xhx3.setVisibility(View.GONE);
            qysq.setVisibility(View.GONE);
        } else {
            rl_qysq.setVisibility(View.VISIBLE);
            qysq.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // The adapter's page count has to match the visible tabs. Otherwise the third tab's click
        // would ask the pager for a page that does not exist.
        vpcarxingqing.setAdapter(new CarYCPagerAdapter(getSupportFragmentManager()));
        vpcarxingqing.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the tab highlight in sync when the user swipes between pages.
                setCurrentPage(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        wfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is updated before the page changes. onPageSelected then sets the
                // same state again.
                setCurrentPage(0);
                vpcarxingqing.setCurrentItem(0);
            }
        });
        yfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(1);
                vpcarxingqing.setCurrentItem(1);
            }
        });
        qysq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(2);
                vpcarxingqing.setCurrentItem(2);
            }
        });
    }

    @Override
    protected void initDate() {
    }

    /**
     * Colors the selected tab's text with "#1e83d3" and the others with "#808080", and shows only
     * that tab's underline. Any value other than 0, 1 or 2 changes nothing.
     */
    private void setCurrentPage(int current) {
        if (current == 0) {
            wfk.setTextColor(Color.parseColor("#1e83d3"));
            yfk.setTextColor(Color.parseColor("#808080"));
            qysq.setTextColor(Color.parseColor("#808080"));
            xhx1.setVisibility(View.VISIBLE);
            xhx2.setVisibility(View.GONE);
            xhx3.setVisibility(View.GONE);
        } else if (current == 1) {
            wfk.setTextColor(Color.parseColor("#808080"));
            yfk.setTextColor(Color.parseColor("#1e83d3"));
            qysq.setTextColor(Color.parseColor("#808080"));
            xhx1.setVisibility(View.GONE);
            xhx2.setVisibility(View.VISIBLE);
            xhx3.setVisibility(View.GONE);
        } else if (current == 2) {
            wfk.setTextColor(Color.parseColor("#808080"));
            yfk.setTextColor(Color.parseColor("#808080"));
            qysq.setTextColor(Color.parseColor("#1e83d3"));
            xhx1.setVisibility(View.GONE);
            xhx2.setVisibility(View.GONE);
            xhx3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds all its fragments up front and returns the same instance for a position each time.
     */
    public class CarYCPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragment;

        public CarYCPagerAdapter(FragmentManager fm) {
            super(fm);

            // The two conditions are exact opposites, so fragment is always assigned: three pages
            // unless djsNameNum is "0", in which case two.
            if (User.djsNameNum == null || !User.djsNameNum.equals("0")) {
                fragment = new Fragment[3];
                fragment[0] = new DBLFragment();
                fragment[1] = new YBLFragment();
                fragment[2] = new QYSQFragment();
            } else if (User.djsNameNum != null && User.djsNameNum.equals("0")) {
                fragment = new Fragment[2];
                fragment[0] = new DBLFragment();
                fragment[1] = new YBLFragment();
            }

        }


        @Override
        public Fragment getItem(int position) {
            // No bounds check, so the position must be below fragment.length.
            return fragment[position];
        }

        @Override
        public int getCount() {
            return fragment.length;
        }

        /**
         * This override does not call the superclass, so the adapter never detaches a page's
         * fragment when it scrolls out of range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }


}
