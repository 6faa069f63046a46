/*
 * Shows a list of pending notices fetched from a web service, in one of two modes chosen by the
 * launching intent. Without a "type" extra it calls ApiService.getDBTZ, turns each key of each
 * returned row into a category entry, and shows these through CheckAdapter. Tapping an entry with
 * a nonzero count starts this activity again with "type", "title" and "xxfl" extras. In that
 * detail mode it pages through ApiService.getDBTZXX by rownum and shows message text and time
 * through CheckAdapter1. Both AsyncTasks append to the shared Listselect, and the list's load-more
 * callback starts the task for the current mode again.
 */
package com.calneno.pj.tydic.pjtongguanbao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsNoticeActivity extends Activity {
	private ImageView back;
	private RefreshableListView lv_dbsxlist;
	private CheckAdapter adapter;
	private CheckAdapter1 adapter1;
	private TextView tv_title;
	/**
	 * Next page number sent as ROWNUM in detail mode. It starts at 1 and grows by one after each
	 * load that returned data. It also decides between the first-load message and the "no more"
	 * message when a load returns nothing.
	 */
	private int rownum = 1;
	/**
	 * Set only from the "type" extra; a non-null value selects detail mode wherever the mode is
	 * checked.
	 */
	private String noticeType;
	/**
	 * Category code from the "xxfl" extra, sent as XXFL in every detail request.
	 */
	private String xxfl;

	/**
	 * Rows collected across loads, each a map with keys a1 and a2, plus a3 in category mode. It is
	 * never cleared after onCreate, so each load adds to whatever earlier loads left.
	 */
	private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		initView();
		initEvent();
		// Each request carries a token made by passing the time string from MyUtil.GetTImeAdd1min
		// through MyUtil.EncryptDoNet. If that throws, the trace is printed and the request still
		// goes out with the initial token value.
		String time = MyUtil.GetTImeAdd1min();
		String token = "";
		try {
			token = MyUtil.EncryptDoNet("12345678", time.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = getIntent();
		noticeType = intent.getStringExtra("type");
		// The first detail page is requested as 1. After it returns data, rownum becomes 2, which
		// the next load-more sends.
		if (noticeType != null) {
			String title = intent.getStringExtra("title");
			xxfl = intent.getStringExtra("xxfl");
			tv_title.setText(title);
			Listselect.clear();
			new MyAsyncgetDBTZXXTask().execute(User.telNum, xxfl, 1, token);
		} else {
			Listselect.clear();
			new MyAsyncgetDBTZTask().execute(User.telNum, token);
		}

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		lv_dbsxlist = (RefreshableListView) findViewById(R.id.lv_noticcheck);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	private void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
		});
		lv_dbsxlist.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefreshing() {
			}

			@Override
			public void onLoading() {
				// 上拉加载更多
				String time = MyUtil.GetTImeAdd1min();
				String token = "";
				try {
					token = MyUtil.EncryptDoNet("12345678", time.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (noticeType != null) {
					new MyAsyncgetDBTZXXTask().execute(User.telNum, xxfl, rownum,
							token);
				} else {
					new MyAsyncgetDBTZTask().execute(User.telNum, token);
				}
			}
		});
	}

	/**
	 * The hardware back key closes the screen with the same slide-out animation as the back icon.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches one page of detail messages and appends them to Listselect. Arguments must be passed
	 * in the order telephone, category code, page number, token.
	 */
	private class MyAsyncgetDBTZXXTask extends
			AsyncTask<Object, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(NewsNoticeActivity.this);
			pd.setMessage("获取代办通知详情列表...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			// Keys and values are paired by position, so this order must match the argument order
			// given to execute.
			String[] key = { "telephone", "XXFL", "ROWNUM", "token" };
			Object[] value = { params[0], params[1], params[2], params[3] };
			String result = WebServiceUtils.getWebSertviceJson(
					ApiService.getDBTZXX, key, value);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed and the list's refresh state ended before parsing, so both
			// happen whether the call succeeds, fails or returns bad JSON.
			pd.dismiss();
			lv_dbsxlist.onRefreshComplete();
			// A null or empty response counts as a network or server error. A status other than
			// "true", or an empty data field, shows a message chosen by whether any page has
			// loaded yet.
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String type = obj.optString("status");
					String info = obj.optString("info");
					String data = obj.optString("T_DATA_XXTS");
					if (type.equals("true")) {
						if (data != null && !data.equals("")) {
							JSONArray arr = new JSONArray(data);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject YYSJobj = arr.getJSONObject(i);
								// getString throws if XXNR or CJSJ is missing, which ends parsing
								// at that element. Rows already added stay in Listselect and
								// appear at the next notify.
								String XXNR = YYSJobj.getString("XXNR");
								String CJSJ = YYSJobj.getString("CJSJ");
								Map<String, Object> map = new HashMap<String, Object>();
								// a1 holds the message text and a2 its time.
								map.put("a1", XXNR);
								map.put("a2", CJSJ);
								Listselect.add(map);

							}
							// The adapter is created once and holds Listselect itself, so later
							// pages only need notifyDataSetChanged.
							if (adapter1 == null) {
								adapter1 = new CheckAdapter1(
										NewsNoticeActivity.this, Listselect);
								lv_dbsxlist.setEnables(false,true);
								lv_dbsxlist.setAdapter(adapter1);
							}
							adapter1.notifyDataSetChanged();
							// Advances only after a page with data, so an empty or failed page is
							// asked for again on the next load-more.
							rownum = rownum + 1;
						} else {
							if (rownum == 1) {
								Toast.makeText(NewsNoticeActivity.this,
										"无代办通知列表！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(NewsNoticeActivity.this,
										"无更多代办通知列表！", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (rownum == 1) {
							Toast.makeText(NewsNoticeActivity.this,
									"无代办通知列表！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NewsNoticeActivity.this,
									"无更多代办通知列表！", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(NewsNoticeActivity.this, "网络或服务器异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the category summary, sending only telephone and token and no page number.
	 */
	private class MyAsyncgetDBTZTask extends
			AsyncTask<Object, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(NewsNoticeActivity.this);
			pd.setMessage("获取代办通知列表...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			String[] key = { "telephone", "token" };
			Object[] value = { params[0], params[1] };
			String result = WebServiceUtils.getWebSertviceJson(
					ApiService.getDBTZ, key, value);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			lv_dbsxlist.onRefreshComplete();
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String type = obj.optString("status");
					String info = obj.optString("info");
					// V_SYS_DBTZ is an array whose elements each hold a "Rows" array of JSON
					// objects. Every key of every row object becomes one list entry.
					String data = obj.optString("V_SYS_DBTZ");
					if (type.equals("true")) {
						if (data != null && !data.equals("")) {
							JSONArray arr = new JSONArray(data);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject YYSJobj = arr.getJSONObject(i);
								String Rows = YYSJobj.optString("Rows");
								JSONArray arrrow = new JSONArray(Rows);
								for (int r = 0; r < arrrow.length(); r++) {
									JSONObject rowobj = arrrow.getJSONObject(r);
									String name;
									String value;
									String item;
									Iterator<String> iterator = rowobj.keys();
									while (iterator.hasNext()) {
										Map<String, Object> map = new HashMap<String, Object>();
										String key = iterator.next();
										// Each key is split before its last character. For key
										// "ABC2" with value "5", a1 is "ABC", a3 is "2" and a2 is
										// "5". The adapter shows a1 and a2, and a3 is passed on as
										// the detail category code.
										name = key.substring(0, key.length() - 1);
										value = key.substring(key.length() - 1,
												key.length());
										item = rowobj.getString(key);
										map.put("a1", name);
										map.put("a2", item);
										map.put("a3", value);
										Listselect.add(map);
									}

								}

							}
							// Listselect keeps entries from earlier calls, so a repeated call adds
							// equal maps again. HashSet compares maps by content, so only the
							// first of each equal entry is kept, in the original order.
							Set set = new HashSet();
							List newList = new ArrayList();
							for (Map<String, Object> cd : Listselect) {
								if (set.add(cd)) {
									newList.add(cd);
								}
							}
							// Unlike detail mode, a fresh adapter over the filtered copy replaces
							// the old one after every successful call.
							adapter = new CheckAdapter(NewsNoticeActivity.this,newList);
							lv_dbsxlist.setAdapter(adapter);
							lv_dbsxlist.setEnables(false,true);
							adapter.notifyDataSetChanged();
							// In this mode rownum only decides which empty-result message is
							// shown.
							rownum = rownum + 1;
						} else {
							if (rownum == 1) {
								Toast.makeText(NewsNoticeActivity.this,
										"无代办通知列表！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(NewsNoticeActivity.this,
										"无更多代办通知列表！", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (rownum == 1) {
							Toast.makeText(NewsNoticeActivity.this,
									"无代办通知列表！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NewsNoticeActivity.this,
									"无更多代办通知列表！", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(NewsNoticeActivity.this, "网络或服务器异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Detail-mode rows: shows a1 and a2 together in one text view, reading straight from the list
	 * passed in, which is Listselect.
	 */
	public class CheckAdapter1 extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		private Context context;

		public CheckAdapter1(Context context, List<Map<String, Object>> carCheckList) {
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.gqbl_list_item, null);
				vh.tvApart = (TextView) convertView
						.findViewById(R.id.tv_apartmentitem);
				vh.tvtime = (TextView) convertView
						.findViewById(R.id.tv_numberitem);
				vh.iv_down=(ImageView) convertView.findViewById(R.id.iv_down);
				vh.ll_item=(LinearLayout)convertView.findViewById(R.id.ll_item);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Visibility, color and layout params are set on every bind, since recycled rows come
			// back with whatever the last bind left.
			vh.iv_down.setVisibility(View.GONE);
			vh.tvtime.setVisibility(View.GONE);
			vh.tvApart.setTextColor(Color.BLACK);

			vh.ll_item.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			vh.tvApart.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Message text goes on the first line and its time on the second. For example, a1 "Hi"
			// and a2 "10:00" show as "Hi", a newline, then "10:00".
			vh.tvApart.setText((String) list.get(position).get("a1")+"\n"+(String) list.get(position).get("a2"));
			vh.tvtime.setText((String) list.get(position).get("a2"));
			return convertView;
		}

		private class ViewHolder {
			private TextView tvApart;
			private TextView tvtime;
			private LinearLayout ll_item;
			private ImageView iv_down;
		}
	}


	/**
	 * Category-mode rows: a1 is the label and a2 is shown in red beside it. Tapping a row opens
	 * the detail view for that category.
	 */
	public class CheckAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		private Context context;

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.gqbl_list_item, null);
				vh.llitem = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				vh.tvitem = (TextView) convertView
						.findViewById(R.id.tv_time);
				vh.tvApart = (TextView) convertView
						.findViewById(R.id.tv_apartmentitem);
				vh.tvtime = (TextView) convertView
						.findViewById(R.id.tv_numberitem);
				vh.iv_down=(ImageView) convertView.findViewById(R.id.iv_down);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Row and label heights are set to 120 pixels by changing the existing layout params
			// objects in place.
			ViewGroup.LayoutParams lp = vh.llitem.getLayoutParams();
			lp.height = 120;
			ViewGroup.LayoutParams lp1 = vh.tvApart.getLayoutParams();
			lp1.height = 120;
			vh.iv_down.setVisibility(View.GONE);
			vh.tvApart.setText((String) list.get(position).get("a1"));
			vh.tvtime.setText((String) list.get(position).get("a2"));
			vh.tvtime.setTextColor(Color.RED);
			// A new listener is attached on every bind so it captures this position, not the one a
			// recycled view last showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View argv) {
					// An a2 of "0" shows a message instead of opening anything. Any other value
					// starts a new instance of this activity in detail mode, with a1 as title and
					// a3 as the category code.
					if (!list.get(position).get("a2").toString().equals("0")) {
						Intent intent = new Intent(
								NewsNoticeActivity.this,
								NewsNoticeActivity.class);
						intent.putExtra("type", "detail");
						intent.putExtra("title", list.get(position)
								.get("a1").toString());
						intent.putExtra("xxfl", list.get(position)
								.get("a3").toString());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Toast.makeText(NewsNoticeActivity.this,
								"当前并无此类代办通知！",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private LinearLayout llitem;
			private TextView tvitem;
			private TextView tvApart;
			private TextView tvtime;
			private ImageView iv_down;
		}
	}

}
