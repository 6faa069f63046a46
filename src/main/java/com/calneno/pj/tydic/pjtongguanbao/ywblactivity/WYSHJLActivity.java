/*
 * Shows a paged history of web review records fetched from the getSHGDYS_APPLY web service.
 * initDate clears Listselect and requests page 1, and each pull-up onLoading requests page rownum.
 * Both run MyAsyncgetSHGDYSAPPLYTask, which parses the JSON reply, appends one map per record to
 * Listselect and advances rownum. CheckAdapter reads that same list, so appended rows appear after
 * notifyDataSetChanged. Tapping a row opens WyshFJActivity with the record's GUID. Tapping the
 * text of a rejected record first shows its rejection reason in a dialog.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WYSHJLActivity extends BaseActivity {

    private ImageView back;
    private RefreshableListView checkData;
    private CheckAdapter adapter;
    private String type;
    private TextView tv_title;
    /**
     * Next page number to request. It starts at 1 and grows only after a page that returned
     * records, so a failed or empty load retries the same page.
     */
    private int rownum = 1;
    /**
     * Backing list shared with CheckAdapter; rows from every page accumulate here in load order.
     */
    private List<Map<String, Object>> Listselect = new ArrayList<Map<String, Object>>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notice;
    }


    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        checkData = (RefreshableListView) findViewById(R.id.lv_noticcheck);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("网页审核记录");
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        checkData.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoading() {
                // The token is the encrypted form of a time string from MyUtil.GetTImeAdd1min; if
                // encryption throws, the request goes out with an empty token.
                String time = MyUtil.GetTImeAdd1min();
                String token = "";
                try {
                    token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Arguments map by position onto the key array in doInBackground: telephone,
                // ENTRYID, SHTJ, ROWNUM, token, type. Example: after page 1 has loaded, rownum is
                // 2, so this asks for page 2.
                new MyAsyncgetSHGDYSAPPLYTask().execute(
                        User.telNum, "", "0", rownum, token, "");

            }
        });
    }

    @Override
    protected void initDate() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            token = MyUtil.EncryptDoNet("12345678", time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Emptying the list before requesting page 1 means the adapter built for the first page
        // starts with only that page's rows.
        Listselect.clear();
        // Page 1 is passed explicitly, while rownum still holds its initial 1, so onPostExecute
        // takes its first-page branches for this reply.
        new MyAsyncgetSHGDYSAPPLYTask().execute(
                User.telNum, "", "0", 1, token, "");
    }


    // Loads one page of web review application history
    private class MyAsyncgetSHGDYSAPPLYTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(WYSHJLActivity.this);
            pd.setMessage("获取网页审核申请历史列表...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            String[] key = {"telephone", "ENTRYID", "SHTJ",
                    "ROWNUM", "token", "type"};
            // Keys and values pair by index, so callers must pass their six arguments in the order
            // of the key array.
            Object[] value = {params[0], params[1], params[2], params[3], params[4], params[5]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getSHGDYS_APPLY, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // The list's refresh indicator is reset before the result is checked, so it also stops
            // when the request fails.
            checkData.onRefreshComplete();
            if (result == null || "".equals(result)) {
                Toast.makeText(WYSHJLActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // This local named type holds the reply's status and hides the activity's type
                    // field inside this method.
                    String type = obj.optString("status");
                    String info = obj.optString("info");
                    String data = obj.optString("T_DATA_SHGDYS");
                    // Only the exact text true counts as success. Any other status, including a
                    // missing one that optString returns as empty, falls through to the no-records
                    // toasts below.
                    if (type.equals("true")) {
                        if(data==null||data.equals("")){
                            // rownum 1 means nothing has loaded yet, so the message says there are
                            // no records rather than no more.
                            if (rownum == 1) {
                                Toast.makeText(WYSHJLActivity.this, "无相关审核记录！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(WYSHJLActivity.this, "无更多审核记录！", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            JSONArray arr = new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject YYSJobj = arr.getJSONObject(i);
                                // getString throws JSONException when a required field is missing.
                                // The catch below then ends the loop, keeping rows already added
                                // but skipping the adapter update and the rownum increment.
                                String _entry_id = YYSJobj.getString("ENTRYID");
                                String _create_time = YYSJobj.getString("CREATE_TIME");
                                String SHZT = YYSJobj.getString("SHZT");
                                String GUID = YYSJobj.getString("GUID");
                                // BZ and TYPE use optString, so a missing field becomes an empty
                                // string and the adapter's toString call on TYPE still works.
                                String BZ = YYSJobj.optString("BZ");
                                String TYPE = YYSJobj.optString("TYPE");
                                String time = MyUtil.changetimetJava(_create_time);
                                // Status codes become display labels, and any code other than 0 or
                                // 1 gets the same label as 2. The label, not the code, is stored
                                // under SHZT, and the adapter compares against that text.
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
                                // a1 is the row's first line: the entry id with the status label
                                // in parentheses. a2 is the creation time after
                                // MyUtil.changetimetJava.
                                map.put("a1", _entry_id + "(" + SHZT + ")");
                                map.put("a2", time);
                                map.put("GUID", GUID);
                                map.put("BZ", BZ);
                                map.put("SHZT", SHZT);
                                map.put("TYPE", TYPE);
                                Listselect.add(map);
                            }
                            // The adapter is created only for the first page. Later pages append
                            // to the same list object it already holds, so notifyDataSetChanged
                            // alone shows them.
                            if (rownum == 1) {
                                adapter = new CheckAdapter(WYSHJLActivity.this, Listselect);
                                checkData.setAdapter(adapter);
                            }
                            checkData.setEnables(false, true);
                            adapter.notifyDataSetChanged();
                            // Advancing only here means the next onLoading asks for the page after
                            // the one just shown.
                            rownum = rownum + 1;
                        }
                    } else {
                        if (rownum == 1) {
                            Toast.makeText(WYSHJLActivity.this, "无相关审核记录！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WYSHJLActivity.this, "无更多审核记录！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // Adapter for the review record list
    public class CheckAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<Map<String, Object>> list;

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is built on every call, but it is replaced by the tagged one when a
            // view is recycled. Only newly inflated views pay for the findViewById lookups.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checknum_list_item, null);
                vh.tvApart = (TextView) convertView.findViewById(R.id.tv_apartmentitem);
                vh.tvtime = (TextView) convertView.findViewById(R.id.tv_numberitem);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // TYPE is shown as a second, smaller line through Html.fromHtml, so the whole row text
            // is parsed as HTML, including any markup inside the entry id or type.
            vh.tvApart.setText(Html.fromHtml(list.get(position).get("a1").toString()+
                    "<br><font color=black><small>" + list.get(position).get("TYPE").toString() + "</small></font></br>"));
            vh.tvtime.setText((String) list.get(position).get("a2"));
            // Listeners are attached again on every call, so a recycled view always opens the
            // record at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WyshFJActivity.class);
                    intent.putExtra("GUID", list.get(position).get("GUID").toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
                // Rejected records show the rejection reason before opening the details
                vh.tvApart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check compares against the label written in onPostExecute, so it
                        // matches only records whose status code was 0.
                        if (list.get(position).get("SHZT").equals("审核未通过")) {
                            String BZ = (String) list.get(position).get("BZ");
                            // An empty BZ or the literal text null counts as having no reason and
                            // gets the plain dialog instead.
                            if (BZ != null && !"".equals(BZ) && !"null".equals(BZ)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(WYSHJLActivity.this);
                                View layout = LayoutInflater.from(WYSHJLActivity.this).inflate(R.layout.dialog_yy, null);
                                builder.setView(layout);
                                TextView title = (TextView) layout.findViewById(R.id.tv_yy);
                                Button btn_config = (Button) layout.findViewById(R.id.btn_config);
                                title.setText(BZ);
                                builder.setTitle("未通过原因");
                                final AlertDialog dlg = builder.create();
                                dlg.show();
                                // The button both opens the details and dismisses the dialog, so
                                // the reason must be acknowledged before WyshFJActivity starts.
                                btn_config.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, WyshFJActivity.class);
                                        intent.putExtra("GUID", list.get(position).get("GUID").toString());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                        dlg.dismiss();
                                    }
                                });
                            } else {
                                new AlertDialog.Builder(WYSHJLActivity.this)
                                        .setTitle("暂无不通过原因！")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(context, WyshFJActivity.class);
                                                intent.putExtra("GUID", list.get(position).get("GUID").toString());
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // Records that were not rejected open the details directly, the same
                            // as a tap elsewhere on the row.
                            Intent intent = new Intent(context, WyshFJActivity.class);
                            intent.putExtra("GUID", list.get(position).get("GUID").toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
