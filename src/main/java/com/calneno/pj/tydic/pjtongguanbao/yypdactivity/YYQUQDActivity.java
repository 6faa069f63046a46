/*
 * Lists customs-declaration appointments for the current phone number and lets the user cancel
 * them or sign in to them. The mode comes from the intent extra "type". 取消 (cancel) and 签到
 * (sign-in) page through getQDBGD, and any other value pages through getPDYY. Both append rows to
 * the shared Listselect, keeping only rows whose department (from "typeks") matches the entry id's
 * first four characters. CheckAdapter renders that same list, and its row button starts a sign-in
 * or cancel task. On success that task flips the row's _sfqd or _sfqx flag in Listselect and
 * refreshes the list, while rownum tracks paging.
 */
package com.calneno.pj.tydic.pjtongguanbao.yypdactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.net.Webservice;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYQUQDActivity extends BaseActivity {
	private ImageView back;
	public TextView tv_title;
	private CheckAdapter adapter;
	private RefreshableListView lv_qx;
	/**
	 * Screen mode from the "type" extra; it picks which list service is called, which row action
	 * runs and the row button label.
	 */
	public String ti;
	/**
	 * Department name from the "typeks" extra; the list tasks compare it with the three department
	 * names to choose which entry-id prefixes are kept.
	 */
	public String kstype;
	/**
	 * Next page number sent as ROWNUM; starts at 1 and is only advanced after a page whose data
	 * array was non-empty, so loading again after an empty page asks for the same page.
	 */
	private int rownum=1;
	/**
	 * Department code "1", "2" or "3" derived from kstype in initView; stays null when kstype
	 * matches none of the three names.
	 */
	public String ks;
	/**
	 * Rows shown by the list; the adapter holds this same list, so the tasks append or edit it and
	 * then call notifyDataSetChanged instead of building a new adapter.
	 */
	private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_qxtxqd_main;
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_qx=(RefreshableListView) findViewById(R.id.lv_list);
		Intent intent = getIntent();
		ti = intent.getStringExtra("type");
		kstype = intent.getStringExtra("typeks");
		// The title is the mode prefixed with 预约, e.g. type 签到 shows 预约签到.
		tv_title.setText("预约"+ti);
		if("综合业务一科".equals(kstype)){
			ks="1";
		}else if("综合业务二科".equals(kstype)){
			ks="2";
		}else if("综合业务三科".equals(kstype)){
			ks="3";
		}
		// Each request carries a token made by MyUtil.EncryptDoNet over the bytes of this time
		// string; if encryption throws, the token stays empty and the request is still sent.
		String time = MyUtil.GetTImeAdd1min();
		String token = "";
		try {
			token = MyUtil.EncryptDoNet("12345678", time.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared before the first page so the list starts empty; later pages only append.
		Listselect.clear();
		// The first page is always requested with ROWNUM 1; cancel mode sends type "1" and sign-in
		// mode an empty type to the same service, while every other mode uses the getPDYY task,
		// which takes no type.
		if("取消".equals(ti)){
			new MyAsyncgetQDBGDTask().execute(User.telNum,"1",1,token,ks);
		}else if("签到".equals(ti)){
			new MyAsyncgetQDBGDTask().execute(User.telNum,"",1,token,ks);
		}else{
			new MyAsyncgetPDYYTask().execute(User.telNum,1,token,ks);
		}
	}

	@Override
	protected void initDate() {
		
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing transition uses these animations
				// instead of the default.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
			}
		});
		lv_qx.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefreshing() {
				
			}
			@Override
			public void onLoading() {
				String time = MyUtil.GetTImeAdd1min();
				String token = "";
				try {
					token = MyUtil.EncryptDoNet("12345678", time.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if("取消".equals(ti)){
					new MyAsyncgetQDBGDTask().execute(User.telNum,"1",rownum,token,ks);
				}else if("签到".equals(ti)){
					new MyAsyncgetQDBGDTask().execute(User.telNum,"",rownum,token,ks);
				}else{
					new MyAsyncgetPDYYTask().execute(User.telNum,rownum,token,ks);
				}
			}
		});
	}
		
	/**
	 * Fetches one page from the getPDYY service and appends the rows that pass the department
	 * filter to Listselect.
	 */
	private class MyAsyncgetPDYYTask extends AsyncTask<Object, Integer, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(YYQUQDActivity.this);
			pd.setMessage("获取报关单提醒列表...");
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();	
		}

		@Override
		protected String doInBackground(Object... params) {
			String[] key = {"telephone","ROWNUM","token","depart"};
			// Value order must match the key array: telephone, page number, token, department
			// code.
			Object[] value = {params[0],params[1],params[2],params[3]};
			String result = WebServiceUtils.getWebSertviceJson(ApiService.getPDYY, key, value);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Ends the list's loading state whether or not the page succeeded, so another load can
			// be triggered.
			lv_qx.onRefreshComplete();
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject obj = new JSONObject(result);
					String type = obj.optString("status");
					String data = obj.optString("T_DATA_PDYY");
					// A non-"true" status and an empty data field both lead to the same toast,
					// chosen by rownum: on page 1 it reports no data, on later pages no more data.
					if(type.equals("true")){
						if (data != null && !data.equals("")) {
							JSONArray arr = new JSONArray(data);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject YYSJobj = arr.getJSONObject(i);
								String itemStatus = obj.optString("status");
								String itemInfo = obj.optString("info");
								if (itemStatus.equals("true")) {
									String _entry_id = YYSJobj.getString("ENTRY_ID");
									String _guid = YYSJobj.getString("GUID");
									String _begin_time = YYSJobj.getString("BEGIN_TIME");
									String _end_time = YYSJobj.getString("END_TIME");
									String _create_time = YYSJobj.getString("CREATE_TIME");
									String _sfqd = YYSJobj.getString("SFQD");
									String _sfqx = YYSJobj.getString("SFQX");
									String SHZT = YYSJobj.getString("SHZT");
									String time=MyUtil.changetimetJava(_create_time);
									// Review status codes become labels: "0" not passed, "1"
									// passed, and "2" or any other value pending.
									if(SHZT.equals("0")){
										SHZT="审核未通过";
									}else if(SHZT.equals("1")){
										SHZT="审核已通过";
									}else if(SHZT.equals("2")){
										SHZT="待审核";
									}else{
										SHZT="待审核";
									}
									// A row is kept only when its entry id is longer than four
									// characters and its first four characters match one of the
									// department's prefixes. For example, an id starting "2229" is
									// kept for the second department and dropped for the first and
									// third. A department name outside these three keeps nothing.
									if(kstype.equals("综合业务一科")){//2201
										if(_entry_id.length()>4){
											if(_entry_id.substring(0, 4).equals("2201")){
												Map<String, Object> map = new HashMap<String, Object>();
												// a1 is the id with its status label, a2 the
												// converted create time followed by the begin-end
												// range, a3 the GUID and a4 the entry id; the row
												// actions later read a3 and a4.
												map.put("a1", _entry_id+"("+SHZT+")");
												map.put("a2", time+" "+_begin_time+"-"+_end_time);
												map.put("a3", _guid);
												map.put("a4", _entry_id);
												map.put("_sfqd", _sfqd);
												map.put("_sfqx", _sfqx);
												Listselect.add(map);
											}
										}
									}else if(kstype.equals("综合业务二科")){//2229
										if(_entry_id.length()>4){
											if(_entry_id.substring(0, 4).equals("2229")){
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("a1", _entry_id+"("+SHZT+")");
												map.put("a2", time+" "+_begin_time+"-"+_end_time);
												map.put("a3", _guid);
												map.put("a4", _entry_id);
												map.put("_sfqd", _sfqd);
												map.put("_sfqx", _sfqx);
												Listselect.add(map);
											}
										}
									}else if(kstype.equals("综合业务三科")){//2201, 2209, 2226, 2231
										if(_entry_id.length()>4){
											if(_entry_id.substring(0, 4).equals("2201")||
													_entry_id.substring(0, 4).equals("2209")||
													_entry_id.substring(0, 4).equals("2226")||
													_entry_id.substring(0, 4).equals("2231")){
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("a1", _entry_id+"("+SHZT+")");
												map.put("a2", time+" "+_begin_time+"-"+_end_time);
												map.put("a3", _guid);
												map.put("a4", _entry_id);
												map.put("_sfqd", _sfqd);
												map.put("_sfqx", _sfqx);
												Listselect.add(map);
											}
										}
									}
								}else{
									Toast.makeText(YYQUQDActivity.this, itemInfo, Toast.LENGTH_SHORT).show();
								}
							}	
							// The adapter is created on the first page that has data and reused
							// for later pages, since it already refers to Listselect.
							if (adapter == null) {
								adapter = new CheckAdapter(YYQUQDActivity.this, Listselect);
								lv_qx.setEnables(false, true);
								lv_qx.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							// Advanced even when filtering kept no rows from this page, so the
							// next load asks for the following page.
							rownum=rownum+1;
						} else {
							if(rownum==1){
								Toast.makeText(YYQUQDActivity.this, "没有相关信息！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(YYQUQDActivity.this, "暂无更多信息！", Toast.LENGTH_SHORT).show();
							}
						}
						}else{
							if(rownum==1){
								Toast.makeText(YYQUQDActivity.this, "没有相关信息！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(YYQUQDActivity.this, "暂无更多信息！", Toast.LENGTH_SHORT).show();
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty response shows the network error toast and leaves rownum and the
				// list unchanged.
				Toast.makeText(YYQUQDActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();// 获取数据失败
			}
		}
	}
	/**
	 * Same page handling as MyAsyncgetPDYYTask but against getQDBGD with an extra type parameter;
	 * the rows are still read from the T_DATA_PDYY field.
	 */
	private class MyAsyncgetQDBGDTask extends AsyncTask<Object, Integer, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(YYQUQDActivity.this);
			pd.setMessage("获取报关单列表...");
			pd.setCancelable(false);
			pd.show();	
		}

		@Override
		protected String doInBackground(Object... params) {
			String[] key = {"telephone","type","ROWNUM","token","depart"};
			// Value order matches the keys: telephone, type ("1" or empty), page number, token,
			// department code.
			Object[] value = {params[0],params[1],params[2],params[3],params[4]};
			String result = WebServiceUtils.getWebSertviceJson(ApiService.getQDBGD, key, value);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			lv_qx.onRefreshComplete();
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject obj = new JSONObject(result);
					String type = obj.optString("status");
					String data = obj.optString("T_DATA_PDYY");
					if(type.equals("true")){
						if (data != null && !data.equals("")) {
							JSONArray arr = new JSONArray(data);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject YYSJobj = arr.getJSONObject(i);
								String _entry_id = YYSJobj.getString("ENTRY_ID");
								String _guid = YYSJobj.getString("GUID");
								String _begin_time = YYSJobj.getString("BEGIN_TIME");
								String _end_time = YYSJobj.getString("END_TIME");
								String _create_time = YYSJobj.getString("CREATE_TIME");
								String _sfqd = YYSJobj.getString("SFQD");
								String _sfqx = YYSJobj.getString("SFQX");
								String SHZT = YYSJobj.getString("SHZT");
								String time=MyUtil.changetimetJava(_create_time);
								if(SHZT.equals("0")){
									SHZT="审核未通过";
								}else if(SHZT.equals("1")){
									SHZT="审核已通过";
								}else if(SHZT.equals("2")){
									SHZT="待审核";
								}else{
									SHZT="待审核";
								}
								// Same prefix filter as the other list task: the id must be longer
								// than four characters and start with one of the department's
								// four-character prefixes.
								if(kstype.equals("综合业务一科")){//2201
									if(_entry_id.length()>4){
										if(_entry_id.substring(0, 4).equals("2201")){
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("a1", _entry_id+"("+SHZT+")");
											map.put("a2", time+" "+_begin_time+"-"+_end_time);
											map.put("a3", _guid);
											map.put("a4", _entry_id);
											map.put("_sfqd", _sfqd);
											map.put("_sfqx", _sfqx);
											Listselect.add(map);
										}
									}
								}else if(kstype.equals("综合业务二科")){//2229
									if(_entry_id.length()>4){
										if(_entry_id.substring(0, 4).equals("2229")){
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("a1", _entry_id+"("+SHZT+")");
											map.put("a2", time+" "+_begin_time+"-"+_end_time);
											map.put("a3", _guid);
											map.put("a4", _entry_id);
											map.put("_sfqd", _sfqd);
											map.put("_sfqx", _sfqx);
											Listselect.add(map);
										}
									}
								}else if(kstype.equals("综合业务三科")){//2201, 2209, 2226, 2231
									if(_entry_id.length()>4){
										if(_entry_id.substring(0, 4).equals("2201")||
												_entry_id.substring(0, 4).equals("2209")||
												_entry_id.substring(0, 4).equals("2226")||
												_entry_id.substring(0, 4).equals("2231")){
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("a1", _entry_id+"("+SHZT+")");
											map.put("a2", time+" "+_begin_time+"-"+_end_time);
											map.put("a3", _guid);
											map.put("a4", _entry_id);
											map.put("_sfqd", _sfqd);
											map.put("_sfqx", _sfqx);
											Listselect.add(map);
										}
									}
								}
							}
							if (adapter == null) {
								adapter = new CheckAdapter(YYQUQDActivity.this, Listselect);
								lv_qx.setEnables(false, true);
								lv_qx.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							// Counts pages returned with data, not rows kept after filtering.
							rownum=rownum+1;
						} else {
							if(rownum==1){
								Toast.makeText(YYQUQDActivity.this, "没有相关信息！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(YYQUQDActivity.this, "暂无更多信息！", Toast.LENGTH_SHORT).show();
							}
						}
						}else{
							if(rownum==1){
								Toast.makeText(YYQUQDActivity.this, "没有相关信息！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(YYQUQDActivity.this, "暂无更多信息！", Toast.LENGTH_SHORT).show();
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(YYQUQDActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();// 获取数据失败
			}
		}
	}

	 /**
	  * Renders Listselect rows as a label, a time line and an action button whose text, colour and
	  * enabled state follow the row's _sfqd and _sfqx flags.
	  */
	 public class CheckAdapter extends BaseAdapter {
	
		 private Context context;
			private List<Map<String, Object>> list;
			private LayoutInflater inflater;

		
	  public CheckAdapter(Context context, List<Map<String, Object>> carCheckList){						
				this.context = context;
				// Keeps the caller's list reference, so appends to Listselect appear after
				// notifyDataSetChanged.
				list = carCheckList;
				inflater = LayoutInflater.from(context);
			}
			
	  @Override
	  public int getCount() {
			return list.size();
		}

	  @Override
	  public Object getItem(int position) {
			return list.get(position);
		}

	  @Override
	  public long getItemId(int position) {
			return position;
		}

	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
			// A holder is created on every call but replaced by the cached one when a recycled row
			// view is passed in.
			final ViewHolder[] vh = {new ViewHolder()};
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.yyqd_list_item, null);
				
				vh[0].tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
				vh[0].tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
				vh[0].button = (Button) convertView.findViewById(R.id.btn_subm);

				// Caching the holder in the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(vh[0]);
			} else {
				vh[0] = (ViewHolder) convertView.getTag();
			}

			vh[0].tvApart.setText((String) list.get(position).get("a1"));
			vh[0].tvtime.setText((String) list.get(position).get("a2"));
			// In reminder mode (提醒) the button is hidden; otherwise it is labelled with the mode.
			if("提醒".equals(ti)){
				vh[0].button.setVisibility(View.GONE);
			}else{
				vh[0].button.setText(ti);
			}
			// The signed-in flag is checked first, so a row with both flags "1" shows 已签到 in dark
			// blue, and a row that is only cancelled shows 已取消 in red; both disable the button.
			// Every branch sets text, enabled state and colour because a recycled view keeps the
			// previous row's settings.
			if(list.get(position).get("_sfqd").equals("1")){
					vh[0].button.setText("已签到");
					vh[0].button.setEnabled(false);
					vh[0].button.setTextColor(context.getResources().getColorStateList(R.color.dark_blue));
			}else if(list.get(position).get("_sfqx").equals("1")){
					vh[0].button.setText("已取消");
					vh[0].button.setEnabled(false);
					vh[0].button.setTextColor(context.getResources().getColorStateList(R.color.red));
			}else{
					vh[0].button.setText(ti);
					vh[0].button.setEnabled(true);
					vh[0].button.setTextColor(Color.BLACK);
			}
			vh[0].button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel asks for confirmation first; sign-in runs directly without a
						// dialog.
						if("取消".equals(ti)){
							AlertDialog.Builder builder = new AlertDialog.Builder(YYQUQDActivity.this);
							 builder.setTitle("是否确定"+ti+"此报关单号");
							 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {    
								 
								 @Override
								 public void onClick(DialogInterface dialog, int which) {
								 	dialog.dismiss();
									String time = MyUtil.GetTImeAdd1min();
									String token = "";
									try {
										token = MyUtil.EncryptDoNet("12345678", time.getBytes());
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The flags are checked again on confirmation, so a row
									// already cancelled or signed in gets a toast instead of a
									// request.
									if("1".equals(list.get(position).get("_sfqx"))||
											"1".equals(list.get(position).get("_sfqd"))){
										Toast.makeText(YYQUQDActivity.this, "不能取消此报关单！", Toast.LENGTH_SHORT).show();
									}else{
										// The task keeps the row position so its result can mark
										// this row; the GUID and entry id come from a3 and a4.
										new MyAsynccancelPDYYTask(position).execute(User.telNum,
												list.get(position).get("a3").toString(),
												list.get(position).get("a4").toString(),token);
									}
								 	}  
								 });
							 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
								 
									@Override
									public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								 	}  
								 });
							 builder.show();
						}else if("签到".equals(ti)){
							if("1".equals(list.get(position).get("_sfqx"))||
									"1".equals(list.get(position).get("_sfqd"))){
								Toast.makeText(YYQUQDActivity.this, "不能对此报关单进行签到！", Toast.LENGTH_SHORT).show();
							}else{
										String time = MyUtil.GetTImeAdd1min();
										String token = "";
										try {
											token = MyUtil.EncryptDoNet("12345678", time.getBytes());
										} catch (Exception e) {
											e.printStackTrace();
										}
										// On success this task sets _sfqd to "1" on the row, which
										// getView then renders as 已签到 and disabled.
										new MyAsyncupdatePDYYTask(position).execute(User.telNum,
												list.get(position).get("a3").toString(),
												list.get(position).get("a4").toString(),token);
									}
						}else if("提醒".equals(ti)){
						
						}
					}
				});
		
			return convertView;
		}
			private class ViewHolder {
				private TextView tvApart, tvtime;
				private Button button;

			}
		}
	 /**
	  * Sends a sign-in for one row to the updatePDYY service and marks the row signed in when an
	  * entry of the result reports status "true".
	  */
	 private class MyAsyncupdatePDYYTask extends AsyncTask<String, Integer, String> {
			ProgressDialog pd;
			/**
			 * Index into Listselect captured at construction; used after the request to update
			 * that row.
			 */
			private int position;
			
			public int getPosition() {
				return position;
			}
		
			public void setPosition(int position) {
				this.position = position;
			}
			public MyAsyncupdatePDYYTask(int position){
				setPosition(position);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(YYQUQDActivity.this);
				pd.setMessage("签到中...");
				pd.setCancelable(false);
				pd.show();	
			}

			@Override
			protected String doInBackground(String... params) {
				String[] key = {"telephone","GUID","ENTRY_ID","token"};
				Object[] value = {params[0],params[1],params[2],params[3]};
				String result = WebServiceUtils.getWebSertviceJson(ApiService.updatePDYY, key, value);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				if (result != null && !"".equals(result)) {
					System.out.println(result);
					try {
						JSONObject object = new JSONObject(result);
						// getString throws when T_DATA_PDYY is missing; the catch below only
						// prints the exception, so the user sees no message in that case.
						String data = object.getString("T_DATA_PDYY");
						if(data !=null&&!data.equals("")){
							JSONArray arr =new JSONArray(data);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								String info = obj.getString("info");
								String status = obj.getString("status");
								// Each result entry's info is shown whether or not its status is
								// "true".
								Toast.makeText(getApplicationContext(), info,Toast.LENGTH_LONG).show();
								if(status.equals("true")){
									// Writing the flag into the shared map and notifying the
									// adapter updates the button without reloading the page.
									Listselect.get(getPosition()).put("_sfqd", "1");
									adapter.notifyDataSetChanged();
								}
							}
						}else{
							Toast.makeText(YYQUQDActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();// 获取数据失败
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(YYQUQDActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();// 获取数据失败
				}
			}
		}
		/**
		 * Sends a cancellation for one row and, on a "true" status, marks it cancelled with _sfqx
		 * "1"; the result handling mirrors MyAsyncupdatePDYYTask.
		 */
		private class MyAsynccancelPDYYTask extends AsyncTask<String, Integer, String> {
			ProgressDialog pd;
			private int position;
			
			public int getPosition() {
				return position;
			}
		
			public void setPosition(int position) {
				this.position = position;
			}
			public MyAsynccancelPDYYTask(int position){
				setPosition(position);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(YYQUQDActivity.this);
				pd.setMessage("取消中...");
				pd.setCancelable(false);
				pd.show();	
			}

			@Override
			protected String doInBackground(String... params) {
				// Starts empty, so a failed connection and a null result both reach onPostExecute
				// as an empty string and show the network error toast.
				String result = "";
				Webservice util = new Webservice();
				// Calls the service through Webservice directly, naming the method cancelPDYY and
				// its SOAP action, with the same four parameters as the sign-in request.
				util.setMETHOD_NAME("cancelPDYY");
				util.setSOAP_ACTION("http://tempuri.org/IPJHGServices/cancelPDYY");
				if (util.connect(new String[] { "telephone","GUID","ENTRY_ID","token" }, 
						new Object[] { params[0],params[1],params[2],params[3] })) { // 链接成功
					if (util.getResult() != null) {
						result = result+util.getResult().toString(); // 获取结果集
					} 
			}
				return result;
			}
	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				if (result != null && !"".equals(result)) {
					System.out.println(result);
					try {
						JSONObject object = new JSONObject(result);
						String data = object.getString("T_DATA_PDYY");
						if(data !=null&&!data.equals("")){
							JSONArray arr =new JSONArray(data);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								String info = obj.getString("info");
								String status = obj.getString("status");
								Toast.makeText(getApplicationContext(), info,Toast.LENGTH_LONG).show();
								if(status.equals("true")){
									// Setting _sfqx makes getView show 已取消 in red and disable the
									// button for this row.
									Listselect.get(getPosition()).put("_sfqx", "1");
									adapter.notifyDataSetChanged();
								}
							}
						}else{
							Toast.makeText(YYQUQDActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();// 获取数据失败
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(YYQUQDActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();// 获取数据失败
				}
			}
		}
}
