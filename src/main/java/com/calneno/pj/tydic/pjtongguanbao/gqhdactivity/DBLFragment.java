/*
 * Shows one paged list of notices fetched from the GQJHMX web service and lets the user send
 * feedback on, or acknowledge, each row. lazyLoad and the list's load-more callback both start
 * MyAsyncgetGQJHMXTask. That task parses the JSON rows into maps, adds them to the shared
 * Listselect, removes duplicates and hands the result to CheckAdapter. A feedback button in each
 * row runs MyAsyncUpdateGQJHMXTask. When the server reports success, that task clears Listselect,
 * resets rownum to 1 and reloads the first page. Every request carries a token made by
 * MyUtil.EncryptDoNet over the string from MyUtil.GetTImeAdd1min.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBLFragment extends LazyFragment {

    private RefreshableListView checkData;
    // 适配器
    private CheckAdapter adapter;
    private Button sub;// 提交
    /**
     * Value sent as ROWNUM on the next load-more request. It is 1 before any page has loaded and
     * goes up by one after each successful page. A value of 1 also tells onPostExecute to build a
     * fresh adapter, or to clear the list when the server returns nothing.
     */
    private int rownum = 1;
    /**
     * Every row loaded since the last reset, across all pages. lazyLoad and a successful feedback
     * submit replace it with an empty list, and each list response appends to it.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();
    /**
     * Set once the views exist in onActivityCreated, so lazyLoad does not run before checkData has
     * been assigned.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent view, so the returned root is not attached here.
        View view = inflater.inflate(R.layout.fragment_cqwjg_wfk, null);
        checkData = (RefreshableListView) view.findViewById(R.id.lv_wfkcheck);
        sub = (Button) view.findViewById(R.id.btn_subm);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag must be set before lazyLoad, or its guard would return early and the first page
        // would never load.
        isPrepared = true;
        lazyLoad();

        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoading() {
                // Requests the page at the current rownum. Its rows are appended to Listselect
                // rather than replacing the list.
                String time = MyUtil.GetTImeAdd1min();
                String token = "";
                // If encryption throws, the token stays empty and the request is still sent.
                try {
                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new MyAsyncgetGQJHMXTask().execute(User.telNum, "1", rownum, token);

            }
        });

    }

    @Override
    protected void lazyLoad() {
        // Runs only once the views are ready and the fragment is visible, so a page that is never
        // shown makes no request.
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
        // Starting a new list and resetting rownum makes the response count as the first page, so
        // onPostExecute builds a new adapter instead of appending.
        Listselect = new ArrayList<Map<String, Object>>();
        rownum = 1;
        new MyAsyncgetGQJHMXTask().execute(User.telNum, "1", 1, token);
    }

    /**
     * 获取列表
     *
     */
    private class MyAsyncgetGQJHMXTask extends AsyncTask<Object, Integer, String> {

        /**
         * Blocking progress dialog, created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取列表...");
            // Not cancelable, so the user cannot use the list until the request returns.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {

            // These keys pair up by position with the execute arguments: telephone number, type,
            // row number and token.
            String[] key = {"telephone", "type", "ROWNUM", "token"};
            Object[] value = {params[0], params[1], params[2], params[3]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getGQJHMX, key, value);
            return result;

        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // A null activity means the fragment is detached, so it returns before touching any
            // views or Toasts.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // Ends the list's loading state whatever the response, so another load-more can start.
            checkData.onRefreshComplete();
            if (res != null && !"".equals(res)) {
                System.out.println(res);

                try {
                    JSONObject obj = new JSONObject(res);
                    String type = obj.optString("status");// 状态
                    String info = obj.optString("info");// 信息
                    String str = obj.optString("T_DATA_GQJHMX");// 结果集

                    // The status field arrives as text and is compared with "true". Any other
                    // value, including a missing field, goes to the no-data branch.
                    if (type.equals("true")) {
                        if (str != null && !str.equals("")) {
                            JSONArray arr = new JSONArray(str);
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject YYSJobj = arr.getJSONObject(i);

                                // Each row is kept only if this status is "true"; otherwise its
                                // info is shown as a Toast.
                                String itemStatus = obj.optString("status");// 状态
                                String itemInfo = obj.optString("info");// 信息
                                if (itemStatus.equals("true")) {
                                    String social = YYSJobj.getString("SOCAILCODE");
                                    String _hgtznr = YYSJobj.getString("HGTZNR");
                                    String _guid = YYSJobj.getString("GUID");
                                    String _create_time = YYSJobj.getString("IMPORTTIME");
                                    String sfxyfk = YYSJobj.getString("SFXYHZ");
                                    // IMPORTTIME is converted by MyUtil.changetimetJava before it
                                    // is stored for display.
                                    String time = MyUtil.changetimetJava(_create_time);
                                    // CheckAdapter reads these keys: a1 is the notice text, a2 the
                                    // display time, a3 the GUID sent with feedback, and sfxyfk
                                    // decides which button mode the row uses.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("a1", _hgtznr);
                                    map.put("a2", time);
                                    map.put("a3", _guid);
                                    map.put("sfxyfk", sfxyfk);
                                    Listselect.add(map);

                                } else {
                                    Toast.makeText(getActivity(), itemInfo, Toast.LENGTH_SHORT).show();
                                }

                            }

                            // HashSet compares maps by their contents. If two rows have the same
                            // text, time, GUID and flag, only the first is kept, and the original
                            // order is preserved. The set is rebuilt on every response, so it only
                            // filters what is currently in Listselect.
                            Set<Map<String, Object>> set = new HashSet<Map<String, Object>>();
                            List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
                            for (Map<String, Object> cd : Listselect) {
                                if (set.add(cd)) {
                                    newList.add(cd);
                                }
                            }

                            // On the first page, or when no adapter exists yet, a new adapter is
                            // built and attached. Later pages just swap in the deduplicated list.
                            if (adapter == null || rownum == 1) {
                                adapter = new CheckAdapter(getActivity(), newList);
                                checkData.setEnables(false, true);
                                checkData.setAdapter(adapter);
                            } else {
                                // The outer class can assign the inner adapter's private field
                                // directly. notifyDataSetChanged then redraws the list from it.
                                adapter.list = newList;
                            }
                            adapter.notifyDataSetChanged();
                            // 下一页行号
                            rownum++;

                        } else {
                            // Status was true but the data set was empty. rownum is not advanced,
                            // so the next load-more asks for the same row number again.
                            Toast.makeText(getActivity(), "无反馈列表！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // When rownum is still 1, no page has loaded yet, so the list is cleared.
                        // Otherwise the rows already shown stay and only a no-more-data message
                        // appears.
                        if (rownum == 1) {
                            checkData.setAdapter(null);
                            Toast.makeText(getActivity(), "无相关信息！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "暂无更多相关信息！", Toast.LENGTH_SHORT).show();
                        }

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
     * Binds each row map to an expandable item with a text box and a submit button. It writes an
     * "open" entry into the map so the expanded state survives when views are recycled.
     */
    public class CheckAdapter extends BaseAdapter {

        private List<Map<String, Object>> list;
        private LayoutInflater inflater;
        private Context context;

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
            // The row id is simply the position, so ids are only stable while the list contents
            // stay unchanged.
            return position;
        }

        /**
         * Caches a row's child views on the row view through its tag. The position field records
         * which row the view last showed.
         */
        private class ViewHolder {
            private TextView tvApart;
            private TextView tvtime;
            private TextView tvreason;
            private TextView tvsj;
            private LinearLayout item;
            private LinearLayout fknr;
            private ImageView iv_down;
            private EditText ed1;
            private Button sub;
            /**
             * Lets getView detect that a recycled view is now showing a different row.
             */
            private int position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 声明ViewHolder用来缓存进行加载
            final ViewHolder vh[] = new ViewHolder[1];
            // A one-element array holds the holder so the anonymous listeners can capture it, even
            // though the slot is reassigned when a view is recycled.
            vh[0] = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gqbl_list_item, null);
                vh[0].tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh[0].tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                vh[0].tvsj = (TextView) convertView.findViewById(R.id.tv_time);
                vh[0].item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                vh[0].iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
                vh[0].fknr = (LinearLayout) convertView.findViewById(R.id.ll_fknr);
                vh[0].sub = (Button) convertView.findViewById(R.id.btn_subm);
                vh[0].ed1 = (EditText) convertView.findViewById(R.id.edt1);
                convertView.setTag(vh[0]);
            } else {
                // 从缓存获取到数据
                vh[0] = (ViewHolder) convertView.getTag();
                // When a recycled view moves to another row, its text box is cleared so text typed
                // for one row does not show up under another. The same row keeps any unsent text.
                if (vh[0].position != position) {
                    vh[0].ed1.setText("");
                }
            }
            vh[0].position = position;

            // 设置属性

            vh[0].tvApart.setText(list.get(position).get("a1").toString());
            vh[0].tvsj.setVisibility(View.VISIBLE);
            vh[0].tvtime.setVisibility(View.GONE);
            // A flag of "2" hides the text box and labels the button as read. Any other value
            // shows the box and a feedback label.
            if (list.get(position).get("sfxyfk").toString().equals("2")) {
                vh[0].ed1.setVisibility(View.GONE);
                vh[0].sub.setText("已读");
            } else {
                vh[0].ed1.setVisibility(View.VISIBLE);
                vh[0].sub.setText("反馈");
            }

            vh[0].tvsj.setText("海关通知时间：" + list.get(position).get("a2").toString());
            // Expansion is restored from the row map rather than from the view, because a recycled
            // view may still carry another row's state.
            vh[0].fknr.setVisibility(list.get(position).get("open") != null ? View.VISIBLE : View.GONE);
            vh[0].iv_down.setBackground(getResources().getDrawable(list.get(position).get("open") != null ? R.drawable.img_rlv_up : R.drawable.img_rlv_arrow));

            // While the finger is down, the list is told not to intercept touches, so the text box
            // can scroll and take input. Interception is allowed again on ACTION_UP.
            vh[0].ed1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //请求父视图不去拦截触摸事件，否则该事件按以下方法无法响应
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            //请求父视图去拦截触摸事件
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning false leaves normal handling to the EditText, so focus and the
                    // cursor still work.
                    return false;
                }
            });


            // Toggles the feedback panel and records the state as "open" in the row map. If the
            // last row is expanded, setSelection moves to it so the panel can be seen.
            vh[0].item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View argv) {
                    if (vh[0].fknr.getVisibility() == View.GONE) {
                        list.get(position).put("open", "1");
                        vh[0].fknr.setVisibility(View.VISIBLE);
                        if (position == list.size() - 1) {
                            checkData.setSelection(position);
                        }

                        vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_up));
                    } else {
                        list.get(position).remove("open");
                        vh[0].fknr.setVisibility(View.GONE);
                        vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_arrow));
                    }
                }
            });

            // The submit button always sends the row's GUID (a3).
            vh[0].sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View argv) {
                    // Only a flag of "1" requires text. Blank or whitespace-only input shows a
                    // prompt and sends nothing.
                    if (list.get(position).get("sfxyfk").toString().equals("1")) {
                        if (vh[0].ed1.getText() != null && !"".equals(vh[0].ed1.getText().toString().trim())) {

                            String time = MyUtil.GetTImeAdd1min();
                            String token = "";
                            try {
                                token = MyUtil.EncryptDoNet("12345678",
                                        time.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new MyAsyncUpdateGQJHMXTask().execute(
                                    User.telNum,
                                    list.get(position).get("a3").toString(),
                                    vh[0].ed1.getText().toString(), token);

                        } else {
                            Toast.makeText(getActivity(),
                                    "请输入反馈的内容！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        String time = MyUtil.GetTImeAdd1min();
                        String token = "";
                        try {
                            token = MyUtil.EncryptDoNet("12345678",
                                    time.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For any other flag, for example "2", the request is sent with empty
                        // feedback content.
                        new MyAsyncUpdateGQJHMXTask().execute(
                                User.telNum,
                                list.get(position).get("a3").toString(),"", token);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * 提交反馈内容
     *
     */
    private class MyAsyncUpdateGQJHMXTask extends AsyncTask<String, Integer, String> {
        /**
         * Same blocking progress dialog as the list task, shown for the length of the submit.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage("正在提交反馈内容...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Keys in the same order as the execute arguments: telephone number, row GUID,
            // feedback text and token.
            String[] key = {"telephone", "GUID", "QYZKYY", "token"};
            Object[] value = {params[0], params[1], params[2], params[3]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.UpdateGQJHMX, key, value);

            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            if (res != null && !"".equals(res)) {
                System.out.println(res);
                try {
                    JSONObject obj = new JSONObject(res);
                    // getString throws if T_DATA_PDYY is missing. That lands in the JSONException
                    // catch, which only prints the stack trace, so the user sees no message.
                    String str = obj.getString("T_DATA_PDYY");// 结果集
                    if (str != null && !str.equals("")) {
                        JSONArray arr = new JSONArray(str);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject YYSJobj = arr.getJSONObject(i);
                            String info = YYSJobj.getString("info");// 反馈信息
                            String status = YYSJobj.getString("status");
                            // Every result entry's info is shown, whether it succeeded or failed.
                            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();

                            // On success the list restarts from page one, so it shows the server's
                            // current state after the feedback. Each successful entry in the array
                            // starts its own reload.
                            if (status.equals("true")) {
                                String time = MyUtil.GetTImeAdd1min();
                                String token = "";
                                try {
                                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Listselect = new ArrayList<Map<String, Object>>();
                                rownum = 1;
                                new MyAsyncgetGQJHMXTask().execute(User.telNum, "1", 1, token);
                            }
                        }


                    } else {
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
