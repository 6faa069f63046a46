/*
 * Shows the user's unsigned documents, fetched page by page from a web service, and lets them tick
 * rows to sign or sign everything at once. initDate starts MyAsyncgetDZQSTask for page 1. Its
 * onPostExecute appends rows to Listselect and gives CheckAdapter a de-duplicated list that shares
 * the same map objects. Row checkboxes and the select-all box write the "a3" flag into those maps,
 * and sub reads that flag back from Listselect. A single sign reloads from page 1 on success,
 * while sign-all clears the list; every request carries a token built from MyUtil.GetTImeAdd1min
 * and MyUtil.EncryptDoNet.
 */
package com.calneno.pj.tydic.pjtongguanbao.gqhdactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未签收单证
 */
public class WQSDZActivity extends BaseActivity {
	
	private ImageView back;
	private RefreshableListView checkData;
	private Button sub,suball;
	private CheckAdapter adapter;
	/**
	 * Next page number to request; it starts at 1 and grows by one after each non-empty page, so
	 * onLoading asks for the page after the last one shown.
	 */
	private int rownum = 1;
	/**
	 * Set to 1 when a single row is unticked, so that unticking select-all in code does not also
	 * clear every other row; ticking select-all sets it back to 0.
	 */
	private int qxqx = 0;
	/**
	 * Every loaded row, across all pages, in arrival order. Keys: "a1" entry id shown in the list,
	 * "a3" selection flag "1" or "0", "a4" GUID, plus the server fields copied as they are.
	 */
	private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();
	/**
	 * Rows picked for a single sign, rebuilt on each press of sub and cleared before each list
	 * fetch.
	 */
	private List<Map<String, Object>> uselect = new ArrayList<Map<String, Object>>();
	private CheckBox cbqx;
	private LinearLayout ll_qx;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_dzwqs_main;
	}

	@Override
	protected void initView() {
		back= (ImageView) findViewById(R.id.iv_back);
		checkData = (RefreshableListView) findViewById(R.id.lv_qsxm);
		sub= (Button) findViewById(R.id.btn_subm);
		suball= (Button) findViewById(R.id.btn_all_subm);
		ll_qx = (LinearLayout) findViewById(R.id.ll_qxxx);
		cbqx = (CheckBox) findViewById(R.id.cb_qx);
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		//全选
		cbqx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Ticking marks every loaded row "1"; with nothing loaded the box is unticked
				// again and a toast is shown.
				if (compoundButton.isChecked()) {
					qxqx =0;
					if (Listselect.size() > 0) {
						for (int k = 0; k < Listselect.size(); k++) {
							Listselect.get(k).put("a3", "1");
						}
						adapter.notifyDataSetChanged();
					} else {
						compoundButton.setChecked(false);
						Toast.makeText(WQSDZActivity.this, "当前无需要签到的单号！", Toast.LENGTH_SHORT).show();
					}
				} else {
					compoundButton.setChecked(false);
					// The rows are cleared only when the user unticked the box. When a row's own
					// uncheck set qxqx to 1 first, the other selections are kept.
					if (Listselect.size() > 0 && qxqx == 0) {
						for (int k = 0; k < Listselect.size(); k++) {
							Listselect.get(k).put("a3", "0");
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Pull-down refresh does nothing; only loading more at the bottom fetches the next page.
		checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefreshing() {
			}

			@Override
			public void onLoading() {
				// If encryption throws, token stays empty and the request is still sent.
				String time = MyUtil.GetTImeAdd1min();
				String key = "12345678";
				String token = "";
				try {
					token = MyUtil.EncryptDoNet(key, time.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Status "0" asks for unsigned documents; rownum is the page number, which
				// onPostExecute advances only on a non-empty reply.
				new MyAsyncgetDZQSTask().execute(User.telNum, "0", rownum, token);//查询状态：0
			}
		});

		//单号签收
		sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ll_qx is visible only after a non-empty page has loaded and is hidden on empty
				// or failed loads, so it serves as the "there is data" check.
				if(ll_qx.getVisibility() == View.VISIBLE) {
					uselect.clear();
					for (int i = 0; i < Listselect.size(); i++) {
						// Every row built in MyAsyncgetDZQSTask starts with "a3" = "0", so
						// toString here does not meet a null for those rows.
						if (Listselect.get(i).get("a3").toString().equals("1")) {
							// Maps the local keys back to the server's names: "a1" becomes
							// ENTRYID, "a4" becomes GUID, and QSSJ is sent blank.
							Map<String, Object> usemap = new HashMap<String, Object>();
							usemap.put("DZQS_GUID", Listselect.get(i).get("DZQS_GUID").toString());
							usemap.put("ENTRYID", Listselect.get(i).get("a1").toString());
							usemap.put("GUID", Listselect.get(i).get("a4").toString());
							usemap.put("HGZCBM", Listselect.get(i).get("HGZCBM").toString());
							usemap.put("QSSJ", "");
							usemap.put("TU_ID", Listselect.get(i).get("TU_ID").toString());
							usemap.put("USER_NAME", Listselect.get(i).get("USER_NAME").toString());
							usemap.put("ZT", Listselect.get(i).get("ZT").toString());
							uselect.add(usemap);
						}
					}
					if (uselect.size() > 0) {
						String time = MyUtil.GetTImeAdd1min();
						String key = "12345678";
						String token = "";
						try {
							token = MyUtil.EncryptDoNet(key, time.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// uselect is passed as a List, which MyAsyncAddDZQSTask turns into JSON
						// with Gson.
						new MyAsyncAddDZQSTask().execute(User.telNum, uselect, token);
					} else {
						Toast.makeText(WQSDZActivity.this, "请选择想要签收的报关单号", Toast.LENGTH_SHORT).show();
					}
				} else{
					Toast.makeText(WQSDZActivity.this, "当前无报关单号需要签收！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//全部签收
		suball.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-all is sent only after the user confirms, and it needs no selection.
				AlertDialog dialog = new AlertDialog.Builder(WQSDZActivity.this).setTitle("确定是否全部签收？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String time = MyUtil.GetTImeAdd1min();
						String key = "12345678";
						String token = "";
						try {
							token = MyUtil.EncryptDoNet(key, time.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Only the phone number and token are sent; the server decides which
						// documents are signed.
						new MyAsyncAddSDZQSTask().execute(User.telNum, token);

						dialogInterface.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).create();
				dialog.show();
			}
		});
	}

	@Override
	protected void initDate() {
		String time = MyUtil.GetTImeAdd1min();
		String key = "12345678";
		String token = "";
		try {
		token = MyUtil.EncryptDoNet(key, time.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts from an empty list so page 1 is not appended onto rows left from before.
		Listselect = new ArrayList<Map<String, Object>>();
		new MyAsyncgetDZQSTask().execute(User.telNum, "0", 1, token);//查询状态：0
	}

	/**
	 * 获取未签收列表
	 */
	private class MyAsyncgetDZQSTask extends AsyncTask<Object, Integer, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A stale selection cannot survive a reload, because the rows it pointed at are
			// rebuilt.
			uselect.clear();
			// The dialog cannot be cancelled, so the user cannot start another action until the
			// reply arrives.
			pd = new ProgressDialog(WQSDZActivity.this);
			pd.setMessage("获取未签收单证列表...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// The key order must match values below: phone, status, page number, token.
			String[] keys = new String[]{"telephone", "ZT", "ROWNUM", "token"};
			Object[] values = new Object[]{params[0], params[1], params[2], params[3]};
			String result = WebServiceUtils.getWebSertviceJson(ApiService.getDZQS, keys, values);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			checkData.onRefreshComplete();
			// A null or empty reply is treated as a network or server failure and handled in the
			// last branch.
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject obj = new JSONObject(result);
					String type = obj.optString("status");//状态
					String sstr = obj.optString("T_DATA_DZQSMX");

					// A "true" status with an empty T_DATA_DZQSMX means no rows. On page 1 the
					// controls are hidden; on later pages only "no more" is shown.
					if (type.equals("true")) {
						if (sstr != null && !sstr.equals("")) {
							JSONArray jarry = new JSONArray(sstr);
							for (int i = 0; i < jarry.length(); i++) {
								// getString throws JSONException if any field is missing, which
								// skips the rest of this reply, including the rows not yet read.
								JSONObject YYSJobj = jarry.getJSONObject(i);
								String _entryid = YYSJobj.getString("ENTRYID");
								String _guid = YYSJobj.getString("GUID");
								String DZQS_GUID = YYSJobj.getString("DZQS_GUID");
								String HGZCBM = YYSJobj.getString("HGZCBM");
								String TU_ID = YYSJobj.getString("TU_ID");
								String USER_NAME = YYSJobj.getString("USER_NAME");
								String ZT = YYSJobj.getString("ZT");

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("a1", _entryid);
								map.put("a2", "");
								// Every new row starts unselected.
								map.put("a3", "0");
								map.put("a4", _guid);
								map.put("DZQS_GUID", DZQS_GUID);
								map.put("HGZCBM", HGZCBM);
								map.put("TU_ID", TU_ID);
								map.put("USER_NAME", USER_NAME);
								map.put("ZT", ZT);
								Listselect.add(map);
							}
							// Maps equal in every key and value reach the adapter once. For
							// example, two identical entries give one list row, while Listselect
							// keeps both.
							Set<Map<String, Object>> set = new HashSet<Map<String, Object>>();
							List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
							for (Map<String, Object> cd : Listselect) {
								if (set.add(cd)) {
									newList.add(cd);
								}
							}

							checkData.setVisibility(View.VISIBLE);
							ll_qx.setVisibility(View.VISIBLE);
							sub.setVisibility(View.VISIBLE);
							suball.setVisibility(View.VISIBLE);
							// Unticking here runs the select-all listener; with qxqx still 0 that
							// also resets every row's "a3" to "0".
							cbqx.setChecked(false);
							// A new adapter is built for the first page or when none exists. Later
							// pages only swap in the longer list, so the scroll position is kept.
							if (adapter == null || rownum == 1) {
								adapter = new CheckAdapter(WQSDZActivity.this, newList);
								checkData.setAdapter(adapter);
								checkData.setEnables(false, true);
							} else {
								adapter.list = newList;
							}
							adapter.notifyDataSetChanged();
							// After page 1 loads, rownum becomes 2, so the next onLoading asks for
							// page 2.
							rownum = rownum + 1;
						} else {
							if (rownum == 1) {
								ll_qx.setVisibility(View.GONE);
								sub.setVisibility(View.GONE);
								suball.setVisibility(View.GONE);
								Toast.makeText(WQSDZActivity.this, "无相关信息", Toast.LENGTH_SHORT).show();
								Listselect.removeAll(Listselect);
								adapter = new CheckAdapter(WQSDZActivity.this, Listselect);
								checkData.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								checkData.setVisibility(View.GONE);
							} else {
								Toast.makeText(WQSDZActivity.this, "暂无更多信息", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// A status other than "true" is shown the same way as an empty result.
						if (rownum == 1) {
							ll_qx.setVisibility(View.GONE);
							sub.setVisibility(View.GONE);
							suball.setVisibility(View.GONE);
							Toast.makeText(WQSDZActivity.this, "无相关信息", Toast.LENGTH_SHORT).show();
							Listselect.removeAll(Listselect);
							adapter = new CheckAdapter(WQSDZActivity.this, Listselect);
							checkData.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(WQSDZActivity.this, "暂无更多信息", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Controls are hidden only when nothing was loaded. The list itself is emptied and
				// hidden in either case.
				if (Listselect.size() == 0) {
					ll_qx.setVisibility(View.GONE);
					sub.setVisibility(View.GONE);
					suball.setVisibility(View.GONE);
				}
				Listselect.removeAll(Listselect);
				adapter = new CheckAdapter(WQSDZActivity.this, Listselect);
				checkData.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				checkData.setVisibility(View.GONE);
				Toast.makeText(WQSDZActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 单条签收
	 */
	private class MyAsyncAddDZQSTask extends AsyncTask<Object, Integer, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WQSDZActivity.this);
			pd.setMessage("正在进行签收...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String[] keys = new String[]{"telephone", "json", "token"};
			// The selection list is sent as one JSON string argument. Gson writes each map as an
			// object with the keys built in sub.
			Object[] values = new Object[]{params[0], new Gson().toJson(params[1]), params[2]};
			String result = WebServiceUtils.getWebSertviceJson(ApiService.AddDZQS, keys, values);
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
					String sstr = obj.getString("T_DATA_DZQSMX");
					// An empty T_DATA_DZQSMX counts as a server failure.
					if (sstr != null && !sstr.equals("")) {
						JSONArray jarry = new JSONArray(sstr);
						// The reply may hold several result entries. Each one's info is toasted,
						// but only the first success starts a reload, so page 1 is fetched once.
						boolean reloaded = false;
						for (int i = 0; i < jarry.length(); i++) {
							JSONObject jsonObj = jarry.getJSONObject(i);
							String info = jsonObj.getString("info");//提示信息
							String status = jsonObj.getString("status");//状态

							Toast.makeText(WQSDZActivity.this, info, Toast.LENGTH_SHORT).show();

							if (status.equals("true") && !reloaded) {
								reloaded = true;
								String time = MyUtil.GetTImeAdd1min();
								String key = "12345678";
								String token = "";
								try {
									token = MyUtil.EncryptDoNet(key, time.getBytes());
								} catch (Exception e) {
									e.printStackTrace();
								}

								// 签收成功后从第一页重新加载列表
								Listselect = new ArrayList<Map<String, Object>>();
								rownum = 1;
								// rownum and Listselect are reset before the fetch, so the
								// reloaded page replaces the list and does not add to it.
								new MyAsyncgetDZQSTask().execute(User.telNum, "0", 1, token);
							}
						}
					} else {
						Toast.makeText(WQSDZActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(WQSDZActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 全部签收
	 */
	private class MyAsyncAddSDZQSTask extends AsyncTask<Object, Integer, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WQSDZActivity.this);
			pd.setMessage("正在进行签收...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Only the phone number and token are sent, in this order.
			String[] keys = new String[]{"telephone", "token"};
			Object[] values = new Object[]{params[0], params[1]};
			return WebServiceUtils.getWebSertviceJson(ApiService.AddSDzqs, keys, values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject obj = new JSONObject(result);
					String sstr = obj.getString("T_DATA_DZQSMX");
					if (sstr != null && !sstr.equals("")) {
						JSONArray jarry = new JSONArray(sstr);
						for (int i = 0; i < jarry.length(); i++) {
							JSONObject jsonObj = jarry.getJSONObject(i);

							String info = jsonObj.getString("info");//提示信息
							String status = jsonObj.getString("status");//状态

							Toast.makeText(WQSDZActivity.this, info, Toast.LENGTH_SHORT).show();
							// For each successful entry the list is emptied and all controls are
							// hidden, leaving nothing to sign.
							if (status.equals("true")) {
								String time = MyUtil.GetTImeAdd1min();
								String key = "12345678";
								try {
									MyUtil.EncryptDoNet(key, time.getBytes());
								} catch (Exception e) {
									e.printStackTrace();
								}

								Listselect.removeAll(Listselect);
								adapter = new CheckAdapter(WQSDZActivity.this, Listselect);
								checkData.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								sub.setVisibility(View.GONE);
								suball.setVisibility(View.GONE);
								checkData.setVisibility(View.GONE);
								ll_qx.setVisibility(View.GONE);
							}
						}
					} else {
						Toast.makeText(WQSDZActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(WQSDZActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Feeds one row per map into the list view. The maps are shared with Listselect, so a tick
	 * here is what sub later reads.
	 */
	public class CheckAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Replaced directly by MyAsyncgetDZQSTask when a later page arrives.
		 */
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;

		// 自定义容器，用于存放数据表控件
		private class ViewHolder {
			private TextView tvApart, tvtime;
			private CheckBox xz;
		}

		public CheckAdapter(Context context, List<Map<String, Object>> carCheckList) {
			this.context = context;
			this.list = carCheckList;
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
			// Row ids are positions, so they change whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Reuses inflated rows through the ViewHolder tag instead of calling findViewById for
			// each row.
			if (convertView == null) {
				vh = new ViewHolder();

				convertView = inflater.inflate(R.layout.dzwqs_list_item, null);
				vh.tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);//报关单号
				vh.tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
				vh.xz = (CheckBox) convertView.findViewById(R.id.cb_xz);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Shows the entry id; the second text view is always blank.
			vh.tvApart.setText((String) list.get(position).get("a1"));
			vh.tvtime.setText("");
			// The listener is set before setChecked below, so a recycled row's checkbox writes to
			// this position and not to the row it showed before.
			vh.xz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (compoundButton.isChecked()) {
						list.get(position).put("a3", "1");
						adapter.notifyDataSetChanged();
					} else {
						// qxqx is set before unticking select-all, so that listener leaves the
						// other rows' selections alone.
						qxqx = 1;
						cbqx.setChecked(false);
						list.get(position).put("a3", "0");
						adapter.notifyDataSetChanged();
					}
				}
			});
			// Drives the checkbox from the stored flag. A recycled row would otherwise keep the
			// tick of the row it showed last.
			if (list.get(position).get("a3").toString().equals("1")) {
				vh.xz.setChecked(true);
			} else {
				vh.xz.setChecked(false);
			}

			return convertView;
		}
	}
}
