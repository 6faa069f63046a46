/*
 * Captures up to nine photos for an entered declaration number, shows them as thumbnails, and
 * submits them with the number to a web service. The camera button launches the system camera,
 * which writes to /myPic/hgzpN.png, where N is one more than the photos already taken. Each
 * accepted capture grows phLis, and initData then rebuilds the thumbnail row. The upload button
 * validates the number, and a worker thread compresses and encodes every photo into imageupselect.
 * It then posts message 1, which starts MyAsyncSHGDYSAPPLYTask on the main thread. A successful
 * reply, or each run of lazyLoad, wipes the folder and all batch state.
 */
package com.calneno.pj.tydic.pjtongguanbao.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.adapter.MainAdapter;
import com.calneno.pj.tydic.pjtongguanbao.entity.Image;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.ImageUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.tools.TpysUtils;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
import com.calneno.pj.tydic.pjtongguanbao.view.LazyFragment;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.WYSHJLActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WyshFragment extends LazyFragment{
    private TextView tvid, tvsj;
    private ListView listView;
    private Button camera,lsjl,upda;
    private ClearEditText etd_num;
    /**
     * Holds at most one inner list: the full set of thumbnails that initData rebuilds after every
     * capture.
     */
    private List<List<Image>> imagesList = new ArrayList<>();//装照片
    /**
     * Only its size is used; each accepted capture appends one entry, so the size is both the
     * photo count and the index of the last file written.
     */
    private List<String> phLis = new ArrayList<>();//记录已拍照片的数量
    /**
     * Filled by the upload thread and read by the task started from the handler; it is cleared
     * before each build so a retry doesn't send duplicates.
     */
    private List<Map<String, Object>> imageupselect = new ArrayList<Map<String, Object>>();//上传的照片
    /**
     * filePath is set before each camera launch; type comes from the fragment arguments and is
     * sent with the upload and to the history screen.
     */
    private String filePath,type;
    private ProgressDialog zppd;
    private Handler handler;
    /**
     * Set only in onActivityCreated, so lazyLoad cannot touch listView before the views exist.
     */
    private boolean isPrepared;//视图是否已准备好
    /**
     * Each row holds a URI, width and height as strings that initData parses; row j points at
     * hgzp(j+1), the name getFileName gives the (j+1)th photo. Nine rows match the limit of nine
     * captures.
     */
    private String[][] images = {
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp1.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp2.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp3.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp4.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp5.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp6.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp7.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp8.png", "250", "250"},
            {"file://"+ Environment.getExternalStorageDirectory()+"/myPic/hgzp9.png", "250", "250"}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wysh_main,null);
        listView = (ListView) view.findViewById(R.id.lv_main);
        tvid = (TextView)view.findViewById(R.id.tv_id);
        tvsj = (TextView)view.findViewById(R.id.tv_sj);
        camera=(Button)view.findViewById(R.id.btn_subm);
        lsjl=(Button)view.findViewById(R.id.btn_lsjl);
        upda=(Button)view.findViewById(R.id.btn_upd);
        // Looked up in the hosting activity's view, not in this fragment's layout, so the number
        // field belongs to the activity.
        etd_num=(ClearEditText)getActivity().findViewById(R.id.et_idNum);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;//准备就绪
        // Runs before the handler and listeners exist; it only clears files and lists and sets the
        // adapter, so that order is harmless.
        lazyLoad();
        handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // Sent by the upload thread once imageupselect is built; handling it here puts
                    // the dialog dismissal and the AsyncTask start on the main thread.
                    case 1:
                        if(zppd.isShowing())
                        {
                            zppd.dismiss();
                        }
                        String time= MyUtil.GetTImeAdd1min();
                        // If encryption throws, the token stays empty and the request is still
                        // sent.
                        String token="";
                        try {
                            token= MyUtil.EncryptDoNet("12345678",time.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Argument order must match the key array in doInBackground: telephone,
                        // ENTRYID, SHTJ set to "0", the photo list, token, type.
                        new MyAsyncSHGDYSAPPLYTask().execute(User.telNum,etd_num.getText().toString(),"0",imageupselect,token,type);
                        break;
                }
            }
        };
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A capture needs only a non-empty number; the format checks happen only at
                // upload.
                if (etd_num.getText()==null|| "".equals(etd_num.getText().toString())){
                    Toast.makeText(getActivity(),"拍照前请先输入单号！",Toast.LENGTH_LONG).show();
                }else{
                    // Limits captures to the nine entries in images; at nine the user must upload,
                    // and a successful upload clears the count.
                    if (phLis.size()<9){
                        //调用系统拍照
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // Below API 23 a plain file URI goes to the camera; from API 23 on,
                            // runtime permissions are checked and a FileProvider content URI is
                            // used instead.
                            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//拍照的Intent
                                filePath = getFileName();
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));//照片保存的路径
                                startActivityForResult(intent, 2);//拍照后返回并刷新列表页面
                            }else {
                                int re = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                int re1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                                int re2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                                // If any of the three permissions is missing, all three are
                                // requested through the activity with request code 1, and this
                                // click does not start the camera.
                                if (!(re == PackageManager.PERMISSION_GRANTED && re1 == PackageManager.PERMISSION_GRANTED && re2 == PackageManager.PERMISSION_GRANTED)) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//拍照的Intent
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    // The read grant lets the camera app open the content URI for
                                    // this fragment's file.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时授予读取URI的权限
                                    // Both calls return the same path, because phLis does not
                                    // change between them.
                                    filePath = getFileName();
                                    File file = new File(getFileName());//照片保存的路径
                                    // The authority string must match the provider declared in the
                                    // app manifest, or getUriForFile throws.
                                    Uri imageUri = FileProvider.getUriForFile(getActivity(),
                                            "com.calneno.pj.tydic.pjtongguanbao.fileprovider",
                                            file);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    startActivityForResult(intent, 2);//拍照后返回并刷新列表页面
                                }
                            }
                        }else{
                            Toast.makeText(getActivity(),"请检查手机是否有SD卡",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),"当前照片已达上限，请先上传！",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        lsjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen gets the same type value that uploads are sent with.
                Intent intent=new Intent(getActivity(),WYSHJLActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        upda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etd_num.getText()==null|| "".equals(etd_num.getText().toString())){
                    Toast.makeText(getActivity(),"请先输入报关单号码！",Toast.LENGTH_SHORT).show();
                }else if(etd_num.getText().toString().length()<18) {
                    Toast.makeText(getActivity(), "报关单号长度有误！", Toast.LENGTH_SHORT).show();
                }else if (!"2231".equals(etd_num.getText().toString().substring(0,4))
                        &&!"2201".equals(etd_num.getText().toString().substring(0,4))
                        &&!"2226".equals(etd_num.getText().toString().substring(0,4))
                        &&!"2209".equals(etd_num.getText().toString().substring(0,4))
                        &&!"2229".equals(etd_num.getText().toString().substring(0,4))
                        ) {
                    // Reached when the first four characters match none of the five accepted
                    // prefixes.
                    Toast.makeText(getActivity(), "报关单号输入有误,只接受2231、2201、2209、2226、2229的报关单！", Toast.LENGTH_SHORT).show();
                }else if (!"0".equals(etd_num.getText().toString().substring(8,9))&&!"1".equals(etd_num.getText().toString().substring(8,9))) {
                    Toast.makeText(getActivity(), "报关单号输入有误，第9位必须是0或1！", Toast.LENGTH_SHORT).show();
                } else if (imagesList.size()==0){
                    Toast.makeText(getActivity(),"请先拍摄附件照片！",Toast.LENGTH_SHORT).show();
                }else{
                    // Covers the compression loop; the handler dismisses it before the task shows
                    // its own dialog.
                    zppd=ProgressDialog.show(getActivity(),"正在提交...","请稍后...");
                    Thread thread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            imageupselect.clear();
                            // The inner list has one thumbnail per photo, so k runs from 1 to N
                            // and matches the files hgzp1 to hgzpN.
                            for (int i=0;i<imagesList.get(0).size();i++) {
                                Uri imageUri;
                                int k = i + 1;
                                imageUri =Uri.parse(Environment.getExternalStorageDirectory() +"/myPic/hgzp" +k + ".png");
                                // The compressed bitmap overwrites the captured file before the
                                // size is measured, so FILE_SIZE describes the compressed image
                                // rather than the camera output.
                                Bitmap bitmap =TpysUtils.comp(ImageUtils.compressBitmap(getActivity(), imageUri));
                                saveScalePhotoforys(bitmap,k);
                                String imageStr = ImageUtils.getEncodeBytes(bitmap);
                                int imageW=bitmap.getWidth();
                                int imageH=bitmap.getHeight();
                                // The measured size is sent as a string with a leading "0", paired
                                // with the unit "M".
                                String imageSize="0"+ TpysUtils.getAutoFileOrFilesSize(Environment.getExternalStorageDirectory() +"/myPic/hgzp" +k + ".png");
                                Map<String, Object> imagemap = new HashMap<>();
                                // Only name, type, size, unit, width, height and content carry
                                // values; the other fields are sent as empty strings.
                                imagemap.put("GUID", "");
                                // Names follow the photo index, for example hgzpwyshfj3 for the
                                // third photo.
                                imagemap.put("FILE_NAME", "hgzpwyshfj"+k);
                                imagemap.put("FILE_TYPE", "png");
                                imagemap.put("FILE_PATH", "");
                                imagemap.put("FILE_ORDER", "");
                                imagemap.put("FILE_SIZE", imageSize);
                                imagemap.put("UNIT", "M");
                                imagemap.put("SOURCE_GUID", "");
                                imagemap.put("SOURCE_TYPE", "");
                                imagemap.put("WIDTH", imageW);//图片的尺寸
                                imagemap.put("HEIGHT", imageH);
                                imagemap.put("CREATE_TIME", "");
                                imagemap.put("TU_ID", "");
                                imagemap.put("USER_NAME", "");
                                imagemap.put("DELETE_FLAG", "");
                                imagemap.put("FILE_CONTENT", imageStr);
                                imageupselect.add(imagemap);
                            }
                            msg.what=1;
                            // The handler was created on the main thread in onActivityCreated, so
                            // handleMessage runs there even though this message comes from the
                            // worker.
                            handler.sendMessage(msg);
                        }
                    });
                    // A daemon thread does not keep the process alive if the app exits during
                    // compression.
                    thread.setDaemon(true);
                    thread.start();
                }


            }
        });
    }

    /**
     * 拍照后返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 2 counts. A cancelled capture adds nothing, so the
        // next launch reuses the same file name.
        if ((resultCode == Activity.RESULT_OK) &&(requestCode == 2)){//相机返回时
            phLis.add("a");
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 生成拍照保存的地址，命名规则为"hgzp"+次数+".png"，保存到myPic文件夹中
     */
    private String getFileName(){
        // mkdir creates only the last path level; the external storage root itself must already
        // exist.
        String saveDir= Environment.getExternalStorageDirectory() + "/myPic";
        File dir = new File(saveDir);
        if (!dir.exists()){
            dir.mkdir();
        }
        String picName="hgzp";
        // After two accepted captures, for example, count is 3 and the path ends in
        // /myPic/hgzp3.png.
        int count=phLis.size()+1;
        String name=picName+String.valueOf(count);
        String fileName = saveDir + "/"+ name + ".png";
        return fileName;
    }
    /**
     * 将照片压缩后保存到myPic文件夹中
     **/
    public static void saveScalePhotoforys(Bitmap bitmap, int k) {
        // Static and called from the upload thread; it writes the bitmap back to hgzp k, replacing
        // the captured file. mkdirs restores the folder if lazyLoad deleted it.
        String pathUrl = Environment.getExternalStorageDirectory().getPath()+ "/myPic";  //获取文件存储路径
        String imageName = "hgzp";
        FileOutputStream fos = null;
        File file = new File(pathUrl);
        file.mkdirs();// 创建文件夹
        String fileName=pathUrl+"/"+imageName+k+".png";
        // If the stream cannot be opened, the error is only printed and the upload loop continues
        // with the in-memory bitmap.
        try {
            fos = new FileOutputStream(fileName);
            /* 采用压缩转档方法 */
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            // The stream is flushed and closed only when it was opened.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes depth first, children before the parent, because java.io.File.delete does not remove
     * a directory that still has entries.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
            file.delete();//如要保留文件夹，只删除文件，请注释这行
        } else if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void lazyLoad() {
        // Does nothing unless the views are ready and the fragment is visible; each run that
        // passes this check starts a fresh batch.
        if (!isPrepared||!isVisible) {
            return;
        }
        //清空已拍的照片
        String saveDir= Environment.getExternalStorageDirectory() + "/myPic";
        File dir = new File(saveDir);
        // Removes the whole myPic folder, so photos from an earlier batch never survive a reload;
        // getFileName and saveScalePhotoforys recreate it when needed.
        deleteFile(dir);
        imagesList.clear();
        imageupselect.clear();
        phLis.clear();
        // The new adapter shows an empty list right away.
        listView.setAdapter(new MainAdapter(getActivity(),imagesList));
        // type changes only when arguments exist; otherwise it keeps its earlier value.
        if(getArguments()!=null)
        {
            type=getArguments().getString("type");
        }
    }

    /**
     * 拍照后刷新列表数据，此数据会随着拍照次数增加
     */
    private void initData() {
        imagesList.clear();
        // With N photos, start is N-1 and end is N, so the outer loop runs once. The inner loop
        // then adds rows 0 to N-1 of images; for N=3 the single list holds hgzp1 to hgzp3.
        int start=phLis.size()-1;
        int end=phLis.size();
        for (int i=start;i<end;i++){
            ArrayList<Image> itemList = new ArrayList<Image>();
            for (int j=0;j<=i;j++){
                itemList.add(new Image(images[j][0], Integer.parseInt(images[j][1]), Integer.parseInt(images[j][2])));
            }
            imagesList.add(itemList);
        }
        // The list is set visible on each capture; nothing in this fragment hides it again.
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new MainAdapter(getActivity(), imagesList));
    }

    /**
     * Sends the prepared batch and handles the reply. Its dialog cannot be cancelled, so the user
     * waits for the request to finish.
     */
    private class MyAsyncSHGDYSAPPLYTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;//进度对话框

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("正在提交网页审核报关单...");
            pd.setCancelable(false);//设置ProgressDialog是否可以按退回按键取消
            pd.show();//显示进度条对话框
        }


        @Override
        protected String doInBackground(Object... params) {
            //添加参数
            String[] key={"telephone","ENTRYID","SHTJ","WYSHTPLB","token","type"};
            // The key and value arrays are positional. The photo maps are turned into one JSON
            // string with Gson, and the other parameters pass through unchanged.
            Object[] value={params[0],params[1],params[2],new Gson().toJson(params[3]),params[4],params[5]};
            String rst = WebServiceUtils.getWebSertviceJson(ApiService.SHGDYS_APPLY,key,value);
            return rst;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has been detached, it returns before dismissing the dialog or
            // touching any views.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();//取消对话框
            // A null or empty reply is reported as a network or server failure.
            if (result==null||"".equals(result)) {
                Toast.makeText(getActivity(),"网络或服务器异常，请稍后重试",Toast.LENGTH_SHORT).show();
            }else{
                System.out.println(result);
                try {
                    JSONObject jsontel = new JSONObject(result);
                    // The field holds the text of a JSON array, which is parsed again below. Each
                    // element gives a message shown as a toast and a status string.
                    String jsontDATA=jsontel.getString("T_DATA_SHGDYS");
                    if (jsontDATA==null||jsontDATA.equals("")){
                        Toast.makeText(getActivity(),"服务器异常，请稍后重试",Toast.LENGTH_SHORT).show();
                    }else{
                        JSONArray jsonA=new JSONArray(jsontDATA);
                        for (int i=0;i<jsonA.length();i++){
                            JSONObject obj=jsonA.getJSONObject(i);
                            String info=obj.getString("info");
                            String status=obj.getString("status");
                            Toast.makeText(getActivity(),info,Toast.LENGTH_LONG).show();
                            // A status of "true" resets everything: the number field, all three
                            // lists and the photo folder. The next capture then starts again at
                            // hgzp1, while any other status keeps the photos so the user can
                            // retry.
                            if (status.equals("true")){
                                etd_num.setText("");
                                imagesList.clear();
                                imageupselect.clear();
                                phLis.clear();
                                String saveDir= Environment.getExternalStorageDirectory() + "/myPic";
                                File dir = new File(saveDir);
                                deleteFile(dir);
                                listView.setAdapter(new MainAdapter(getActivity(),imagesList));
                            }
                        }}
                } catch (JSONException e) {
                    // Malformed replies are only printed; the dialog is already dismissed, so the
                    // screen stays usable.
                    e.printStackTrace();
                }
            }
        }
    }

}
