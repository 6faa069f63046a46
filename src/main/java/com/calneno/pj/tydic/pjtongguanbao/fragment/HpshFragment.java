/*
 * Shows the user's history of review applications for declaration numbers and lets them submit a
 * new number for review. Once the view is ready and visible, a load builds a time-based token and
 * calls the list service for one page. Each returned record becomes a map that the inner adapter
 * shows. Pages build up in Listselect, and rownum tracks the next page; a fresh load resets both.
 * A successful submission clears the input and starts a fresh load, and tapping a rejected row
 * shows its rejection reason.
 */
package com.calneno.pj.tydic.pjtongguanbao.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
import com.calneno.pj.tydic.pjtongguanbao.view.LazyFragment;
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

public class HpshFragment extends LazyFragment {
    private RefreshableListView checkData;
    private CheckAdapter adapter;
    private ClearEditText etd_num;
    /**
     * Set true in onActivityCreated; lazyLoad does nothing until then, because the views and
     * arguments are not ready before that.
     */
    private boolean isPrepared;
    /**
     * Advanced only after a page that returned records, so a failed or empty page is requested
     * again on the next load.
     */
    private int rownum =1; //分页加载的页码,初始为1
    private String checkid = null;
    /**
     * Comes from the "type" argument and is sent as the last parameter to both services; stays
     * null when no arguments were given.
     */
    private String type = null;
    private Button btn_sub;
    private String bgdh = null;
    /**
     * Holds every record received since the last reset, across pages; it may contain duplicates,
     * which are removed only when the adapter list is built.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hpsh_main, null);
        checkData = (RefreshableListView) view.findViewById(R.id.lv_wfkcheck);
        // The number input is looked up in the hosting activity's layout, not in this fragment's
        // view, so the activity layout must contain et_idNum.
        etd_num = (ClearEditText) getActivity().findViewById(R.id.et_idNum);
        btn_sub = (Button) view.findViewById(R.id.btn_subm);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        // Arguments are optional; without them, type and bgdh stay null and the input is not
        // prefilled.
        if (getArguments() != null) {
            type = getArguments().getString("type");
            bgdh = getArguments().getString("DH");
            etd_num.setText(bgdh);
        }
        // Runs the first load now that isPrepared is set; it still returns early if the fragment
        // is not visible.
        lazyLoad();

        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number is sent only when MyUtil.isTrueBGDH accepts it; otherwise the click
                // does nothing here.
                Boolean isTrue = MyUtil.isTrueBGDH(etd_num.getText().toString(), getContext());
                if (isTrue) {
                    // The token is the time from GetTImeAdd1min, encrypted with a fixed key by
                    // EncryptDoNet; if encryption throws, the empty token is sent.
                    String time = MyUtil.GetTImeAdd1min();
                    String token = "";
                    try {
                        token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The arguments match the submit task's keys by position: phone, entered
                    // number, SHTJ "1", an empty WYSHTPLB, token and type.
                    new MyAsyncSHGDYSAPPLYTask().execute(User.telNum, etd_num.getText().toString(), "1", "", token, type);
                }

            }
        });

        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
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
                // Asks for the page held in rownum with an empty ENTRYID and appends it to
                // Listselect; unlike lazyLoad, this does not reset the list or the page.
                new MyAsyncgetSHGDYSAPPLYTask().execute(User.telNum, "", "1", rownum, token, type);


            }

        });
    }


    @Override
    protected void lazyLoad() {
        // Both flags are required; isVisible comes from LazyFragment.
        if (!isPrepared || !isVisible) {
            return;
        }
        String time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is emptied so the page-1 result replaces old rows, and rownum=1 makes
        // onPostExecute create a new adapter.
        Listselect = new ArrayList<Map<String, Object>>();
        rownum = 1;
        new MyAsyncgetSHGDYSAPPLYTask().execute(User.telNum, "", "1", 1, token, type);
    }



    /**
     * Shows maps with the keys a1, TYPE, a2, SHZT and BZ, as the list task builds them; later
     * pages replace its list field directly.
     */
    public class CheckAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> list;
        private Context context;

        public CheckAdapter(Context context, List<Map<String, Object>> carCheckList) {
            this.context = context; // 初始化上下文
            this.list = carCheckList;
            inflater = LayoutInflater.from(context); // 一个LayoutInflater需要一上下文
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
            ViewHolder vh = new ViewHolder();
            // A row is inflated once and its TextViews are kept in the tag; a recycled row reuses
            // that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checknum_list_item, null);
                vh.tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh.tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Shows a1 (the number with its status in parentheses), and below it TYPE in small
            // black text; both keys must exist, which the list task always ensures.
            vh.tvApart.setText(Html.fromHtml(list.get(position).get("a1").toString() + "<br><font color=black><small>" + list.get(position).get("TYPE").toString() + "</small></font></br>"));
            vh.tvtime.setText((String) list.get(position).get("a2"));
            // The listener is set again on every bind, so it always uses the current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rejected rows respond; SHZT holds the mapped label, not the raw code,
                    // so the check compares it against that label.
                    if (list.get(position).get("SHZT").equals("审核未通过")){
                        String BZ=(String)list.get(position).get("BZ");
                        // A missing, empty or literal "null" reason shows a dialog with only a
                        // title and an OK button.
                        if (BZ==null||"".equals(BZ)||"null".equals(BZ)){
                            new AlertDialog.Builder(getActivity()).setTitle("暂无不通过原因！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).show();

                        }else {
                            // Otherwise the dialog_yy layout shows the reason; the builder has no
                            // buttons, so the layout's own button closes the dialog.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_yy,null);
                            builder.setView(layout);
                            TextView title = (TextView) layout.findViewById(R.id.tv_yy);
                            Button btn_config=(Button) layout.findViewById(R.id.btn_config);

                            title.setText(BZ);
                            builder.setTitle("未通过原因");
                            final AlertDialog dlg = builder.create();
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
            return convertView;
        }

        private class ViewHolder {
            private TextView tvApart;
            private TextView tvtime;
        }
    }

    /**
     * 读取HP系统申请历史报关单审核异步类
     */
    private class MyAsyncgetSHGDYSAPPLYTask extends AsyncTask<Object, Integer, String> {
        /**
         * Created in onPreExecute and not cancelable, so it blocks input until the result arrives.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取HP系统审核申请历史列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Keys pair with params by index; ROWNUM gets the page number, passed as an Integer
            // because params are Objects.
            String[] key = {"telephone", "ENTRYID", "SHTJ", "ROWNUM", "token", "type"};
            Object[] value = {params[0], params[1], params[2], params[3], params[4], params[5]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getSHGDYS_APPLY, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is detached, return before touching any view or Toast.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // Ends the list's loading state whether or not data arrived.
            checkData.onRefreshComplete();
            if (result != null && !"".equals(result)) {
                // 提示消息来自网络
                /**
                 * 解析JSON
                 */
                System.out.println(result);
                try {

                    JSONObject obj = new JSONObject(result);
                    // optString gives "" when the key is missing, so a missing status counts as
                    // failure.
                    String type = obj.optString("status");
                    String info = obj.optString("info");
                    // The value is read as a string and parsed again as a JSONArray; a value that
                    // is not an array throws JSONException, which is caught below and shows no
                    // message.
                    String data = obj.optString("T_DATA_SHGDYS");
                    if (type.equals("true")) {
                        if (data != null && !data.equals("")) {

                            JSONArray arr = new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject YYSJobj = arr.getJSONObject(i);
                                // ENTRYID, CREATE_TIME and SHZT are required, since getString
                                // throws; a record without one stops the parse, but the earlier
                                // records of that page stay in Listselect.
                                String _entry_id = YYSJobj.getString("ENTRYID");
                                String _create_time = YYSJobj.getString("CREATE_TIME");
                                String SHZT = YYSJobj.getString("SHZT");
                                String BZ1 = YYSJobj.optString("BZ");
                                String TYPE=YYSJobj.optString("TYPE");
                                String time = MyUtil.changetimetJava(_create_time);
                                String BZ="";
                                // An empty or literal "null" reason is stored as "", so the
                                // adapter's check sees empty.
                                if(BZ1!=null&&!"".equals(BZ1)&&!"null".equals(BZ1)){
                                    BZ=BZ1;
                                }
                                // Codes become labels: "0" rejected, "1" approved, and "2" or any
                                // other value pending.
                                if(SHZT.equals("0")){
                                    SHZT="审核未通过";
                                }else if(SHZT.equals("1")){
                                    SHZT="审核已通过";
                                }else if(SHZT.equals("2")){
                                    SHZT="待审核";
                                }else {
                                    SHZT="待审核";
                                }
                                Map<String, Object> map = new HashMap<String, Object>();
                                // For example, ENTRYID "A1" with SHZT "1" gives a1 "A1(审核已通过)",
                                // and a2 is the converted time.
                                map.put("a1", _entry_id+"("+SHZT+")");
                                map.put("a2", time);
                                map.put("BZ",BZ);
                                map.put("SHZT",SHZT);
                                map.put("TYPE",TYPE);
                                Listselect.add(map);

                            }

                            // 去除重复记录
                            Set<Map<String, Object>> set = new HashSet<>();
                            List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
                            for (Map<String, Object> cd : Listselect) {
                                if (set.add(cd)) {
                                    newList.add(cd);
                                }
                            }
                            // Page 1 creates a new adapter; later pages put the whole deduplicated
                            // list into the adapter that an earlier page-1 load created.
                            if (rownum == 1) {
                                adapter = new CheckAdapter(getActivity(), newList);
                                checkData.setAdapter(adapter);
                            } else {
                                adapter.list = newList;
                                adapter.notifyDataSetChanged();
                            }
                            checkData.setEnables(false, true);
                            // This is the only place where the page advances.
                            rownum = rownum + 1;

                        } else {
                            // An empty data field means the service succeeded but returned no
                            // records; the message depends on whether this was the first page.
                            if (rownum == 1) {
                                Toast.makeText(getActivity(), "无相关审核记录！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "暂无更多审核记录！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // When status is not "true", the same first-page or later-page messages
                        // are shown.
                        if (rownum == 1) {
                            Toast.makeText(getActivity(), "无相关审核记录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "暂无更多审核记录！", Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // A null or empty result means the call returned nothing.
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * 提交HP系统申请报关单审核异步类
     */
    private class MyAsyncSHGDYSAPPLYTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("正在提交HP审核报关单...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Same layout as the list keys, except that the fourth slot is WYSHTPLB instead of
            // ROWNUM.
            String[] key = {"telephone", "ENTRYID", "SHTJ", "WYSHTPLB", "token", "type"};
            Object[] value = {params[0], params[1], params[2], params[3], params[4], params[5]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.SHGDYS_APPLY, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            if (result != null && !"".equals(result)) {
                // 提示消息来自网络
                /**
                 * 解析JSON
                 */
                System.out.println(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if the key is missing; the catch below only logs it, and no
                    // message is shown.
                    String T_DATA_SHGDYS = jsonObject.getString("T_DATA_SHGDYS");
                    if (T_DATA_SHGDYS != null && !T_DATA_SHGDYS.equals("")) {
                        JSONArray jsonarray = new JSONArray(T_DATA_SHGDYS);
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObj = jsonarray.getJSONObject(i);
                            // Each element carries a message, shown as a Toast, and its own
                            // status.
                            String info = jsonObj.getString("info");
                            String status = jsonObj.getString("status");
                            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                            // On success, the input is cleared and the history reloads from page 1
                            // with the same reset as lazyLoad.
                            if (status.equals("true")) {
                                etd_num.setText("");

                                String time = MyUtil.GetTImeAdd1min();
                                String token = "";
                                try {
                                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Listselect = new ArrayList<Map<String, Object>>();
                                rownum = 1;
                                new MyAsyncgetSHGDYSAPPLYTask().execute(User.telNum, "", "1", 1, token, type);

                            }
                        }
                    } else {
                        // An empty array string gets the server-error message.
                        Toast.makeText(getActivity(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
