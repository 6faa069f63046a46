/*
 * Shows a paged list of records keyed by ENTRYID, fetched from one of two web-service queries
 * depending on whether the fragment has arguments. With arguments it pages through the SeachEntry
 * query, filtered by the "flag" argument; without them it pages through the DZYYFK_List query.
 * lazyLoad starts page 1 once the view exists and the fragment is visible, and the list's
 * load-more callback asks for the page held in rownum. Each AsyncTask appends parsed rows to the
 * shared Listselect, drops duplicates, and then either installs a new CheckAdapter (page 1) or
 * swaps the adapter's list (later pages) before advancing rownum.
 */
package com.calneno.pj.tydic.pjtongguanbao.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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

public class YFKCQWJFragment extends LazyFragment {

    private RefreshableListView checkData;
    private CheckAdapter adapter;
    /**
     * Set only in onActivityCreated, so a lazyLoad call that comes before the views are bound does
     * nothing.
     */
    private boolean isPrepared;
    /**
     * The page number sent as ROWNUM. It is reset to 1 by lazyLoad and raised only after a page
     * yields rows; a value of 1 makes onPostExecute build a new adapter instead of updating the
     * old one.
     */
    private int rownum = 1;
    /**
     * Collects every row loaded since the last lazyLoad, duplicates included. Its map objects are
     * shared with the adapter, so the "open" key the adapter writes also lands here.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();
    /**
     * Null when the fragment has no arguments. The adapter uses that to switch to the expandable
     * feedback layout and click behaviour.
     */
    private String flag;
    private Button sub;


    public YFKCQWJFragment() {

    }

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
        lazyLoad();
        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoading() {
                // A fresh token is built for every request, exactly as in lazyLoad. If encryption
                // throws, the request still goes out with an empty token.
                String dateStr = MyUtil.GetTImeAdd1min();//可以获得有效时间
                String token = "";
                try {
                    token = MyUtil.EncryptDoNet("12345678", dateStr.getBytes());//加密得到Token
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getArguments() != null) {
                    flag = getArguments().getString("flag");
                    // Uses the current rownum and leaves Listselect alone, so the new page is
                    // appended to the rows already shown. The argument order (telephone, PCH,
                    // isQS, funcName, ROWNUM, token) must match the key array in the task.
                    new MyAsyncSeachEntryTask().execute(User.telNum, "", "1", flag, rownum, token);
                } else {
                    new MyAsyncDZYYFKListTask().execute(User.telNum, "2", rownum, token);//这个是查对照样反馈的
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Both conditions must hold, so a call before onActivityCreated or while the fragment is
        // not visible returns without loading.
        if (!isPrepared || !isVisible) {
            return;
        }
        String dateStr = MyUtil.GetTImeAdd1min();//可以获得有效时间
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", dateStr.getBytes());//加密得到令牌
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getArguments() != null) {
            flag = getArguments().getString("flag");//flag标记
            // Clearing Listselect and setting rownum to 1 makes every lazyLoad a fresh first page
            // that replaces the adapter rather than appending to it.
            Listselect = new ArrayList<Map<String, Object>>();
            rownum = 1;
            new MyAsyncSeachEntryTask().execute(User.telNum, "", "1", flag, 1, token);
        } else {
            Listselect = new ArrayList<Map<String, Object>>();
            rownum = 1;
            new MyAsyncDZYYFKListTask().execute(User.telNum, "2", 1, token);//这个是查对照样反馈的
        }
    }

    /**
     * listviewAdapter
     */
    public class CheckAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<Map<String, Object>> list;

        /**
         * Keeps the caller's list reference itself; the tasks later replace it through the list
         * field for pages after the first.
         */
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
            // Ids are plain positions, so they are not stable when the list is swapped.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The one-element array lets the anonymous listeners below reach the holder. The fresh
            // holder created here is thrown away when a recycled view supplies its own through its
            // tag.
            final ViewHolder vh[] = {new ViewHolder()};
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.checknum_list_item, null);
                vh[0].tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh[0].tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                vh[0].tvreason = (TextView) convertView.findViewById(R.id.tv_yy);
                vh[0].iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
                vh[0].item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                vh[0].fknr = (LinearLayout) convertView.findViewById(R.id.ll_fknr);
                vh[0].ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
                vh[0].ll2 = (LinearLayout) convertView.findViewById(R.id.ll2);
                vh[0].ed1 = (EditText) convertView.findViewById(R.id.edt1);
                vh[0].sub = (Button) convertView.findViewById(R.id.btn_subm);
                convertView.setTag(vh[0]);
            } else {
                vh[0] = (ViewHolder) convertView.getTag();
            }

            // Null flag means feedback rows: a1 with a2 in small grey HTML in one view and an
            // arrow shown. Search rows put a1 and a2 in separate views with no arrow.
            if (flag == null) {
                vh[0].iv_down.setVisibility(View.VISIBLE);
                vh[0].tvApart.setText(Html.fromHtml(list.get(position).get("a1").toString() + "<br><font color=grey><small>导入时间:" + list.get(position).get("a2").toString() + "</small></font></br>"));
                vh[0].tvtime.setText("");
            } else {
                vh[0].iv_down.setVisibility(View.GONE);
                vh[0].tvApart.setText((String) list.get(position).get("a1"));
                vh[0].tvtime.setText((String) list.get(position).get("a2"));
            }
            //展开状态随记录，不随复用的行
            vh[0].fknr.setVisibility(list.get(position).containsKey("open") ? View.VISIBLE : View.GONE);
            // Forced to 400 on every bind; layout-param heights are in pixels.
            vh[0].fknr.getLayoutParams().height = 400;
            // These views stay hidden in both modes in this fragment.
            vh[0].ll2.setVisibility(View.GONE);
            vh[0].ll1.setVisibility(View.GONE);
            vh[0].sub.setVisibility(View.GONE);
            vh[0].tvreason.setVisibility(View.GONE);
            vh[0].iv_down.setBackground(getResources().getDrawable(list.get(position).containsKey("open") ? R.drawable.img_rlv_up : R.drawable.img_rlv_arrow));
            vh[0].ed1.setHint("");
            // Only feedback rows carry "a3"; search rows lack it, so the cast gives null here.
            vh[0].ed1.setText((String) list.get(position).get("a3"));

            // Without a key listener the field takes no typed input, so the feedback text is
            // read-only.
            vh[0].ed1.setKeyListener(null);
            //触摸输入框时父控件不拦截事件，抬起后恢复
            vh[0].ed1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning false leaves the event to the EditText's own handling, so the
                    // field can still scroll its text while the list is told not to steal the
                    // gesture.
                    return false;
                }
            });

            // Re-attached on every bind so the click acts on this binding's position and holder,
            // not on those of a row the view showed before.
            vh[0].item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only feedback rows expand; clicks on search rows do nothing.
                    if (flag == null) {
                        if (vh[0].fknr.getVisibility() == View.GONE) {
                            // Storing "open" in the record map lets the next bind restore the
                            // expanded state. It also changes the map's equality in later
                            // de-duplication passes.
                            list.get(position).put("open", true);
                            vh[0].fknr.setVisibility(View.VISIBLE);
                            // For the last row, selecting it scrolls the list so the newly
                            // expanded panel comes into view.
                            if (position == list.size() - 1)
                                checkData.setSelection(position);
                            vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_up));
                        } else {
                            list.get(position).remove("open");
                            vh[0].fknr.setVisibility(View.GONE);
                            vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_arrow));
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout item;
            private TextView tvApart;
            private TextView tvtime;
            private TextView tvreason;
            private ImageView iv_down;
            private LinearLayout fknr, ll1, ll2;
            private EditText ed1;
            private Button sub;
        }
    }



    /**
     * 获取已签收列表
     */
    private class MyAsyncSeachEntryTask extends AsyncTask<Object, Integer, String> {

        /**
         * A new dialog is made for each task run. It cannot be cancelled and stays up until
         * onPostExecute dismisses it.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取已签收列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Keys and values are parallel arrays. Index i of params must be the value for key[i],
            // so the execute calls must keep this order.
            String[] key = {"telephone", "PCH", "isQS", "funcName", "ROWNUM", "token"};
            Object[] value = {params[0], params[1], params[2], params[3], params[4], params[5]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.SeachEntry, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached, no UI work is done.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // Ends the list's loading state whether or not data came back.
            checkData.onRefreshComplete();
            if (result != null && !"".equals(result)) {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String type = obj.optString("status");//状态
                    String info = obj.optString("info");
                    String data = obj.optString("T_DATA_ALL");
                    // Status must be exactly "true". optString returns "" for a missing key, so a
                    // missing status falls through to the "no records" toast.
                    if (type.equals("true")) {
                        // An empty data field leaves rownum unchanged, so the next load-more asks
                        // for the same page again.
                        if (data != null && !data.equals("")) {
                            JSONArray arr = new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject YYSJobj = arr.getJSONObject(i);
                                // getString throws JSONException if a field is missing. That is
                                // caught below after earlier rows of this page were already added
                                // to Listselect, and neither the adapter nor rownum is updated.
                                String _entry_id = YYSJobj.getString("ENTRYID");
                                String CREATE_TIME = YYSJobj.getString("CREATE_TIME");
                                String time = MyUtil.changetimetJava(CREATE_TIME);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("a1", _entry_id);
                                map.put("a2", time);
                                Listselect.add(map);
                            }

                            // HashMap equality compares contents, so rows whose entries all match
                            // keep only their first occurrence. For example, if page 2 repeats an
                            // ENTRYID with the same time from page 1, one row is shown. The pass
                            // runs over all of Listselect each time.
                            Set set = new HashSet();
                            List newList = new ArrayList();
                            for (Iterator iter = Listselect.iterator(); iter.hasNext(); ) {
                                Map<String, Object> cd = (Map<String, Object>) iter.next();
                                if (set.add(cd))
                                    newList.add(cd);
                            }

                            // Page 1 gets a new adapter. Later pages hand the de-duplicated list
                            // to the existing adapter and refresh it.
                            if (rownum == 1) {
                                adapter = new CheckAdapter(getActivity(), newList);
                                checkData.setAdapter(adapter);
                            } else {
                                adapter.list = newList;
                                adapter.notifyDataSetChanged();
                            }
                            checkData.setEnables(false, true);
                            // Advances only after rows were parsed. After page 1 loads, the next
                            // onLoading sends 2.
                            rownum = rownum + 1;
                        } else {
                            Toast.makeText(getActivity(), "无相关记录！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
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
     * 获取已反馈列表
     */
    private class MyAsyncDZYYFKListTask extends AsyncTask<Object, Integer, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取已反馈列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Parallel to the params of the no-argument execute calls: telephone, the "2" sent as
            // QYFKCLZT, ROWNUM, token.
            String[] key = {"telephone", "QYFKCLZT", "ROWNUM", "token"};
            Object[] value = {params[0], params[1], params[2], params[3]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.DZYYFK_List, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            checkData.onRefreshComplete();
            if (result != null && !"".equals(result)) {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String type = obj.optString("status");//状态
                    String info = obj.optString("info");
                    // This query returns its rows under T_DATA_CQWJGMX instead of T_DATA_ALL.
                    String data = obj.optString("T_DATA_CQWJGMX");
                    if (type.equals("true")) {
                        if (data != null && !data.equals("")) {
                            JSONArray arr = new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject YYSJobj = arr.getJSONObject(i);
                                String _entry_id = YYSJobj.getString("ENTRYID");
                                String QYFKCLJG = YYSJobj.getString("QYFKCLJG");
                                // IMPORTTIME fills a2, which the feedback layout shows as the
                                // import time.
                                String _create_time = YYSJobj.getString("IMPORTTIME");
                                String time = MyUtil.changetimetJava(_create_time);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("a1", _entry_id);
                                map.put("a2", time);
                                // a3 holds the text shown in the read-only field of the expanded
                                // panel.
                                map.put("a3", QYFKCLJG);
                                Listselect.add(map);//添加查询对象
                            }

                            // Equality here includes a3, so the same entry with a different
                            // QYFKCLJG stays as two rows.
                            Set set = new HashSet();
                            List newList = new ArrayList();
                            for (Iterator iter = Listselect.iterator(); iter.hasNext(); ) {
                                Map<String, Object> cd = (Map<String, Object>) iter.next();
                                if (set.add(cd))
                                    newList.add(cd);
                            }

                            // Same page-1 versus later-page handling as the search task, sharing
                            // the same adapter and rownum.
                            if (rownum == 1) {
                                adapter = new CheckAdapter(getActivity(), newList);
                                checkData.setAdapter(adapter);
                            } else {
                                adapter.list = newList;
                                adapter.notifyDataSetChanged();
                            }
                            checkData.setEnables(false, true);
                            rownum = rownum + 1;
                        } else {
                            Toast.makeText(getActivity(), "无相关记录！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any status other than "true" shows the feedback-specific no-records
                        // message.
                        Toast.makeText(getActivity(), "无相关反馈记录！", Toast.LENGTH_SHORT).show();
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
