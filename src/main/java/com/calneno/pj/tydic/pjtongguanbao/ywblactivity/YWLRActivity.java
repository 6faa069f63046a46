/*
 * Collects a batch of declaration numbers, typed or scanned, into a duplicate-free list, can
 * attach one photo, and uploads the batch to a web service. The "type" extra drives the behaviour
 * through its first character: it picks the number validator, whether the photo button is shown,
 * and the funcName sent on submit. Each entry is stored twice. Listselect is the raw list, and
 * newList is a duplicate-free copy rebuilt after every change, which CheckAdapter displays by
 * reference. Each entry carries a one-letter prefix: "Y" when added locally, "N" when the server
 * rejected it. The adapter colours rows by this prefix and submit strips it. The upload runs in
 * MyAsyncAddEntryAllTask, whose reply either clears the batch, flags rejected numbers, or shows
 * the server's message.
 */
package com.calneno.pj.tydic.pjtongguanbao.ywblactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calneno.pj.tydic.pjtongguanbao.R;
import com.calneno.pj.tydic.pjtongguanbao.base.BaseActivity;
import com.calneno.pj.tydic.pjtongguanbao.camera.CaptureActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.Constants;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.net.WebServiceUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.ImageUtils;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.tools.TpysUtils;
import com.calneno.pj.tydic.pjtongguanbao.view.ClearEditText;
import com.calneno.pj.tydic.pjtongguanbao.view.MyPopupWindow;

import java.io.File;
import java.io.IOException;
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

public class YWLRActivity extends BaseActivity {
    private ImageView back;
    private Button scan;
    private ImageView ZPCamera;
    private TextView title;
    private ClearEditText bgdid;
    private Button add;
    private Button btn_subm;
    private Button camera;
    private ListView checkData;
    private CheckAdapter adapter;
    private List<String> cwdhList = new ArrayList<>();
    /**
     * Raw entry list, each string a "Y" or "N" prefix followed by the number; additions and server
     * flagging write here first and then rebuild newList from it.
     */
    private List<String> Listselect = new ArrayList<>();
    /**
     * Duplicate-free copy of Listselect in first-seen order; the same object is handed to every
     * CheckAdapter, so it is cleared and refilled in place rather than replaced, and it is what
     * submit sends.
     */
    private List newList = new ArrayList();
    /**
     * First eight characters of the first number in the current batch; every later number must
     * share this prefix, and it is only reassigned when a new batch starts.
     */
    private String fristcontent = "";
    private TextView error;
    /**
     * Output path of the last camera capture, used in onActivityResult when the camera returns no
     * Uri.
     */
    private String filePath;
    private String ti;    //标题
    private ImageView popup_imageview;
    private ImageView popup_close;
    private MyPopupWindow myPopup;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ywlr_main;
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.iv_back);
        ZPCamera = findViewById(R.id.iv_dwzm);
        title = findViewById(R.id.tv_title);
        error = findViewById(R.id.tv_error);
        bgdid = findViewById(R.id.et_idNum);
        checkData = findViewById(R.id.lv_checklr);
        scan = findViewById(R.id.btn_sm);
        add = findViewById(R.id.btn_add);
        btn_subm = findViewById(R.id.btn_subm);
        camera = findViewById(R.id.btn_camera);
        // Needs a non-null extra of at least two characters; the title drops the last two
        // characters, so a five-character type keeps its first three followed by "录入", and
        // anything shorter makes substring throw.
        ti = getIntent().getStringExtra("type");
        title.setText(ti.substring(0, ti.length() - 2) + "录入");
        // Only types starting with "外" can attach a photo; for all others the camera button is
        // hidden, and submit likewise demands a photo only for that type.
        if (!"外".equals(ti.substring(0, 1))) {
            camera.setVisibility(View.GONE);
        }
        btn_subm.setText("提交");
    }

    @Override
    protected void initDate() {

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

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(YWLRActivity.this, CaptureActivity.class);
                // Request code 1; onActivityResult copies the scanner's "num" extra into the input
                // field, so the user still taps add and validation runs there.
                startActivityForResult(mIntent, 1);
            }
        });
        ZPCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable d = ZPCamera.getDrawable();
                // The view only holds an image after a successful pick or capture set through
                // setImageBitmap, which is why the BitmapDrawable cast holds; an empty view
                // ignores the tap.
                if (d != null) {
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    initmPopupWindowView(bitmap);
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isTrue;

                // The validator depends on the type; a number failing it is simply not added, and
                // any message is left to MyUtil.
                if ("外".equals(ti.substring(0, 1))) {
                    isTrue = MyUtil.isTrueBGDHofWGJ(bgdid.getText().toString(), YWLRActivity.this);
                } else {
                    isTrue = MyUtil.isTrueBGDH(bgdid.getText().toString(), YWLRActivity.this);
                }
                if (isTrue) {
                    // Starts a new batch when none exists; once every entry has been deleted or
                    // submitted Listselect is empty, so the next number may begin a batch with a
                    // different prefix even though fristcontent still holds the old one.
                    if (fristcontent.equals("") || Listselect.isEmpty()) {
                        Listselect.add("Y" + bgdid.getText().toString());
                        // The number needs at least eight characters or substring throws; this
                        // stored prefix constrains every later addition.
                        fristcontent = bgdid.getText().toString().substring(0, 8);
                        // Rebuild newList from Listselect keeping the first occurrence of each
                        // string; a later duplicate is also removed from Listselect through the
                        // iterator, so both lists stay free of repeats, e.g. adding "Y12345678A"
                        // twice leaves one copy and shows the repeat toast.
                        Set set = new HashSet();
                        newList.clear();
                        for (Iterator<String> it = Listselect.iterator(); it.hasNext(); ) {
                            String cd = it.next();
                            if (set.add(cd)) {
                                newList.add(cd);
                            } else {
                                it.remove();
                                Toast.makeText(YWLRActivity.this, "此单号与之前重复，请重新输入！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // A fresh adapter is built over the same newList object each time; the
                        // delete handler and the server reply rely on newList being that object.
                        adapter = new CheckAdapter(YWLRActivity.this, newList);
                        checkData.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The field is cleared only on success, so a rejected number stays visible
                        // for correction.
                        bgdid.setText("");
                    } else if (fristcontent.equals(bgdid.getText().toString().substring(0, 8))) {
                        // Dedup compares whole strings, so a number already flagged with "N" can
                        // be added again as a separate "Y" entry.
                        Listselect.add("Y" + bgdid.getText().toString());
                        Set set = new HashSet();
                        newList.clear();
                        for (Iterator<String> it = Listselect.iterator(); it.hasNext(); ) {
                            String cd = it.next();
                            if (set.add(cd)) {
                                newList.add(cd);
                            } else {
                                it.remove();
                                Toast.makeText(YWLRActivity.this, "此单号与之前重复，请重新输入！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        adapter = new CheckAdapter(YWLRActivity.this, newList);
                        checkData.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        bgdid.setText("");
                    } else {
                        Toast.makeText(YWLRActivity.this, "同一批次中前8位一致", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(YWLRActivity.this).setTitle("照片获取途径").setPositiveButton("拍摄", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // External storage must be mounted because the photo is written to a file
                        // under it.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            //判断当前版本号，如果是6.0以下就直接调用拍照，6.0以及以上需要动态申请权限
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                //照相机
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Below Android 6.0 a plain file Uri is passed as the output
                                // location and no runtime permission check is made.
                                filePath = getFileName();
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
                                startActivityForResult(intent, 2);
                            } else {
                                int per_stor = ContextCompat.checkSelfPermission(YWLRActivity.this, Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE);
                                int per_cam = ContextCompat.checkSelfPermission(YWLRActivity.this, Manifest.permission
                                        .CAMERA);
                                int per_read = ContextCompat.checkSelfPermission(YWLRActivity.this, Manifest.permission
                                        .READ_EXTERNAL_STORAGE);
                                // If any of the three permissions is missing, all three are
                                // requested with code 1 and no capture starts on this tap.
                                if (per_stor == PackageManager.PERMISSION_DENIED || per_cam == PackageManager
                                        .PERMISSION_DENIED || per_read == PackageManager
                                        .PERMISSION_DENIED) {
                                    //申请权限，
                                    ActivityCompat.requestPermissions(YWLRActivity.this, new String[]{Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission
                                            .READ_EXTERNAL_STORAGE}, 1);
                                } else if (per_stor == PackageManager.PERMISSION_GRANTED && per_cam == PackageManager
                                        .PERMISSION_GRANTED && per_read == PackageManager.PERMISSION_GRANTED) {
                                    //调用拍照
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    // Lets the camera app read the content Uri it is given to
                                    // write into.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    //保存图片
                                    filePath = getFileName();
                                    // From Android 7.0 a file Uri cannot be handed to another app,
                                    // so the path is wrapped by FileProvider, whose authority must
                                    // match the provider declared in the manifest; getFileName
                                    // returns one fixed path, so this call yields the same file as
                                    // filePath.
                                    File file = new File(getFileName());
                                    Uri mUri = FileProvider.getUriForFile(YWLRActivity.this, "com.calneno.pj.tydic" +
                                            ".pjtongguanbao.fileprovider", file);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                                    startActivityForResult(intent, 2);//两个参数的分别为Intent和请求标识码，相机是2
                                }
                            }
                        } else {
                            Toast.makeText(YWLRActivity.this, "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("本地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 3: the picker's content Uri is decoded through MediaStore
                        // in onActivityResult.
                        startActivityForResult(intent, 3);
                    }
                }).show();
            }
        });

        btn_subm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard also protects the trailing-comma trim below, which would fail on an
                // empty string.
                if (newList.size() == 0) {
                    Toast.makeText(YWLRActivity.this, "请先添加报关单号！", Toast.LENGTH_SHORT).show();
                } else {
                    // funcName stays null for a type whose first character is none of the three
                    // handled here, and null is then passed on as is.
                    String funcName = null;
                    String numberBG = "";
                    if ("外".equals(ti.substring(0, 1))) {
                        funcName = "WGJ";
                    } else if ("加".equals(ti.substring(0, 1))) {
                        funcName = "JGMY";
                    } else if ("非".equals(ti.substring(0, 1))) {
                        funcName = "FJH";
                    }

                    // The token is MyUtil.EncryptDoNet applied to the time string from
                    // MyUtil.GetTImeAdd1min; if encryption throws, an empty token is sent and the
                    // server decides.
                    String time = MyUtil.GetTImeAdd1min();
                    String token = "";
                    try {
                        token = MyUtil.EncryptDoNet("12345678", time.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Strips each entry's "Y"/"N" prefix, joins with commas and drops the last
                    // comma: ["Y11112222A","N11112222B"] becomes "11112222A,11112222B", so flagged
                    // entries are sent too.
                    for (int i = 0; i < newList.size(); i++) {
                        numberBG += newList.get(i).toString().substring(1) + ",";
                    }
                    numberBG = numberBG.substring(0, numberBG.length() - 1);
                    System.out.println("numberBG" + numberBG);
                    if ("外".equals(ti.substring(0, 1))) {
                        Drawable d = ZPCamera.getDrawable();
                        // Visibility is checked besides the drawable because a successful upload
                        // clears and hides the view.
                        if (d != null && ZPCamera.getVisibility() == View.VISIBLE) {
                            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                            String imageStr = ImageUtils.getEncodeBytes(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // FILE_SIZE is read from a fixed file name under external storage
                            // rather than from the bitmap, and gets a "0" prepended; UNIT is fixed
                            // to "M".
                            String size = "0" + TpysUtils.getAutoFileOrFilesSize(Environment
                                    .getExternalStorageDirectory().getPath()+"/myPichgqyfj.jpg");
                            // These keys and empty placeholders give the shape the service
                            // receives once Gson serialises the map; only size, width, height and
                            // FILE_CONTENT carry data.
                            Map<String, Object> imagemap = new HashMap<String, Object>();
                            imagemap.put("GUID", "");
                            imagemap.put("FILE_NAME", "myPichgqyfj");
                            imagemap.put("FILE_TYPE", "jpg");
                            imagemap.put("FILE_PATH", "");
                            imagemap.put("FILE_ORDER", "");
                            imagemap.put("FILE_SIZE", size);
                            imagemap.put("UNIT", "M");
                            imagemap.put("SOURCE_GUID", "");
                            imagemap.put("SOURCE_TYPE", "");
                            imagemap.put("WIDTH", width);
                            imagemap.put("HEIGHT", height);
                            imagemap.put("CREATE_TIME", "");
                            imagemap.put("TU_ID", "");
                            imagemap.put("USER_NAME", "");
                            imagemap.put("DELETE_FLAG", "");
                            imagemap.put("FILE_CONTENT", imageStr);

                            // Argument order must match the key array in doInBackground: phone,
                            // numbers, funcName, image, token.
                            new MyAsyncAddEntryAllTask().execute(User.telNum, numberBG, funcName, imagemap, token);
                        } else {
                            Toast.makeText(YWLRActivity.this, "请先添加附件！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Other types pass an empty string as the image, which Gson turns into the
                        // JSON string literal "\"\"" rather than an absent value.
                        new MyAsyncAddEntryAllTask().execute(User.telNum, numberBG, funcName, "", token);
                    }

                }
            }
        });
    }

    // 弹出窗口显示大图
    public void initmPopupWindowView(Bitmap bp) {
        // # 获取自定义布局文件activity_showpicture_popowindow.xml的视图
        View customView = LayoutInflater.from(this).inflate(R.layout.activity_showpicture_popowindow, null, false);
        // # 获取屏幕宽、高用来设置PopupWindow的大小
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // Width and height come from the default display, in pixels.
        int screenhigh = getWindowManager().getDefaultDisplay().getHeight();

        myPopup = new MyPopupWindow(this, customView, Gravity.CENTER, 0, screenwidth, screenhigh, 0, 0);
        myPopup.initPopupWindow(Color.TRANSPARENT);
        // 获取popupwindow中的控件
        initPopupView(customView);
        // 加载图片
        popup_imageview.setImageBitmap(bp);

        // 控件监听事件
        popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through MyPopupWindow's popup field; a new MyPopupWindow is built
                // on every tap of the thumbnail.
                myPopup.popup.dismiss();
            }
        });
    }

    private void initPopupView(View customView) {
        // Must run before the bitmap and close listener are set, since both fields are filled
        // here.
        popup_imageview = (ImageView) customView.findViewById(R.id.popup_imageView);
        popup_close = (ImageView) customView.findViewById(R.id.iv_popupshowpicture_close);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果及照片结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // Cancelled or failed results are ignored entirely; the scanner result only fills the
            // input field.
            if (requestCode == 1) {
                String res = data.getStringExtra("num");
                bgdid.setText(res);
            } else {
                // Codes 2 (camera) and 3 (gallery) share this branch.
                Bitmap bitmap = null;
                // ContentProvider展示、处理图片
                ContentResolver resolver = getContentResolver();
                // 得到 照片的原始地址
                Uri uri = null;
                // The camera may return no data when EXTRA_OUTPUT was given, hence the fallback to
                // filePath below.
                if (data != null) {
                    uri = data.getData();
                }
                // 返回数据中没有地址时，使用拍照保存的路径
                if (uri == null && !TextUtils.isEmpty(filePath)) {
                    uri = Uri.parse(filePath);
                }
                Log.e("uri", uri.toString());
                //requestCode==2为相机请求码
                if (requestCode == 2) {
                    //图片压缩
                    bitmap = ImageUtils.compressBitmap(this, uri);

                } else {
                    // 读取本地选择的图片并转化为bitmap
                    try {
                        // A failing decode is swallowed and leaves bitmap null, so any previous
                        // photo stays shown.
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                    } catch (IOException e) {
                    }
                }
                // Only a decoded image replaces the thumbnail: it is passed through
                // TpysUtils.comp, made visible, saved through TpysUtils.saveScalePhoto and then
                // shown.
                if (bitmap != null) {
                    bitmap = TpysUtils.comp(bitmap);
                    ZPCamera.setVisibility(View.VISIBLE);
                    // 将bitmap的照片进行保存到本地(压缩保存)
                    TpysUtils.saveScalePhoto(bitmap);
                    // 显示照片
                    ZPCamera.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Always returns the same path, myPic/hgzp.png under external storage, so each capture
     * overwrites the last; mkdir creates only this one level and its result is not checked.
     */
    private String getFileName() {
        String saveDir = Environment.getExternalStorageDirectory() + "/myPic";
        File dir = new File(saveDir);
        if (!dir.exists()) {
            // 不存在就创建目录
            dir.mkdir();
        }
        String name = "hgzp";
        String fileName = saveDir + "/" + name + ".png";
        return fileName;
    }

    /**
     * 批量添加报关单号适配器
     */
    public class CheckAdapter extends BaseAdapter {

        private Context context;
        private List<String> list;
        private LayoutInflater inflater;

        /**
         * Keeps the caller's list rather than a copy, so changes made to newList show after
         * notifyDataSetChanged.
         */
        public CheckAdapter(Context context, List<String> carCheckList) {
            this.context = context;
            this.list = carCheckList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(final int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Position doubles as the id, so ids shift after a deletion.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = new ViewHolder();

            // Recycled rows reuse the holder stored in the tag; new rows inflate item_ywlr and
            // cache its three text views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ywlr, null);

                vh.tvApart = convertView.findViewById(R.id.tv_apartmentitem);
                vh.tvtime = convertView.findViewById(R.id.tv_numberitem);
                vh.tvnum = convertView.findViewById(R.id.tv_num);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Row numbers start at 1.
            vh.tvnum.setText(String.valueOf(position + 1));
            // The first character is the status prefix and is hidden; "N" rows, those rejected
            // with 41408, are painted red, others dark blue with a grey delete label.
            vh.tvApart.setText(list.get(position).toString().substring(1));
            if (list.get(position).toString().substring(0, 1).equals("N")) {
                vh.tvApart.setTextColor(context.getResources().getColorStateList(R.color.red));
                vh.tvtime.setTextColor(context.getResources().getColorStateList(R.color.red));
            } else {
                vh.tvApart.setTextColor(context.getResources().getColorStateList(R.color.dark_blue));
                vh.tvtime.setTextColor(Color.GRAY);
            }
            vh.tvtime.setText("删除");
            vh.tvtime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Deletion removes the matching string from Listselect by value and rebuilds newList
            // in place; since this adapter wraps newList, notifying the activity's current adapter
            // redraws the list.
            vh.tvtime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Listselect.remove(list.get(position).toString());
                    Set set = new HashSet();
                    newList.clear();
                    for (String cd : Listselect) {
                        if (set.add(cd)) {
                            newList.add(cd);
                        } else {
                            Listselect.remove(cd);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView tvApart;        //报关单号
            private TextView tvtime;         //删除按钮
            private TextView tvnum;
        }
    }

    /**
     * Runs the upload off the main thread; params are positional: phone, joined numbers, funcName,
     * image map or "", token.
     */
    private class MyAsyncAddEntryAllTask extends AsyncTask<Object, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(YWLRActivity.this);
            pd.setMessage("正在上传录入信息...");
            // The dialog cannot be dismissed by the user; only onPostExecute closes it, so the
            // batch stays untouched while the request runs.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Keys and values are paired by index; the image parameter is always Gson-serialised,
            // whatever its type.
            String[] key = new String[]{"telephone", "numberBG", "funcName", "imageDate", "token"};
            Object[] value = new Object[]{params[0], params[1], params[2], new Gson().toJson(params[3]), params[4]};
            String result = WebServiceUtils.getWebSertviceJson(ApiService.AddEntryAll, key, value);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // A null or empty reply is treated as a network or server failure.
            if (result != null && !"".equals(result)) {
                System.out.println(result);
                String data;
                try {
                    // T_DATA_ALL holds a JSON array encoded as a string and is parsed a second
                    // time below; a missing field or bad JSON throws JSONException, which is only
                    // logged, so no message appears.
                    data = new JSONObject(result).getString("T_DATA_ALL");
                    if (data != null && !data.equals("")) {
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            // Every element's info is toasted first; status then selects success,
                            // rejection or other failure.
                            String info = jsonObj.getString("info");
                            String status = jsonObj.getString("status");
                            Toast.makeText(YWLRActivity.this, info, Toast.LENGTH_SHORT).show();
                            // Success ends the batch: both lists are emptied, a new adapter shows
                            // the empty list, the photo is cleared and hidden so the next "外"
                            // submit needs a new one, and the error text is hidden.
                            if (status.equals("true")) {
                                newList.clear();
                                Listselect.clear();
                                //刷新适配器
                                adapter = new CheckAdapter(YWLRActivity.this, newList);
                                checkData.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                ZPCamera.setImageBitmap(null);
                                ZPCamera.setVisibility(View.GONE);

                                error.setVisibility(View.GONE);
                            } else if (status.equals("41408")) {
                                error.setVisibility(View.VISIBLE);
                                error.setText("红色字体报关单" + info + "与用户当前绑定IC卡不符，请删除！");
                                if (info != null && !"".equals(info)) {
                                    Constants.CWDH = info.split(",");
                                    for (int k = 0; k < Constants.CWDH.length; k++) {
                                        for (int j = 0; j < newList.size(); j++) {
                                            // A match swaps the "Y" entry for an "N" entry and
                                            // rebuilds newList, so flagged entries move to the
                                            // end: newList ["YA1","YC3"] with info "A1" yields
                                            // ["YC3","NA1"], showing A1 red in second place.
                                            if (newList.get(j).toString().substring(1).equals(Constants.CWDH[k])) {
                                                Listselect.remove(newList.get(j).toString());
                                                Listselect.add("N" + Constants.CWDH[k]);
                                                Set set = new HashSet();
                                                newList.clear();
                                                for (Iterator<String> it = Listselect.iterator(); it.hasNext(); ) {
                                                    String cd = it.next();
                                                    if (set.add(cd)) {
                                                        newList.add(cd);
                                                    } else {
                                                        it.remove();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    //刷新适配器
                                    adapter = new CheckAdapter(YWLRActivity.this, newList);
                                    checkData.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Any other status also puts info in the error text and keeps the
                                // batch for another attempt.
                                Toast.makeText(YWLRActivity.this, info, Toast.LENGTH_SHORT).show();
                                error.setVisibility(View.VISIBLE);
                                error.setText(info);
                            }
                        }
                    } else {
                        Toast.makeText(YWLRActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(YWLRActivity.this, "网络或服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
