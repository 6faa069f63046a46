/*
 * Menu screen with two buttons, which open WQSDZActivity and YQSDZActivity using the push_left
 * animation pair, and a back icon that finishes with the push_right pair. initEvent attaches
 * listeners to views that initView looks up, so it depends on initView having run first. initDate
 * loads no data.
 */
package com.calneno.pj.tydic.pjtongguanbao.gqhdactivity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;

/**
 * 电子单证签收.
 * 主面板
 */
public class ZYDZQSActivity extends BaseActivity{

	private Button btn_wqs,btn_yqs;
	private ImageView back;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_zydzqs_main;
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		btn_wqs= (Button) findViewById(R.id.btn_wqs);
		btn_yqs= (Button) findViewById(R.id.btn_yqs);
	}

	@Override
	protected void initEvent() {
		// 返回按钮点击监听事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZYDZQSActivity.this.finish();
				// Set right after finish so the closing uses the push_right pair instead of the
				// default transition.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		//点击跳转至WQSDZActivity电子单证界面
		btn_wqs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZYDZQSActivity.this, WQSDZActivity.class);
				startActivity(intent);
				// Called right after startActivity so the new screen opens with the push_left pair
				// instead of the default transition.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		//点击跳转至已签收电子单证界面
		btn_yqs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZYDZQSActivity.this, YQSDZActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void initDate() {

	}

}
