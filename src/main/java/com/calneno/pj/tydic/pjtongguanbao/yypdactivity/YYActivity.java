/*
 * Collects a customs declaration number, a booking date and one of four time slots, validates them
 * against the department passed in by the launching Intent, and submits a queue booking to the web
 * service. Tapping the date button runs MyAsyncgetYYSJTask, which fetches bookable dates, stores
 * them in Constants.data_yysj and lets the user pick one into et_yysj. Tapping the booking button
 * validates the fields and runs MyAsyncAddPDYYTask with a parameter array whose order must match
 * the key array in its doInBackground. Both tasks send a token built from the current time plus
 * one minute, encrypted through MyUtil.EncryptDoNet. The four slot checkboxes are kept mutually
 * exclusive by their listeners.
 */
package com.calneno.pj.tydic.pjtongguanbao.yypdactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.Constants;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.SHGDCheckActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排队预约的界面，不是查看预约信息的界面
 */
public class YYActivity extends BaseActivity {

    private ImageView back;

    /**
     * Time-slot checkboxes: bt1 maps to 08:45–10:00 (BOOK_NUM 1), bt2 to 10:00–11:15 (2), bt3 to
     * 13:15–14:30 (3) and bt4 to 14:30–16:00 (4).
     */
    private CheckBox bt1;
    private CheckBox bt2;
    private CheckBox bt3;
    private CheckBox bt4;
    
    private Button rlsm;
    private Button btn_yy;
    
    private ClearEditText et_idNum;
    private ClearEditText et_yysj;
    
    /**
     * Department name from the Intent extra "type"; it selects the allowed number prefixes and the
     * "depart" value sent to the server.
     */
    private String ti;
    
    /**
     * Dates returned by the last date query, cleared at the start of each query so repeated taps
     * do not pile up entries.
     */
    private List<String> yysjList = new ArrayList<String>();
    @Override
	protected int getLayoutResId() {
		return R.layout.activity_yy_main;
	}

	@Override
	protected void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        
        bt1 = (CheckBox) findViewById(R.id.b1);
        bt2 = (CheckBox) findViewById(R.id.b2);
        bt3 = (CheckBox) findViewById(R.id.b3);
        bt4 = (CheckBox) findViewById(R.id.b4);
        
        rlsm = (Button) findViewById(R.id.btn_rlsm);
        et_yysj = (ClearEditText) findViewById(R.id.et_yysj);
        et_idNum = (ClearEditText) findViewById(R.id.et_idNum);
        btn_yy = (Button) findViewById(R.id.btn_yy);
        
        // May be null if the extra is absent; every comparison below puts the literal first, so a
        // null only means no department rule applies.
        ti = getIntent().getStringExtra("type");
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

		//预约时间的点击事件
		rlsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both tasks need this token; if encryption throws, the request still goes out
                // with an empty token.
                String time = MyUtil.GetTImeAdd1min();
                String token = "";
                try {
                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new MyAsyncgetYYSJTask().execute(token);
            }
        });

        // Watches the declaration number and, once it is longer than 17 characters, offers to open
        // the post-change pre-check screen with that number.
        et_idNum.addTextChangedListener(new TextWatcher() {
        	// Kept in the anonymous watcher so the dialog's positive button reads the text as it
        	// was when the dialog opened.
        	String bgdh;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                bgdh = s.toString();
                // Runs on every edit, so typing or deleting past 18 characters shows the dialog
                // again each time; clearing the field after a successful booking sets an empty
                // string and shows nothing.
                if ((bgdh != null) && (!"".equals(bgdh)) && (bgdh.length() > 17)) {
                    new AlertDialog.Builder(YYActivity.this)
                            //titile为设置对话框的标题
                            .setTitle("是否需要事后改单预审？")
                            .setCancelable(false)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(YYActivity.this, SHGDCheckActivity.class);
                                    intent.putExtra("bgdh",bgdh);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        
        btn_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in order and stop at the first failure, so at most one toast is shown
                // per tap.
                if (et_idNum.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入报关单号！", Toast.LENGTH_SHORT).show();
                } else if (et_idNum.getText().toString().length() < 18) {
                    Toast.makeText(getApplicationContext(), "报关单号位数不正确！", Toast.LENGTH_SHORT).show();
                } else if (!("2201".equals(et_idNum.getText().toString().substring(0, 4))) && ("综合业务一科".equals(ti))) {
                    Toast.makeText(getApplicationContext(), "综合业务一科只接受预约2201开头的报关单号！", Toast.LENGTH_SHORT).show();
                } else if (!("2229".equals(et_idNum.getText().toString().substring(0, 4))) && ("综合业务二科".equals(ti))) {
                    Toast.makeText(getApplicationContext(), "综合业务二科只接受预约2229开头的报关单号！", Toast.LENGTH_SHORT).show();
                } else if (!("2231".equals(et_idNum.getText().toString().substring(0, 4))) && !("2201".equals(et_idNum.getText().toString().substring(0, 4))) && !("2226".equals(et_idNum.getText().toString().substring(0, 4))) && !("2209".equals(et_idNum.getText().toString().substring(0, 4))) && ("综合业务三科".equals(ti))) {
                    Toast.makeText(getApplicationContext(), "综合业务三科只接受预约2201，2231,2226和2209开头的报关单号！", Toast.LENGTH_SHORT).show();
                } else if (!("0".equals(et_idNum.getText().toString().substring(8, 9))) && !("1".equals(et_idNum.getText().toString().substring(8, 9)))) {
                    Toast.makeText(getApplicationContext(), "报关单号第9位必须为0或1，请确认后重新输入！", Toast.LENGTH_SHORT).show();
                } else if (et_yysj.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择预约日期！", Toast.LENGTH_SHORT).show();
                } else if (!bt1.isChecked() && !bt2.isChecked() && !bt3.isChecked() && !bt4.isChecked()) {
                    Toast.makeText(getApplicationContext(), "请选择预约日期的时段！", Toast.LENGTH_SHORT).show();
                } else if (User.telNum != null && (!"".equals(User.telNum))) {
                    String BEGIN_TIME = null;//开始时间
                    String END_TIME = null;//结束时间
                    String BOOK_NUM = null;//时段参数
                    String ks = null;//科室参数

                    // ks stays null when ti matches none of the departments, and that null is sent
                    // as the "depart" value.
                    if ("综合业务一科".equals(ti)) {
                        ks = "1";
                    } else if ("综合业务二科".equals(ti)) {
                        ks = "2";
                    } else if ("综合业务三科".equals(ti)) {
                        ks = "3";
                    }
                    // The listeners allow at most one checked box, so this chain picks that single
                    // slot; the earlier check ensures one is set.
                    if (bt1.isChecked()) {
                        BEGIN_TIME = "08:45";
                        END_TIME = "10:00";
                        BOOK_NUM = "1";
                    } else if (bt2.isChecked()) {
                        BEGIN_TIME = "10:00";
                        END_TIME = "11:15";
                        BOOK_NUM = "2";
                    } else if (bt3.isChecked()) {
                        BEGIN_TIME = "13:15";
                        END_TIME = "14:30";
                        BOOK_NUM = "3";
                    } else if (bt4.isChecked()) {
                        BEGIN_TIME = "14:30";
                        END_TIME = "16:00";
                        BOOK_NUM = "4";
                    }

                    String time = MyUtil.GetTImeAdd1min();
                    String token = "";
                    try {
                        token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Argument order must match the key array in
                    // MyAsyncAddPDYYTask.doInBackground: phone, date, begin, end, slot,
                    // declaration number, token, department.
                    new MyAsyncAddPDYYTask().execute(User.telNum,et_yysj.getText().toString(),BEGIN_TIME,END_TIME,BOOK_NUM,et_idNum.getText().toString(),token,ks);
                } else {
                    Toast.makeText(getApplicationContext(), "用户请先登录！", Toast.LENGTH_SHORT).show();//登录

                }
            }
        });
        
        // Checking a box unchecks the other three; each of those changes fires that box's own
        // listener, which turns its text black. The else branch's setChecked(false) hits a box
        // that is already unchecked, so it does not fire the listener again.
        bt1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean arg1) {
                if (cb.isChecked()) {
                    bt2.setChecked(false);
                    bt3.setChecked(false);
                    bt4.setChecked(false);
                    bt1.setTextColor(getResources().getColorStateList(R.color.dark_blue));

                } else {
                    bt1.setTextColor(Color.BLACK);
                    cb.setChecked(false);
                }

            }
        });

        // Same mutual-exclusion rule as bt1, for the 10:00–11:15 slot.
        bt2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean arg1) {
                if (cb.isChecked()) {
                    bt1.setChecked(false);
                    bt3.setChecked(false);
                    bt4.setChecked(false);
                    bt2.setTextColor(getResources().getColorStateList(R.color.dark_blue));
                } else {
                    bt2.setTextColor(Color.BLACK);
                    cb.setChecked(false);
                }

            }
        });

        // Same mutual-exclusion rule as bt1, for the 13:15–14:30 slot.
        bt3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean arg1) {
                if (cb.isChecked()) {
                    bt2.setChecked(false);
                    bt1.setChecked(false);
                    bt4.setChecked(false);
                    bt3.setTextColor(getResources().getColorStateList(R.color.dark_blue));
                } else {
                    bt3.setTextColor(Color.BLACK);
                    cb.setChecked(false);
                }

            }
        });
        // Same mutual-exclusion rule as bt1, for the 14:30–16:00 slot.
        bt4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean arg1) {
                if (cb.isChecked()) {
                    bt2.setChecked(false);
                    bt3.setChecked(false);
                    bt1.setChecked(false);
                    bt4.setTextColor(getResources().getColorStateList(R.color.dark_blue));
                } else {
                    bt4.setTextColor(Color.BLACK);
                    cb.setChecked(false);
                }

            }
        });
	}

	@Override
	protected void initDate() {
        
    }
	
	//异步任务提交预约申请
    private class MyAsyncAddPDYYTask extends AsyncTask<String, Integer, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread; it is not
         * cancelable, so it blocks input while the request runs.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(YYActivity.this);
            pd.setMessage("正在提交排队预约申请...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Keys and values pair by index when passed to WebServiceUtils; params[i] arrives in
            // the order given by the execute call in the booking button handler.
            String key[] = {"telephone", "CREATE_TIME", "BEGIN_TIME", "END_TIME", "BOOK_NUM", "ENTRY_ID", "token", "depart"};
            Object value[] = {params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7]};
            // Runs on the background thread; the result is handed to onPostExecute on the UI
            // thread.
            String result = WebServiceUtils.getWebSertviceJson(ApiService.AddPDYY, key, value);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing so the dialog closes even when the JSON is malformed and
            // the exception is only printed.
            pd.dismiss();
            if (result != null && !"".equals(result)) {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Expects "T_DATA_PDYY" as a string holding a JSON array; a missing key throws
                    // JSONException, which is caught below and shows no toast.
                    String data = obj.getString("T_DATA_PDYY");
                    if (data != null && !data.equals("")) {
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            String info = jsonObj.getString("info");
                            String status = jsonObj.getString("status");
                            Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
                            // Every entry's info is shown as a toast; only entries whose status is
                            // the string "true" clear the form, and unchecking the boxes resets
                            // their text color through their listeners.
                            if ("true".equals(status)) {
                                et_idNum.setText("");
                                et_yysj.setText("");
                                bt1.setChecked(false);
                                bt2.setChecked(false);
                                bt3.setChecked(false);
                                bt4.setChecked(false);
                            }
                        }
                    } else {
                        Toast.makeText(YYActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(YYActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 异步任务获取可预约日期
    private class MyAsyncgetYYSJTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before the background call, so the list holds only this
            // response's dates.
            yysjList.clear();
            pd = new ProgressDialog(YYActivity.this);
            pd.setMessage("加载可预约时间...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(String... params) {
            String key[] = {"token"};
            Object value[] = {params[0]};
            // Sends just the token; the response should carry "status" and a "YYSJ" string holding
            // an array of objects with "Day1".
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getYYSJ, key, value);

            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result != null && !"".equals(result)) {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Both keys are read before status is checked, so a response lacking "YYSJ"
                    // throws JSONException even when status is not "true", and no toast appears.
                    String type = obj.getString("status");
                    String data = obj.getString("YYSJ");
                    if (type.equals("true")) {
                        if (data != null && !data.equals("")) {
                            JSONArray arr = new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {
                                // Each array element contributes its "Day1" string as one
                                // selectable date, in server order.
                                String yyrq = arr.getJSONObject(i).getString("Day1");
                                yysjList.add(yyrq);
                            }
                            // Copied into the shared static array because the item dialog needs a
                            // String array and its click handler indexes it later.
                            Constants.data_yysj = new String[yysjList.size()];
                            for (int m = 0; m < yysjList.size(); m++) {
                                Constants.data_yysj[m] = yysjList.get(m);
                                System.out.println(Constants.data_yysj[m]);
                            }
                            new AlertDialog.Builder(YYActivity.this)
                                    .setTitle("请选择预约日期")
                                    .setItems(Constants.data_yysj, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the tapped item's index in
                                            // Constants.data_yysj, so the chosen date text goes
                                            // into et_yysj and is later sent as CREATE_TIME.
                                            et_yysj.setText(Constants.data_yysj[which]);
                                        }
                                    })
                                    .show();
                        } else {
                            // Reached when status is "true" but YYSJ is empty, meaning the server
                            // offered no dates.
                            Toast.makeText(YYActivity.this, "3日内暂无可预约时间", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(YYActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(YYActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
