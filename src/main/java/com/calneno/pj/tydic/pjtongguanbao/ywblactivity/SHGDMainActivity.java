/*
 * Hosts a two-tab screen that pages between HpshFragment and WyshFragment in a ViewPager. The type
 * and bgdh intent extras are read in initDate and passed to the inner PagerAdapter, which packs
 * them into one Bundle given to both fragments. Swipes and tab taps both go through
 * setCurrentPage, which recolours the tab labels and swaps the underline images. Tab taps also
 * move the pager, so the header and the visible page stay in step.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.fragment.HpshFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.WyshFragment;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;

public class SHGDMainActivity extends BaseActivity {

    private String type;
    private String bgdh;
    private ViewPager vpcarxingqing;
    private TextView hsh;
    private TextView wysh;
    private ClearEditText etd_num;
    private ImageView xhx1;
    private ImageView xhx2;
    private ImageView back;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shgdys_main;
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        xhx1 = (ImageView) findViewById(R.id.iv_xhx1);
        xhx2 = (ImageView) findViewById(R.id.iv_xhx2);
        hsh = (TextView) findViewById(R.id.tv_hpsh);
        wysh = (TextView) findViewById(R.id.tv_wysh);
        vpcarxingqing = (ViewPager) findViewById(R.id.vp_checkfk);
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
        // type and bgdh are copied into the adapter at this point, so initDate must already have
        // filled them; values read later never reach the fragments.
        vpcarxingqing.setAdapter(new PagerAdapter(getSupportFragmentManager(), type, bgdh));
        vpcarxingqing.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the header here. setCurrentItem from the tab taps also lands here
                // when the page actually changes, and since setCurrentPage only sets fixed colours
                // and visibilities, the repeated call changes nothing.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        hsh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentPage(0);
                vpcarxingqing.setCurrentItem(0);
            }
        });
        wysh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(1);
                vpcarxingqing.setCurrentItem(1);
            }
        });

    }

    @Override
    protected void initDate() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        bgdh = intent.getStringExtra("bgdh");
    }

    /**
     * Holds a fixed array of two pre-built fragments and hands them out by index, so 0 and 1 are
     * the only positions getItem can serve.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragment;
        private FragmentManager fm;
        private String ID;
        private String DH;

        public PagerAdapter(FragmentManager fm, String type, String bgdh) {
            super(fm);
            ID = type;
            this.fm = fm;
            DH = bgdh;
            // Both pages receive the same type and document number
            Bundle b = new Bundle();
            b.putString("type", ID);
            b.putString("DH", DH);
            // Array order fixes the tab mapping: index 0 belongs to the hsh tab and index 1 to the
            // wysh tab, the same indices setCurrentPage and the click handlers use.
            fragment = new Fragment[2];
            fragment[0] = new HpshFragment();
            fragment[1] = new WyshFragment();
            fragment[0].setArguments(b);
            fragment[1].setArguments(b);
        }

        public Fragment getItem(int arg0) {
            return fragment[arg0];
        }

        @Override
        public int getCount() {
            return fragment.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setFragments(Fragment[] frags) {
            if (this.fragment != null) {
                // The old fragments are removed and the transaction is executed immediately, so
                // the FragmentManager no longer holds them when the pager re-adds pages from the
                // new array.
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragment)
                    ft.remove(f);
                ft.commit();
                fm.executePendingTransactions();
            }
            this.fragment = frags;
            notifyDataSetChanged();
        }
    }

    // Highlights the selected tab and shows its underline
    private void setCurrentPage(int currentPage) {
        // An index other than 0 or 1 leaves both labels and both underlines as they were.
        if (currentPage == 0) {
            hsh.setTextColor(Color.parseColor("#1e83d3"));
            wysh.setTextColor(Color.parseColor("#808080"));
            xhx1.setVisibility(View.VISIBLE);
            xhx2.setVisibility(View.GONE);

        } else if (currentPage == 1) {
            hsh.setTextColor(Color.parseColor("#808080"));
            wysh.setTextColor(Color.parseColor("#1e83d3"));
            xhx1.setVisibility(View.GONE);
            xhx2.setVisibility(View.VISIBLE);
        }
    }

}
