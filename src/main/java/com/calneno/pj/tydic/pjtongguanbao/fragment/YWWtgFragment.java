/*
 * Shows a paged list of entries fetched from the SeachEntry web service with isQS "ALL", and opens
 * a dialog with a row's reason text when the row is tapped. lazyLoad loads the first page once the
 * views exist and the fragment is visible, and the list's onLoading callback loads later pages,
 * both through MyAsyncSeachEntryTask. onPostExecute turns each returned row into a map of ENTRYID,
 * formatted time and reason, appends it to Listselect, drops repeated rows and hands the result to
 * CheckAdapter. Listselect and rownum carry the paging state between requests, and only lazyLoad
 * resets them.
 */
package com.calneno.pj.tydic.pjtongguanbao.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class YWWtgFragment extends LazyFragment {
    /**
     * Becomes true in onActivityCreated after checkData is found. lazyLoad returns early before
     * that.
     */
    private boolean isPrepared;
    private RefreshableListView checkData;
    private CheckAdapter adapter;
    private Button sub;
    private String flag;
    /**
     * Page number sent as ROWNUM. At 1 onPostExecute builds a new adapter, and each page that
     * returns rows adds one.
     */
    private int rownum = 1;
    /**
     * Accumulates every row map since the last lazyLoad, repeats included. Repeats are removed
     * only in the copy shown by the adapter.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cqwjg_wfk, null);
        checkData = (RefreshableListView) view.findViewById(R.id.lv_wfkcheck);
        sub = (Button) view.findViewById(R.id.btn_subm);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        // Runs the first load here for a fragment that is already visible when its activity is
        // created. The isVisible check inside lazyLoad still applies.
        lazyLoad();

        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoading() {
                // The token is a time string from MyUtil.GetTImeAdd1min encrypted by
                // MyUtil.EncryptDoNet. If encryption throws, the request is sent with an empty
                // token.
                String time = MyUtil.GetTImeAdd1min();
                String token = "";
                try {
                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flag = getArguments().getString("flag");
                // Uses the current rownum unchanged, which after a successful load already points
                // at the next page.
                new MyAsyncSeachEntryTask().execute(User.telNum, "", "ALL", flag, rownum, token);

            }
        });
    }

    @Override
    protected void lazyLoad() {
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
        flag = getArguments().getString("flag");
        // Resetting Listselect and rownum starts paging over, so the next result builds a new
        // adapter rather than adding to stale rows.
        Listselect = new ArrayList<Map<String, Object>>();
        rownum = 1;
        new MyAsyncSeachEntryTask().execute(User.telNum, "", "ALL", flag, 1, token);

    }

    /**
     * Runs one SeachEntry request in the background. The six execute arguments are matched by
     * position to the key names telephone, PCH, isQS, funcName, ROWNUM and token.
     */
    private class MyAsyncSeachEntryTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取未通过列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {

            // create parameter key
            String[] key = new String[]{"telephone", "PCH", "isQS", "funcName", "ROWNUM", "token"};
            //create parameter value
            Object[] value = new Object[]{params[0], params[1], params[2], params[3], params[4], params[5]};
            //create result
            String result = WebServiceUtils.getWebSertviceJson(ApiService.SeachEntry, key, value);
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached, the response is ignored entirely.
            if (getActivity() == null) {
                return;
            }
            // Closing the dialog and the loading indicator before parsing means they end even when
            // the JSON is rejected.
            pd.dismiss();
            //这里返回结果数据格式为json格式
            checkData.onRefreshComplete();

            if (result != null && !"".equals(result)) {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);

                    String type = obj.optString("status");
                    String info = obj.optString("info");
                    String data = obj.optString("T_DATA_ALL");

                    if (type.equals("true")) {
                        if (data != null && !data.equals("")) {
                            JSONArray arr = new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject YYSJobj = arr.getJSONObject(i);
                                // ENTRYID and CREATE_TIME use getString, so a row missing either
                                // throws and the catch ends the page. Earlier rows from that page
                                // remain in Listselect, but the adapter is not updated and rownum
                                // stays put.
                                String _entry_id = YYSJobj.getString("ENTRYID");
                                String BZ1 = YYSJobj.optString("SHYY");
                                String BZ2 = YYSJobj.optString("KSDSHYY");
                                String CREATE_TIME = YYSJobj.getString("CREATE_TIME");
                                String time = MyUtil.changetimetJava(CREATE_TIME);
                                String BZ;
                                // SHYY is preferred, but empty text or the text "null" counts as
                                // absent. For example, SHYY "null" with KSDSHYY "X" gives BZ "X".
                                // KSDSHYY is taken as it is, so BZ can still be empty or "null",
                                // which the click handler checks again.
                                if (BZ1 != null && !"".equals(BZ1) && !"null".equals(BZ1)) {
                                    BZ = BZ1;
                                } else {
                                    BZ = BZ2;
                                }
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("a1", _entry_id);
                                map.put("a2", time);
                                map.put("BZ", BZ);
                                Listselect.add(map);
                            }
                            //去重

                            Set set = new HashSet();
                            // Two maps are equal when all their entries match, so a row repeated
                            // with the same ENTRYID, time and BZ is kept once, at its first
                            // position. Rows differing only in BZ both remain.
                            List newList = new ArrayList();
                            for (Iterator iter = Listselect.iterator(); iter.hasNext(); ) {
                                Map<String, Object> cd = (Map<String, Object>) iter.next();
                                if (set.add(cd))
                                    newList.add(cd);
                            }

                            // Page one installs a new adapter. Later pages give the existing
                            // adapter the full filtered list of every page so far and ask it to
                            // redraw.
                            if (rownum == 1) {
                                adapter = new CheckAdapter(getActivity(), newList);
                                checkData.setAdapter(adapter);
                            } else {
                                adapter.list = newList;
                                adapter.notifyDataSetChanged();
                            }
                            checkData.setEnables(false, true);
                            // Moves forward only after a page with rows. A "no records" reply
                            // leaves rownum unchanged, so the next scroll requests the same page.
                            rownum = rownum + 1;
                        } else {
                            Toast.makeText(getActivity(), "无相关记录！", Toast.LENGTH_SHORT).show();
                        }


                    }
                    else {
                        Toast.makeText(getActivity(), "无相关记录！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Lists a1 (ENTRYID) and a2 (time) for each row and shows the row's BZ on tap. Its list field
     * is reassigned by onPostExecute when more pages arrive.
     */
    public class CheckAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<Map<String, Object>> list;

        public CheckAdapter(Context context, List<Map<String, Object>> carCheckList) {

            this.context = context;
            this.list = carCheckList;
            this.inflater = LayoutInflater.from(context);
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

            } else {

                // Recycled rows take their TextViews from the ViewHolder saved in the tag,
                // avoiding repeated findViewById.
                vh = (ViewHolder) convertView.getTag();
            }

            vh.tvApart.setText((String) list.get(position).get("a1"));
            vh.tvtime.setText((String) list.get(position).get("a2"));

            // A listener is set on every bind, not only on inflation, because a recycled view must
            // show the BZ of the row it now displays.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads BZ from list at click time, so the text comes from whatever list the
                    // adapter holds when the row is tapped.
                    String BZ = (String) list.get(position).get("BZ");
                    // Repeats the empty and "null" test because the KSDSHYY fallback may itself be
                    // empty or "null". In that case the dialog shows only a title saying no reason
                    // is available.
                    if (BZ != null && !"".equals(BZ) && !"null".equals(BZ)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("不通过原因")
                                .setMessage(BZ)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("暂无不通过原因！")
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

        private class ViewHolder {
            private TextView tvApart;
            private TextView tvtime;
        }
    }
}
