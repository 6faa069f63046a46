/*
 * Shows a four-tab pager of entry records for the business type passed in the "type" extra.
 * initView sets the title from that extra. initEvent maps the extra's first three characters to a
 * flag and gives it to an adapter that passes it to all four fragments. It also links the tab
 * headers and the pager through setCurrentPage. initEvent reads ti, so initView must run before
 * it. A separate AsyncTask sends four values to a web service and returns the response string.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.calneno.pj.tydic.pjtongguanbao.fragment.YWDshFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YWWtgFragment;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;

public class YWQSLRJLActivity extends BaseActivity {

    /**
     * setCurrentPage decides which underline belongs to which tab, and that pairing does not
     * follow the numbering.
     */
    private ImageView xhx1, xhx2, xhx3, xhx4;//四个标签下划线
    private TextView wqs, wtg, dsh, yqs, title;
    private ImageView back;
    private String ti;
    /**
     * Stays null when the type's first three characters match none of the prefixes checked in
     * initEvent, and that null is then passed on to every fragment.
     */
    private String tyflag;//业务类型标识：WGJ / JGMY / FJH

    private ViewPager vpcarxingqing;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ywqslrjl_main;
    }

    @Override
    protected void initView() {

        back = (ImageView) findViewById(R.id.iv_back);

        xhx1 = (ImageView) findViewById(R.id.iv_xhx1);
        xhx2 = (ImageView) findViewById(R.id.iv_xhx2);
        xhx3 = (ImageView) findViewById(R.id.iv_xhx3);
        xhx4 = (ImageView) findViewById(R.id.iv_xhx4);
        wqs = (TextView) findViewById(R.id.tv_wqs);
        yqs = (TextView) findViewById(R.id.tv_yqs);
        dsh = (TextView) findViewById(R.id.tv_dsh);
        wtg = (TextView) findViewById(R.id.tv_wtg);
        title = (TextView) findViewById(R.id.tv_title);
        vpcarxingqing = (ViewPager) findViewById(R.id.vp_checkfk);

        // The extra must be non-null and at least three characters long: the title needs two
        // characters trimmed, and initEvent's prefix check reads three. For example, a
        // six-character type shows its first four characters followed by "录入情况".
        ti = getIntent().getStringExtra("type");
        title.setText(ti.substring(0, ti.length() - 2) + "录入情况");
    }

    @Override
    protected void initEvent() {

        // 返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                // Called right after finish so that this exit uses the slide-right animations
                // instead of the default transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // Only the first three characters decide the flag, so a type starting with "加工贸" gives
        // "JGMY" whatever follows.
        if ("外管局".equals(ti.substring(0, 3))) {
            tyflag = "WGJ";
        } else if ("加工贸".equals(ti.substring(0, 3))) {
            tyflag = "JGMY";
        } else if ("非结汇".equals(ti.substring(0, 3))) {
            tyflag = "FJH";
        }

        // Must come after tyflag is set, because the adapter copies the flag into the fragment
        // arguments when it is constructed.
        vpcarxingqing.setAdapter(new CarYCPagerAdapter(getSupportFragmentManager(),
                tyflag));
        vpcarxingqing.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header highlight in step when the user swipes instead of tapping a
                // tab.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        dsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the headers at once, then moves the pager. When the page actually
                // changes, onPageSelected repeats the same update, which gives the same result.
                setCurrentPage(0);
                vpcarxingqing.setCurrentItem(0);
            }
        });
        yqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(1);
                vpcarxingqing.setCurrentItem(1);
            }
        });
        wqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(2);
                vpcarxingqing.setCurrentItem(2);
            }
        });
        wtg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(3);
                vpcarxingqing.setCurrentItem(3);
            }
        });
    }

    @Override
    protected void initDate() {

    }

    // 高亮当前标签的文字并只显示其下划线
    private void setCurrentPage(int current) {

        // The tab-to-underline pairs are 0→xhx3, 1→xhx1, 2→xhx2 and 3→xhx4. Any other index
        // changes nothing. Nothing in this class calls it before the first page change, so the
        // headers start out as the layout defines them.
        if (current == 0) {

            dsh.setTextColor(Color.parseColor("#1e83d3"));
            yqs.setTextColor(Color.parseColor("#808080"));
            wqs.setTextColor(Color.parseColor("#808080"));
            wtg.setTextColor(Color.parseColor("#808080"));

            xhx3.setVisibility(View.VISIBLE);
            xhx1.setVisibility(View.GONE);
            xhx2.setVisibility(View.GONE);
            xhx4.setVisibility(View.GONE);


        } else if (current == 1) {

            dsh.setTextColor(Color.parseColor("#808080"));
            yqs.setTextColor(Color.parseColor("#1e83d3"));
            wqs.setTextColor(Color.parseColor("#808080"));
            wtg.setTextColor(Color.parseColor("#808080"));

            xhx2.setVisibility(View.GONE);
            xhx1.setVisibility(View.VISIBLE);
            xhx3.setVisibility(View.GONE);
            xhx4.setVisibility(View.GONE);


        } else if (current == 2) {

            dsh.setTextColor(Color.parseColor("#808080"));
            yqs.setTextColor(Color.parseColor("#808080"));
            wqs.setTextColor(Color.parseColor("#1e83d3"));
            wtg.setTextColor(Color.parseColor("#808080"));

            xhx2.setVisibility(View.VISIBLE);
            xhx1.setVisibility(View.GONE);
            xhx3.setVisibility(View.GONE);
            xhx4.setVisibility(View.GONE);


        } else if (current == 3) {
            dsh.setTextColor(Color.parseColor("#808080"));
            yqs.setTextColor(Color.parseColor("#808080"));
            wqs.setTextColor(Color.parseColor("#808080"));
            wtg.setTextColor(Color.parseColor("#1e83d3"));

            xhx2.setVisibility(View.GONE);
            xhx1.setVisibility(View.GONE);
            xhx3.setVisibility(View.GONE);
            xhx4.setVisibility(View.VISIBLE);


        }

    }

    public class CarYCPagerAdapter extends FragmentPagerAdapter {
        private String flag;

        private Fragment[] fragment;

        public CarYCPagerAdapter(FragmentManager fm, String flag) {
            super(fm);
            this.flag = flag;

            // A single Bundle object is given to all four fragments, so each reads the same "flag"
            // value.
            Bundle bundle = new Bundle();
            bundle.putString("flag", flag);

            // The fragments are built up front, in tab order: position 0 is the dsh tab, 1 yqs, 2
            // wqs and 3 wtg, matching the indices used by the click listeners.
            fragment = new Fragment[4];
            fragment[0] = new YWDshFragment();
            fragment[1] = new YFKCQWJFragment();
            fragment[2] = new WFKCQWJFragment();
            fragment[3] = new YWWtgFragment();

            fragment[0].setArguments(bundle);
            fragment[1].setArguments(bundle);
            fragment[2].setArguments(bundle);
            fragment[3].setArguments(bundle);

        }

        @Override
        public Fragment getItem(int position) {


            // Returns the instance built in the constructor instead of creating a new one.
            // getCount keeps positions within 0–3.
            return fragment[position];
        }

        @Override
        public int getCount() {

            return fragment.length;
        }
    }

    /**
     * 查询报单状态
     */
    private class AsyncStateOfId extends AsyncTask<Object, Integer, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(YWQSLRJLActivity.this);
            pd.setMessage("正在查询报单状态...");
            // Because the dialog can't be cancelled, it stays on screen through the back key while
            // the query runs.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // The caller must pass at least four values in this order, each paired by index with
            // the key name beside it. Passing fewer throws ArrayIndexOutOfBoundsException here.
            String[] key = {"telephone", "numberBG", "funcName", "token"};
            Object[] value = {params[0], params[1], params[2], params[3]};

            // Runs off the UI thread, and its string result is passed unchanged to onPostExecute.
            String result = WebServiceUtils
                    .getWebSertviceJson(ApiService.getENTRYID, key, value);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
