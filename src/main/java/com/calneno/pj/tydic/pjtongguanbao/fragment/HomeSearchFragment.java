/*
 * Home screen of the app: a two-image banner carousel above a grid of five business query tiles,
 * plus a user icon and a notice icon. onCreateView must run first because it finds the views and
 * fills the grid, and onActivityCreated then loads the stored user, shows the name and wires up
 * the click handlers. When a user is logged in, a background request for to-do counts may reveal a
 * red dot. Tiles and the notice icon first run a server check through MyAsyncIsBDICKTask, and the
 * target activity opens only if that check passes. The login state lives in the static homeuser
 * and in the static fields User.telNum and User.xzqhName, and the check rewrites xzqhName.
 */
package com.calneno.pj.tydic.pjtongguanbao.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.activity.NewsNoticeActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.main.LoginActivity;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.GlideImageLoader;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.ywcxactivity.YWCXItemActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//首页视图
@SuppressLint("NewApi")
public class HomeSearchFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set from User.getInstance in onActivityCreated and then read and changed by the click
	 * handlers and both background tasks.
	 */
	public static User homeuser;
	/**
	 * Tile codes in display order. MainShowAdapter.getView maps each code to a fixed index of the
	 * name and icon arrays, so a code it does not know gets no text or image set.
	 */
	public static String[] GNmk={"SHGDTD","DWCBCK","XLWP","ZSJCJHW","SRWJG"};

	private RelativeLayout pzfy,zsdj;
	private LinearLayout ll_lbxx;
	private TextSwitcher tv_lbxx;
	private User user;
	private Banner mBanner;
	private GridView mainShow_GV;
	private MainShowAdapter adapter;
	/**
	 * Shared by reference with the adapter, so changing this list changes what the grid shows once
	 * the adapter is notified.
	 */
	private List<String> mkList = new ArrayList<String>();
	private List<String> czList  = new ArrayList<String>();
	private ImageView iv_user,iv_infotishi,iv_hongdian;

	public TextView tv_name;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		View view = inflater.inflate(R.layout.fragment_index, null);
		
		//初始化模块
		mkList.clear();
		for (int i = 0; i < GNmk.length; i++) {
			mkList.add(GNmk[i]);
		}
		
		mainShow_GV = (GridView) view.findViewById(R.id.main_GV);
		iv_user = (ImageView) view.findViewById(R.id.iv_user);//右上角
		iv_infotishi = (ImageView) view.findViewById(R.id.iv_dbsx);//信息提示
		iv_hongdian = (ImageView) view.findViewById(R.id.iv_infotishi);//信息提示
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		mBanner = (Banner) view.findViewById(R.id.banner);//轮播图
		
		adapter = new MainShowAdapter(getActivity(),mkList);
		mainShow_GV.setAdapter(adapter);
		return view;
	}



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取用户信息
		homeuser= User.getInstance(getActivity());


		//初始化轮播图

		//设置图片加载器
		mBanner.setImageLoader(new GlideImageLoader());
		List<Integer> images = new ArrayList<Integer>();
		images.add(R.drawable.banner_01);
		images.add(R.drawable.banner_02);
		mBanner.setImages(images);
		//banner设置方法全部调用完毕是最后调用
		mBanner.start();


		// Logged in means a non-empty phone number and non-null region and level fields. Any other
		// state falls through to the "未登录" label.
		if(homeuser.getTelNum()!=null&&!"".equals(homeuser.getTelNum().toString())&&homeuser.getXzqhName()!=null&&homeuser.getDjsNameNum()!=null){
			// A level value of "1" appends the "(VIP)" marker to the displayed name.
			if("1".equals(homeuser.getDjsNameNum())){
				tv_name.setText(homeuser.getPcsName().toString()+"(VIP)");
			}else{
				tv_name.setText(homeuser.getPcsName().toString());
			}

			// The token is built from a time string one minute ahead. If encryption throws, the
			// token stays "" and the request is still sent with it.
			String time = MyUtil.GetTImeAdd1min();
			String token = "";
			try {
				token = MyUtil.EncryptDoNet("12345678", time.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The static User.telNum is sent, not homeuser.getTelNum(), which the check above
			// tested.
			new MyAsyncgetDBTZTask().execute(
					User.telNum,token);

		}else{
			// This exact text is the signal that iv_user's click handler uses to choose between
			// logging out and opening login.
			tv_name.setText("未登录");
		}

		mainShow_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSelect(view);
			}
		});

		iv_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The decision rests on the label text, not on the user fields, so it depends on
				// tv_name being kept in step with the login state.
				if(!"未登录".equals(tv_name.getText().toString())){
					new AlertDialog.Builder(getActivity()).setTitle("是否要退出当前用户") // 提示框标题
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {// 确定按键响应函数
									dialog.dismiss();
									// Clearing the phone to "" makes every later telNum non-empty
									// check fail, so tiles and the notice icon then show the login
									// toast.
									homeuser.setTelNum("");
									tv_name.setText("未登录");
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									getActivity().startActivity(intent);
									getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		//信息提示 事件
		iv_infotishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the check in onActivityCreated, this reads the static fields and does not
				// require djsNameNum.
				if(User.telNum!=null&&!"".equals(User.telNum)&&User.xzqhName!=null){
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("12345678", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();

					}
					Intent intent = new Intent(getActivity(), NewsNoticeActivity.class);
					// The notice screen opens only from the task's onPostExecute, after the server
					// check passes.
					new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum,token});

				}else{
					Toast.makeText(getActivity(),"当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}
		});

    }

	/**
	 * Matches the tapped cell's label text against the five display names, so these strings must
	 * equal the entries of R.array.mainlistname or the tap does nothing. Every branch runs the
	 * same steps and differs only in the label it passes as the "type" extra.
	 */
	private void openSelect(View view) {
    	if(view!=null){
			TextView tv = (TextView) view.findViewById(R.id.tv_name);
			String clickString = tv.getText().toString();
			if(clickString.equals("事后改单退单")){
				if (User.telNum!=null&& !"".equals(User.telNum)&&User.xzqhName!=null){
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("12345678", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();

					}
					Intent intent = new Intent(getActivity(), YWCXItemActivity.class);
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum,token});

				}else{
					Toast.makeText(getActivity(),"当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}

			}else if(clickString.equals("对外承包出口")){
				if (User.telNum!=null&& !"".equals(User.telNum)&&User.xzqhName!=null){
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("12345678", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();

					}
					Intent intent = new Intent(getActivity(), YWCXItemActivity.class);
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum,token});

				}else{
					Toast.makeText(getActivity(),"当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if(clickString.equals("修理物品")){
				if (User.telNum!=null&& !"".equals(User.telNum)&&User.xzqhName!=null){
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("12345678", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();

					}
					Intent intent = new Intent(getActivity(), YWCXItemActivity.class);
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum,token});

				}else{
					Toast.makeText(getActivity(),"当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if(clickString.equals("暂时进出境货物")){
				if (User.telNum!=null&& !"".equals(User.telNum)&&User.xzqhName!=null){
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("12345678", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();

					}
					Intent intent = new Intent(getActivity(), YWCXItemActivity.class);
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum,token});

				}else{
					Toast.makeText(getActivity(),"当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if(clickString.equals("4日未进港")){
				if (User.telNum!=null&& !"".equals(User.telNum)&&User.xzqhName!=null){
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("12345678", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();

					}
					Intent intent = new Intent(getActivity(), YWCXItemActivity.class);
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(new String[]{User.telNum,token});

				}else{
					Toast.makeText(getActivity(),"当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}


		}
	}

	@Override
	public void onClick(View view) {
	}


    @Override
    public void onStart() {
        super.onStart();
        // Autoplay starts in onStart and stops in onDestroy. The banner is therefore still rolling
        // between onStop and onDestroy.
        mBanner.startAutoPlay();
    }

    //广告页销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBanner.stopAutoPlay();
    }
	/**
	 * Sends the phone and token for a server check, and holds the intent to launch once that check
	 * passes.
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
			// key and value are parallel arrays: params[0] is the phone and params[1] is the
			// token.
			String[] key = { "telephone","token" };
			Object[] value = { params[0],params[1] };

			String result = WebServiceUtils.getWebSertviceJson(ApiService.IsBDICK, key, value);

			return result;
		}

		// onPostExecute在doInBackground执行完后会自动调用，
		// 并将doInBackground的返回值传递在这里，
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran. Without this guard, the
			// Toast and startActivity calls below would fail on a null activity.
			if (getActivity() == null) {
				return;
			}
			System.out.println(result);
			if (result != null && !"".equals(result)) {

				try {
					JSONObject ds = new JSONObject(result);
					// getString throws if "T_SYS_USER" is missing. The catch below only prints it,
					// so the tap then has no visible result.
					String data = ds.getString("T_SYS_USER");
					if(data !=null && !data.equals("")){
						JSONArray arr = new JSONArray(data);
						for (int i = 0; i < arr.length(); i++){
							JSONObject jsonObj = arr.getJSONObject(i);
							String status = jsonObj.getString("status");
							String info=jsonObj.getString("info");
							// Each element overwrites xzqhName, so the last element decides. For
							// example, statuses [true, false] leave "2", show the second info
							// message and do not navigate.
							if (!"true".equals(status)){
								homeuser.setXzqhName("2");
								tv_name.setText(homeuser.getPcsName().toString());
								Toast.makeText(getActivity(),info, Toast.LENGTH_LONG).show();
							}else{
								homeuser.setXzqhName("1");
							}
						}
						// Navigation is gated on the static User.xzqhName after the loop. An empty
						// array leaves it as it was before the request.
						if ("1".equals(User.xzqhName)) {
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				// A null or empty response is always reported as a network problem.
				Toast.makeText(getActivity(),"当前网络环境不好，请确认网络是否畅通！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Turns the tile codes into grid cells. Position, item and id all come straight from
	 * permissionList.
	 */
	public class MainShowAdapter extends BaseAdapter {
		private Context context;
		private List<String> permissionList ;
		private String[] listName;
		private int[] listPic;
		private LayoutInflater inflater;
		public MainShowAdapter(Context context, List<String> permissionList) {
			this.permissionList = permissionList;
			// The five names and five icons are indexed 0 to 4 in GNmk order, so reordering GNmk
			// without these arrays would show wrong labels.
			this.listName = context.getResources().getStringArray(R.array.mainlistname);
			this.listPic = new int[] { R.drawable.icon4, R.drawable.icon5,
					R.drawable.icon6, R.drawable.icon7,
					R.drawable.icon8 };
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
			return  position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New cells cache their child views in a ViewHolder tag. Recycled cells reuse it and
			// skip the findViewById lookups.
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.main_item,null);
				viewHolder=new ViewHolder();

				viewHolder.iv_show=(ImageView)convertView.findViewById(R.id.iv_icon_show);
				viewHolder.iv_jianshe=(ImageView)convertView.findViewById(R.id.iv_icon_jianshe);

				viewHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// Every known code hides iv_jianshe, so the "jianshe" marker never shows for these
			// five tiles.
			if(permissionList.get(position).toString().equals("SHGDTD")){
				viewHolder.iv_show.setImageResource(listPic[0]);
				viewHolder.tv_name.setText(listName[0]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("DWCBCK")){
				viewHolder.iv_show.setImageResource(listPic[1]);
				viewHolder.tv_name.setText(listName[1]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			} else if(permissionList.get(position).toString().equals("XLWP")){
				viewHolder.iv_show.setImageResource(listPic[2]);
				viewHolder.tv_name.setText(listName[2]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("ZSJCJHW")){
				viewHolder.iv_show.setImageResource(listPic[3]);
				viewHolder.tv_name.setText(listName[3]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("SRWJG")){
				viewHolder.iv_show.setImageResource(listPic[4]);
				viewHolder.tv_name.setText(listName[4]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_show,iv_jianshe;
			TextView tv_name;
		}
	}

	/**
	 * Fetches to-do counts for the logged-in phone. It only ever sets the red dot iv_hongdian to
	 * visible and never hides it.
	 */
	private class MyAsyncgetDBTZTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			String[] key = { "telephone","token" };
			Object[] value = { params[0],params[1] };

			String result = WebServiceUtils.getWebSertviceJson(ApiService.getDBTZ, key, value);

			return result;
		}

		// onPostExecute在doInBackground执行完后会自动调用，
		// 并将doInBackground的返回值传递在这里，
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject obj = new JSONObject(result);
					// optString returns "" for a missing key, so a missing status skips the block
					// instead of throwing.
					String type = obj.optString("status");
					String data = obj.optString("V_SYS_DBTZ");
					if (type.equals("true")) {
						if(data !=null && !data.equals("")){
							JSONArray arr = new JSONArray(data);
							for (int i = 0; i < arr.length(); i++){
								JSONObject YYSJobj = arr.getJSONObject(i);
								String Rows = YYSJobj.optString("Rows");
								// Each element's "Rows" must hold JSON array text. A missing value
								// yields "", which throws and stops all remaining processing.
								JSONArray arrrow = new JSONArray(Rows);
								for (int a = 0; a < arrrow.length(); a++){
									JSONObject rowobj = arrrow.getJSONObject(a);
									Iterator<String> iterator = rowobj.keys();
									while (iterator.hasNext()){
										String key = iterator.next();
										String item = rowobj.getString(key);
										// Any value other than "0" shows the dot. For example, a
										// row {"a":"0","b":"3"} shows it, and a row with all
										// values "0" leaves it as it was.
										if(!"0".equals(item)){
										iv_hongdian.setVisibility(View.VISIBLE);
										}
									}
								}

							}
						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
