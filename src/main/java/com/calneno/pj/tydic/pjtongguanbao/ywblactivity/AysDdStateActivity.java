/*
 * Lets the user enter a customs declaration number and look up its review records. initDate
 * derives a category flag from the type extra. The search button checks the number through MyUtil,
 * builds a time-based token and starts AsyncStateOfId. The reply fills hashMapList, which is bound
 * to lv_state through BdhStateAdapter. Tapping a row whose state is 未通过 or 不能打印 and that carries a
 * reason opens a dialog showing that reason, so rows only respond after a successful query has
 * filled the list.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.adapter.BdhStateAdapter;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @通关状态查询
 *
 */
public class AysDdStateActivity extends BaseActivity{
	private ClearEditText mEtidNum;
	private Button mBtnsum;
	private TextView mTvState;
	private ImageView back;
	private TextView title;
	private String ti;
	/**
	 * Category code sent to the server as funcName; it stays null when the type label starts with
	 * none of the three known prefixes.
	 */
	private String tyflag;
	/**
	 * Rows shown in lv_state, each keyed TITLE, TIME, STATE and YY. Each successful query clears
	 * and refills this same list object, and the item click handler indexes it by list position.
	 */
	private List<HashMap<String, String>> hashMapList;
	private BdhStateAdapter bdhStateAdapter;
	private ListView lv_state;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_ays_dd_state;
	}

	@Override
	protected void initView() {
		mEtidNum = (ClearEditText) findViewById(R.id.et_idNum);
		mBtnsum = (Button) findViewById(R.id.btn_subm);
		mTvState = (TextView) findViewById(R.id.tv_state);
		title = (TextView) findViewById(R.id.tv_title);
		lv_state = (ListView) findViewById(R.id.lv_state);
		back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void initEvent() {
		//查询
		mBtnsum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank number stops here with a toast and no request is sent.
				if(mEtidNum==null||mEtidNum.getText().toString().equals("")){
					showToast("请输入报关单号");
				}else{
					//检查报关单号是否符合要求
					boolean istrue=MyUtil.AysTrueBGDHofWGJ(mEtidNum.getText().toString(), AysDdStateActivity.this);
					if(istrue){
						// The token is MyUtil's time string encrypted by EncryptDoNet; if
						// encryption throws, the exception is only printed and an empty token is
						// sent.
						String time=MyUtil.GetTImeAdd1min();
						String token="";
						try {
							token=MyUtil.EncryptDoNet("12345678", time.getBytes());
						} catch (Exception e) {e.printStackTrace();}
						// Argument order must match the key array in doInBackground: telephone,
						// declaration number, funcName, token.
						new AsyncStateOfId().execute(User.telNum,mEtidNum.getText().toString(),tyflag,token);
					}
					
				}
			}
		});
		//listview点击事件
		lv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// YY holds the review reason and STATE the review status, as stored by
					// onPostExecute.
					String BZ=hashMapList.get(position).get("YY");
					String state=hashMapList.get(position).get("STATE");
					// org.json returns a JSON null as the text null, so that text counts as an
					// empty reason and no dialog opens.
					if(BZ!=null&&!"".equals(BZ)&&!"null".equals(BZ)){
						if(state.equals("未通过")){
							AlertDialog.Builder builder = new AlertDialog.Builder(AysDdStateActivity.this);
							View layout = getLayoutInflater().inflate(R.layout.dialog_yy, null);
							builder.setView(layout);
							TextView title=(TextView) layout.findViewById(R.id.tv_yy);
							Button btn_config=(Button) layout.findViewById(R.id.btn_config);
							title.setText(BZ);
							builder.setTitle("未通过原因");
							final AlertDialog dlg=builder.create();
							dlg.show();
							btn_config.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
						}else if(state.equals("不能打印")){
							AlertDialog.Builder builder = new AlertDialog.Builder(AysDdStateActivity.this);
							View layout = getLayoutInflater().inflate(R.layout.dialog_yy, null);
							builder.setView(layout);
							TextView title=(TextView) layout.findViewById(R.id.tv_yy);
							Button btn_config=(Button) layout.findViewById(R.id.btn_config);
							title.setText(BZ);
							builder.setTitle("未通过原因");
							final AlertDialog dlg=builder.create();
							dlg.show();
							btn_config.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
						}
					}
					
			
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AysDdStateActivity.this.finish();
				AysDdStateActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	
	}

	@Override
	protected void initDate() {
		// The type extra is the label passed from QFCheckItemActivity. Its last two characters are
		// dropped and 录入情况 is appended for the title, so a 6-character label keeps its first 4.
		ti= getIntent().getStringExtra("type");
		title.setText(ti.substring(0, ti.length()-2)+"录入情况");
		//分类
		if ("外管局".equals(ti.substring(0, 3))) {
			tyflag="WGJ";
		} else if ("加工贸".equals(ti.substring(0, 3))) {
			tyflag="JGMY";
		} else if("非结汇".equals(ti.substring(0, 3))){
			tyflag="FJH";
		}	
		hashMapList = new ArrayList<HashMap<String,String>>();
		bdhStateAdapter = new BdhStateAdapter(AysDdStateActivity.this);
	}
	//查询报关单
	private class AsyncStateOfId extends AsyncTask<Object, Integer, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AysDdStateActivity.this);
			pd.setMessage("查询报关单号状态...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected String doInBackground(Object... params) {
			// Key names pair by index with the four execute arguments.
			String[] key = {"telephone","numberBG","funcName","token"};
			Object[] value = { params[0], params[1],params[2],params[3]};
			String result=WebServiceUtils.getWebSertviceJson(ApiService.getENTRYID, key, value);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			System.out.println(result);
			// A null or empty result is treated as a network failure and only shows a toast.
			if (result != null && !"".equals(result)) {
				try {
                    JSONObject obj=new JSONObject(result);
                    String info=obj.getString("info");
                    // info is read before status, so a reply without info goes to the catch block
                    // even when status is true. Any status other than the string true shows the
                    // info text.
                    if(obj.getString("status").equals("true")){
                        JSONArray array=obj.getJSONArray("T_DATA_ALL");
                        // Rows from the previous query are dropped before the new ones are added.
                        hashMapList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o= (JSONObject) array.get(i);
                            HashMap<String,String> hashMap=new HashMap<>();
                            hashMap.put("TITLE",o.getString("ENTRYID"));
                            // Keeps characters 0 to 10 of KSDSHZT, so a 19-character value is cut
                            // to 11. A value shorter than 11 characters throws and ends the loop
                            // in the catch block.
                            hashMap.put("TIME",o.getString("KSDSHZT").substring(0,11));
                            hashMap.put("STATE",o.getString("SHZT"));
                            hashMap.put("YY",o.getString("SHYY"));
                            hashMapList.add(hashMap);
                        }
                        // The adapter is set again after each query so the list shows the refilled
                        // rows.
                        bdhStateAdapter.setDate(hashMapList);
                        lv_state.setAdapter(bdhStateAdapter);
                    }else{
                        showToast(info);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
