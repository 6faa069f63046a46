/*
 * Shows a fragment where a user picks one of three departments with check boxes, enters a
 * declaration number and a request text, and submits it, plus a paged, expandable list of earlier
 * requests and their replies. Each network call builds a token from a time string, then runs an
 * AsyncTask that posts keyed values through WebServiceUtils and parses the JSON reply on the UI
 * thread. The list task appends rows to Listselect and advances rownum, which the pull-up loader
 * reuses for the next page. A successful submit clears the form and resets both before reloading
 * page one. CheckAdapter keeps each row's expanded state in its data map, so recycled row views
 * show it correctly.
 */
package com.calneno.pj.tydic.pjtongguanbao.gqhdactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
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

/**
 * 企业诉求
 */
public class QYSQFragment extends LazyFragment {
   /**
    * List view for earlier requests; its loading callback requests the next page and its adapter
    * is replaced or refilled by the list task.
    */
   private RefreshableListView checkData;
    private ClearEditText id_num;
    private EditText edsq;
    private Button sub;
    private CheckBox bt1,bt2,bt3;
    private CheckAdapter adapter;
    /**
     * Page number sent as ROWNUM on the next load; it is reset to 1 before a fresh load and
     * incremented after each page that returns rows.
     */
    private int rownum=1;
    /**
     * Set only once the views are bound in onActivityCreated, so lazyLoad cannot start a request
     * before checkData exists.
     */
    private boolean isPrepared;
    /**
     * Rows gathered across all loaded pages since the last reset; each page is appended here and
     * then deduplicated into the adapter's list.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();

    /**
     * Inflates the layout without a parent and keeps references to the inputs, the submit button,
     * the three department boxes and the list; listeners are attached later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qysq_mian, null);
        checkData = (RefreshableListView) view
                .findViewById(R.id.lv_wfkcheck);
        id_num= (ClearEditText) view.findViewById(R.id.et_idNum);
        edsq= (EditText) view.findViewById(R.id.edt1);
        sub= (Button) view.findViewById(R.id.btn_subm);
        bt1= (CheckBox) view.findViewById(R.id.b1);
        bt2= (CheckBox) view.findViewById(R.id.b2);
        bt3= (CheckBox) view.findViewById(R.id.b3);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before lazyLoad runs, or its guard returns and the first page is never
        // requested.
        isPrepared=true;
        lazyLoad();
        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {

            }

            // Called when the list asks for more rows; it requests the page held in rownum, which
            // the list task has already moved past the last loaded page.
            @Override
            public void onLoading() {

                // 以当前时间加一分钟生成请求令牌
                String time= MyUtil.GetTImeAdd1min();
                String token = "";
                try {
                    // If encryption throws, the trace is printed and the request is still sent
                    // with an empty token.
                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Arguments go in the order the task maps to telephone, QYSQZT, ROWNUM, ENTRY_ID
                // and token; "2" and the empty ENTRY_ID are the same filter values lazyLoad uses.
                new MyAsyncgetGQJHMXTask().execute(User.telNum,"2",rownum,"",token);
            }
        });
        // The three boxes act as one choice: checking one unchecks the other two, so at most one
        // department is ever selected, and the checked box's text turns dark blue while an
        // unchecked one goes back to black.
        bt1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    // Unchecking a sibling fires that sibling's own listener, which runs its else
                    // branch and resets its text color.
                    bt2.setChecked(false);
                    bt3.setChecked(false);
                    bt1.setTextColor(getActivity().getResources().getColorStateList(R.color.dark_blue));
                }else{
                    bt1.setTextColor(Color.BLACK);
                    compoundButton.setChecked(false);
                }
            }
        });
        bt2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    bt1.setChecked(false);
                    bt3.setChecked(false);
                    bt2.setTextColor(getActivity().getResources().getColorStateList(R.color.dark_blue));
                }else{
                    bt2.setTextColor(Color.BLACK);
                    compoundButton.setChecked(false);
                }
            }
        });
        bt3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    bt2.setChecked(false);
                    bt1.setChecked(false);
                    bt3.setTextColor(getActivity().getResources().getColorStateList(R.color.dark_blue));
                }else{
                    bt3.setTextColor(Color.BLACK);
                    compoundButton.setChecked(false);
                }
            }
        });

        // While the request field is touched, its parent is told not to intercept events so a drag
        // scrolls the text instead of the outer view; the block is lifted on ACTION_UP, and
        // returning false leaves normal text handling in place.
        edsq.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // Validates in a fixed order and shows the first failure as a toast: a non-empty number of
        // at least 18 characters, one department chosen, the first four characters allowed for
        // that department, the ninth character 0 or 1, then a non-blank request text.
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
       if (id_num.getText()!=null && !"".equals(id_num.getText().toString())){
           // Every length of 18 or more passes, which also keeps the substring calls below within
           // range.
           if (id_num.getText().toString().length()<18){
               Toast.makeText(getActivity(), "报关单号长度有误！", Toast.LENGTH_SHORT).show();
           }else {
               if (bt1.isChecked()||bt2.isChecked()||bt3.isChecked()){
                    // Each prefix test passes automatically when its box is unchecked. Example:
                    // "2229" with the second box checked fails here only if the first box were
                    // checked, then passes the second-box test.
                    if ("2201".equals(id_num.getText().toString().substring(0,4))||!bt1.isChecked()) {
                        if ("2229".equals(id_num.getText().toString().substring(0,4))||!bt2.isChecked()){
                            // For the third box the first four characters must be 2201, 2209, 2226
                            // or 2231.
                            if ("2201".equals(id_num.getText().toString().substring(0,4))||"2209".equals(id_num.getText().toString().substring(0,4))||"2226".equals(id_num.getText().toString().substring(0,4))||"2231".equals(id_num.getText().toString().substring(0,4))||!bt3.isChecked()){
                                // substring(8,9) is the ninth character, index 8.
                                if ("0".equals(id_num.getText().toString().substring(8,9))||"1".equals(id_num.getText().toString().substring(8,9))){
                                    if (edsq.getText() != null && !"".equals(edsq.getText().toString().trim())){
                                        // The department label is taken from whichever box is
                                        // checked; the earlier check guarantees one is, so ks is
                                        // never left null.
                                        String ks=null;
                                        if (bt1.isChecked()){
                                             ks="综合业务一科";
                                        }else if (bt2.isChecked()){
                                             ks="综合业务二科";
                                        }else if (bt3.isChecked()){
                                             ks="综合业务三科";
                                        }
                                        // 以当前时间加一分钟生成请求令牌
                                        String time= MyUtil.GetTImeAdd1min();
                                        String token = "";
                                        try {
                                            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Sends the raw number and request text as typed; only the
                                        // emptiness check above trims.
                                        new MyAsyncAddGQJHQYSQTask().execute(User.telNum,id_num.getText().toString(),edsq.getText().toString(),ks,token);
                                    }else {
                                        Toast.makeText(getActivity(), "请输入诉求信息！", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(getActivity(), "报关单号输入有误,第9位必须是0或1！", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getActivity(), "报关单号输入有误,综合业务三科只接受2231、2201、2209、2226的报关单！", Toast.LENGTH_SHORT).show();
                            }
                           }else{
                                Toast.makeText(getActivity(), "报关单号输入有误,综合业务二科只接受2229的报关单！", Toast.LENGTH_SHORT).show();
                            }
                    } else{
                        Toast.makeText(getActivity(), "报关单号输入有误,综合业务一科只接受2201的报关单！", Toast.LENGTH_SHORT).show();
                    }
               }else {
                   Toast.makeText(getActivity(), "请选择要反馈的科室！", Toast.LENGTH_SHORT).show();
               }
           }
        }else{
            Toast.makeText(getActivity(), "请先输入报关单号！", Toast.LENGTH_SHORT).show();
        }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Does nothing until the views exist and the inherited isVisible flag is set, so data
        // loads the first time the fragment is both ready and shown.
        if (!isPrepared || !isVisible)
        {
            return;
        }

        // 以当前时间加一分钟生成请求令牌
        String time= MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears earlier rows and restarts at page one, so a reload replaces the list instead of
        // appending to it.
        Listselect=new ArrayList<>();
        rownum=1;
        new MyAsyncgetGQJHMXTask().execute( User.telNum,"2", 1,"",token);
    }


    /**
     * Submits one request. Its five string arguments are matched by position to telephone,
     * ENTRY_ID, QYSQYY, KS and token, so callers must pass them in that order.
     */
    private class MyAsyncAddGQJHQYSQTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal, non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("正在提交企业诉求原因...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String[] key = new String[5];
            Object[] value = new Object[5];
            key[0] = "telephone";
            key[1] = "ENTRY_ID";
            key[2] = "QYSQYY";
            key[3] = "KS";
            key[4] = "token";
            value[0] = params[0];
            value[1] = params[1];
            value[2] = params[2];
            value[3] = params[3];
            value[4] = params[4];
            return WebServiceUtils.getWebSertviceJson(ApiService.AddGQJHQYSQ, key, value);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has been detached when the reply arrives, it returns before touching
            // any view or showing a toast.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            if (result!=null && !"".equals(result)) {
                System.out.println(result);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    // The reply nests a JSON array as a string under T_DATA_GQJHQYSQ; getString
                    // throws if the key is missing, and that case ends in the catch below with no
                    // message.
                    String data=obj.getString("T_DATA_GQJHQYSQ");
                    if (data!=null&&!data.equals("")){
                        JSONArray arr=new JSONArray(data);
                        for (int i=0;i<arr.length();i++){
                            JSONObject jsonObj=arr.getJSONObject(i);
                            String info=jsonObj.getString("info");
                            String status=jsonObj.getString("status");
                            // Every element's info text is shown, whatever its status.
                            Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            // On success the form is cleared and the list reloaded from page one,
                            // so the new request appears without a manual refresh.
                            if ("true".equals(status)){
                                id_num.setText("");
                                edsq.setText("");
                                bt1.setChecked(false);
                                bt2.setChecked(false);
                                bt3.setChecked(false);
                                // 以当前时间加一分钟生成请求令牌
                                String time= MyUtil.GetTImeAdd1min();
                                String token = "";
                                try {
                                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Listselect=new ArrayList<>();
                                rownum=1;
                                new MyAsyncgetGQJHMXTask().execute( User.telNum,"2", 1,"",token);
                            }
                        }
                    }else {
                        Toast.makeText(getActivity(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads one page of earlier requests. Parameters are Objects because the page number is passed
     * as an int; they map by position to telephone, QYSQZT, ROWNUM, ENTRY_ID and token.
     */
    private class MyAsyncgetGQJHMXTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("获取列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            String[] key = new String[5];
            Object[] value = new Object[5];
            key[0] = "telephone";
            key[1] = "QYSQZT";
            key[2] = "ROWNUM";
            key[3] = "ENTRY_ID";
            key[4] = "token";
            value[0] = params[0];
            value[1] = params[1];
            value[2] = params[2];
            value[3] = params[3];
            value[4] = params[4];
            return WebServiceUtils.getWebSertviceJson(ApiService.getGQJHQYSQ, key, value);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            // Ends the list's loading state for every reply that reaches this point, including
            // empty or failed ones.
            checkData.onRefreshComplete();
           if (result!=null&&!"".equals(result)) {
               System.out.println(result);
               JSONObject obj = null;
               try {
                   obj = new JSONObject(result);
                   String type = obj.optString("status");
                   String info = obj.optString("info");
                   String data = obj.optString("T_DATA_GQJHQYSQ");
                   // optString returns an empty string for missing keys, so a reply without a
                   // status is treated as no information.
                   if (type.equals("true")) {
                       if (data != null && !data.equals("")) {
                           JSONArray arr = new JSONArray(data);
                           for (int i = 0; i < arr.length(); i++) {
                               JSONObject YYSJobj = arr.getJSONObject(i);
                               String itemStatus = obj.optString("status");
                               String itemInfo = obj.optString("info");
                               if (itemStatus.equals("true")) {
                                   String _entry_id = YYSJobj.getString("ENTRY_ID");
                                   String QYSQYY = YYSJobj.getString("QYSQYY");
                                   String HGHFNR = YYSJobj.getString("HGHFNR");
                                   String QYSQZT = YYSJobj.getString("QYSQZT");
                                   String _create_time = YYSJobj.getString("QYSQSJ");
                                   String ks= YYSJobj.getString("KS");
                                   // The server time is reformatted by MyUtil.changetimetJava
                                   // before display.
                                   String time=MyUtil.changetimetJava(_create_time);
                                   Map<String, Object> map = new HashMap<String, Object>();
                                   // Rows are stored under a1 to a5: a1 joins ENTRY_ID and KS as
                                   // "ENTRY_ID(KS)", a2 is the formatted time, a3 the reply text
                                   // HGHFNR, a4 the status QYSQZT and a5 the request text QYSQYY.
                                   map.put("a1", _entry_id + "(" + ks + ")");
                                   map.put("a2", time);
                                   map.put("a3", HGHFNR);
                                   map.put("a4", QYSQZT);
                                   map.put("a5", QYSQYY);
                                   Listselect.add(map);
                               } else {
                                   Toast.makeText(getActivity(), itemInfo, Toast.LENGTH_SHORT).show();
                               }
                           }
                           // HashSet uses Map equality, so rows whose keys and values all match
                           // collapse into the first one; iterating Listselect in order keeps the
                           // original row order.
                           Set set = new HashSet();
                           List newList = new ArrayList();
                           for (Iterator iter = Listselect.iterator(); iter.hasNext(); ) {
                               Object element = iter.next();
                               if (set.add(element)) {
                                   newList.add(element);
                               }
                           }
                           // On page one, or before any adapter exists, a new adapter is attached;
                           // later pages only swap in the new list so the list does not jump back
                           // to the top.
                           if (adapter == null || rownum == 1) {
                               adapter = new CheckAdapter(getActivity(), newList);
                               checkData.setEnables(false, true);
                               checkData.setAdapter(adapter);
                           } else {
                               adapter.list = newList;
                           }
                           adapter.notifyDataSetChanged();
                           // Only advanced after a page with data, so an empty page is requested
                           // again on the next load.
                           rownum++;
                       } else {
                           Toast.makeText(getActivity(), "无反馈列表！", Toast.LENGTH_SHORT).show();
                       }
                   } else {
                       Toast.makeText(getActivity(), "无相关信息！", Toast.LENGTH_SHORT).show();
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
           else
           {
               Toast.makeText(getActivity(), "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
           }
        }
    }
    /**
     * Adapts the list of row maps to expandable rows; it reads the a1 to a5 keys and an optional
     * "open" key that marks a row as expanded.
     */
    public class CheckAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 得到一个LayoutInfalter对象用来导入布局
        private List<Map<String, Object>> list;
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
            // Ids are plain positions, so they are not stable across list replacements.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is wrapped in a one-element array so the click listener below can refer
            // to it while it is still filled either fresh or from a recycled view's tag.
            final ViewHolder[] vh = new ViewHolder[]{new ViewHolder()};
            if (convertView == null) {
                // 使用LayoutInflater读取一个定义好的条目布局文件
                convertView = inflater.inflate(R.layout.gqbl_list_item, null);
                vh[0].tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh[0].tvnr = (TextView) convertView.findViewById(R.id.tv_time);
                vh[0].tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                vh[0].ed = (EditText) convertView.findViewById(R.id.edt1);
                vh[0].iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
                vh[0].sub = (Button) convertView.findViewById(R.id.btn_subm);
                vh[0].item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                vh[0].fknr = (LinearLayout) convertView.findViewById(R.id.ll_fknr);
                convertView.setTag(vh[0]);
            } else {
                vh[0] = (ViewHolder) convertView.getTag();
            }
            vh[0].tvApart.setText(list.get(position).get("a1").toString());
            vh[0].tvnr.setVisibility(View.VISIBLE);
            vh[0].tvnr.setText(list.get(position).get("a5").toString());
            vh[0].tvnr.setTextColor(Color.BLACK);
            vh[0].tvnr.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

            vh[0].tvtime.setText((String)list.get(position).get("a2"));
            vh[0].ed.setText((String)list.get(position).get("a3"));
            // Expanded state comes from the row's "open" key, not from the view, because a
            // recycled view may still show another row's state.
            vh[0].fknr.setVisibility(list.get(position).get("open") != null ? View.VISIBLE : View.GONE);
            vh[0].iv_down.setBackground(getResources().getDrawable(list.get(position).get("open") != null ? R.drawable.img_rlv_up : R.drawable.img_rlv_arrow));
            // Status "0" marks a row that has a reply; only those rows show the arrow and a green
            // title, the rest use dark blue and a hidden arrow.
            if(list.get(position).get("a4").toString().equals("0")) {
               vh[0].iv_down.setVisibility(View.VISIBLE);
                vh[0].tvApart.setTextColor(Color.GREEN);
            } else {
                vh[0].iv_down.setVisibility(View.INVISIBLE);
                vh[0].tvApart.setTextColor(context.getResources().getColorStateList(R.color.dark_blue));
            }
            // Removing the key listener makes the reply field read-only while the touch listener
            // below still lets its text scroll.
            vh[0].ed.setKeyListener(null);
            vh[0].ed.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    return false;
                }
            });

            // The per-row submit button is always hidden, so rows never send anything.
            vh[0].sub.setVisibility(View.GONE);
            vh[0].item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows with status "0" expand; other rows show a toast saying the request
                    // is still waiting for a reply.
                    if(list.get(position).get("a4").toString().equals("0")) {
                        if (vh[0].fknr.getVisibility() == View.GONE) {
                            // The "open" flag is written into the shared map, so the expanded
                            // state survives recycling and later page loads that reuse the same
                            // map objects.
                            list.get(position).put("open", "1");
                            vh[0].fknr.setVisibility(View.VISIBLE);
                            // When the last row expands, the list is moved to it so the newly
                            // shown reply is not left below the visible area.
                            if (position==list.size()-1){
                                checkData.setSelection(position);
                            }
                            vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_up));
                        } else {
                            list.get(position).remove("open");
                            vh[0].fknr.setVisibility(View.GONE);
                            vh[0].iv_down.setBackground(getResources().getDrawable(R.drawable.img_rlv_arrow));
                        }
                    }else {
                        Toast.makeText(getActivity(), "当前企业诉求，海关尚未答复，请耐心等待……", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
        /**
         * Caches the child views of one row layout so getView looks them up only when a row view
         * is first inflated.
         */
        private class ViewHolder {

            private TextView tvApart;
            private TextView tvnr;
            private TextView tvtime;
            private ImageView iv_down;
            private LinearLayout item;
            private LinearLayout fknr;
            private EditText ed;
            private Button sub;

        }
    }
}
