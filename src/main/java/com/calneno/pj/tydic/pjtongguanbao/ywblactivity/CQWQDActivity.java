/*
 * Shows two fragment pages, WFKCQWJFragment and YFKCQWJFragment, in a DecoratorViewPager with two
 * tab labels above it. Tab taps and page swipes both go through setCurrentPage, which recolors the
 * labels and shows the underline under the selected one. This keeps the tab bar and pager in step
 * whichever way the page changes. The back icon closes the screen with a right-slide transition.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.fragment.WFKCQWJFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YFKCQWJFragment;
import com.calneno.pj.tydic.pjtongguanbao.view.DecoratorViewPager;

/**
 * @车辆外勤操作单
 */
public class CQWQDActivity extends BaseActivity{
	private ImageView back, xhx1,xhx2;
	private TextView wfk,yfk;
	private DecoratorViewPager vpcarxingqing;
	@Override
	public int getLayoutResId() {
		return R.layout.activity_cqwjd_main;
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		xhx1 = (ImageView) findViewById(R.id.iv_xhx1);
		xhx2 = (ImageView) findViewById(R.id.iv_xhx2);
		wfk = (TextView) findViewById(R.id.tv_wfk);
		yfk = (TextView) findViewById(R.id.tv_yfk);
		vpcarxingqing = (DecoratorViewPager) findViewById(R.id.vp_checkfk);
	}

	@Override
	public void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CQWQDActivity.this.finish();
				CQWQDActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		vpcarxingqing.setAdapter(new CarYCPagerAdapter(getSupportFragmentManager()));
        vpcarxingqing.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the tab look here, and setCurrentItem calls from the tab clicks
                // also arrive here when the page actually changes.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        wfk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Styling is applied directly because onPageSelected does not fire when page 0 is
				// already the current page.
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
	}

	@Override
	public void initDate() {
		
	}
	/**
	 * Only 0 and 1 are handled; any other index leaves the labels unchanged. The selected label
	 * takes the first color and shows its underline, while the other label takes the second color
	 * and its underline is gone.
	 */
	private void setCurrentPage(int current) {
        if (current == 0) {
        	wfk.setTextColor(Color.parseColor("#1e83d3"));
			yfk.setTextColor(Color.parseColor("#808080"));
			xhx1.setVisibility(View.VISIBLE);
			xhx2.setVisibility(View.GONE);
        } else if (current == 1) {
        	wfk.setTextColor(Color.parseColor("#808080"));
			yfk.setTextColor(Color.parseColor("#1e83d3"));
			xhx1.setVisibility(View.GONE);
			xhx2.setVisibility(View.VISIBLE);
        }
    }
	/**
	 * Holds exactly two fragments created once with the adapter. getItem returns those same
	 * instances, so position must be 0 or 1.
	 */
	public class CarYCPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragment = new Fragment[2];

        public CarYCPagerAdapter(FragmentManager fm) {
            super(fm);
            fragment[0] = new WFKCQWJFragment();
            fragment[1] = new YFKCQWJFragment();
        }

        @Override
        public Fragment getItem(int position) {
            return fragment[position];
        }

        @Override
        public int getCount() {
            return fragment.length;
        }
    }

}
