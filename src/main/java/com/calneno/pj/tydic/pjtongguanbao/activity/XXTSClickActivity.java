/*
 * Shows one message in full: title, content and time come from the "bt", "nr" and "sj" intent
 * extras and are set once in onCreate. The back icon and the hardware back key both close the
 * screen with a right-slide animation.
 */
package com.calneno.pj.tydic.pjtongguanbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;

public class XXTSClickActivity extends Activity {
	private ImageView back;
	private TextView tv_title, tv_nr, tv_sj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xxtsxq);
		initView();
		initEvent();

		// initView must run before these setText calls, since it looks up the text views. A
		// missing extra gives a null, which setText shows as empty text.
		Intent intent = getIntent();
		String bt = intent.getStringExtra("bt");
		String nr = intent.getStringExtra("nr");
		String sj = intent.getStringExtra("sj");
		
		tv_title.setText(bt);
		tv_nr.setText(nr);
		tv_sj.setText(sj);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_nr = (TextView) findViewById(R.id.tv_nr);
		tv_sj = (TextView) findViewById(R.id.tv_sj);
	}

	private void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so the closing animation matches the back icon's.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
