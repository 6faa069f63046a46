/*
 * Lists the repair-goods application history for the logged-in user's organisation code.
 * onCreateView inflates the page and also picks up the host activity's code field and scan button.
 * onActivityCreated marks the fragment prepared and calls lazyLoad, which only goes ahead once the
 * page is also visible. lazyLoad locks the code field, builds a token and starts
 * MyAsyncgetQUERYTask. Its onPostExecute splits each successful entry's comma-separated info into
 * Listselect and binds that list through CheckAdapter, so Listselect and Constants.CXBGD are
 * shared between the load step and the parse step.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywcxactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.Constants;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
import com.calneno.pj.tydic.pjtongguanbao.view.LazyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修理物品
 */

public class XLWPFragment extends LazyFragment{
      /**
       * ListView in this fragment's own layout that shows the parsed entries.
       */
      private ListView checkData;
      private CheckAdapter adapter;
      /**
       * Query type sent to the service as nQueryType; it is set just before each request.
       */
      private String checkid = null;
      /**
       * Rows shown by the adapter; lazyLoad replaces it with an empty list on each load and
       * onPostExecute appends to it.
       */
      private List<String> Listselect = new ArrayList<String>();
      /**
       * True once onActivityCreated has run, so lazyLoad can tell that the views exist.
       */
      private boolean isPrepared;
      private ClearEditText etd_num;
      private Button btn_sub;
      private Button scan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zzjgcx_main, null);
		checkData = (ListView) view.findViewById(R.id.lv_wfkcheck);
		// etd_num and scan are looked up in the host activity, not in the inflated view, so the
		// activity layout must contain these ids.
		etd_num = (ClearEditText)getActivity(). findViewById(R.id.et_idNum);
		scan = (Button)getActivity().findViewById(R.id.btn_sm);
		btn_sub = (Button) view.findViewById(R.id.btn_subm);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isPrepared must be set before lazyLoad is called, or its guard returns early and the
		// first visible load is skipped.
		isPrepared = true;
		lazyLoad();
		// These are hidden here as well as in lazyLoad, because lazyLoad returns early while the
		// page is not yet visible.
		btn_sub.setVisibility(View.GONE);
		scan.setVisibility(View.GONE);
	}
	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFragment; loading waits until the views exist and the page is
		// visible, and runs again each time both hold.
		if(!isPrepared || !isVisible) {
			return;
		}
		etd_num.setHint("请输入组织机构代码");
		etd_num.setText(User.pcsNameNum);
		// The field shows the code from User.pcsNameNum and is disabled, so it can't be edited on
		// this page.
		etd_num.setEnabled(false);
		btn_sub.setVisibility(View.GONE);
		scan.setVisibility(View.GONE);
		String time = MyUtil.GetTImeAdd1min();

		// 动态令牌加密
		String token = "";
		try {
			// If encryption throws, token stays an empty string and the request is still sent with
			// it.
			token = MyUtil.EncryptDoNet("12345678", time.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A request is only made when arguments were set; YWCXItemActivity's pager adapter sets
		// them for this page.
		if (getArguments() != null) {
			checkid="1300";
			// A fresh list on each load, so rows from an earlier load are not appended to.
			Listselect = new ArrayList<String>();
			new MyAsyncgetQUERYTask().execute(User.telNum, User.pcsNameNum, checkid, token);
		}
	}

	/**
	 * Shows each string in tv_apartmentitem of checknum_list_item and hides tv_numberitem; it
	 * reads the list it was given, so later additions to that list show up after a refresh.
	 */
	public class CheckAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<String> list;
		private Context context;

		public CheckAdapter(Context context ,List<String>carCheckList){
			this.context=context;
			this.list=carCheckList;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call, but for a recycled view it is replaced by the
			// one stored in the view's tag.
			ViewHolder vh = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.checknum_list_item, null);
				vh.tvApart =(TextView) convertView.findViewById(R.id.tv_apartmentitem);
				vh.tvtime =(TextView) convertView.findViewById(R.id.tv_numberitem);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();

			}

			vh.tvApart.setText(list.get(position).toString());
			vh.tvtime.setVisibility(View.GONE);
			return convertView;
		}

		private class ViewHolder{

			private TextView tvApart;
			private TextView tvtime;

		}
	}




	// 查询修理物品申请历史列表
	private class MyAsyncgetQUERYTask extends
			AsyncTask<Object, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancellable, so the dialog stays up until onPostExecute dismisses it.
			pd = new ProgressDialog(XLWPFragment.this.getActivity());
			pd.setMessage("获取修理物品申请历史列表...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// key and value are matched by index, and params follow the execute order: telephone,
			// organisation code, query type, token.
			String[] key = new String[] { "telephone", "strOrgcode",
					"nQueryType", "token" };
			Object[] value = new Object[] { params[0], params[1], params[2],
					params[3] };
			String result = WebServiceUtils.getWebSertviceJson(ApiService.QueryEntryByEntryId,
					key, value);
			System.out.println("传的参数" + params[0] + "  " + params[1] + "  "
					+ params[2]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the fragment has left its activity, return before touching the dialog or the
			// views.
			if (getActivity() == null) {
				return;
			}
			pd.dismiss();
			// A null or empty response is shown as a network or server error toast.
			if (result == null || "".equals(result)) {
				Toast.makeText(XLWPFragment.this.getActivity(),
						"网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			} else {
				System.out.println(result);
			}

			try {
				JSONObject jsonret = new JSONObject(result);
				// optString gives an empty string when T_SYS_USER is missing, so the early return
				// covers that case too.
				String jsonEntity = jsonret.optString("T_SYS_USER");
				if (jsonEntity == null || jsonEntity.equals(""))
					return;
				JSONArray arr = new JSONArray(jsonEntity);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObj = arr.getJSONObject(i);
					// getString throws JSONException if info or status is missing, which ends the
					// loop and keeps rows already added.
					String info = jsonObj.getString("info");

					String status = jsonObj.getString("status");
					if ("true".equals(status)) {
						if (info != null && !"".equals(info)) {
							// Example: info "A,B,C" adds rows A, B and C, and a later successful
							// entry appends its rows after them.
							Constants.CXBGD = info.split(",");
							for (int j = 0; j < Constants.CXBGD.length; j++) {
								Listselect.add(Constants.CXBGD[j]);
							}
							// The adapter is rebuilt and set again after each successful entry,
							// always over the same Listselect.
							adapter = new CheckAdapter(XLWPFragment.this.getActivity(),
									Listselect);
							adapter.notifyDataSetChanged();
							checkData.setAdapter(adapter);
						}

					} else {
						// For any status other than "true", info is shown as the toast text.
						Toast.makeText(XLWPFragment.this.getActivity(), info,
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
