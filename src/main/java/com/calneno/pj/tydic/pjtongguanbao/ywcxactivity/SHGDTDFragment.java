/*
 * Shows a paged list from the getSHGDTD service, searched by company code or by a number scanned
 * with CaptureActivity. Each row shows an entry id and a formatted time, and tapping a row shows
 * its rejection reason. A load starts from lazyLoad when the fragment becomes visible, from a scan
 * result, or from the list's load-more callback; each one resets or keeps rownum and runs
 * MyAsyncgetSHGDTDTask. The task appends rows to Listselect, rebinds a de-duplicated copy through
 * CheckAdapter, and advances rownum after each page with data, so the next load-more asks for the
 * following page.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywcxactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.camera.CaptureActivity;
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

public class SHGDTDFragment extends LazyFragment {
    private RefreshableListView checkData;
    private CheckAdapter adapter;
    private Button btn_sub;
    private ClearEditText etd_num;
    private Button scan;
    /**
     * Page number sent as ROWNUM. It starts at 1, every fresh search resets it to 1, and it grows
     * only in onPostExecute after a page with data, so a failed or empty page is requested again
     * on the next load-more.
     */
    private int rownum = 1;
    /**
     * Code sent as compcode on load-more. lazyLoad sets it to User.idCode and a scan replaces it
     * with the scanned number, so paging continues whichever search started last.
     */
    private String checkid = null;
    private boolean isPrepared;
    /**
     * Every row received since the last reset, duplicates included; the adapter gets a
     * de-duplicated copy rather than this list.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hpsh_main, null);
        checkData = (RefreshableListView ) view.findViewById(R.id.lv_wfkcheck);
        etd_num = (ClearEditText) getActivity().findViewById(R.id.et_idNum);
        scan = (Button) getActivity().findViewById(R.id.btn_sm);
        btn_sub = (Button) view.findViewById(R.id.btn_subm);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared= true;
        // lazyLoad runs before the lines below, so on first creation the field ends up filled with
        // User.idCode and locked, even though lazyLoad cleared and unlocked it.
        lazyLoad();
        btn_sub.setVisibility(View.GONE);
        scan.setVisibility(View.VISIBLE);
        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                //不做处理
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
                // The reset applies only while no page has come back with data; after that,
                // load-more keeps the rows already shown and adds the next page.
                if(rownum ==1){
                    Listselect = new ArrayList<Map<String, Object>>();
                }
                new  MyAsyncgetSHGDTDTask().execute(User.telNum,checkid,rownum,token);
            }
        });
        etd_num.setText(User.idCode);
        etd_num.setEnabled(false);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent= new Intent(getActivity(),CaptureActivity.class);
                // Request code 1 is the value onActivityResult checks to recognise the scanner's
                // reply.
                startActivityForResult(mIntent, 1);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode ==1) {
            // The scanner returns the number under the num extra. It becomes checkid and starts a
            // new search from page 1, which drops the rows of the previous search.
            String res = data.getStringExtra("num");
            etd_num.setText(res);
            String time = MyUtil.GetTImeAdd1min();
            String token = "";
            try {
                token = MyUtil.EncryptDoNet("12345678", time.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkid = res;
            Listselect = new ArrayList<Map<String, Object>>();
            rownum = 1;
            new MyAsyncgetSHGDTDTask().execute(User.telNum,checkid,rownum,token);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        etd_num.setHint("请输入报关单号:");
        etd_num.setText("");
        etd_num.setEnabled(true);
        btn_sub.setVisibility(View.GONE);
        scan.setVisibility(View.VISIBLE);
        String time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each time the fragment becomes visible, the search goes back to the company code from
        // page 1, replacing any scanned number.
        checkid = User.idCode;
        Listselect = new ArrayList<Map<String, Object>>();
        rownum = 1;
        new  MyAsyncgetSHGDTDTask().execute(User.telNum,User.idCode,rownum,token);

    }
    public class CheckAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> list;
        private LayoutInflater inflater;
        public CheckAdapter(Context context, List<Map<String, Object>> list) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checknum_list_item, null);
                vh.tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh.tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }
            vh.tvApart.setText((String) list.get(position).get("a1"));
            vh.tvtime.setText((String) list.get(position).get("a2"));
            // The listener is set on every bind, not only on inflate. A recycled row must report
            // the reason of the item it now shows, which it reaches through the captured final
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String BZ =(String)list.get(position).get("BZ");
                    // A missing or empty reason gets a fixed no-reason title. So does the literal
                    // text null, which is what a JSON null becomes when read as a string.
                    if(BZ == null||"".equals(BZ)||"null".equals(BZ)){
                        new AlertDialog.Builder(getActivity())
                                .setTitle("暂无不通过原因！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }else{
                        BZ = list.get(position).get("BZ").toString();
                        new AlertDialog.Builder(getActivity())
                                .setTitle("不通过原因："+BZ)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });
            return convertView;
        }
        private class ViewHolder{
            private TextView tvApart;
            private TextView tvtime;
        }
    }
    /**
     *  获取事后改单预审申请历史列表
     */
    private class MyAsyncgetSHGDTDTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取事后改单预审申请历史列表...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(Object... params) {
            String[] key = { "telephone", "compcode","ROWNUM", "token"};
            // Values are matched by position to the keys, so every execute call must pass
            // telephone, code, page and token in this order.
            Object[] value = {params[0], params[1],params[2], params[3]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getSHGDTD, key, value);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // The refresh indicator is completed before the result is checked, so it is also
            // cleared on an empty reply.
            checkData.onRefreshComplete();
            if (result == null || "".equals(result)) {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println(result);
            try {
                JSONObject jsonObj = new JSONObject(result);
                String type = jsonObj.optString("status");
                String data = jsonObj.optString("T_DATA_SHGDTD");
                // Rows are read only when status is the text true and T_DATA_SHGDTD is non-empty.
                // Otherwise a no-records toast is shown and rownum stays unchanged.
                if(type.equals("true")){
                    if(data!= null&&!data.equals("")){
                        JSONArray arr = new JSONArray(data);
                        for (int i=0;i<arr.length();i++){
                            JSONObject YYSJobj = arr.getJSONObject(i);
                            // ENTRYID and DRSJ are required: getString throws and abandons the
                            // page if either is missing. BGDJTYY is optional, and optString reads
                            // it as an empty string when it is absent.
                            String _entry_id = YYSJobj.getString("ENTRYID");
                            String _create_time = YYSJobj.getString("DRSJ");
                            String BZ =YYSJobj.optString("BGDJTYY");
                            String time = MyUtil.changetimetJava(_create_time);
                            Map<String,Object> listitem = new HashMap<String,Object>();
                            listitem.put("a1",_entry_id);
                            listitem.put("a2",time);
                            listitem.put("BZ",BZ);
                            Listselect.add(listitem);
                        }
                        // HashSet compares maps by their contents, so rows with the same id, time
                        // and reason appear once, in first-seen order. For example, if pages 1 and
                        // 2 both carry id X with the same time and reason, Listselect holds two
                        // entries but newList holds one.
                        Set set = new HashSet();
                        List newList = new ArrayList();
                        for (Map<String,Object> cd:Listselect) {
                            if(set.add(cd)){
                                newList.add(cd);
                            }
                        }
                        // The first page gets a new adapter on the list view. Later pages only
                        // swap the existing adapter's list and notify it, so the list view stays
                        // bound to one adapter as it grows.
                        if (rownum == 1) {
                            adapter = new CheckAdapter(getActivity(), newList);
                            checkData.setAdapter(adapter);
                        } else {
                            adapter.list = newList;
                            adapter.notifyDataSetChanged();
                        }
                        checkData.setEnables(false,true);
                        // Advanced only here, after a page with data has been shown. For example,
                        // once page 1 is displayed rownum becomes 2, so the next load-more sends
                        // ROWNUM 2.
                        rownum = rownum+1;
                    }else{
                        Toast.makeText(getActivity(), "无相关审核记录！", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "无相关审核记录！", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
