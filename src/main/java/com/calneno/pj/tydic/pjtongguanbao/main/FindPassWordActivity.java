/*
 * Lets a user reset a password by phone: the screen collects a phone number, a new password typed
 * twice and an SMS code, checks them locally, then calls two web services on background threads.
 * The code button sends the phone and a time-based token to one service, and a "true" status
 * starts a countdown on that button. The submit button sends phone, confirmed password, code and a
 * fresh token to the other service; on success it replaces the login screen with a new one and
 * closes itself. Both tasks read a JSON object whose named field holds an array of status/info
 * entries and toast every info.
 */
package com.calneno.pj.tydic.pjtongguanbao.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.CountDownButtonHelper;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends Activity{
	
	private ImageView back;
	private EditText regUser;
	private EditText regPassword;
	private EditText regSurePassword;
	private EditText regYHM;
	private Button getYZM;
	private Button sub;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		// initView must run first because the listeners are attached to the views it looks up;
		// reversing the calls would dereference null fields.
		initView();
		initEvent();
	}
	
	private void initView(){
		back=(ImageView)findViewById(R.id.back);
		regUser=(EditText)findViewById(R.id.reg_personal_telephone_value);
		regPassword=(EditText)findViewById(R.id.reg_personal_password_value);
		regSurePassword=(EditText)findViewById(R.id.reg_personal_surePassword_value);
		regYHM=(EditText)findViewById(R.id.Reg_randomnum_edt);
		getYZM=(Button)findViewById(R.id.getnum_btn);
		sub=(Button)findViewById(R.id.sub_btn);
		//若已有保存的手机号，就直接显示
		if(User.telNum!=null){
			regUser.setText(User.telNum);
		}
	}
	
	private void initEvent(){
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FindPassWordActivity.this.finish();
				// The same hold/fade_out exit animation is used here, for the back key and after a
				// successful reset.
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
			}
		});
		
		getYZM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is checked in two steps, non-empty and then MyUtil.isMobileNum, and
				// each failure shows its own toast.
				if(regUser.getText()!=null && !regUser.getText().toString().equals("")){
					if(!MyUtil.isMobileNum(regUser.getText().toString())){
						Toast.makeText(FindPassWordActivity.this,"用户输入的手机号不合法，请重新输入！",Toast.LENGTH_SHORT).show();
					}else{
						// The token is the time from MyUtil.GetTImeAdd1min passed through
						// EncryptDoNet; if that throws, the trace is printed and the request still
						// goes out with an empty token.
						String time = MyUtil.GetTImeAdd1min();
						String token="";
						try {
							token = MyUtil.EncryptDoNet("xxxxxxxx", time.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The argument order must match doInBackground, where params[0] is the
						// telephone and params[1] the token.
						new MyAsyncgetSMSCodeTask().execute(regUser.getText().toString(),token);
					}
				}else{
					Toast.makeText(FindPassWordActivity.this,"请先输入用户手机号！",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		sub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in a fixed order and the first failure toasts and stops: phone
				// present, phone valid, password present, trimmed length at least 6, confirmation
				// present, trimmed texts equal, code present. For example, "12345 " trims to 5
				// characters and is rejected.
				if(regUser.getText()!=null && !regUser.getText().toString().equals("")){
					if(!MyUtil.isMobileNum(regUser.getText().toString())){
						Toast.makeText(FindPassWordActivity.this,"用户输入的手机号不合法，请重新输入！",Toast.LENGTH_SHORT).show();
					}else{
						if(regPassword.getText()!=null && !regPassword.getText().toString().equals("")){
							if(regPassword.getText().toString().trim().length()<6){
								Toast.makeText(FindPassWordActivity.this,"新密码长度不能少于6个字符！",Toast.LENGTH_SHORT).show();
							}else{
								if(regSurePassword.getText()!=null && !regSurePassword.getText().toString().equals("")){
									if(!regSurePassword.getText().toString().trim().equals(regPassword.getText().toString().trim())){
										Toast.makeText(FindPassWordActivity.this,"两次密码输入不一致，请重新确认！",Toast.LENGTH_SHORT).show();
									}else{
										if(regYHM.getText()!=null && !regYHM.getText().toString().equals("")){
											String time = MyUtil.GetTImeAdd1min();
											String token="";
											try {
												token = MyUtil.EncryptDoNet("xxxxxxxx", time.getBytes());
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The confirmation field is sent untrimmed, so a
											// confirmation of "abcdef " that matches "abcdef"
											// after trimming goes out with its trailing space. The
											// argument order is telephone, PASSWORD, verifycode,
											// token.
											new MyAsyncFindPasswordTask().execute(regUser.getText().toString(),regSurePassword.getText().toString(),regYHM.getText().toString(),token);
										}else{
											Toast.makeText(FindPassWordActivity.this,"请输入验证码！",Toast.LENGTH_SHORT).show();
										}
									}
								}else{
									Toast.makeText(FindPassWordActivity.this,"请输入确认密码！",Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(FindPassWordActivity.this,"请输入新密码！",Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(FindPassWordActivity.this,"请先输入用户手机号！",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/*
	 * 限制物理键要执行的操作
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the fade animation and returns false, so the key is not
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
    		overridePendingTransition(R.anim.hold, R.anim.fade_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	
	/*
	 * 获取验证码的异步任务
	 */
	private class MyAsyncgetSMSCodeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Keys and values are paired by index, so both arrays must keep the same order and
			// length.
			String[] key = new String[] { "telephone","token" };
			Object[] value = new Object[] { params[0],params[1] };
			String result = WebServiceUtils.getWebSertviceJson(ApiService.queryYZM, key,value);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String status, info;
			String data;
			System.out.println(result);
			// On a null or empty response no message is shown and the button stays usable.
			if (result == null || "".equals(result)) {

			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when MOBILE_CODE is absent, which is caught
					// below; the value is itself the text of a JSON array, parsed next.
					data = jsonObject.getString("MOBILE_CODE");
					if (data == null || data.equals("")) {

						Toast.makeText(getApplicationContext(), "网络不稳定，获取失败，请稍后重试",
								Toast.LENGTH_SHORT).show();

					} else {

						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObj = array.getJSONObject(i);
							status = jsonObj.getString("status");
							info = jsonObj.getString("info");
							// Each entry's info is shown whatever its status.
							Toast.makeText(getApplicationContext(), info,Toast.LENGTH_SHORT ).show();
			
							// The countdown starts only for a "true" status whose info is not the
							// daily-limit message, so the button stays usable once that limit is
							// hit.
							if("true".equals(status)&&!"今日发送短信数量已达到上限！".equals(info)){
								//设置获取验证码按钮倒计时
								CountDownButtonHelper helper = new CountDownButtonHelper(getYZM, "获取短信验证码", 60, 1);
								// The finish listener does nothing, so any label restore after the
								// countdown is left to CountDownButtonHelper.
								helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
							
									@Override
									public void finish() {
									}
								});
								helper.start();
							}
						}

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		}
	}


	/*
	 * 尝试找回密码的异步任务
	 */
	private class MyAsyncFindPasswordTask extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute and not cancelable, so the user waits until onPostExecute
		 * dismisses it.
		 */
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FindPassWordActivity.this);
			pd.setMessage("正在重置密码...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String[] key = new String[] { "telephone", "PASSWORD", "verifycode", "token" };
			Object[] value = new Object[] { params[0], params[1], params[2], params[3] };
			String result = WebServiceUtils.getWebSertviceJson(ApiService.FindPassword, key, value);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any parsing, so the dialog closes on every outcome, including a
			// JSONException.
			pd.dismiss();
			String status, info;
			String data;
			System.out.println(result);
			if (result == null || "".equals(result)) {
				Toast.makeText(getApplicationContext(), "网络不稳定，重置失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The reset reply is read from T_SYS_USER; if that field is missing, a
					// JSONException is thrown and only a stack trace is printed.
					data = jsonObject.getString("T_SYS_USER");

					if (data == null || data.equals("")) {
						
						Toast.makeText(getApplicationContext(), "网络不稳定，重置失败，请稍后重试",Toast.LENGTH_SHORT).show();

					} else {

						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObj = array.getJSONObject(i);
							status = jsonObj.getString("status");
							info = jsonObj.getString("info");
							Toast.makeText(getApplicationContext(), info,Toast.LENGTH_LONG).show();
							if("true".equals(status)){
								// On success the login activity held in LoginActivity.LogActivity
								// is finished and a new LoginActivity is started before this
								// screen closes.
								LoginActivity.LogActivity.finish();
								Intent intent = new Intent(FindPassWordActivity.this,LoginActivity.class);
								startActivity(intent);
								FindPassWordActivity.this.finish();
								overridePendingTransition(R.anim.hold, R.anim.fade_out);
							}
							
						}

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		}

	}

}
