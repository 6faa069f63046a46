/*
 * Shows a pull-to-load-more list of declaration records and lets the user send a feedback reason
 * for one of them. It works in one of two modes. With fragment arguments it pages through a search
 * by the given flag (MyAsyncSeachEntryTask); without them it pages through the not-yet-fed-back
 * list (MyAsyncDZYYFKListTask). Both tasks append parsed rows to the shared Listselect, drop
 * duplicates, bind the result to CheckAdapter and advance rownum, so page 1 needs Listselect and
 * rownum reset first while later pages reuse them. A submit from an expanded row runs
 * MyAsyncDZYYFKINFOTask, which on success clears the list and reloads page 1 of the unfed list.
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
import android.widget.CheckBox;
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

public class WFKCQWJFragment extends LazyFragment {

    /**
     * Receives every loaded page; its refresh listener only acts on onLoading, so only loading
     * more at the bottom fetches data.
     */
    private RefreshableListView checkData;// 数据列表
    private CheckAdapter adapter;
    /**
     * Set once the views exist in onActivityCreated; lazyLoad does nothing until this and
     * isVisible are both true.
     */
    private boolean isPrepared;
    private Button sub;// 提交按钮
    /**
     * Also read by CheckAdapter: null selects the expandable layout with reason text, non-null the
     * flat search layout with no expanding.
     */
    private String flag;// 判读标记（为空是 未反馈，为字符串时是查单号）
    /**
     * Page number sent as ROWNUM. It starts at 1, goes up by one after each non-empty successful
     * page, and goes back to 1 on every fresh load, so a failed or empty page is asked for again
     * with the same number.
     */
    private int rownum = 1;

    /**
     * Accumulates every row fetched since the last reset; the adapter is given a de-duplicated
     * copy of it, not this list itself.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<>();

    /**
     * Only inflates the layout and looks up the two views; loading starts later, in
     * onActivityCreated through lazyLoad.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cqwjg_wfk, null);

        checkData=(RefreshableListView) view.findViewById(R.id.lv_wfkcheck);//数据列表
        sub = (Button) view.findViewById(R.id.btn_subm);//提交按钮

        return view;
    }

    /**
     * The call order matters: isPrepared must be true before lazyLoad, or the first visible load
     * would be skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();

        // onRefreshing is left empty, so a pull from the top reloads nothing; only onLoading
        // fetches the next page.
        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }
            /*
                上拉加载
             */
            @Override
            public void onLoading() {

                /**
                 * 获取手机号码与制定密钥
                 */
                String time = MyUtil.GetTImeAdd1min();
                // Stays empty if EncryptDoNet throws, and the request is then still sent with the
                // empty token.
                String token = "";
                try {
                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same mode test as lazyLoad, but it passes the current rownum and keeps
                // Listselect, so the next page is added after the rows already shown.
                if (getArguments() != null) {
                    flag = getArguments().getString("flag");
                    new MyAsyncSeachEntryTask().execute(User.telNum, "", "0", flag, rownum, token);
                } else {
                    new MyAsyncDZYYFKListTask().execute(User.telNum, "1", rownum, token);
                }

            }
        });

    }


    /*
        懒加载
     */
    @Override
    protected void lazyLoad() {
        // Guards against loading before the views exist or while the fragment is hidden, since
        // lazyLoad is called from both onActivityCreated and the LazyFragment visibility handling.
        if (!isPrepared || !isVisible) {
            return;
        }

        /**
         * 获取手机号码与制定密钥
         */
        String time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }


        //判断是通过单号查询调用 还是 调用数据列表 true单号查询 false 数据列表
        if (getArguments() != null) {
            // Takes flag again on each load so the adapter's mode test matches the arguments given
            // to this fragment.
            flag = getArguments().getString("flag");
            // A new list and rownum 1 make the task's rownum == 1 branch build a fresh adapter, so
            // stale rows are dropped instead of merged.
            Listselect = new ArrayList<>();
            rownum = 1;
            new MyAsyncSeachEntryTask().execute(User.telNum, "", "0", flag, 1, token);
        } else {
            Listselect = new ArrayList<>();
            rownum = 1;
            // The literal 1 is the page number; the "1" before it is sent as QYFKCLZT.
            new MyAsyncDZYYFKListTask().execute(User.telNum, "1", 1, token);
        }
    }

    /**
     * @类名: CheckAdapter
     * @描述:数据列表 适配器
     */
    public class CheckAdapter extends BaseAdapter {
        /**
         * Replaced directly by the tasks when a later page arrives (adapter.list = newList), so it
         * always holds the latest de-duplicated list.
         */
        private List<Map<String, Object>> list;
        private LayoutInflater inflater;
        @SuppressWarnings("unused")
        private Context context;

        /**
         * The list is not copied; the "open" flag set in getView is written into these row maps.
         */
        @SuppressWarnings("unchecked")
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
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A one-element array lets the click and touch listeners below, which must capture
            // final variables, reach the holder of the row view being reused.
            final ViewHolder[] vh = {new ViewHolder()};

            // New row views get their child views looked up once and saved as the tag; reused row
            // views read that same holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checknum_list_item, null);

                vh[0].tvApart=(TextView) convertView.findViewById(R.id.tv_apartmentitem);//导出单号
                vh[0].tvtime=(TextView) convertView.findViewById(R.id.tv_numberitem);//导出时间
                vh[0].tvreason=(TextView) convertView.findViewById(R.id.tv_yy);//原因
                vh[0].item=(LinearLayout) convertView.findViewById(R.id.ll_item);//行布局
                vh[0].fknr=(LinearLayout) convertView.findViewById(R.id.ll_fknr);//返回内容
                vh[0].cb1=(CheckBox) convertView.findViewById(R.id.cb1);//补舱单
                vh[0].cb2=(CheckBox) convertView.findViewById(R.id.cb2);//修改舱单件数/重量
                vh[0].cb3=(CheckBox) convertView.findViewById(R.id.cb3);//修改报关单
                vh[0].cb4=(CheckBox) convertView.findViewById(R.id.cb4);//手册增量
                vh[0].iv_down=(ImageView) convertView.findViewById(R.id.iv_down);//向下图标
                vh[0].ed1=(EditText) convertView.findViewById(R.id.edt1);//备注
                vh[0].sub=(Button) convertView.findViewById(R.id.btn_subm);//提交

                convertView.setTag(vh[0]);
            } else {
                vh[0] = (ViewHolder) convertView.getTag();
            }

            //判断是否通过单号查询而来 是：不显示右下角箭头，不可展开；否 ：列表查询，出现右下角箭头，可展开
            if (flag == null) {
                vh[0].iv_down.setVisibility(View.VISIBLE);
                // The unfed-list row puts the number (a1) and a smaller grey import time (a2) into
                // one HTML-styled text and clears tvtime; a3 goes to the reason line.
                vh[0].tvApart.setText(Html.fromHtml(list.get(position).get("a1").toString()+"<br><font color=grey><small>导入时间:" + list.get(position).get("a2").toString()+ "</small></font></br>"));
                vh[0].tvtime.setText("");
                vh[0].tvreason.setText((String) list.get(position).get("a3"));
            }else {
                // Search rows have no a3 or a4, so only the number and time are shown and the
                // expand arrow is hidden.
                vh[0].iv_down.setVisibility(View.GONE);
                vh[0].tvApart.setText((String) list.get(position).get("a1"));
                vh[0].tvtime.setText((String) list.get(position).get("a2"));
            }

            //行复用到另一条记录时清空勾选与备注；展开状态随记录
            if (vh[0].record != list.get(position)) {
                // Compared by reference: a recycled row view holding another record's map gets its
                // checkboxes and note cleared, so no input carries over to a different record,
                // while redrawing the same record keeps what was typed.
                vh[0].record = list.get(position);
                vh[0].cb1.setChecked(false);
                vh[0].cb2.setChecked(false);
                vh[0].cb3.setChecked(false);
                vh[0].cb4.setChecked(false);
                vh[0].ed1.setText("");
            }
            // The expanded state lives in the row map as the presence of "open", not in the view,
            // so scrolling a row away and back keeps it open or closed.
            vh[0].fknr.setVisibility(list.get(position).containsKey("open") ? View.VISIBLE : View.GONE);
            vh[0].iv_down.setBackground(getResources().getDrawable(list.get(position).containsKey("open") ? R.drawable.img_rlv_up : R.drawable.img_rlv_arrow));

            // The listener is set again on every bind, replacing the one from the previous record.
            vh[0].ed1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the list from taking over the touch while the note field is touched,
                    // so text in the field can be scrolled or selected; it is released on
                    // ACTION_UP. Returning false still lets the EditText handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    return false;
                }
            });

                /*
                    列表行点击事件
                 */
            vh[0].item.setOnClickListener(new View.OnClickListener() {
                // Reads position and vh[0] from the latest getView call for this row view, because
                // each bind replaces the listener.
                public void onClick(View view) {
                    // Only the unfed-list mode expands rows; in search mode a click does nothing,
                    // so the feedback panel never opens there.
                    if (flag == null) {
                        if (vh[0].fknr.getVisibility() == View.GONE) {
                            // Writing "open" into the shared row map keeps the state when the view
                            // is recycled; the icon change below mirrors what getView draws from
                            // the same key.
                            list.get(position).put("open", true);
                            vh[0].fknr.setVisibility(View.VISIBLE);

                            //判断是否是尾行，最尾行是否到最顶上
                            if (position == list.size() - 1) {
                                // Expanding the last row would open its panel below the visible
                                // area, so the list scrolls to put that row at the top.
                                checkData.setSelection(position);
                            }
                            //改变向下图标
                            vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_up));
                        } else {
                            list.get(position).remove("open");
                            vh[0].fknr.setVisibility(View.GONE);
                            //改变向下图标
                            vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_arrow));
                        }
                    }
                }
            });

            /*
                提交按钮事件
             */
            vh[0].sub.setOnClickListener(new View.OnClickListener() {
                // The panel with this button is only shown for rows expanded in unfed-list mode,
                // and only that mode's rows carry a4 (GUID), which is read below.
                public void onClick(View view) {

                    // At least one checkbox or a non-empty note is required. This also guarantees
                    // fkyy below is not empty before its last character is cut.
                    if (!vh[0].cb1.isChecked() && !vh[0].cb2.isChecked() && !vh[0].cb3.isChecked() && !vh[0].cb4.isChecked() && "".equals(vh[0].ed1.getText().toString())) {
                        Toast.makeText(getActivity(), "请选择或填写反馈原因！", Toast.LENGTH_SHORT).show();
                    } else {


                        String yy1 = "";
                        String yy2 = "";
                        String yy3 = "";
                        String yy4 = "";
                        String yy5 = "";


                        if (vh[0].cb1.isChecked()) {
                            yy1 = "补舱单,";
                        }
                        if (vh[0].cb2.isChecked()) {
                            yy2 = "修改舱单件数/重量,";
                        }
                        if (vh[0].cb3.isChecked()) {
                            yy3 = "修改报关单,";
                        }
                        if (vh[0].cb4.isChecked()) {
                            yy4 = "手册增量,";
                        }
                        if (!"".equals(vh[0].ed1.getText().toString())) {
                            yy5 = vh[0].ed1.getText().toString() + ",";
                        }

                        // Each chosen part ends with a comma. For example, with cb1 and cb3
                        // checked and note "abc" this gives "补舱单,修改报关单,abc,".
                        String fkyy = yy1 + yy2 + yy3 + yy4 + yy5;
                        // Drops the trailing comma, so the example becomes "补舱单,修改报关单,abc". A
                        // comma typed into the note is kept as part of the text.
                        fkyy = fkyy.subSequence(0, fkyy.length() - 1).toString();

                        /**
                         * 获取手机号码与制定密钥
                         */
                        String time = MyUtil.GetTImeAdd1min();
                        String token = "";
                        try {
                            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Sends the phone number, the joined reason, the row's number (a1), its
                        // GUID (a4) and the token, in the order of MyAsyncDZYYFKINFOTask's keys.
                        new MyAsyncDZYYFKINFOTask().execute(User.telNum, fkyy, list.get(position).get("a1").toString(), list.get(position).get("a4").toString(), token);
                    }
                }
            });

            return convertView;
        }

        /*
            列表展示项
         */
        private class ViewHolder {
            private LinearLayout item, fknr;
            private TextView tvApart, tvtime, tvreason;
            private CheckBox cb1, cb2, cb3, cb4;
            private EditText ed1;
            private ImageView iv_down;
            private Button sub;
            /**
             * The row map this holder last showed, compared by reference in getView to notice when
             * the view is reused.
             */
            private Map<String, Object> record;
        }
    }

    /**
     * @类名: MyAsyncSeachEntryTask
     * @描述:通过单号查询
     */
    private class MyAsyncSeachEntryTask extends AsyncTask<Object, Integer, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog that cannot be cancelled blocks input until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取未签收列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // The keys are paired by index with the execute arguments: phone, PCH (passed as ""),
            // isQS ("0"), funcName (the flag), ROWNUM and token.
            String[] key = {"telephone", "PCH", "isQS", "funcName", "ROWNUM","token"};

            Object[] value = {params[0], params[1], params[2], params[3], params[4],params[5]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.SeachEntry, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached to an activity, the result is ignored before
            // any view or Toast is touched.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // Ends the list's loading state on every reply, including failures, so loading more
            // can be started again.
            checkData.onRefreshComplete();
            if (result == null || "".equals(result)) {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println(result);
            try {
                JSONObject obj = new JSONObject(result);
                String type = obj.optString("status");
                String info = obj.optString("info");
                String data = obj.optString("T_DATA_ALL");
                // status is compared with the string "true"; a missing status gives "" through
                // optString and falls to the no-records branch.
                if (type.equals("true")) {

                    if (data == null || data.equals("")) {

                        Toast.makeText(getActivity(), "无相关记录！", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject YYSJobj = arr.getJSONObject(i);

                            String _entry_id = YYSJobj.getString("ENTRYID");
                            String time = YYSJobj.getString("CREATE_TIME");
                            // Only ENTRYID and CREATE_TIME are kept from each item; getString
                            // throws for a missing key and the whole page is dropped in the catch.
                            time = MyUtil.changetimetJava(time);

                            Map<String, Object> map = new HashMap<>();
                            map.put("a1", _entry_id);
                            map.put("a2", time);

                            Listselect.add(map);
                        }

                        // HashSet uses HashMap equality by content, so maps with the same a1 and
                        // a2 are added only once. This keeps the first copy when a later page
                        // repeats rows already held in Listselect.
                        final Set set = new HashSet<>();
                        List newList = new ArrayList<>();
                        for (Iterator iter = Listselect.iterator(); iter.hasNext(); ) {
                            Map<String, Object> cd = (Map<String, Object>) iter.next();
                            if (set.add(cd))
                                newList.add(cd);
                        }
                        // Page 1 sets a new adapter, which resets the scroll position; later pages
                        // swap the adapter's list in place so the scroll position stays.
                        if (rownum == 1) {
                            adapter = new CheckAdapter(getActivity(), newList);
                            checkData.setAdapter(adapter);
                        } else {
                            adapter.list = newList;
                            adapter.notifyDataSetChanged();
                        }
                        checkData.setEnables(false, true);

                        // Only reached after a non-empty successful page, so the next onLoading
                        // asks for the following page.
                        rownum = rownum + 1;
                    }
                } else {

                    // A non-true status leaves the rows already shown unchanged.
                    Toast.makeText(getActivity(), "无相关记录！", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @类名: MyAsyncDZYYFKINFOTask
     * @描述:反馈异常
     */
    private class MyAsyncDZYYFKINFOTask extends AsyncTask<Object, Integer, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("正在反馈原因...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Paired by index with the submit call's arguments: phone, joined reason, row number,
            // GUID and token.
            String[] key = {"telephone", "QYFKCLJG", "ENTRYID", "GUID","token"};

            Object[] value = {params[0], params[1], params[2], params[3],params[4]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.DZYYFK_INFO, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            if (result == null || "".equals(result)) {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println(result);
            try {
                JSONObject obj = new JSONObject(result);
                // Unlike the list tasks this uses getString, so a reply without T_DATA_CQWJGMX
                // throws and ends in the catch without any message.
                String data = obj.getString("T_DATA_CQWJGMX");
                if (data == null || data.equals("")) {

                    Toast.makeText(getActivity(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {

                    JSONArray arr = new JSONArray(data);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObj = arr.getJSONObject(i);

                        // Each array item carries its own info and status; every info is shown as
                        // a Toast, so a reply with several items gives several messages.
                        String info = jsonObj.getString("info");
                        String status = jsonObj.getString("status");

                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
						/*提交成功后清空列表，重新加载未反馈列表*/
                        if (status.equals("true")) {

                            /**
                             * 获取手机号码与制定密钥
                             */
                            String time = MyUtil.GetTImeAdd1min();
                            String token = "";
                            try {
                                token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Clearing and setting rownum to 1 before the reload makes the list
                            // task build a fresh adapter, so the submitted record drops out if the
                            // server no longer returns it.
                            Listselect.clear();
                            rownum = 1;
                            // Always reloads the unfed list with page 1, in either mode.
                            new MyAsyncDZYYFKListTask().execute(User.telNum, "1", 1,token);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @类名: MyAsyncDZYYFKListTask
     * @描述:查询未反馈数据列表
     */
    private class MyAsyncDZYYFKListTask extends AsyncTask<Object, Integer, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取未反馈列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // QYFKCLZT is passed as "1" by every caller in this fragment.
            String[] key = {"telephone", "QYFKCLZT","ROWNUM","token"};

            Object[] value = {params[0], params[1],params[2],params[3]};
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
            // Ends the loading state before any result check, so a failed page does not leave the
            // list stuck loading.
            checkData.onRefreshComplete();
            if (result == null || "".equals(result)) {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println(result);
            try {
                JSONObject obj = new JSONObject(result);
                String type = obj.optString("status");
                String info = obj.optString("info");
                // The reply is read with optString, so missing keys give "" instead of throwing.
                String data = obj.optString("T_DATA_CQWJGMX");
                if (type.equals("true")) {

                    // An empty page only shows a message; rownum is not advanced, so the next load
                    // asks for the same page again.
                    if (data == null || data.equals("")) {

                        Toast.makeText(getActivity(), "无相关记录！", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject YYSJobj = arr.getJSONObject(i);

                            String _entry_id = YYSJobj.getString("ENTRYID");
                            String HGDZYY = YYSJobj.getString("HGDZYY");
                            String GUID = YYSJobj.getString("GUID");
                            String time = YYSJobj.getString("IMPORTTIME");
                            time = MyUtil.changetimetJava(time);

                            Map<String, Object> map = new HashMap<>();
                            map.put("a1", _entry_id);
                            map.put("a2", time);
                            // Besides number and time, each row keeps the reason text (a3) shown
                            // under it and the GUID (a4) sent back on submit.
                            map.put("a3", HGDZYY);
                            map.put("a4", GUID);

                            Listselect.add(map);

                        }

                        // Same content-based de-duplication as the search task, which drops rows
                        // repeated by an overlapping later page.
                        final Set set = new HashSet<>();
                        List newList = new ArrayList<>();
                        for (Iterator iter = Listselect.iterator(); iter.hasNext(); ) {
                            Map<String, Object> cd = (Map<String, Object>) iter.next();
                            if (set.add(cd))
                                newList.add(cd);
                        }
                        // A reload after a submit comes in with rownum 1 and so replaces the
                        // adapter instead of merging.
                        if (rownum == 1) {
                            adapter = new CheckAdapter(getActivity(), newList);
                            checkData.setAdapter(adapter);
                        } else {
                            adapter.list = newList;
                            adapter.notifyDataSetChanged();
                        }
                        // Called after each loaded page, with the same arguments as in the search
                        // task.
                        checkData.setEnables(false, true);

                        rownum = rownum + 1;
                    }
                } else {

                    // On a first page with no records, the adapter is bound to the just-cleared
                    // Listselect, so an empty list replaces stale rows. For example, after the
                    // only pending record is submitted, the list becomes empty instead of still
                    // showing it.
                    if (rownum == 1) {
                        checkData.setAdapter(new CheckAdapter(getActivity(), Listselect));
                    }
                    // Later pages with a non-true status keep the rows already shown and only show
                    // this message.
                    Toast.makeText(getActivity(), "无相关反馈记录！", Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
