/*
 * Shows a paged, expandable list of records for the current user. lazyLoad clears Listselect, sets
 * rownum to 1 and requests page 1, and each onLoading from the list requests the page held in
 * rownum. MyAsyncgetGQJHMXTask calls getGQJHMX with telephone, type "2", the page and a time-based
 * token. It parses the T_DATA_GQJHMX array into maps keyed a1, a2 and a3, appends them to
 * Listselect, and hands CheckAdapter a de-duplicated copy of everything loaded so far. Listselect
 * and rownum are shared by the load paths and the task, and rownum moves forward only after a page
 * that returned data.
 */
package com.calneno.pj.tydic.pjtongguanbao.gqhdactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.LazyFragment;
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

public class YBLFragment extends LazyFragment {
	private RefreshableListView checkData;//列表数据
	private Button sub;
	/**
	 * Set in onActivityCreated once the views exist, so no request starts before checkData, which
	 * the task's result handler uses, has been assigned.
	 */
	private boolean isPrepared;
	/**
	 * Page number sent as ROWNUM: 1 for the first page, raised by one after each page that returns
	 * data, so the next onLoading asks for the following page.
	 */
	private int rownum=1;//刷新条数初始值
	private CheckAdapter adapter = null;// 数据适配器
	/**
	 * Collects every record parsed since the last reset, across all pages; after each page the
	 * adapter gets a de-duplicated list rebuilt from it.
	 */
	private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();//存储所有的查询选出的字查询

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cqwjg_wfk, null);
	    checkData = (RefreshableListView) view.findViewById(R.id.lv_wfkcheck);
	    sub = (Button) view.findViewById(R.id.btn_subm);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPrepared = true;
		// Tries the first load now that isPrepared is true; it still returns early unless
		// isVisible is also set.
		lazyLoad();
		
		// Only onLoading fetches data here; onRefreshing does nothing, so a pull-down does not
		// reload the list.
		checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefreshing() {
			}

			@Override
			public void onLoading() {
				//加载下一页
				
				String time = MyUtil.GetTImeAdd1min();
				String token = "";
				// 先进行解密，获取密钥
				try {
					// The token is MyUtil's time string encrypted with a constant key; if
					// encryption throws, the request still goes out with an empty token.
					token = MyUtil.EncryptDoNet("12345678", time.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 执行请求数据的异步任务方法
				new MyAsyncgetGQJHMXTask().execute(User.telNum, "2",rownum, token);
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFragment; both flags must be true before any request is made.
		if (!isPrepared || !isVisible) {
			return;
		}
		String time = MyUtil.GetTImeAdd1min();
		String token = "";
		// 先进行解密，获取密钥
		try {
			token = MyUtil.EncryptDoNet("12345678", time.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 执行请求数据的异步任务方法
		Listselect = new ArrayList<Map<String, Object>>();// 创建用于存储查询信息的集合
		// Reset together with Listselect because the result handler checks rownum == 1 to decide
		// whether to build a new adapter or update the existing one.
		rownum=1;
		
		new MyAsyncgetGQJHMXTask().execute(User.telNum, "2",1, token);
	}
	/**
	 * The type Check adapter.
	 */
	public class CheckAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The same list that getView reads and the row click changes by adding or removing "open";
		 * for later pages the task replaces it with a new list.
		 */
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;

		/**
		 * 构造函数.
		 *
		 * @param context       the context
		 * @param carCheckList the car check list
		 */
		public CheckAdapter(Context context, List<Map<String, Object>> carCheckList) {
			this.context = context;
			this.list = carCheckList;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * 获取记录总数.
		 *
		 * @return the int
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 返回当前记录数据.
		 *
		 * @param position the position
		 * @return the object
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 返回当前记录的ID.
		 *
		 * @param position the position
		 * @return the item id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Gets view.
		 *
		 * @param position    the position
		 * @param convertView the convert view
		 * @param parent      the parent
		 * @return the view
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A one-element array lets the click listener created below reach the holder, because
			// an anonymous class can only capture a final local; the fresh holder is thrown away
			// when a recycled row supplies its own.
			final ViewHolder[] holderGroup = new ViewHolder[1];
			holderGroup[0] = new ViewHolder();
			// Only a newly inflated row looks up its child views; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gqbl_list_item, null);
				holderGroup[0].tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
				//质量安全问题描述、本位点存在问题描述、问题描述
				holderGroup[0].tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
				//反馈内容、回复内容
				holderGroup[0].ed=(EditText) convertView.findViewById(R.id.edt1);
				holderGroup[0].tvsj = (TextView) convertView.findViewById(R.id.tv_time);
				holderGroup[0].iv_down = (ImageView)convertView.findViewById(R.id.iv_down);
				holderGroup[0].sub = (Button) convertView.findViewById(R.id.btn_subm);
				holderGroup[0].item= (LinearLayout) convertView.findViewById(R.id.ll_item);
				holderGroup[0].fknr= (LinearLayout) convertView.findViewById(R.id.ll_fknr);
				// 设置控件集到convertView
				convertView.setTag(holderGroup[0]);
			} else {
				holderGroup[0] = (ViewHolder) convertView.getTag();
			}
			holderGroup[0].tvApart.setText(list.get(position).get("a1").toString());

			holderGroup[0].tvsj.setVisibility(View.VISIBLE);
			holderGroup[0].tvtime.setVisibility(View.GONE);//时间
			// A row whose a3 (QYZKYY) is null or empty has nothing to expand, so its feedback box
			// and arrow are hidden.
			if(list.get(position).get("a3") == null || "".equals(list.get(position).get("a3").toString())){
				holderGroup[0].ed.setVisibility(View.GONE);
				holderGroup[0].iv_down.setVisibility(View.GONE);
			} else {
				holderGroup[0].ed.setVisibility(View.VISIBLE);
				holderGroup[0].iv_down.setVisibility(View.VISIBLE);
			}
			holderGroup[0].tvsj.setText("办理时间："+list.get(position).get("a2").toString());//办理时间
			// Set on every bind because a recycled row may still show text from another record.
			holderGroup[0].ed.setText((String)list.get(position).get("a3"));
			// Expansion state is kept in the data map, not in the view, so a recycled row shows
			// the state of the record it now displays; for example, a record with "open" set shows
			// the panel and the up arrow.
			holderGroup[0].fknr.setVisibility(list.get(position).get("open") != null ? View.VISIBLE : View.GONE);
			holderGroup[0].iv_down.setBackground(getResources().getDrawable(list.get(position).get("open") != null ? R.drawable.img_rlv_up : R.drawable.img_rlv_arrow));
			holderGroup[0].ed.setKeyListener(null);//设置不可编辑
			// While a finger is down, the parent list is asked not to take the touch stream, so
			// the feedback text can scroll inside its box; ACTION_UP hands control back.
			holderGroup[0].ed.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 请求其父View不要拦截本View的touch事件
					v.getParent().requestDisallowInterceptTouchEvent(true);

					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP: // let the father capture the
							// event
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}

					// Returning false leaves the event to the EditText's own handling.
					return false;
				}
			});
			holderGroup[0].sub.setVisibility(View.GONE);

			// Clicking a row that has feedback toggles its panel and records the change under
			// "open", so rebinding keeps it; a row without feedback only shows a toast.
			holderGroup[0].item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(list.get(position).get("a3") == null || "".equals(list.get(position).get("a3").toString())){
						Toast.makeText(getActivity(),"此信息无反馈内容！",Toast.LENGTH_SHORT).show();
					} else {
						if(holderGroup[0].fknr.getVisibility() == View.GONE){
							list.get(position).put("open", "1");
							holderGroup[0].fknr.setVisibility(View.VISIBLE);
							// When the last row expands, the list is moved to select that row so
							// the panel just opened is brought into view.
							if(position == list.size()-1){
								checkData.setSelection(position);
							}
							holderGroup[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_up));
						} else {
							list.get(position).remove("open");
							holderGroup[0].fknr.setVisibility(View.GONE);
							holderGroup[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_arrow));

						}
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView tvApart;//质量安全问题描述、本位点存在问题描述、问题描述
			private ImageView iv_down;//下拉
			private TextView tvtime;// 时间
			private TextView tvsj;//办理时间
			private EditText  ed;// 反馈内容、回复内容
			private Button sub;
			private LinearLayout item;
			private LinearLayout fknr;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// ------------------- 集合记录数据AsyncTask（查询） --------------------------//
	/**
	 * 集合记录数据AsyncTask（查询）.
	 * 从后台获取.
	 */
	private class MyAsyncgetGQJHMXTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; because it cannot be cancelled,
		 * the user waits until the request ends.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setMessage("获取列表...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Keys and values are paired by index, so execute must pass telephone, type, page
			// number and token in that order.
			String[] key = {"telephone", "type","ROWNUM", "token"};
			Object[] value = {params[0], params[1], params[2], params[3]};
			// Runs on the worker thread; onPostExecute treats a null or empty result as a network
			// or server error.
			String result = WebServiceUtils.getWebSertviceJson(ApiService.getGQJHMX, key, value);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Returns when the fragment is no longer attached, because the toasts and the adapter
			// below need an activity.
			if (getActivity() == null) {
				return;
			}
			pd.dismiss();//关闭等待框
			checkData.onRefreshComplete();
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				// 如果结果不为空则进行解析JSON操作
				try {
					JSONObject obj = new JSONObject(result);//类型转换，转接为JSONObject以方便解析
					String type = obj.optString("status");//0:请求是否成功，1：请求返回的详情，2：返回的数据
					String info = obj.optString("info");
					String data = obj.optString("T_DATA_GQJHMX");

					// status must be the string "true"; any other value, including a missing one,
					// is treated as no data for this page.
					if (type.equals("true")) {
						if(data!=null &&!data.equals("")){
							JSONArray arr = new JSONArray(data);

							for(int i=0;i<arr.length();i++){
								JSONObject YYSJobj = arr.getJSONObject(i);

								String itemStatus = obj.optString("status");//0:请求是否成功，1：请求返回的详情，2：返回的数据
								String itemInfo = obj.optString("info");
								if (itemStatus.equals("true")) {
									YYSJobj.getString("SOCAILCODE");// 字段缺失时抛出JSONException
									String _hgtznr = YYSJobj.getString("HGTZNR");
									String _qyzkyy = YYSJobj.getString("QYZKYY");//问题反馈内容
									String _importtime = YYSJobj.getString("IMPORTTIME");//办理时间
									// The formatted time is stored under a2 and shown after the
									// handling-time label.
									String time = MyUtil.changetimetJava(_importtime);

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("a1", _hgtznr);// 回复内容
									map.put("a2", time);// 时间
									map.put("a3", _qyzkyy);// 质量安全问题描述、本位点存在问题描述、问题描述、反馈内容、回复内容

									Listselect.add(map);// 添加到list中
								} else {
									Toast.makeText(getActivity(), itemInfo, Toast.LENGTH_SHORT).show();
								}
							}
							// HashMap equality compares entries, so records with the same a1, a2
							// and a3 are kept once, in first-seen order; for example, pages of 3
							// and 2 records that share one give Listselect 5 entries and newList
							// 4.
							Set set = new HashSet();//使用set去除重复信息
							List newList = new ArrayList();
							for (Iterator i = Listselect.iterator(); i.hasNext(); ) {
								Map<String, Object> cd = (Map<String, Object>) i.next();
								if (set.add(cd))
									newList.add(cd);
							}

							// A fresh load sets a new adapter; a later page hands the existing one the
							// whole de-duplicated list, so the list stays where the user scrolled to.
							if (adapter == null || rownum == 1) {
								// rownum is 1 only on the first successful page after lazyLoad, so
								// a reload always gets a new adapter even when one already exists.
								adapter = new CheckAdapter(getActivity(), newList);
								checkData.setEnables(false, true);
								checkData.setAdapter(adapter);
							} else {
								adapter.list = newList;
							}
							adapter.notifyDataSetChanged();// 通知控件更新
							// For example, once lazyLoad's page 1 is shown, rownum becomes 2 and
							// the next onLoading requests page 2.
							rownum=rownum+1;

						} else{
							Toast.makeText(getActivity(), "无反馈列表！", Toast.LENGTH_SHORT).show();
						}

					} else {
						// rownum shows whether the first page or a later one came back
						// unsuccessful, which decides between the "no information" and "no more
						// information" toasts.
						if (rownum == 1) {
							Toast.makeText(getActivity(), "无相关信息！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "暂无更多相关信息！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A malformed response, or a record missing SOCAILCODE, HGTZNR, QYZKYY or
					// IMPORTTIME, stops parsing here; records already added to Listselect stay
					// there and appear only after a later page succeeds.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
