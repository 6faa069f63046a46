/*
 * Menu screen that takes a type label from the launching intent and shows it as the title. Its
 * buttons open one of four screens (entry, entry records, signing or status query), each receiving
 * the same label under the type extra. AysDdStateActivity, for one, derives its title and category
 * from that label.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;

/**
 * @清分操作选项选择（录入、查询录入情况、签发、状态查询）
 */
public class QFCheckItemActivity extends BaseActivity {

	private Button btn_lr, btn_cklr, btn_qf,btn_aync;
	private ImageView back;
	private TextView title;
	private String ti;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_qszt_main;
	}

	@Override
	protected void initView() {
		back=(ImageView) findViewById(R.id.iv_back);
		btn_lr=(Button) findViewById(R.id.btn_lr);
		btn_cklr=(Button) findViewById(R.id.btn_cklr);
		btn_qf=(Button) findViewById(R.id.btn_qf);
		btn_aync=(Button) findViewById(R.id.btn_aync);
		title=(TextView) findViewById(R.id.tv_title);
		// ti must be set before any button click, since every click forwards it; here it is read
		// alongside setting the title.
		ti= getIntent().getStringExtra("type");
		title.setText(ti);
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QFCheckItemActivity.this.finish();
				QFCheckItemActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		//录入
		btn_lr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToOtherActivity(YWLRActivity.class,ti);
			}
		});
		//查看录入情况
		btn_cklr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToOtherActivity(YWQSLRJLActivity.class,ti);
			}
		});
		//签发
		btn_qf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToOtherActivity(YWQSActivity.class,ti);
			}
		});
		//状态查询
		btn_aync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToOtherActivity(AysDdStateActivity.class,ti);
			}
		});
	}

	@Override
	protected void initDate() {
	}
	/**
	 * @跳转到指定页面，并传入类型
	 */
	private void ToOtherActivity(Class<?> cla, String keyvalue) {
		Intent intent=new Intent(QFCheckItemActivity.this,cla);
		intent.putExtra("type",keyvalue);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
