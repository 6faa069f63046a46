/*
 * Shows the action menu for one appointment type, with the title taken from the "type" extra.
 * Booking opens YYActivity. Cancel and reminder open YYQUQDActivity with an action label under
 * "type" and the appointment type under "typeks". Sign-in first launches CaptureActivity with
 * request code 1. onActivityResult compares the trimmed scan with a value computed by
 * MyUtil.EncryptDoNet from fixed inputs, and opens the sign-in screen only on an exact match.
 * initView must run before initEvent, because the listeners attach to the views it finds.
 */
package com.calneno.pj.tydic.pjtongguanbao.yypdactivity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.camera.CaptureActivity;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.ClickImageView;

//展开预约
public class PdyyItemActivity extends BaseActivity {
    /**
     * Appointment type received from the previous screen and forwarded to every next screen.
     */
    private String ti;
    private ImageView back;
    public TextView tv_title;
    public ClickImageView yy;
    public ClickImageView qx;
    public ClickImageView qd;
    public ClickImageView tx;

    /**
     除虚拟按键外内容布局文件
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pdyy_main;
    }

    /**
     视图初始化，控件注册
     */
    @Override
    protected void initView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        yy = (ClickImageView) findViewById(R.id.btn_yy);
        qx = (ClickImageView) findViewById(R.id.btn_qx);
        qd = (ClickImageView) findViewById(R.id.btn_qd);
        tx = (ClickImageView) findViewById(R.id.btn_tx);

        back = (ImageView) findViewById(R.id.iv_back);
        // 获取上一级页面传的定点类型
        ti = getIntent().getStringExtra("type");
        tv_title.setText(ti);
    }

    /**
     事件监听
     */
    @Override
    protected void initEvent() {

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is applied after finish so the screen slides out to the
                // right.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // 预约
        yy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PdyyItemActivity.this, YYActivity.class);
                // YYActivity takes the appointment type under "type", whereas YYQUQDActivity takes
                // it under "typeks" and uses "type" for the action label.
                intent.putExtra("type", ti);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 取消预约
        qx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PdyyItemActivity.this, YYQUQDActivity.class);
                intent.putExtra("type", "取消");
                intent.putExtra("typeks", ti);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 签到
        qd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(PdyyItemActivity.this, CaptureActivity.class);
                // Request code 1 is the only case handled in onActivityResult.
                startActivityForResult(mIntent, 1);
            }
        });
        // 提醒
        tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PdyyItemActivity.this, YYQUQDActivity.class);
                intent.putExtra("type", "提醒");
                intent.putExtra("typeks", ti);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    protected void initDate() {

    }

    /**
     扫描二维码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans fall through with no message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 获取扫描到的二维码
                    String res = data.getStringExtra("num");
                    if (res != null && !"".equals(res)) {
                        String ewm = null;
                        try {
                            // The expected code is recomputed on every scan from fixed inputs
                            // rather than stored.
                            ewm = MyUtil.EncryptDoNet("PDYYQDQD", "PJHGpjhg".getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both sides are trimmed so surrounding whitespace in the scan does not
                        // cause a mismatch.
                        res = res.trim();
                        ewm = ewm.trim();
                        System.out.println("扫描结果" + res + "+" + res.length());
                        System.out.println("转二维码" + ewm + "+" + ewm.length());
                        // Only an exact string match opens the sign-in screen; any other code
                        // shows the warning below.
                        if (ewm.equals(res)) {
                            Intent intent = new Intent(PdyyItemActivity.this, YYQUQDActivity.class);
                            intent.putExtra("type", "签到");
                            intent.putExtra("typeks", ti);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            Toast.makeText(PdyyItemActivity.this, "二维码不符合规则，请确认是否到场签到！", Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        // A missing or empty scan result asks the user to scan again.
                        Toast.makeText(PdyyItemActivity.this, "扫描有误，请重试！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

}
