/*
 * Builds the home grid for three feature tiles and routes taps on them. onCreateView turns the
 * GNmk codes into tiles through MainShowAdapter, which maps each code to an icon and a label from
 * R.array.maingqhdlistname. onActivityCreated loads the shared User, shows the login state, and
 * wires up the handlers. For the first two tiles, openSelect checks login, builds a time-based
 * token and runs MyAsyncIsBDICKTask, which calls the IsBDICK web service. The task stores the
 * verdict in the user's xzqhName and starts the target activity only when the verdict is "1".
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
import com.calneno.pj.tydic.pjtongguanbao.gqhdactivity.GqhdActivity;
import com.calneno.pj.tydic.pjtongguanbao.gqhdactivity.ZYDZQSActivity;
import com.calneno.pj.tydic.pjtongguanbao.main.LoginActivity;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GqhdFragment extends Fragment implements View.OnClickListener {

    private Banner img;
    /**
     * The order of these codes fixes the tile order. Each code is matched by name in getView, not
     * by position.
     */
    public  static  String[] GNmk = { "ZYDZDZQS", "GQHD","DJZS"};//功能名称
    private GridView mainShow_GV;
    private MainShowAdapter adapter;
    private List<String> mkList = new ArrayList<>();

    public ImageView dbsx;
    public ImageView iv_user;
    public TextView tv_name;

    private User user;
    /**
     * Static so the async task and the dialog callbacks can reach it. It is assigned in
     * onActivityCreated, before any click handler exists.
     */
    public static User homeuser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index,null);
        dbsx = (ImageView) view.findViewById(R.id.iv_dbsx);
        img = (Banner)view.findViewById(R.id.banner);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        dbsx.setVisibility(View.GONE);
        img.setVisibility(View.GONE);
        // The fragment reuses the same mkList when its view is recreated, so clearing it first
        // keeps the tiles from being added twice.
        mkList.clear();
        for(int i= 0;i<GNmk.length;i++){
            mkList.add(GNmk[i]);
        }
        mainShow_GV = (GridView) view.findViewById(R.id.main_GV);
        iv_user = (ImageView) view.findViewById(R.id.iv_user);
        adapter = new MainShowAdapter(getActivity(), mkList);
        mainShow_GV.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeuser = User.getInstance(getActivity());
        //判断用户是否登录
        if (homeuser.getTelNum() == null || "".equals(homeuser.getTelNum().toString()) || homeuser.getXzqhName() == null || homeuser.getDjsNameNum() == null) {
            tv_name.setText("未登录");
        } else {
            // A djsNameNum of "1" marks the user as VIP. Any other value shows the pcsName alone.
            if ("1".equals(homeuser.getDjsNameNum())) {
                tv_name.setText(homeuser.getPcsName().toString()+"(VIP)");
            } else {
                tv_name.setText(homeuser.getPcsName().toString());
            }
        }
        mainShow_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openSelect(view);
            }
        });
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read back from the label text, so the check above must keep
                // setting exactly 未登录 for logged-out users.
                if (!"未登录".equals(tv_name.getText().toString())){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("是否要退出当前用户")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Only telNum is cleared, and it is persisted as "".
                                            // That is enough to fail the login checks here and in
                                            // openSelect, while the other stored fields remain.
                                            homeuser.setTelNum("");
                                            tv_name.setText("未登录");
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            getActivity().startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }
    /**
     * 选择打开模块
     *
     * @param view
     */
    private void openSelect(View view) {
        if (view != null) {
            // The view is the tapped grid cell, and its tv_name was filled from
            // R.array.maingqhdlistname. Routing depends on those labels matching the literals
            // below; a label that matches none of them makes the tap do nothing.
            TextView tv = (TextView) view.findViewById(R.id.tv_name);
            String clickString = tv.getText().toString();

            if (clickString.equals("重要单证电子签收")) {
                // Reads the User statics directly. They are filled because onActivityCreated
                // called getInstance before this listener was set.
                if (User.telNum == null || "".equals(User.telNum) || User.xzqhName == null) {
                    Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
                    return;
                }else{
                    //判断报关人员是否是有权限
                    String time = MyUtil.GetTImeAdd1min();
                    String token = "";
                    try {
                        // If encryption throws, the token stays "" and the request is still sent.
                        token = MyUtil.EncryptDoNet("CHANGEME", time.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), ZYDZQSActivity.class);
                    // The intent is only handed to the task here. The activity starts later, in
                    // onPostExecute, if the server grants access.
                    new MyAsyncIsBDICKTask(intent).execute(User.telNum, token);
                }
            } else if (clickString.equals("关企互动")) {
                if (User.telNum == null || "".equals(User.telNum) || User.xzqhName == null) {
                    Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
                    return;
                }else{
                    //判断报关人员是否是有权限
                    String time = MyUtil.GetTImeAdd1min();
                    String token = "";
                    try {
                        token = MyUtil.EncryptDoNet("CHANGEME", time.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getActivity(), GqhdActivity.class);
                    new MyAsyncIsBDICKTask(intent).execute(User.telNum, token);
                }
            }else if (clickString.equals("党建展示")) {
                Toast.makeText(getActivity(), "正在开发中……", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Uses listPic and listName by the same index, 0 to 2, in the order ZYDZDZQS, GQHD, DJZS.
     * Adding a code means extending GNmk, this mapping, the icon array and the string array
     * together.
     */
    public class MainShowAdapter extends BaseAdapter {
        private int[] listPic;
        private String[] listName;
        private List<String> permissionList;

        private LayoutInflater inflater;
        private Context context;

        public MainShowAdapter(Context context, List<String> permissionList) {
            this.permissionList = permissionList;
            listName = context.getResources().getStringArray(R.array.maingqhdlistname);
            listPic = new int[] { R.drawable.icon21,
                    R.drawable.icon22, R.drawable.icon23};
            this.context = context;
            inflater = LayoutInflater.from(context);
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_show = (ImageView) convertView
                        .findViewById(R.id.iv_icon_show);
                viewHolder.iv_jianshe = (ImageView) convertView
                        .findViewById(R.id.iv_icon_jianshe);

                viewHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //1.重要单证签收2.关企互动3党建展示
            if (permissionList.get(position).toString().equals("ZYDZDZQS")) {
                viewHolder.iv_show.setImageResource(listPic[0]);
                viewHolder.tv_name.setText(listName[0]);
                // The iv_jianshe overlay is hidden for all three current tiles.
                viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
            } else if (permissionList.get(position).toString().equals("GQHD")) {
                viewHolder.iv_show.setImageResource(listPic[1]);
                viewHolder.tv_name.setText(listName[1]);
                viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
            }else if (permissionList.get(position).toString().equals("DJZS")) {
                viewHolder.iv_show.setImageResource(listPic[2]);
                viewHolder.tv_name.setText(listName[2]);
                viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_show;
            ImageView iv_jianshe;
            TextView tv_name;
        }
    }

    /**
     * 判断该报关用户是否为报关人员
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
            // The keys are sent in order with the values: params[0] is the phone number and
            // params[1] is the token.
            String[] key = new String[] { "telephone", "token" };
            Object[] value = new Object[] { params[0], params[1] };
            // This runs on a background thread. A null or empty result is treated as a network
            // failure in onPostExecute.
            String result = WebServiceUtils.getWebSertviceJson(ApiService.IsBDICK, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the request was running. Without this
            // check, the Toast and startActivity calls below would get a null activity.
            if (getActivity() == null) {
                return;
            }
            System.out.println(result);
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // getString throws JSONException when T_SYS_USER is absent. That exception is
                    // caught below and shown to the user only as a printed stack trace, with no
                    // Toast.
                    String data = jsonObj.getString("T_SYS_USER");
                    if (data != null && !data.equals("")) {

                        JSONArray arr = new JSONArray(data);
                        // Every entry overwrites xzqhName, so the last entry decides the result.
                        // For example, with entries {status "true"} and then {status "false"}, the
                        // value ends as "2", the info toast shows, and no activity starts.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj2 = arr.getJSONObject(i);
                            String status = jsonObj2.getString("status");
                            String info = jsonObj2.getString("info");
                            if ("true".equals(status)) {
                                //是报关人员
                                homeuser.setXzqhName("1");
                            } else {
                                homeuser.setXzqhName("2");
                                tv_name.setText(homeuser.getPcsName().toString());
                                Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            }
                        }
                        // The check reads the value just persisted by the loop. If T_SYS_USER held
                        // an empty array, the value left over from earlier is used instead.
                        if ("1".equals(User.xzqhName)) {
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "当前网络环境不好，请确认网络是否畅通！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
