/*
 * Lists the current user's signed electronic documents, one page at a time. initDate starts an
 * empty Listselect and requests page 1, and each onLoading from the list requests the page held in
 * rownum. MyAsyncgetDZQSTask calls getDZQS with telephone, ZT "1", the page and a time-based
 * token. It turns each T_DATA_DZQSMX entry into a map of ENTRYID, formatted QSSJ and GUID, then
 * rebuilds a de-duplicated list of everything loaded for CheckAdapter. rownum moves forward only
 * after a page with data, and the back icon closes the screen with an animation.
 */
package com.calneno.pj.tydic.pjtongguanbao.gqhdactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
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
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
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

/**
 * 电子已签收.
 */
public class YQSDZActivity extends BaseActivity{

	private RefreshableListView checkData;//数据
	/**
	 * Page number sent as ROWNUM; raised by one after each page that returns data.
	 */
	private int rownum=1;//刷新条数初始值
	private CheckAdapter adapter = null;// 数据适配器
	/**
	 * Accumulates records from every page loaded; the adapter receives a de-duplicated list
	 * rebuilt from it.
	 */
	private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();//存储所有的查询选出的字查询
	private Button sub;
	private ImageView back;


	@Override
	protected int getLayoutResId() {
		return R.layout.activity_dzyqs_main;
	}

	@Override
	protected void initView() {

		back = (ImageView) findViewById(R.id.iv_back);
		checkData= (RefreshableListView) findViewById(R.id.lv_yqscheck);
	}

	@Override
	protected void initEvent() {
		// 返回按钮点击监听事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The transition set right after finish replaces the default closing animation.
				YQSDZActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// Only onLoading fetches data; onRefreshing is empty, so a pull-down does not reload.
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
					// If encryption throws, the request still goes out with an empty token.
					token = MyUtil.EncryptDoNet("12345678", time.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 执行请求数据的异步任务方法
				new MyAsyncgetDZQSTask().execute(User.telNum, "1",rownum, token);
			}
		});
	}

	@Override
	protected void initDate() {
		// 计算token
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
		// Requests page 1 while rownum still holds its initial 1, so the first successful result
		// builds the adapter.
		new MyAsyncgetDZQSTask().execute(User.telNum, "1",1, token);
	}
	/**
	 * The type Check adapter.
	 */
	public class CheckAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Read by getView; for later pages the task replaces it with a newly built list.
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
			final ViewHolder[] holderGroup = new ViewHolder[1];
			holderGroup[0] = new ViewHolder();
			// Only a new row looks up its views; a recycled row takes the holder from its tag in
			// place of the fresh one.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gqbl_list_item, null);
				holderGroup[0].tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
				holderGroup[0].tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
				holderGroup[0].ed=(EditText) convertView.findViewById(R.id.edt1);
				holderGroup[0].sub = (Button) convertView.findViewById(R.id.btn_subm);
				holderGroup[0].iv_down = (ImageView)convertView.findViewById(R.id.iv_down);
				holderGroup[0].item= (LinearLayout) convertView.findViewById(R.id.ll_item);
				holderGroup[0].fknr= (LinearLayout) convertView.findViewById(R.id.ll_fknr);
				convertView.setTag(holderGroup[0]);
			} else {
				holderGroup[0] = (ViewHolder) convertView.getTag();
			}
			// Forces the row and its first text view to 120 on every bind; LayoutParams heights
			// are in pixels, so the size on screen depends on display density.
			ViewGroup.LayoutParams lp = holderGroup[0].item.getLayoutParams();
			lp.height=120;
			ViewGroup.LayoutParams tvApartlp = holderGroup[0].tvApart.getLayoutParams();
			tvApartlp.height=120;
			// The expand arrow is hidden; rows show only a1 (ENTRYID) and a2 (formatted QSSJ), and
			// a3 (GUID) is never read here.
			holderGroup[0].iv_down.setVisibility(View.GONE);
			holderGroup[0].tvApart.setText((String) list.get(position).get("a1"));
			holderGroup[0].tvtime.setText((String) list.get(position).get("a2"));
			return convertView;
		}

		private class ViewHolder {
			private TextView tvApart;
			private ImageView iv_down;
			private TextView tvtime;
			private EditText ed;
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
	private class MyAsyncgetDZQSTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; it cannot be cancelled while the
		 * request runs.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(YQSDZActivity.this);
			pd.setMessage("获取已签收单证列表...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Keys and values are paired by index: telephone, ZT, page number and token, in the
			// order execute passes them.
			String[] key = {"telephone", "ZT", "ROWNUM","token"};
			Object[] value = {params[0], params[1], params[2], params[3]};
			String result = WebServiceUtils.getWebSertviceJson(ApiService.getDZQS, key, value);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();//关闭等待框
			checkData.onRefreshComplete();
			// A null or empty result from the service is reported as a network or server error.
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				// 如果结果不为空则进行解析JSON操作
				try {
					JSONObject obj = new JSONObject(result);//类型转换，转接为JSONObject以方便解析
					String type = obj.optString("status");//0:请求是否成功，1：请求返回的详情，2：返回的数据
					String info = obj.optString("info");
					String data = obj.optString("T_DATA_DZQSMX");

					// Only the string "true" counts as success; anything else falls through to the
					// toasts below.
					if (type.equals("true")) {
						if(data!=null &&!data.equals("")){
							JSONArray arr = new JSONArray(data);

							for(int i=0;i<arr.length();i++){
								JSONObject YYSJobj = arr.getJSONObject(i);

								// getString throws JSONException when ENTRYID, GUID or QSSJ is
								// missing, which abandons the rest of the page in the catch below.
								String _entryid = YYSJobj.getString("ENTRYID");//电子签收单号
								String _guid = YYSJobj.getString("GUID");
								String _qssj = YYSJobj.getString("QSSJ");//时间
								String time = MyUtil.changetimetJava(_qssj);

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("a1",_entryid);
								map.put("a2", time);
								map.put("a3", _guid);
								Listselect.add(map);
							}
							// Maps with equal entries count as duplicates, so a record returned on
							// two pages appears once; for example, 4 loaded entries with one
							// repeat give 3 rows.
							Set set = new HashSet();//使用set去除重复信息
							List newList = new ArrayList();
							for (Iterator i = Listselect.iterator(); i.hasNext(); ) {
								Map<String, Object> cd = (Map<String, Object>) i.next();
								if (set.add(cd))
									newList.add(cd);
							}

							// A new adapter is built on the first successful page; later pages
							// swap in the rebuilt list and notify.
							if (adapter == null || rownum == 1) {
								adapter = new CheckAdapter(YQSDZActivity.this, newList);
								checkData.setEnables(false, true);
								checkData.setAdapter(adapter);
							} else {
								adapter.list = newList;
							}
							adapter.notifyDataSetChanged();// 通知控件更新
							// For example, after page 1 is shown, rownum becomes 2 and the next
							// onLoading requests page 2.
							rownum=rownum+1;
						} else{
							Toast.makeText(YQSDZActivity.this,"无已签收列表！", Toast.LENGTH_SHORT).show();
						}
					} else {
						// rownum == 1 means the first page failed, giving "no information";
						// otherwise it reads as the end of the list.
						if (rownum == 1){
							Toast.makeText(YQSDZActivity.this, "当前无信息", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(YQSDZActivity.this, "暂无更多信息", Toast.LENGTH_SHORT).show();

						}
					}
				} catch (JSONException e) {
					// Records parsed before the error stay in Listselect and are shown with the
					// next successful page.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(YQSDZActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
