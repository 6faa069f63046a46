/*
 * Looks up pending sign-off records by a batch number, shows them in an expandable list and
 * submits the sign-off to a web service. The number is typed (searched once it is longer than nine
 * characters) or scanned, and is stored in YQSBGDHM. MyAsyncSeachEntryTask then fills map1 with a
 * single group keyed "1001", and QSAdapter renders map1 directly. Submitting sends PCH and GUID
 * from that group's first row, and the reply reruns the search with the stored number. Every
 * request derives funcName from the first character of the screen type and a time-based token from
 * MyUtil.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.camera.CaptureActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
import com.calneno.pj.tydic.pjtongguanbao.view.CustomExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YWQSActivity extends BaseActivity {
    private ImageView back;
    private TextView title;
    private Button scan,btn_subm;
    private ClearEditText num;
    private CustomExpandableListView elv_qslist;
    private LinearLayout ll_qx;
    private CheckBox cbqx;     //全选
    private QSAdapter myAdapter;
    /**
     * The last number searched. It is set before each search so the sign-off reply can repeat that
     * search, and it stays null until the first one.
     */
    private String YQSBGDHM=null;
    /**
     * The "type" extra. Its first character selects funcName for every request, and initView trims
     * its last two characters, so it must be at least two characters long.
     */
    private String ti;
    /**
     * Rows grouped by key. The search only ever fills key "1001". The LinkedHashMap keeps group
     * positions in insertion order, and the same instance is handed to every QSAdapter.
     */
    private Map<String,List<Map<String,String>>> map1=new LinkedHashMap<>();
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ywqs_main;
    }

    @Override
    protected void initView() {
        back= (ImageView) findViewById(R.id.iv_back);
        title= (TextView) findViewById(R.id.tv_title);
        scan= (Button) findViewById(R.id.btn_sm);
        btn_subm= (Button) findViewById(R.id.btn_subm);
        num= (ClearEditText) findViewById(R.id.et_idNum);
        ll_qx = (LinearLayout) findViewById(R.id.ll_qxxx);
        cbqx = (CheckBox) findViewById(R.id.cb_qx);
        elv_qslist= (CustomExpandableListView) findViewById(R.id.elv_qsxm);
        ti=getIntent().getStringExtra("type");
        // Drops the last two characters of the type and appends "签收"; a six-character type keeps
        // its first four. A missing extra or one shorter than two characters throws here.
        title.setText(ti.substring(0, ti.length() - 2)+"签收");
    }

    @Override
    protected void initEvent() {
        // Returning true consumes group clicks, so the list never toggles a group on tap. Groups
        // stay as expandGroup left them.
        elv_qslist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Returning false leaves child clicks to the default handling.
        elv_qslist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(YWQSActivity.this, CaptureActivity.class);
                // Request code 1 is the one onActivityResult handles, reading the scanned value
                // from the "num" extra.
                startActivityForResult(mIntent, 1);
            }
        });
        btn_subm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty map means no search has succeeded yet, so nothing is submitted.
                if(map1.size()>0){
                    // Only the first row of group "1001" supplies PCH and GUID. When a search
                    // returns several rows, only that pair is sent.
                    String pch=map1.get("1001").get(0).get("PCH").toString();
                    String guid=map1.get("1001").get(0).get("GUID").toString();
                    String funcName=null;
                    // The first character of the type picks the service function. Any other
                    // character leaves funcName null, and it is sent as null.
                    if ("外".equals(ti.substring(0, 1))) {
                        funcName = "WGJ";
                    } else if ("加".equals(ti.substring(0, 1))) {
                        funcName = "JGMY";
                    } else if ("非".equals(ti.substring(0, 1))) {
                        funcName = "FJH";
                    }
                    // The token is the MyUtil timestamp encrypted by EncryptDoNet. If encryption
                    // throws, the empty token is still sent.
                    String time = MyUtil.GetTImeAdd1min();
                    String token="";
                    try {
                        token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new MyAsyncEntryQSTask().execute(User.telNum,pch,guid,funcName,token);
                }else{
                    Toast.makeText(YWQSActivity.this,"请先输入批次号！",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Checking rebuilds the adapter over the current map1 and expands every group. Right after
        // setAdapter all groups are collapsed, so getCount equals the group count.
        cbqx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                if (cb.isChecked()) {
                    myAdapter = new QSAdapter(YWQSActivity.this,map1);
                    elv_qslist.setAdapter(myAdapter);
                    int groupCount = elv_qslist.getCount();
                    for (int i=0; i<groupCount; i++) {
                        elv_qslist.expandGroup(i);
                    }
                }else{
                    // Unchecking leaves the list as it is.
                    cb.setChecked(false);
                }
            }
        });
        num.addTextChangedListener(new TextWatcher() {
            String bgdh;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bgdh = s.toString();
                // Only text longer than nine characters starts a search, so a ten-character number
                // is the shortest that triggers one. Every further edit starts another search.
                // Empty text, as set after a successful sign-off, starts none.
                if(bgdh!=null&&!"".equals(bgdh)&&bgdh.length()>9){
                    String funcName=null;
                    if ("外".equals(ti.substring(0, 1))) {
                        funcName = "WGJ";
                    } else if ("加".equals(ti.substring(0, 1))) {
                        funcName = "JGMY";
                    } else if ("非".equals(ti.substring(0, 1))) {
                        funcName = "FJH";
                    }
                    String time = MyUtil.GetTImeAdd1min();
                    String token="";
                    try {
                        token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored before the search so a later sign-off reply can refresh with the same
                    // number.
                    YQSBGDHM=bgdh;
                    // Arguments follow the task's key order: telephone, PCH (the typed number),
                    // isQS "0", funcName, token.
                    new MyAsyncSeachEntryTask().execute(User.telNum, bgdh, "0",funcName,token);
                }

            }
        });
    }

    @Override
    protected void initDate() {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 1:
                        String res = data.getStringExtra("num");
                        // setText runs the TextWatcher synchronously, so a scanned value longer
                        // than nine characters also starts a search from there, before the one
                        // below.
                        num.setText(res);

                        String funcName=null;
                        if ("外".equals(ti.substring(0, 1))) {
                            funcName = "WGJ";
                        } else if ("加".equals(ti.substring(0, 1))) {
                            funcName = "JGMY";
                        } else if ("非".equals(ti.substring(0, 1))) {
                            funcName = "FJH";
                        }
                        String time = MyUtil.GetTImeAdd1min();
                        String token="";
                        try {
                            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        YQSBGDHM=res;
                        new MyAsyncSeachEntryTask().execute(User.telNum, res, "0",funcName,token);
                        break;
                }
            }
        }
    }
    //创建Expandablelistview Adapter
    public class QSAdapter extends BaseExpandableListAdapter {
        private Context myContext;
        private LayoutInflater myInflater;
        /**
         * Group keys are copied once in the constructor. Keys added to the map afterwards are not
         * seen, so the activity sets a new adapter after every change.
         */
        private List<String> parrentList = new ArrayList<>();
        /**
         * Scratch reference reassigned in each getGroupView and getChildView call to the rows of
         * the group being drawn.
         */
        private List<Map<String,String>> ywzxList = new ArrayList<>();
        private Map<String,List<Map<String,String>>> map=new LinkedHashMap<>();
        public QSAdapter(Context myContext,Map<String,List<Map<String,String>>> dingdanmap) {
            this.myContext = myContext;
            // Keeps the caller's map itself, replacing the LinkedHashMap created above. Row
            // changes made through map1 show up here, but key changes do not.
            map=dingdanmap;
            myInflater = LayoutInflater.from(myContext);
            Set<String> keys = map.keySet();
            for (String key : keys) parrentList.add(key);
        }
        @Override
        public int getGroupCount() {
            return parrentList.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // A group's child count is the size of its row list. A key missing from the map would
            // throw here.
            return map.get(parrentList.get(groupPosition).toString()).size();
        }
        @Override
        public Object getGroup(int groupPosition) {
            return parrentList.get(groupPosition);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return map.get(parrentList.get(groupPosition).toString()).get(childPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. They are unique within their level, which is what
            // hasStableIds reports.
            return groupPosition;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored.
            View view = myInflater.inflate(R.layout.onedaywork_parent_item, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            ywzxList=map.get(parrentList.get(groupPosition).toString());
            // The group label comes from the first row's "a1" value, so every group must hold at
            // least one row.
            tv1.setText(ywzxList.get(0).get("a1").toString());
            return view;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view =myInflater.inflate(R.layout.checknum_list_item, null);
            TextView tvchild1 = (TextView) view.findViewById(R.id.tv_apartmentitem);
            TextView tvchild2 = (TextView) view.findViewById(R.id.tv_numberitem);
            CheckBox cbxz= (CheckBox) view.findViewById(R.id.cb_qx);
            ywzxList=map.get(parrentList.get(groupPosition).toString());
            // The row checkbox is hidden. It still mirrors cbqx by being checked whenever cbqx is
            // checked.
            cbxz.setVisibility(View.GONE);
            cbxz.setEnabled(true);
            if(cbqx.isChecked()){
                cbxz.setChecked(true);
            }
            // bgdh holds the ENTRYID from the search and bgsj is always empty, so the second text
            // view stays blank.
            tvchild1.setText(ywzxList.get(childPosition).get("bgdh").toString());
            tvchild2.setText(ywzxList.get(childPosition).get("bgsj").toString());
            return view;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }
    }
    /**
     * Posts the sign-off for one PCH/GUID pair and, once the reply arrives, refreshes the pending
     * list.
     */
    private class MyAsyncEntryQSTask extends AsyncTask<Object, Integer, String> {

        ProgressDialog pd ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd= new ProgressDialog(YWQSActivity.this);
            pd.setMessage("正在签收...");
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }



        @Override
        protected String doInBackground(Object... params) {
            // The keys pair by position with params, matching the argument order in the submit
            // handler.
            String key[] = {"telephone","PCH","GUID","funcName","token"};
            Object value[] = { params[0],params[1],params[2],params[3],params[4]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.EntryQS, key, value);
            return result;



        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result != null && !"".equals(result)) {
                System.out.println(result);
                try {

                    JSONObject jsonbj = new JSONObject(result);
                    // getString throws when T_DATA_ALL is missing. The catch below only logs it,
                    // and the dialog is already dismissed.
                    String data = jsonbj.getString("T_DATA_ALL");

                    if (data != null && !data.equals("")) {
                        JSONArray datas = new JSONArray(data);
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject data_item = datas.getJSONObject(i);
                            // Each reply item carries its own message and status, and every
                            // message is shown as a toast.
                            String info = data_item.getString("info");
                            String status = data_item.getString("status");
                            Toast.makeText(YWQSActivity.this,info,Toast.LENGTH_SHORT).show();
                            // On success, clearing the field does not trigger a search because the
                            // TextWatcher ignores empty text. The list is then emptied and
                            // rebound.
                            if(status.equals("true")){
                                num.setText("");
                                map1.clear();
                                ll_qx.setVisibility(View.GONE);
                                myAdapter = new QSAdapter(YWQSActivity.this, map1);
                                elv_qslist.setAdapter(myAdapter);
                            }

                            String funcName=null;
                            if ("外".equals(ti.substring(0, 1))) {
                                funcName = "WGJ";
                            } else if ("加".equals(ti.substring(0, 1))) {
                                funcName = "JGMY";
                            } else if ("非".equals(ti.substring(0, 1))) {
                                funcName = "FJH";
                            }
                            String time = MyUtil.GetTImeAdd1min();
                            String token="";
                            try {
                                token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The refresh runs whatever the status, once per reply item, with the
                            // number stored at the last search.
                            new MyAsyncSeachEntryTask().execute(User.telNum, YQSBGDHM, "0",funcName,token);

                        }
                    } else {
                        Toast.makeText(YWQSActivity.this,"服务器异常，请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(YWQSActivity.this,"网络或服务器异常，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        }




    }
    /**
     * Queries the pending entries for a number and rebuilds map1 and the list from the reply.
     */
    private class MyAsyncSeachEntryTask extends AsyncTask<Object, Integer, String> {

        ProgressDialog pd ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is emptied before the request, so old rows disappear while loading. If the
            // reply fails or is empty, the list stays empty.
            map1.clear();
            myAdapter = new QSAdapter(YWQSActivity.this, map1);
            elv_qslist.setAdapter(myAdapter);
            pd= new ProgressDialog(YWQSActivity.this);
            pd.setMessage("获取待签收列表...");
            pd.setCancelable(false);
            pd.show();
        }



        @Override
        protected String doInBackground(Object... params) {
            // isQS is always passed as "0" by the callers shown.
            String key[] = {"telephone","PCH","isQS","funcName","token"};
            Object value[] = { params[0],params[1],params[2],params[3],params[4]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.SeachEntryNew, key, value);
            return result;


        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result != null && !"".equals(result)) {
                System.out.println(result);
                try {

                    JSONObject jsonbj = new JSONObject(result);
                    // optString returns an empty string for a missing key, so a reply without
                    // status reaches the no-records toast instead of throwing.
                    String type = jsonbj.optString("status");
                    String data = jsonbj.optString("T_DATA_ALL");

                    if (type.equals("true")) {
                        if (data != null && !data.equals("")) {
                            JSONArray datas = new JSONArray(data);
                            // One list collects every returned entry, so all rows end up in a
                            // single group.
                            List<Map<String,String>> ywzxchildList1 = new ArrayList<>();
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject YYSJobj = datas.getJSONObject(i);
                                String _entry_id = YYSJobj.getString("ENTRYID");
                                String PCH = YYSJobj.getString("PCH");
                                String GUID= YYSJobj.getString("GUID");
                                Map<String, String> map= new HashMap<>();
                                map.put("a1","待签收");
                                map.put("bgdh",_entry_id);
                                map.put("bgsj","");
                                map.put("GUID",GUID);
                                // Each row keeps PCH and GUID because the submit handler reads
                                // them back from the first row.
                                map.put("PCH",PCH);

                                ywzxchildList1.add(map);
                                // The same list is put under the same key on every pass. After
                                // three entries, group "1001" holds three children.
                                map1.put("1001",ywzxchildList1);
                            }
                            ll_qx.setVisibility(View.GONE);
                            // If cbqx was unchecked, setChecked(true) fires its listener, which
                            // already builds and expands an adapter. The lines below then do it
                            // again unconditionally.
                            cbqx.setChecked(true);
                            myAdapter = new QSAdapter(YWQSActivity.this, map1);
                            elv_qslist.setAdapter(myAdapter);
                            // Just after setAdapter every group is collapsed, so getCount is the
                            // number of groups, here one.
                            int groupCount = elv_qslist.getCount();
                            for (int i=0; i<groupCount; i++) {
                                elv_qslist.expandGroup(i);
                            }
                        } else {
                            Toast.makeText(YWQSActivity.this,"无相关记录！",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(YWQSActivity.this,"无相关记录！",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(YWQSActivity.this,"网络或服务器异常，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        }




    }
}
