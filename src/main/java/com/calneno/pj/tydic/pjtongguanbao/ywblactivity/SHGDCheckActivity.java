/*
 * Lets the user tick one or more amendment reasons for the declaration number received as the bgdh
 * extra, then passes them to SHGDMainActivity. The ticked labels are joined in a fixed order into
 * one comma-separated string, sent as the type extra along with bgdh. All boxes are unticked once
 * the next screen is launched.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;

/**
 * @审核改单类型
 */
public class SHGDCheckActivity extends BaseActivity {
	private ImageView back;
	private CheckBox btn_jnhyd,btn_cjfs,btn_yf,btn_bf,btn_ydg,btn_other;
	/**
	 * Declaration number read in initDate; it is only forwarded and never shown here.
	 */
	private String bgdh;
	private TextView tv_next;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_jnzyd_shgd;
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		btn_jnhyd = (CheckBox) findViewById(R.id.btn_jnhyd);
		btn_cjfs = (CheckBox) findViewById(R.id.btn_cjfs);
		btn_yf = (CheckBox) findViewById(R.id.btn_yf);
		btn_bf = (CheckBox) findViewById(R.id.btn_bf);
		btn_ydg= (CheckBox) findViewById(R.id.btn_ydg);
		btn_other = (CheckBox) findViewById(R.id.btn_other);
		tv_next = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SHGDCheckActivity.this.finish();
				SHGDCheckActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one box must be ticked, otherwise only a toast shows. This also
				// guarantees that the joined string below is never empty.
				if(btn_jnhyd.isChecked()||btn_cjfs.isChecked()||btn_yf.isChecked()||btn_bf.isChecked()||btn_ydg.isChecked()||btn_other.isChecked()){
					String yy1="";
					if(btn_jnhyd.isChecked()){
						yy1="境内货源地,";
					}
					String yy2="";
					if(btn_cjfs.isChecked()){
						yy2="成交方式,";
					}
					String yy3="";
					if(btn_yf.isChecked()){
						yy3="运费,";
					}
					String yy4="";
					if(btn_bf.isChecked()){
						yy4="保费,";
					}
					String yy5="";
					if(btn_ydg.isChecked()){
						yy5="运抵国,";
					}
					String yy6="";
					if(btn_other.isChecked()){
						yy6="其他,";
					}
					// Order follows the checkbox fields, not the order of ticking: ticking 运费 and
					// 其他 gives 运费,其他 once the trailing comma is cut.
					String fkyy= yy1+yy2+yy3+yy4+yy5+yy6;
					// Drops the last character, which is always the trailing comma of the last
					// ticked label.
					fkyy= fkyy.subSequence(0, fkyy.length()-1).toString();
					Intent intent = new Intent(SHGDCheckActivity.this,SHGDMainActivity.class);
						intent.putExtra("type", fkyy);
						intent.putExtra("bgdh", bgdh);
					startActivity(intent);
					SHGDCheckActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// Unticking after launch means a return to this screen starts with no reasons
					// chosen.
					btn_jnhyd.setChecked(false);btn_cjfs.setChecked(false);btn_yf.setChecked(false);btn_bf.setChecked(false);btn_ydg.setChecked(false);btn_other.setChecked(false);
				}else{
					longToast("请先选择事后改单类型！");
				}
				
				
			}
		});
	}

	@Override
	protected void initDate() {
		bgdh = getIntent().getStringExtra("bgdh");
	}

}
