/*
 * Shows organization-code lookup results in a list. Once the view exists and the fragment is
 * visible, it fills the host activity's input with User.pcsNameNum, locks that input, and hides
 * the scan and submit buttons. It then builds a time-based token and starts a background
 * web-service query. On the UI thread, the task parses the T_SYS_USER array. Each entry whose
 * status is "true" has its comma-separated info split into Constants.CXBGD and appended to
 * Listselect, which a new CheckAdapter shows in the ListView.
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
 * 组织机构查询
 */
public class ZZJGCXFragment extends LazyFragment {
    // 声明控件
    private ListView checkData;
    /**
     * Sent as the nQueryType parameter; it is only assigned inside lazyLoad when arguments exist.
     */
    private String checkid = null;
    private ClearEditText etd_num;
    private Button scan;
    private CheckAdapter adapter;
    /**
     * Stays false until onActivityCreated, so any lazyLoad call before then returns without
     * touching the widgets.
     */
    private boolean isPrepared;
    private Button btn_sub;
    /**
     * Collects every row shown in the list; lazyLoad replaces it with a fresh list before each
     * query, so a repeated load does not append to old rows.
     */
    private List<String> Listselect = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 绑定fargment视图注册控件
        View view = inflater.inflate(R.layout.fragment_zzjgcx_main, null);
        checkData = (ListView) view.findViewById(R.id.lv_wfkcheck);
        // The input and scan button are looked up in the host activity's layout, not the
        // fragment's, so the activity must already have inflated them when this runs.
        etd_num = (ClearEditText) getActivity().findViewById(R.id.et_idNum);
        scan = (Button) getActivity().findViewById(R.id.btn_sm);
        btn_sub = (Button) view.findViewById(R.id.btn_subm);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 加载和初始化查询结果
        super.onActivityCreated(savedInstanceState);
        // Must be set before calling lazyLoad, or the guard in lazyLoad returns at once.
        isPrepared = true;
        lazyLoad();
        btn_sub.setVisibility(View.GONE);
    }

    @Override
    protected void lazyLoad() {
        // Both flags must be true; isVisible is inherited from LazyFragment.
        if (!isPrepared || !isVisible) {
            return;
        }
        // 显示组织机构代码，不可编辑
        etd_num.setHint("请输入组织机构代码");
        etd_num.setText(User.pcsNameNum);
        etd_num.setEnabled(false);
        btn_sub.setVisibility(View.GONE);
        scan.setVisibility(View.GONE);
        // If EncryptDoNet throws, the trace is printed, token keeps its initial value and the
        // query still runs.
        String time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without arguments no query is sent and the list keeps whatever it showed before.
        if (getArguments() != null) {
            checkid = getArguments().getString("type");
            checkid = "3422";
            Listselect = new ArrayList<String>();
            // WebService访问 异步
            new MyAsyncgetQUERYTask().execute(User.telNum, User.pcsNameNum, checkid, token);
        }
    }

    // listview展示适配器
    public class CheckAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> list;
        private Context context;

        /**
         * Keeps the caller's list itself, so rows added to that list later appear after
         * notifyDataSetChanged.
         */
        public CheckAdapter(Context context, List<String> carCheckList) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is filled only when a row view is first inflated; recycled views reuse
            // the holder stored in their tag.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checknum_list_item, null);
                vh.tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh.tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.tvApart.setText(list.get(position).toString());
            // Hidden on every bind because a recycled view may come from any row.
            vh.tvtime.setVisibility(View.GONE);

            return convertView;
        }

        private class ViewHolder {
            private TextView tvApart;
            private TextView tvtime;
        }

    }
    /**
     * Expects four params in the order telephone, organization code, query type, token;
     * doInBackground pairs them by index with the parameter names.
     */
    private class MyAsyncgetQUERYTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取对外承包出口申请历史列表...");
            // The dialog cannot be cancelled and is dismissed only in onPostExecute.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            String[] key = {"telephone", "strOrgcode", "nQueryType", "token"};
            Object[] value = {params[0], params[1], params[2], params[3]};

            String json = WebServiceUtils
                    .getWebSertviceJson(ApiService.QueryEntryByEntryId, key, value);

            System.out.println("传的参数" + params[0] + "  " + params[1] + "  " + params[2]);
            // 调用WebService返回的json字符串数据
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has been detached there is no context for the dialog or Toast, so
            // the result is dropped.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // A null or empty response is treated as a network or server failure.
            if (result == null || "".equals(result)) {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                System.out.println(result);
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    String t_inpt_yylyjb = jsonobj.optString("T_SYS_USER");
                    // optString gives an empty string when the key is missing, so a response
                    // without T_SYS_USER ends here with no message.
                    if (t_inpt_yylyjb == null || t_inpt_yylyjb.equals("")) {
                        return;
                    }
                    // Array，object之间的转换
                    JSONArray jarray = new JSONArray(t_inpt_yylyjb);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsonObj = jarray.getJSONObject(i);
                        String info = jsonObj.getString("info");
                        String status = jsonObj.getString("status");
                        // Status is compared as the string "true", not as a JSON boolean.
                        if ("true".equals(status)) {
                            if (info != null && !"".equals(info)) {
                                // For example, an info value of "A,B" gives CXBGD = ["A","B"], and
                                // both strings are appended. The adapter is rebuilt over the same
                                // list for each such entry.
                                Constants.CXBGD = info.split(",");
                                for (int a = 0; a < Constants.CXBGD.length; a++) {
                                    Listselect.add(Constants.CXBGD[a]);
                                }
                                adapter = new CheckAdapter(getActivity(), Listselect);
                                adapter.notifyDataSetChanged();
                                checkData.setAdapter(adapter);
                            }
                        } else {
                            // For any other status, the server's info text is shown as the
                            // message.
                            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, but rows added from earlier entries stay in
                    // the list.
                    e.printStackTrace();
                }

            }
        }
    }
}
