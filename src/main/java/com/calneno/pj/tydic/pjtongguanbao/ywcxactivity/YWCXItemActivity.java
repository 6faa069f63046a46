/*
 * Hosts five query pages in a ViewPager under a row of five tab labels, each with an underline
 * image. The "type" extra from the launching intent becomes the title. It is also passed as the
 * "type" argument to three of the pages and picks the page shown first. Tab clicks and page swipes
 * both end in setCurrentPage, which colours the chosen label and shows only its underline, so the
 * tab row stays in step with the pager. initEvent uses the views and ti set in initView, so
 * initView must run first.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywcxactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;

public class YWCXItemActivity extends BaseActivity{
	/**
	 * xhx1 to xhx5 are the underline images for pages 0 to 4, in order.
	 */
	private ImageView back, xhx1, xhx2, xhx3, xhx4, xhx5;
	/**
	 * Tab labels for pages 0 to 4, in order.
	 */
	private TextView shgdtd, dwcbck, xlwp,zsjcjhw,srwjg;
	private ViewPager vpcarxingqing;
	private TextView title;
	/**
	 * The "type" extra, used as the title, as the page argument and to choose the starting page.
	 */
	private String ti;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_ywcx_main;
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		xhx1 = (ImageView) findViewById(R.id.iv_xhx1);
		xhx2 = (ImageView) findViewById(R.id.iv_xhx2);
		xhx3 = (ImageView) findViewById(R.id.iv_xhx3);
		xhx4 = (ImageView) findViewById(R.id.iv_xhx4);
		xhx5 = (ImageView) findViewById(R.id.iv_xhx5);
		shgdtd = (TextView) findViewById(R.id.tv_shgdtd);
		dwcbck = (TextView) findViewById(R.id.tv_dwcbck);
		xlwp = (TextView) findViewById(R.id.tv_xlwp);
		zsjcjhw = (TextView) findViewById(R.id.tv_zsjcjhw);
		srwjg = (TextView) findViewById(R.id.tv_srwjg);
		vpcarxingqing = (ViewPager) findViewById(R.id.vp_checkfk);
		title=(TextView)findViewById(R.id.tv_title);
		// The launching intent must carry a "type" extra, since initEvent calls ti.equals on it.
		ti=getIntent().getStringExtra("type");
		title.setText(ti);
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes with the same slide animation that onKeyDown uses for the back key.
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		
		// The adapter takes ti, so this needs initView to have run.
		vpcarxingqing.setAdapter(new CarYCPagerAdapter(
				getSupportFragmentManager(),ti));
		vpcarxingqing.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab row in step when the user swipes between pages.
				setCurrentPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Maps the title to a starting page; for example "修理物品" opens page 2. Any other title
		// leaves the pager on its first page.
		if(ti.equals("事后改单退单")){
			vpcarxingqing.setCurrentItem(0);
		}else if(ti.equals("对外承包出口")){
			vpcarxingqing.setCurrentItem(1);
		}else if(ti.equals("修理物品")){
			vpcarxingqing.setCurrentItem(2);
		}else if(ti.equals("暂时进出境货物")){
			vpcarxingqing.setCurrentItem(3);
		}else if(ti.equals("4日未进港")){
			vpcarxingqing.setCurrentItem(4);
		}
		
		// Each tab click sets the highlight directly and then moves the pager, which also fires
		// onPageSelected when the page changes.
		shgdtd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(0);
				vpcarxingqing.setCurrentItem(0);
			}
		});
		dwcbck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(1);
				vpcarxingqing.setCurrentItem(1);
			}
		});
		xlwp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(2);
				vpcarxingqing.setCurrentItem(2);
			}
		});
		zsjcjhw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCurrentPage(3);
				vpcarxingqing.setCurrentItem(3);
			}
		});
		srwjg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCurrentPage(4);
				vpcarxingqing.setCurrentItem(4);
			}
		});
		
	}

	@Override
	protected void initDate() {

	}

	/**
	 * Gives label current the first colour and the other four the second, and shows only the
	 * matching underline; a value outside 0 to 4 changes nothing.
	 */
	private void setCurrentPage(int current) {
		if (current == 0) {
			shgdtd.setTextColor(Color.parseColor("#1e83d3"));
			dwcbck.setTextColor(Color.parseColor("#808080"));
			xlwp.setTextColor(Color.parseColor("#808080"));
			zsjcjhw.setTextColor(Color.parseColor("#808080"));
			srwjg.setTextColor(Color.parseColor("#808080"));
			xhx1.setVisibility(View.VISIBLE);
			xhx2.setVisibility(View.GONE);
			xhx3.setVisibility(View.GONE);
			xhx4.setVisibility(View.GONE);
			xhx5.setVisibility(View.GONE);
		} else if (current == 1) {
			shgdtd.setTextColor(Color.parseColor("#808080"));
			dwcbck.setTextColor(Color.parseColor("#1e83d3"));
			xlwp.setTextColor(Color.parseColor("#808080"));
			zsjcjhw.setTextColor(Color.parseColor("#808080"));
			srwjg.setTextColor(Color.parseColor("#808080"));
			xhx1.setVisibility(View.GONE);
			xhx2.setVisibility(View.VISIBLE);
			xhx3.setVisibility(View.GONE);
			xhx4.setVisibility(View.GONE);
			xhx5.setVisibility(View.GONE);
		} else if (current == 2) {
			shgdtd.setTextColor(Color.parseColor("#808080"));
			dwcbck.setTextColor(Color.parseColor("#808080"));
			xlwp.setTextColor(Color.parseColor("#1e83d3"));
			zsjcjhw.setTextColor(Color.parseColor("#808080"));
			srwjg.setTextColor(Color.parseColor("#808080"));
			xhx1.setVisibility(View.GONE);
			xhx2.setVisibility(View.GONE);
			xhx3.setVisibility(View.VISIBLE);
			xhx4.setVisibility(View.GONE);
			xhx5.setVisibility(View.GONE);
		}else if(current==3){
			shgdtd.setTextColor(Color.parseColor("#808080"));
			dwcbck.setTextColor(Color.parseColor("#808080"));
			xlwp.setTextColor(Color.parseColor("#808080"));
			zsjcjhw.setTextColor(Color.parseColor("#1e83d3"));
			srwjg.setTextColor(Color.parseColor("#808080"));
			xhx1.setVisibility(View.GONE);
			xhx2.setVisibility(View.GONE);
			xhx3.setVisibility(View.GONE);
			xhx4.setVisibility(View.VISIBLE);
			xhx5.setVisibility(View.GONE);
		}else if(current==4){
			shgdtd.setTextColor(Color.parseColor("#808080"));
			dwcbck.setTextColor(Color.parseColor("#808080"));
			xlwp.setTextColor(Color.parseColor("#808080"));
			zsjcjhw.setTextColor(Color.parseColor("#808080"));
			srwjg.setTextColor(Color.parseColor("#1e83d3"));
			xhx1.setVisibility(View.GONE);
			xhx2.setVisibility(View.GONE);
			xhx3.setVisibility(View.GONE);
			xhx4.setVisibility(View.GONE);
			xhx5.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds all five pages up front and returns them by index; pages 1, 2 and 3 get the "type"
	 * argument.
	 */
	public class CarYCPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragment;
		private String ID;

		public CarYCPagerAdapter(FragmentManager fm,String type) {
			super(fm);
			ID=type;
			// One Bundle holding "type" is shared by the three pages that receive arguments.
			Bundle args = new Bundle();
			args.putString("type", ID);
			
			fragment = new Fragment[5];
			fragment[0] = new SHGDTDFragment();
			fragment[1] = new ZZJGCXFragment();
			fragment[2] = new XLWPFragment();
			fragment[3] = new ZSJCKFragment();
			fragment[4] = new FourDayFragment();
			fragment[1].setArguments(args);//传递参数
			fragment[2].setArguments(args);//传递参数
			fragment[3].setArguments(args);
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to 4, matching getCount.
			return fragment[position];
		}

		@Override
		public int getCount() {
			return fragment.length;
		}

	}
	
	
	
	/**
	 * The back key finishes with the same animation as the back image and returns false without
	 * calling the superclass, so the default back handling is skipped.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK)  
        {  
        	
        	finish();
    		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
  
            return false;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
}
