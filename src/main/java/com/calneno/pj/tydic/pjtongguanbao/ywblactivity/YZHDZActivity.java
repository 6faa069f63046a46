/*
 * Submits a customs declaration number for electronic document handling and shows the user's past
 * requests page by page. The search button checks the number locally, then runs
 * MyAsyncPaperApplyTask. initDate and the list's load-more callback run MyAsyncgetPaperApplyTask,
 * which appends server rows to the shared Listselect and advances rownum. Both tasks send
 * User.telNum and a token built the same way, show a non-cancelable progress dialog while the web
 * service call runs off the UI thread, and report results by toast. A successful submission clears
 * the list, resets rownum to 1 and reloads the first page.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YZHDZActivity extends BaseActivity {

    private ImageView back;
    private Button btn_search;
    private ClearEditText num;
    private RelativeLayout rl_jl;
    private LinearLayout ll_noc;
    private RefreshableListView checkData;
    private CheckNumAdapter adapter;
    private TextView notice;
    /**
     * Next page number to request. It starts at 1 and rises by one only after a page that returned
     * rows. It is reset to 1 only after a successful submission. A value of 1 decides whether a
     * fresh adapter is built and which "no records" toast is shown.
     */
    private int rownum = 1;

    /**
     * Rows of the history list, each a map with keys a1, a2, BZ and SHZT. The adapter is given
     * this same list object, so it is filled or cleared in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_yzdz_main;
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        btn_search = (Button) findViewById(R.id.btn_check);
        num = (ClearEditText) findViewById(R.id.et_idNum);
        rl_jl = (RelativeLayout) findViewById(R.id.rl_tit);
        ll_noc = (LinearLayout) findViewById(R.id.ll_noc);
        checkData = (RefreshableListView) findViewById(R.id.lv_check);
        notice = (TextView) findViewById(R.id.tv_notice);
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YZHDZActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        btn_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty input, then fewer than 18 characters, then the first
                // four characters against five accepted prefixes, then the ninth character. The
                // length check comes first so that the substring calls below stay in range.
                if (num.getText().toString() == null || "".equals(num.getText().toString())) {
                    Toast.makeText(YZHDZActivity.this, "请输入报关单号", Toast.LENGTH_SHORT).show();
                } else {
                    if (num.getText().toString().length() < 18) {
                        Toast.makeText(YZHDZActivity.this, "报关单号长度输入有误！", Toast.LENGTH_SHORT).show();
                    } else if ("2231".equals(num.getText().toString().substring(0, 4)) || "2201".equals(num.getText().toString().substring(0, 4)) || "2226".equals(num.getText().toString().substring(0, 4)) || "2209".equals(num.getText().toString().substring(0, 4)) || "2229".equals(num.getText().toString().substring(0, 4))) {
                        // the 9th digit must be 0 or 1
                        String numb = num.getText().toString().substring(8, 9);
                        // The ninth character is at index 8. Only '0' or '1' there lets the
                        // request go out; anything else stops with a toast and nothing is sent.
                        if ("0".equals(numb) || "1".equals(numb)) {
                            // The token is the string from MyUtil.GetTImeAdd1min, encrypted by
                            // MyUtil.EncryptDoNet under a fixed key. If encryption throws, the
                            // token stays empty and the request is still sent.
                            String time = MyUtil.GetTImeAdd1min();
                            String token = "";
                            try {
                                token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The three arguments line up with the keys telephone, BGD_ID and
                            // token in MyAsyncPaperApplyTask.doInBackground.
                            new MyAsyncPaperApplyTask().execute(User.telNum, num.getText().toString(), token);
                        } else {
                            Toast.makeText(YZHDZActivity.this, "报关单号输入有误，请按照格式输入，第9位只能是0或1！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(YZHDZActivity.this, "报关单号输入有误，请按照格式输入，只接受2231、2201、2226、2229、2209的报关单！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            // Pull-down refresh is left empty. Only load-more fetches data.
            @Override
            public void onRefreshing() {
            }
            @Override
            public void onLoading() {
                // Load-more asks for the page at the current rownum with an empty BGD_ID. rownum
                // only advances when rows come back, so an empty or failed load asks for the same
                // page next time.
                String time = MyUtil.GetTImeAdd1min();
                String token = "";
                try {
                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new MyAsyncgetPaperApplyTask().execute(User.telNum, "", rownum, token);
            }
        });
    }

    @Override
    protected void initDate() {
        String time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts from an empty list and page 1. rownum already holds 1 from its initializer at
        // this point.
        Listselect.clear();
        new MyAsyncgetPaperApplyTask().execute(User.telNum, "", 1, token);
    }

    /**
     * Shows each request as two text lines, a1 (entry id with review status) and a2 (formatted
     * time). It reads the list reference it was given, so rows added to or removed from Listselect
     * appear after a notify.
     */
    public class CheckNumAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> list;
        private LayoutInflater inflater;

        public CheckNumAdapter(Context context, List<Map<String, Object>> carCheckList) {
            super();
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
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered. Recycled views reuse the
            // ViewHolder stored in the tag and skip repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checknum_list_item, null);
                holder = new ViewHolder();
                holder.tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                holder.tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvApart.setText((String) list.get(position).get("a1"));
            holder.tvtime.setText((String) list.get(position).get("a2"));
            // A new listener is set on every bind, so a recycled row always acts on its current
            // position. Only rows whose SHZT is the failed-review text respond. They show the SHYY
            // reason in a dialog. When the reason is empty or the literal text "null", which
            // org.json getString yields for a JSON null, only a title is shown.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (list.get(position).get("SHZT").equals("审核未通过")) {
                        String BZ = (String) list.get(position).get("BZ");
                        if (BZ == null || "".equals(BZ) || "null".equals(BZ)) {
                            new AlertDialog.Builder(YZHDZActivity.this).setTitle("暂无不通过原因！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            new AlertDialog.Builder(YZHDZActivity.this).setTitle("不通过原因").setMessage(BZ).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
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
     * Fetches one page of request history and merges it into Listselect. Parameters are phone,
     * BGD_ID, page number and token, in that order.
     */
    private class MyAsyncgetPaperApplyTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(YZHDZActivity.this);
            pd.setMessage("获取有纸化单证申请历史列表...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {

            // Keys and parameter positions must match. params[2] is the page number passed as an
            // Integer, which is why this task takes Object rather than String parameters.
            String[] key = {"telephone", "BGD_ID", "ROWNUM", "token"};
            Object[] value = {params[0], params[1], params[2], params[3]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getPaperApply, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog and the list's loading indicator are closed before parsing, so they end
            // even when the response is bad or unparsable.
            pd.dismiss();
            checkData.onRefreshComplete();
            if (result != null && !"".equals(result)) {

                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String type = obj.optString("status");
                    String info = obj.optString("info");
                    String data = obj.optString("T_DATA_YZDZ");
                    // A status other than "true" and an empty T_DATA_YZDZ are handled alike. The
                    // toast depends on whether this was page 1, and the list and rownum are left
                    // unchanged.
                    if (type.equals("true")) {
                        if (data == null || data.equals("")) {
                            if (rownum == 1) {
                                Toast.makeText(YZHDZActivity.this, "无申请记录！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(YZHDZActivity.this, "无更多申请记录！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            JSONArray arr = new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject YYSJobj = arr.getJSONObject(i);
                                // Each field is read with getString, which throws JSONException
                                // when the key is missing. The catch below only prints the stack
                                // trace and shows no toast.
                                String _entry_id = YYSJobj.getString("ENTRYID");
                                String _create_time = YYSJobj.getString("CREATE_TIME");
                                String SHZT = YYSJobj.getString("SHZT");
                                String BZ = YYSJobj.getString("SHYY");
                                String time = MyUtil.changetimetJava(_create_time);
                                // Status codes map to display text: "0" is failed review, "1" is
                                // passed, and "2" or any other value is pending. The failed text
                                // is also what the row click handler compares against.
                                if (SHZT.equals("0")) {
                                    SHZT = "审核未通过";
                                } else if (SHZT.equals("1")) {
                                    SHZT = "审核已通过";
                                } else if (SHZT.equals("2")) {
                                    SHZT = "待审核";
                                } else {
                                    SHZT = "待审核";
                                }
                                Map<String, Object> map = new HashMap<String, Object>();

                                // a1 combines the entry id with the status in parentheses. SHZT
                                // and BZ are kept separately so the click handler can test the
                                // status and show the reason.
                                map.put("a1", _entry_id + "(" + SHZT + ")");
                                map.put("a2", time);
                                map.put("BZ", BZ);
                                map.put("SHZT", SHZT);
                                Listselect.add(map);

                            }
                            // The first page builds the adapter and attaches it. Later pages only
                            // notify, since their rows were appended to the list the adapter
                            // already holds.
                            if (rownum == 1) {
                                adapter = new CheckNumAdapter(YZHDZActivity.this, Listselect);
                                checkData.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The list's enable flags are set after every page that returned rows,
                            // and the header layout rl_jl is made visible.
                            checkData.setEnables(false, true);
                            rl_jl.setVisibility(View.VISIBLE);
                            // The page counter moves on only here, after rows were added. For
                            // example, after pages 1 and 2 load, rownum is 3 for the next
                            // load-more.
                            rownum = rownum + 1;

                        }
                    } else {
                        if (rownum == 1) {
                            Toast.makeText(YZHDZActivity.this, "无申请记录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(YZHDZActivity.this, "无更多申请记录！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(YZHDZActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Submits one declaration number and, on success, shows a masked confirmation and reloads the
     * history from page 1. Parameters are phone, declaration number and token.
     */
    private class MyAsyncPaperApplyTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(YZHDZActivity.this);
            pd.setMessage("正在提交有纸化电子单证申请...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String[] key = {"telephone", "BGD_ID", "token"};
            Object[] value = {params[0], params[1], params[2]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.PaperApply, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result != null && !"".equals(result)) {

                System.out.println(result);
                try {

                    JSONObject obj = new JSONObject(result);
                    // Unlike the history task, this uses getString, so a missing key throws.
                    // Execution then lands in the catch, which only prints the stack trace.
                    String data = obj.getString("T_DATA_YZDZ");
                    if (data == null || data.equals("")) {
                        Toast.makeText(YZHDZActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            String info = jsonObj.getString("info");
                            String status = jsonObj.getString("status");
                            // Each returned entry's info text is shown as a toast whatever its
                            // status. Only a status of "true" goes on to the confirmation and
                            // reload.
                            Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                            if (status.equals("true")) {
                                ll_noc.setVisibility(View.VISIBLE);
                                // The masked number keeps the first four and the last four
                                // characters around six asterisks. An 18-character number gives 4
                                // + 6 + 4 = 14 characters. It is built from the input field before
                                // that field is cleared a few lines below.
                                String bgdh = num.getText().toString().substring(0, 4) +
                                        "******" + num.getText().toString().substring(num.getText().toString().length() - 4, num.getText().toString().length());
                                notice.setText("您的报关单号" + bgdh + "已申请电子化，请您于7日预约后续业务。");
                                SpannableStringBuilder builder = new SpannableStringBuilder(notice.getText().toString());
                                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                                // The red span starts at index 6 because the leading text 您的报关单号
                                // is six characters long, so the span covers exactly the masked
                                // number.
                                builder.setSpan(redSpan, 6, 6 + bgdh.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                notice.setText(builder);
                                num.setText("");
                                String time = MyUtil.GetTImeAdd1min();
                                String token = "";
                                try {
                                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Clearing the list, notifying the adapter and resetting rownum to
                                // 1 before the reload make the history task rebuild the adapter
                                // from page 1 instead of appending rows already shown.
                                Listselect.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                rownum = 1;
                                new MyAsyncgetPaperApplyTask().execute(User.telNum, "", 1, token);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty or null result means the web service call produced nothing, so the user
                // gets a generic network or server error toast.
                Toast.makeText(YZHDZActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
