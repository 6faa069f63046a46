/*
 * Shows a list of the ENTRY_ID values that the getEntryUnarrivedAfterDeclare web service returns
 * for the company code in User.idCode. Once the fragment is both created and visible, lazyLoad
 * builds a time-based token, starts a fresh list and runs MyAsyncget4DayTask. The task shows a
 * blocking progress dialog and calls the service off the main thread. Back on the main thread it
 * parses the reply into Listselect and binds that list through CheckAdapter. The code field and
 * scan button belong to the host activity, so this fragment fills, locks and hides them on every
 * load.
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

public class FourDayFragment extends LazyFragment {
    private ListView checkData;
    private CheckAdapter adapter;
    private Button btn_sub;
    private ClearEditText etd_num;
    private Button scan;
    private String checkid = null;
    /**
     * Set only in onActivityCreated, after onCreateView has found the views; lazyLoad returns
     * early before that because it touches those views.
     */
    private boolean isPrepared;
    /**
     * Entry ids for the rows. Each load replaces it with a new list and the task appends to it,
     * and the adapter is handed this same list object.
     */
    private List<String> Listselect = new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zzjgcx_main, null);
        checkData = (ListView) view.findViewById(R.id.lv_wfkcheck);
        // Looked up in the activity, not in this fragment's view, so SHGDTDFragment also finds
        // this field and button and configures them its own way.
        etd_num = (ClearEditText) getActivity().findViewById(R.id.et_idNum);
        scan = (Button) getActivity().findViewById(R.id.btn_sm);
        btn_sub = (Button) view.findViewById(R.id.btn_subm);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared= true;
        // Called after isPrepared is set, so a fragment that is already visible loads now;
        // otherwise the guard in lazyLoad returns without doing anything.
        lazyLoad();
        btn_sub.setVisibility(View.GONE);
        scan.setVisibility(View.GONE);
    }
    @Override
    protected void lazyLoad() {
        // isVisible is inherited from LazyFragment. Both flags must hold, so a load never runs
        // against views that are not yet created or on a hidden page.
        if (!isPrepared || !isVisible) {
            return;
        }
        etd_num.setHint("请输入企业10位代码");
        etd_num.setText(User.idCode);
        etd_num.setEnabled(false);
        btn_sub.setVisibility(View.GONE);
        scan.setVisibility(View.GONE);
        // The token comes from the time string of MyUtil.GetTImeAdd1min, encrypted by
        // MyUtil.EncryptDoNet. If the encryption throws, the request is still sent with the token
        // left at its initial value.
        String time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new list per load keeps a repeated visit from appending the same ids a second time.
        Listselect = new ArrayList<String>();
        new MyAsyncget4DayTask().execute(User.idCode,token);
    }
    public class CheckAdapter extends BaseAdapter {
        private Context context;
        private List<String> list;
        private LayoutInflater inflater;
        public CheckAdapter(Context context, List<String> list) {
            super();
            this.context = context;
            this.list = list;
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
            // A recycled row brings its holder in its tag, so findViewById runs only when a row is
            // first inflated.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checknum_list_item, null);
                vh.tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh.tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }
            vh.tvApart.setText(list.get(position).toString());
            // Each row here has a single value, so the second text view of the shared row layout
            // is hidden.
            vh.tvtime.setVisibility(View.GONE);
            return convertView;
        }
        private class ViewHolder{
            private TextView tvApart;
            private TextView tvtime;
        }
    }
    /**
     *  获取4日未进港申请历史列表
     */
    private class MyAsyncget4DayTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取4日未进港申请历史列表...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(Object... params) {
            String[] key = { "comp_code", "token" };
            // Values are matched by position to the key names, so params must arrive in the order
            // lazyLoad passes them: company code, then token.
            Object[] value = { params[0], params[1] };
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getEntryUnarrivedAfterDeclare, key, value);
            System.out.println("传的参数"+params[0]);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment was detached while the request ran, there is no activity for toasts
            // or adapters, so the reply is dropped.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            if (result == null || "".equals(result)) {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println(result);
            // Only the first non-space character is inspected. A reply that starts with [ is
            // treated as the record array; anything else is reported with the no-information
            // toast.
            String str = result.toString().replace(" ", "").substring(0, 1);
            if(str.equals("[")){
                // The bare array becomes the value of a T_SYS_USER key so JSONObject can parse it.
                // For example, [{"ENTRY_ID":"A1"}] becomes {"T_SYS_USER":[{"ENTRY_ID":"A1"}]}.
                // optString then returns the array text, which JSONArray parses into one row
                // showing A1.
                final String tjsqjg = "{"+"\""+"T_SYS_USER"+"\""+":"+result+"}";
                try {
                    JSONObject jsonObj = new JSONObject(tjsqjg);
                    String data = jsonObj.optString("T_SYS_USER");
                    // 这里的JSONArray记得引入时是org的，不是system的
                    if (data != null && !data.equals("")) {
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonobj = arr.getJSONObject(i);
                            // getString throws JSONException when an element lacks ENTRY_ID. That
                            // jumps to the catch, so the adapter is not bound for this reply,
                            // although ids read before the bad element stay in Listselect.
                            String _entry_id = jsonobj.getString("ENTRY_ID");
                            Listselect.add(_entry_id);
                        }
                        // A new adapter is built over Listselect itself on each successful load,
                        // so the rows shown are exactly the ids collected since lazyLoad last
                        // reset the list.
                        adapter = new CheckAdapter(getActivity(), Listselect);
                        adapter.notifyDataSetChanged();
                        checkData.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(getActivity(), "无相关信息！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
