/*
 * Shows a grid of six business entries and lets each open its screen only after a login check and
 * a server check. onCreateView fills mkList from the GNmk codes and binds it through
 * MainShowAdapter, which maps each code to an icon and a label from the mainywcllistname string
 * array. onActivityCreated sets the user label and wires the clicks. A grid click goes to
 * openSelect, which matches the row's label text, builds a token and starts MyAsyncIsBDICKTask
 * with the target screen's Intent. The task sends the phone number and token to the IsBDICK
 * service and starts the Intent only when User.xzqhName reads "1" after the reply is applied.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.main.LoginActivity;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.CQWQDActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.QFCheckItemActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.SHGDCheckActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.YZHDZActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class YWBLFragment extends Fragment implements View.OnClickListener{
	// 模块编码
	public static String[] GNmk = new String[]{
		"YZDZDZHSQ","SHGDYS","CQWJGDZYYFK","SHHXLQF","JGMYZMLQF","FJHMLQF"
	};

	private GridView mainShow_GV;
	private MainShowAdapter adapter;
	/**
	 * This field outlives the fragment's view, so onCreateView clears it before refilling it.
	 */
	private List<String> mkList = new ArrayList<>();

	private User user;
	/**
	 * Set in onActivityCreated and later written by MyAsyncIsBDICKTask, so the task depends on
	 * onActivityCreated having run first.
	 */
	public static User homeuser;

	public ImageView dbsx;
	public ImageView iv_user;
	public TextView tv_name;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_index, null);
		dbsx = (ImageView) view.findViewById(R.id.iv_dbsx);
		Banner img = (Banner) view.findViewById(R.id.banner);
		tv_name = (TextView) view.findViewById(R.id.tv_name);

		// The pending-items icon and the banner are inflated from the shared layout but are not
		// used on this screen.
		dbsx.setVisibility(View.GONE);
		img.setVisibility(View.GONE);

		// Without this clear, each recreation of the view would append the six codes again and
		// make twelve cells, then eighteen.
		mkList.clear();
        for (int i = 0; i < GNmk.length; i++) {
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

		// Any missing phone number (null or ""), area name or level value counts as logged out.
		// The label text set here later serves as the login flag for the user icon.
		if (homeuser.getTelNum() == null || ("").equals(homeuser.getTelNum().toString()) || homeuser.getXzqhName() == null || homeuser.getDjsNameNum() == null){
			tv_name.setText("未登录");
		}else {
			// A level value of exactly "1" appends "(VIP)" to the displayed name. Any other
			// non-null value shows the bare name.
			if ("1".equals(homeuser.getDjsNameNum())){
				tv_name.setText(homeuser.getPcsName().toString() + "(VIP)");
			}else {
				tv_name.setText(homeuser.getPcsName().toString());
			}
		}

		mainShow_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				openSelect(view);
			}
		});

		iv_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label text, not the User object, decides between the logout prompt and going
				// straight to login.
				if (!"未登录".equals(tv_name.getText().toString())){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("是否要退出当前用户").setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							// Clearing only the phone number is enough for the checks in
							// onActivityCreated and openSelect to treat the user as logged out.
							homeuser.setTelNum("");
							tv_name.setText("未登录");
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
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

	@Override
	public void onClick(View v) {

	}

	private void openSelect(View view){
		if (view != null){
			// The row's visible text picks the action. The strings in the mainywcllistname
			// resource must equal the literals below exactly, or the click does nothing.
			TextView tv = (TextView) view.findViewById(R.id.tv_name);
			String clickString = tv.getText().toString();
			if (clickString.equals("有纸单证电子化申请")){
				// Login precondition for every entry: User's static telNum must be non-empty and
				// xzqhName non-null. Otherwise a toast asks the user to log in.
				if (User.telNum != null && !"".equals(User.telNum) && User.xzqhName != null ) {

					// The token comes from the time string returned by GetTImeAdd1min. If
					// EncryptDoNet throws, the request still goes out with an empty token.
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("YOUR_KEY", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The screen opens when this check's reply leaves xzqhName "1". Otherwise the
					// reply toasts the reason if the status is not "true".
					Intent intent = new Intent(getActivity(), YZHDZActivity.class);
					new MyAsyncIsBDICKTask(intent).execute(User.telNum,token);
				}else {
					Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if (clickString.equals("事后改单预审")){
				if (User.telNum != null && !"".equals(User.telNum) && User.xzqhName != null ) {
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("YOUR_KEY", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(getActivity(), SHGDCheckActivity.class);
					new MyAsyncIsBDICKTask(intent).execute(User.telNum,token);
				}else {
					Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if (clickString.equals("长期未结关单证原因反馈")){
				if (User.telNum != null && !"".equals(User.telNum) && User.xzqhName != null ) {
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("YOUR_KEY", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(getActivity(), CQWQDActivity.class);
					new MyAsyncIsBDICKTask(intent).execute(User.telNum,token);
				}else {
					Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if (clickString.equals("外管局B、C类收汇核销联签发")){
				if (User.telNum != null && !"".equals(User.telNum) && User.xzqhName != null ) {
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("YOUR_KEY", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(getActivity(), QFCheckItemActivity.class);
					// The three issuance entries share QFCheckItemActivity. The clicked label
					// passed as "type" is what tells them apart.
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(User.telNum,token);
				}else {
					Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if (clickString.equals("加工贸易证明联签发")){
				if (User.telNum != null && !"".equals(User.telNum) && User.xzqhName != null ) {
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("YOUR_KEY", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(getActivity(), QFCheckItemActivity.class);
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(User.telNum,token);
				}else {
					Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}else if (clickString.equals("非结汇证明联签发")){
				if (User.telNum != null && !"".equals(User.telNum) && User.xzqhName != null ) {
					String time = MyUtil.GetTImeAdd1min();
					String token = "";
					try {
						token = MyUtil.EncryptDoNet("YOUR_KEY", time.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(getActivity(), QFCheckItemActivity.class);
					intent.putExtra("type", clickString);
					new MyAsyncIsBDICKTask(intent).execute(User.telNum,token);
				}else {
					Toast.makeText(getActivity(), "当前用户未登录，请先登录！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class MainShowAdapter extends BaseAdapter{

		private List<String> permissionList;

		private String[] listName;
		private int[] listPic;
		private LayoutInflater inflater;
		private Context context;


		public MainShowAdapter(Context context, List<String> permissionList) {
			this.permissionList = permissionList;
			// getView reads indexes 0 to 5, so this array needs at least six entries or binding a
			// cell throws.
			this.listName = context.getResources().getStringArray(R.array.mainywcllistname);
			this.listPic = new int[]{
					R.drawable.icon11,
					R.drawable.icon12,
					R.drawable.icon13,
					R.drawable.icon14,
					R.drawable.icon15,
					R.drawable.icon16
			};
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
			ViewHolder viewHolder=null;
			// A new row is inflated only when no recycled row is given. Recycled rows get their
			// holder back from the tag.
			if (convertView==null){
				convertView = inflater.inflate(R.layout.main_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_show = (ImageView) convertView.findViewById(R.id.iv_icon_show);
				viewHolder.iv_jianshe = (ImageView) convertView.findViewById(R.id.iv_icon_jianshe);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each code selects a fixed icon and label index regardless of its grid position. A
			// code not listed here leaves a recycled row showing its old content.
			if (permissionList.get(position).toString().equals("YZDZDZHSQ")){
				viewHolder.iv_show.setImageResource(listPic[0]);
				viewHolder.tv_name.setText(listName[0]);
				// The secondary icon is hidden for all six entries.
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("SHGDYS")){
				viewHolder.iv_show.setImageResource(listPic[1]);
				viewHolder.tv_name.setText(listName[1]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("CQWJGDZYYFK")){
				viewHolder.iv_show.setImageResource(listPic[2]);
				viewHolder.tv_name.setText(listName[2]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("SHHXLQF")){
				viewHolder.iv_show.setImageResource(listPic[3]);
				viewHolder.tv_name.setText(listName[3]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("JGMYZMLQF")){
				viewHolder.iv_show.setImageResource(listPic[4]);
				viewHolder.tv_name.setText(listName[4]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}else if(permissionList.get(position).toString().equals("FJHMLQF")){
				viewHolder.iv_show.setImageResource(listPic[5]);
				viewHolder.tv_name.setText(listName[5]);
				viewHolder.iv_jianshe.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder{

			ImageView iv_show;
			ImageView iv_jianshe;
			TextView tv_name;
		}
	}

	private class MyAsyncIsBDICKTask extends AsyncTask<String,Integer,String>{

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
			// The keys pair with the values by index, so telephone gets params[0] and token gets
			// params[1], in the order openSelect passes them.
			String[] key = {"telephone","token"};
			Object[] value = {params[0],params[1]};
			String result = WebServiceUtils.getWebSertviceJson(ApiService.IsBDICK, key, value);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran. Without this return, the
			// toasts and startActivity below would fail on a null activity.
			if (getActivity() == null) {
				return;
			}
			System.out.println(result);
			// A null or empty reply is treated as a network failure and only shows a toast.
			if (result != null && !"".equals(result)){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply without T_SYS_USER, or with malformed JSON, throws here. It is
					// caught below, so nothing is shown and nothing opens.
					String data = jsonObject.getString("T_SYS_USER");
					if (data != null && !data.equals("")){
						JSONArray arr = new JSONArray(data);
						// Each entry overwrites xzqhName, so the last one decides. For example,
						// entries with statuses "false" then "true" toast the first entry's info,
						// finish with "1", and the screen opens. An empty array leaves the earlier
						// value in place.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObj = arr.getJSONObject(i);
							String status = jsonObj.getString("status");
							String info = jsonObj.getString("info");

							if (!"true".equals(status)){
								homeuser.setXzqhName("2");
								// Rewrites the label without the "(VIP)" suffix.
								tv_name.setText(homeuser.getPcsName().toString());
								Toast.makeText(getActivity(),info , Toast.LENGTH_LONG).show();
							}else {
								homeuser.setXzqhName("1");
							}
						}
						// This reads User's static field while the loop above wrote through
						// homeuser. The launch depends on the two holding the same value.
						if ("1".equals(User.xzqhName)) {
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(getActivity(), "当前网络环境不好，请确认网络是否畅通！", Toast.LENGTH_LONG).show();
			}
		}

	}

}
