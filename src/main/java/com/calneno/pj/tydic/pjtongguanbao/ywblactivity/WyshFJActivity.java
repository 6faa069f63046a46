/*
 * Loads the attachment images for the record whose id arrives in the "GUID" intent extra and shows
 * them in a grid, with a full-screen preview on tap. initDate builds a token and starts the
 * background task. The task clears wyfjlbList, calls the getDATA_FILE web service, parses the JSON
 * reply and fills the list with each element's FILE_CONTENT Base64 string. It then binds
 * CheckwyphotoAdapter, which holds that same list. The adapter decodes each string into a Bitmap
 * per cell, and a tap decodes it again for initmPopupWindowView, which builds a screen-sized
 * popup.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.Base64;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.MyPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页审核流程处理附件
 */
public class WyshFJActivity extends BaseActivity{

    private ImageView back;
    private GridView wyphoto;
    /**
     * The adapter receives this same list object, so clearing it in onPreExecute also empties what
     * an existing adapter would show.
     */
    private List<String> wyfjlbList=new ArrayList<>();
    private CheckwyphotoAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wyshlscl_item;
    }

    @Override
    protected void initView() {
        back= (ImageView) findViewById(R.id.iv_back);
        wyphoto= (GridView) findViewById(R.id.gridView_wyphoto);
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom transition runs after finish so the closing screen slides out to the
                // right.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

    }

    @Override
    protected void initDate() {
        // If the extra is absent this is null, and it is sent unchanged as SOURCE_GUID.
        final String mainid=getIntent().getStringExtra("GUID");
        String Time = MyUtil.GetTImeAdd1min();
        String token = "";
        try {
            // If encryption throws, the request still goes out carrying the token's initial value.
            token = MyUtil.EncryptDoNet("12345678", Time.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The argument order must match the key array in doInBackground: telNum goes to telephone,
        // mainid to SOURCE_GUID and token to token.
        new MyAsyncgetgetDATAFILETask().execute(User.telNum, mainid,token);//联网处理
    }

    private class MyAsyncgetgetDATAFILETask extends AsyncTask<Object,Integer,String> {
        ProgressDialog pd;//进度条对话框
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before each request keeps a repeated run from appending duplicate images.
            wyfjlbList.clear();
            pd=new ProgressDialog(WyshFJActivity.this);
            pd.setMessage("获取网页审核申请的附件列表...");
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(Object ... params) {
            String [] key = {"telephone","SOURCE_GUID","token"};
            // Keys and values are paired by index, so both arrays must keep the same order and
            // length.
            Object [] value = {params[0],params[1],params[2]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.getDATA_FILE,key, value);
            return  result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // A null or empty reply is reported as a network or server failure rather than as an
            // empty result.
            if(result!=null&&!"".equals(result)){
                System.out.println(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString yields an empty string for a missing key, so a reply without
                    // status falls to the else branch instead of throwing.
                    String type=obj.optString("status");
                    String data=obj.optString("T_DATA_FILE");
                    if(type.equals("true")){
                        // optString never returns null here, so an empty string is what marks a
                        // missing or empty T_DATA_FILE.
                        if(data!=null&&!data.equals("")){
                            JSONArray arr= new JSONArray(data);
                            for (int i = 0; i < arr.length(); i++) {
                                // getString throws if an element lacks FILE_CONTENT. The catch
                                // then skips the remaining elements and the adapter binding,
                                // leaving any items already added in the list.
                                String FILE_CONTENT=arr.getJSONObject(i).getString("FILE_CONTENT");
                                wyfjlbList.add(FILE_CONTENT);
                            }
                            adapter=new CheckwyphotoAdapter(WyshFJActivity.this,wyfjlbList);
                            adapter.notifyDataSetChanged();
                            wyphoto.setAdapter(adapter);
                        }else{
                            Toast.makeText(WyshFJActivity.this,"无相关审核记录！",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(WyshFJActivity.this,"无相关审核记录！",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(WyshFJActivity.this,"网络或服务器异常，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        }
    }
    public class CheckwyphotoAdapter extends BaseAdapter {
        private Context context;
        private List<String> list;
        private LayoutInflater inflater;
        /**
         * Overwritten on every getView call, so it only ever holds the most recently bound cell's
         * bitmap.
         */
        private Bitmap photo;

        public CheckwyphotoAdapter(Context context, List<String> PhotoList) {
            this.context = context;
            this.list = PhotoList;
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
            return 0;
        }
        public class ViewHolder {
            private ImageView ivPhoto;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // An item layout is inflated only when no recycled view is offered, and the ViewHolder
            // cached in the tag avoids repeating findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_uploadphoto_grdviewitem, null);
                holder = new ViewHolder();
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_uploadphotos);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            byte[] b = null;
            try {
                // The string is decoded on every bind. If decoding throws, b stays null and a
                // recycled cell keeps its previous image.
                b = Base64.decode(list.get(position).toString().getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (b != null) {
                // BitmapFactory returns null for bytes it cannot decode, which leaves the cell's
                // ImageView empty.
                photo = BitmapFactory.decodeByteArray(b, 0, b.length);
                holder.ivPhoto.setImageBitmap(photo);
            }

            // The listener is reattached on each bind so it captures this call's position rather
            // than the one a recycled view was first bound to.
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bitmap is decoded again here because the photo field holds whichever
                    // cell was bound last, not necessarily this one.
                    byte[] b = null;
                    try {
                        b = Base64.decode(list.get(position).toString().getBytes("UTF-8"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (b != null) {
                        Bitmap photo = BitmapFactory.decodeByteArray(b, 0, b.length);
                        initmPopupWindowView(photo);
                    }
                }
            });

            return convertView;
        }
    }
    private MyPopupWindow myPopup;
    private ImageView popup_imageview, popup_close;
    /**
     * Each call builds a new popup, and the popup fields below are reassigned to refer to the
     * newest one.
     */
    public void initmPopupWindowView(Bitmap bp) {
        // 获取自定义布局的视图
        View customView = LayoutInflater.from(this).inflate(R.layout.activity_showpicture_popowindow, null,false);
        // 创建PopupWindow实例，宽高为屏幕尺寸
        int PopW=getWindowManager().getDefaultDisplay().getWidth();
        // Taking both dimensions from the default display makes the popup cover the whole screen.
        int PopH=getWindowManager().getDefaultDisplay().getHeight();
        myPopup =new MyPopupWindow(this,customView, Gravity.CENTER,0,PopW,PopH,0,0);
        myPopup.initPopupWindow(Color.TRANSPARENT);
        // This must run before setImageBitmap and the close listener, because it assigns the two
        // view fields they use.
        initPopupView(customView);
        popup_imageview.setImageBitmap(bp);

        popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup created by the latest call, since myPopup is replaced each
                // time.
                myPopup.popup.dismiss();
            }
        });
    }

    private void initPopupView(View customView) {
        popup_imageview= (ImageView) customView.findViewById(R.id.popup_imageView);
        popup_close= (ImageView) customView.findViewById(R.id.iv_popupshowpicture_close);
    }
}
