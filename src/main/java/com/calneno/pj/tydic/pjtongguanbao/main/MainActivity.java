/*
 * Hosts four tabs in fl_main. The tab views and the fragments array are matched by index, and one
 * click handler colours the pressed tab and swaps in its fragment. The first tab is shown at start
 * by calling that handler directly.
 */
package com.calneno.pj.tydic.pjtongguanbao.main;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.fragment.GqhdFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.HomeSearchFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YWBLFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YypdActivity;

//启动页：首页、业务办理、关企互动、预约排队四个标签
public class MainActivity extends Activity implements View.OnClickListener {
	private TextView[] tabs;
	/**
	 * Each fragment is created once per activity and reused on every switch, so this order must
	 * follow the tabs array.
	 */
	private Fragment[] fragments = { new HomeSearchFragment(), new YWBLFragment(), new GqhdFragment(), new YypdActivity() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_home), (TextView) findViewById(R.id.tv_tab_ywbl),
				(TextView) findViewById(R.id.tv_tab_gqhd), (TextView) findViewById(R.id.tv_tab_yypd) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		onClick(tabs[0]);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// The pressed tab gets the highlight colour and every other tab gets grey; the
			// fragment is replaced even when the same tab is pressed again.
			tabs[i].setTextColor(tabs[i] == v ? Color.parseColor("#1e83d3") : Color.parseColor("#808080"));
			if (tabs[i] == v) {
				getFragmentManager().beginTransaction().replace(R.id.fl_main, fragments[i]).commit();
			}
		}
	}
}
