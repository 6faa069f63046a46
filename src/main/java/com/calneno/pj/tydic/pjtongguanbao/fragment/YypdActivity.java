/*
 * Shows a grid of three service sections plus a login name label, and only lets a logged-in user
 * open a section once a web service has confirmed them. onCreateView builds the grid from the GNmk
 * codes and onActivityCreated fills the name label and wires the clicks. A grid tap goes to
 * openSelect, which builds a time-based token and starts MyAsyncIsBDICKTask. The task calls
 * ApiService.IsBDICK off the main thread, writes the returned status into the user's xzqhName, and
 * starts PdyyItemActivity only when that value reads "1". The static homeuser and User fields hold
 * the login state shared by these steps.
 */
package com.calneno.pj.tydic.pjtongguanbao.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.main.LoginActivity;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.yypdactivity.PdyyItemActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Fragment also implements View.OnClickListener, but its onClick is empty; the real click
 * handlers are the anonymous listeners set in onActivityCreated.
 */
public class YypdActivity extends Fragment implements View.OnClickListener {
    public TextView tv_name;
    public ImageView iv_user;
    /**
     * Static, so it is shared by every instance of this fragment; it is set in onActivityCreated
     * and read again in MyAsyncIsBDICKTask.onPostExecute.
     */
    public static User homeuser;
    private GridView mainShow_GV;
    /**
     * Codes the adapter turns into grid cells; getView only knows "TGYK", "TGEK" and "TGSAK", so
     * any other code here would render a blank or stale cell.
     */
    public static String[] GNmk={"TGYK", "TGEK", "TGSAK"};
    /**
     * Backing list handed to MainShowAdapter by reference, so its contents are what the grid
     * shows.
     */
    private List<String> mkList = new ArrayList<>();
    private MainShowAdapter adapter;
    public ImageView dbsx;//待办事项
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, null);
        dbsx = (ImageView) view.findViewById(R.id.iv_dbsx);
        Banner img = (Banner) view.findViewById(R.id.banner);
        tv_name=(TextView)view.findViewById(R.id.tv_name);
        // The to-do icon and the banner from the shared fragment_index layout are hidden; this
        // screen shows only the name bar and the grid.
        dbsx.setVisibility(View.GONE);
        img.setVisibility(View.GONE);
        // Cleared before refilling because onCreateView can run again for the same fragment
        // instance, which would otherwise duplicate every grid cell.
        mkList.clear();
        for (int i = 0; i <GNmk.length; i++) {
            mkList.add(GNmk[i]);
        }
        mainShow_GV=(GridView)view.findViewById(R.id.main_GV);
        iv_user=(ImageView)view.findViewById(R.id.iv_user);
        adapter = new MainShowAdapter(getActivity(),mkList);
        mainShow_GV.setAdapter(adapter);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tv_name and mainShow_GV are already bound here.
        homeuser=User.getInstance(getActivity());
        // The user counts as logged out if the phone number is null or empty, or if xzqhName or
        // DjsNameNum is null; any of these shows the logged-out label.
        if(homeuser.getTelNum()==null||"".equals(homeuser.getTelNum().toString())||homeuser.getXzqhName()==null||homeuser.getDjsNameNum()==null){
            tv_name.setText("未登录");
        }else {
            // A DjsNameNum of "1" appends "(VIP)" to the station name; any other non-null value
            // shows the name alone.
            if("1".equals(homeuser.getDjsNameNum())){
                tv_name.setText(homeuser.getPcsName().toString() + "(VIP)");
            }else{
                tv_name.setText(homeuser.getPcsName().toString());
            }
        }
        mainShow_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                openSelect(view);
            }
        });
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read back from the label text, so the label must hold exactly the
                // logged-out string for the login screen to open instead of the logout dialog.
                if("未登录".equals(tv_name.getText().toString())){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else{
                    new AlertDialog.Builder(getActivity()).setTitle("是否要退出当前用户").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // An empty phone number is treated as logged out by the check in
                            // onActivityCreated, so the label stays in that state on the next
                            // load.
                            homeuser.setTelNum("");
                            tv_name.setText("未登录");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
    }
    /**
     * The three branches differ only in their login check; each one builds a token and starts the
     * check task with an intent carrying the tapped label as "type".
     */
    private void openSelect(View view) {
        if(view!=null){
            // The label comes from the cell's tv_name, which getView filled from
            // R.array.mainpdyylistname, so those array entries must match the literals below for a
            // tap to do anything.
            TextView tv=(TextView)view.findViewById(R.id.tv_name);
            String clickString=tv.getText().toString();
            if(clickString.equals("综合业务一科")){
                if(User.telNum!=null&&!"".equals(User.telNum)&&User.xzqhName!=null){
                    // The token encrypts a timestamp from MyUtil.GetTImeAdd1min; if encryption
                    // throws, the exception is only printed and the request still goes out with an
                    // empty token.
                    String time=MyUtil.GetTImeAdd1min();
                    String token="";
                    try{
                        token=MyUtil.EncryptDoNet("12345678", time.getBytes());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), PdyyItemActivity.class);
                    intent.putExtra("type",clickString);
                    // The intent is not started here; it is handed to the task, which starts it
                    // only after the server confirms the user.
                    new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum, token});
                }else{
                    Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
                }
            }else if(clickString.equals("综合业务二科")){
                if(User.telNum!=null&&!"".equals(User.telNum)&&User.xzqhName!=null){
                    String time=MyUtil.GetTImeAdd1min();
                    String token="";
                    try{
                        token=MyUtil.EncryptDoNet("12345678", time.getBytes());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), PdyyItemActivity.class);
                    intent.putExtra("type",clickString);
                    new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum, token});
                }else{
                    Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
                }
            }else if(clickString.equals("综合业务三科")||User.xzqhName==null){
                if(User.telNum!=null&&!"".equals(User.telNum)){
                    String time=MyUtil.GetTImeAdd1min();
                    String token="";
                    try{
                        token=MyUtil.EncryptDoNet("12345678", time.getBytes());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), PdyyItemActivity.class);
                    intent.putExtra("type",clickString);
                    new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum, token});
                }else{
                    Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Inner, non-static adapter that maps each permission code to a fixed icon and name index.
     */
    public class MainShowAdapter extends BaseAdapter{
        private Context context;
        private int[] listPic;
        private String[] listName;
        private LayoutInflater inflater;
        private List<String> permissionList;
        public MainShowAdapter(Context context,List<String> permissionList){
            this.permissionList=permissionList;
            // getView reads indexes 0 to 2, so this string array needs at least three entries in
            // the order TGYK, TGEK, TGSAK.
            this.listName=context.getResources().getStringArray(R.array.mainpdyylistname);
            // Icons are matched to codes by position, in the same order as listName.
            this.listPic = new int[] {
                    R.drawable.icon17, R.drawable.icon18, R.drawable.icon19
            };
            this.context=context;
            this.inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return permissionList.size();
        }

        @Override
        public Object getItem(int position) {
            return permissionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The first pass inflates main_item and caches its child views in a ViewHolder stored
            // as the tag; recycled views reuse that holder instead of calling findViewById again.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.main_item,null);
                viewHolder=new ViewHolder();
                viewHolder.iv_show=(ImageView)convertView.findViewById(R.id.iv_icon_show);
                viewHolder.iv_jianshe=(ImageView)convertView.findViewById(R.id.iv_icon_jianshe);
                viewHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // Each known code picks index 0, 1 or 2 for both icon and name. A code matching none
            // of them leaves a recycled view showing its previous contents.
            if(permissionList.get(position).toString().equals("TGYK")){
                viewHolder.iv_show.setImageResource(this.listPic[0]);
                viewHolder.tv_name.setText(this.listName[0]);
                viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
            }else if(permissionList.get(position).toString().equals("TGEK")){
                viewHolder.iv_show.setImageResource(this.listPic[1]);
                viewHolder.tv_name.setText(this.listName[1]);
                viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
            }else if(permissionList.get(position).toString().equals("TGSAK")){
                viewHolder.iv_show.setImageResource(this.listPic[2]);
                viewHolder.tv_name.setText(this.listName[2]);
                viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
        class ViewHolder{
            TextView tv_name;
            ImageView iv_show,iv_jianshe;
        }
    }
    /**
     * Runs the login-check request off the main thread and decides on the main thread whether the
     * stored intent is started.
     */
    private class MyAsyncIsBDICKTask extends AsyncTask<String, Integer, String> {
        private Intent intent;

        MyAsyncIsBDICKTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Parameter names sent to the service, paired by position with the phone number and
            // token from openSelect.
            String[] key = new String[] { "telephone", "token" };
            Object[] value = new Object[] { params[0], params[1] };
            String result = WebServiceUtils.getWebSertviceJson(
                    ApiService.IsBDICK, key, value);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the request ran; without this check
            // getActivity() would be null in the Toast and startActivity calls below.
            if (getActivity() == null) {
                return;
            }
            System.out.println(result);
            // A null or empty reply is reported as a network problem and nothing is launched.
            if (result != null && !("").equals(result))
            {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException if the key is missing. The catch below only
                    // prints it, so the user sees no message and nothing is launched.
                    String data = jsonObject.getString("T_SYS_USER");
                    if (data != null && (!data.equals(""))) {
                        JSONArray arr=new JSONArray(data);
                        // Each array entry calls setXzqhName again, so with several entries the
                        // last one decides the stored value.
                        for(int i=0;i<arr.length();i++){
                            JSONObject jsonObj = arr .getJSONObject(i);
                            String status = jsonObj.getString("status");
                            String info = jsonObj.getString("info");
                            // Any status other than the exact string "true" counts as rejected:
                            // the name label loses any "(VIP)" suffix and the server's info text
                            // is shown.
                            if (!"true".equals(status)) {
                                homeuser.setXzqhName("2");
                                tv_name.setText(homeuser.getPcsName().toString());
                                Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            } else{
                                homeuser.setXzqhName("1");
                            }
                        }
                        // The section opens only if the static User.xzqhName now reads "1", the
                        // value written above for an accepted status.
                        if ("1".equals(User.xzqhName)) {
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }else{
                // Shown for both a failed request and an empty response body.
                Toast.makeText(getActivity(), "当前网络环境不好，请确认网络是否畅通！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
