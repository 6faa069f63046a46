/*
 * Logs a user in by phone number and password. A click validates the input, builds a token by
 * encrypting the local time one minute ahead, and runs MyAsyncLoginTask, which calls the Login
 * service in the background. On a "true" status the reply fields are stored in the User singleton
 * and MainActivity is brought back. The forget link opens FindPassWordActivity.
 */
package com.calneno.pj.tydic.pjtongguanbao.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//登录
public class LoginActivity extends Activity {
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static Activity LogActivity;
	private EditText et_phone, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		LogActivity = this;
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		TextView tv_forget = (TextView) findViewById(R.id.tv_forget);
		// Prefills the phone field with the number kept in User from an earlier login.
		if (User.telNum != null) {
			et_phone.setText(User.telNum);
		}

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				String password = et_password.getText().toString();
				// Only the first failing check is reported, in this order: empty phone, bad phone
				// format, empty password; the password is not trimmed.
				if ("".equals(phone)) {
					Toast.makeText(LoginActivity.this, "请先输入用户手机号！", Toast.LENGTH_SHORT).show();
				} else if (!MyUtil.isMobileNum(phone)) {
					Toast.makeText(LoginActivity.this, "用户输入的手机号不合法，请重新输入！", Toast.LENGTH_SHORT).show();
				} else if ("".equals(password)) {
					Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
				} else {
					String time = MyUtil.GetTImeAdd1min();
					// If encryption throws, the request is still sent, with an empty token.
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("12345678", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					new MyAsyncLoginTask().execute(phone, password, token);
				}
			}
		});

		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPassWordActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private class MyAsyncLoginTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LoginActivity.this);
			pd.setMessage("正在登录...");
			// Not cancelable, so the screen cannot be used until the reply arrives.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Key order must match the value order below; the keys are the service's parameter
			// names.
			String[] key = { "telephone", "PASSWORD", "token" };
			Object[] value = { params[0], params[1], params[2] };
			return WebServiceUtils.getWebSertviceJson(ApiService.Login, key, value);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// WebServiceUtils returns null on any failure, and that is reported to the user as a
			// network problem.
			if (result == null || "".equals(result)) {
				Toast.makeText(getApplicationContext(), "网络不稳定，登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Each entry's info message is shown whether its status is true or not.
				JSONArray array = new JSONObject(result).getJSONArray("T_SYS_USER");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					Toast.makeText(getApplicationContext(), jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
					if ("true".equals(jsonObj.getString("status"))) {
						User user = User.getInstance(LoginActivity.this);
						// The phone is read again from the input field, not taken from the request
						// parameters.
						user.setTelNum(et_phone.getText().toString().trim());
						user.setPcsName(jsonObj.getString("USER_NAME"));
						user.setPcsNameNum(jsonObj.getString("ORG_CODE"));
						user.setIdCode(jsonObj.getString("COMP_CODE"));
						user.setDjsNameNum(jsonObj.getString("VIP"));
						user.setXzqhName(jsonObj.getString("IC_BOUND"));
						//回到标签页，重新读取用户
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						// If MainActivity is already in the task, every screen above it, including
						// this one, is removed.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
