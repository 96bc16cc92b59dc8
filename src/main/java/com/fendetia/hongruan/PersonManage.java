/*
 * Shows the list of registered people in a ListView and lets the user add, edit or delete them.
 * loadData reads the list from the local database on a worker thread and hands it to the adapter
 * on the main thread. Adding can start an image picker, the camera, an ID-card camera, OCR on an
 * imported ID-card picture, a batch screen or an online import. Each of these opens a screen under
 * REQUEST_CODE_IDRegister, and an OK result from that screen reloads the list. Online import swaps
 * mData for server entries, saves each image through a callback chain, downloads feature files one
 * at a time and then reloads from the database. Deleting asks the server first, then removes the
 * database row, the face store entry, the image file and the list row.
 */
package com.fendetia.hongruan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facedetection.AFD_FSDKVersion;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKVersion;
import com.fendetia.hongruan.orm.MyDataDao;
import com.guo.android_extend.image.ImageConverter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.idcard.ACamera;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.MyProgressDialog;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own listener for button clicks, row clicks, row long-clicks and the cancel
 * of the OCR progress dialog. Each of those callbacks switches on the view id or the row position.
 */
public class PersonManage extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DialogInterface.OnCancelListener,AdapterView.OnItemLongClickListener {
    // 拍照获取图片
    private static final int REQUEST_CODE_IMAGE_CAMERA = 1;
    // 图片选择
    private static final int REQUEST_CODE_IMAGE_OP = 2;
    private static final int REQUEST_CODE_OP = 3;
    // 使用照相机识别身份证
    private static final int REQUEST_CODE_IDCARD = 4;
    // 从相册导入身份证图片
    private static final int REQUEST_CODE_IDCARDINPUT = 5;
    /**
     * Shared by every launch of RegisterActivity2 and BatchRegisterActivity. onActivityResult
     * reloads the whole list from the database when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_IDRegister = 7;
    /**
     * Request code for EditFaceActivity. An OK result triggers the same full reload as
     * REQUEST_CODE_IDRegister.
     */
    private static final int REQUEST_CODE_EDIT = 8;
    private String takepicPath = "";
    /**
     * Set by recogined to the OCR duration, measured with SystemClock.currentThreadTimeMillis.
     * That is CPU time of the worker thread, not wall-clock time.
     */
    private float usdTime = 0;
    /**
     * recogined writes imgpath and cutImgPath on its worker thread as the input and crop paths for
     * the OCR engine.
     */
    private String imgpath = "";
    private String cutImgPath = "";
    private String imgpathtake;
    /**
     * Shared loading dialog. loadData creates one only when this is null. When online import has
     * already shown one, loadData reuses it and dismisses it when the reload finishes, so a single
     * dialog covers the whole import.
     */
    private LoadingDialog dialog;
    /**
     * Rows shown by the adapter. loadData appends to it, so every caller that reloads clears it
     * first. During online import it temporarily holds the server entries instead of database
     * rows.
     */
    private List<People> mData = new ArrayList<>();
    Button add;
    ListView listView;
    ListviewAdapter adapter;
    private LinearLayout ll_offline_msg;
    private ImageView back;
    /**
     * New head-image path picked before OCR runs. After a successful recognition resultdeal passes
     * it to the registration screen.
     */
    private String headpath;
    // 身份证信息
    private IDCard idCard;

    /**
     * Cancellable progress dialog for ID-card OCR. Cancelling it calls onCancel, which
     * unsubscribes the running RxJava chain.
     */
    private Dialog dialogpro;
    /**
     * Created on the main thread in onCreate, so getfsdkface can post error events to it from a
     * worker thread.
     */
    private UIHandler mUIHandler;
    /**
     * Holds a copy of the extracted face feature while getfsdkface registers it, and is reset to
     * null once the recognition engine is shut down.
     */
    private AFR_FSDKFace mAFR_FSDKFace;
    /**
     * All face-engine events share what == MSG_CODE. arg1 carries the event kind and, for the two
     * engine errors, arg2 carries the engine's error code.
     */
    private static final int MSG_CODE = 0x1000;
    private static final int MSG_EVENT_REG = 0x1001;
    private static final int MSG_EVENT_NO_FACE = 0x1002;
    private static final int MSG_EVENT_NO_FEATURE = 0x1003;
    private static final int MSG_EVENT_FD_ERROR = 0x1004;
    private static final int MSG_EVENT_FR_ERROR = 0x1005;
    private final String TAG = this.getClass().toString();

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread. Because the
     * handler is built in onCreate, its toasts run on the main thread.
     */
    class UIHandler extends Handler {
        public UIHandler(){
            super();
        }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Registration success events are ignored here. Every other known event shows a toast,
            // and unknown arg1 values do nothing.
            if (msg.what == MSG_CODE && msg.arg1 != MSG_EVENT_REG) {

                if (msg.arg1 == MSG_EVENT_NO_FEATURE) {
                    Toast.makeText(PersonManage.this, getResources().getString(R.string.err_msg_connot_FEATURE), Toast.LENGTH_SHORT).show();
                } else if(msg.arg1 ==  MSG_EVENT_NO_FACE) {
                    Toast.makeText(PersonManage.this, getResources().getString(R.string.err_msg_nofind_FEATURE), Toast.LENGTH_SHORT).show();
                } else if(msg.arg1 == MSG_EVENT_FD_ERROR) {
                    // Detection and recognition init failures use the same message string, with
                    // the numeric error code from arg2 appended so the two can still be told
                    // apart.
                    Toast.makeText(PersonManage.this, getResources().getString(R.string.err_msg_init_FEATURE)+msg.arg2, Toast.LENGTH_SHORT).show();

                } else if(msg.arg1 == MSG_EVENT_FR_ERROR ) {
                    Toast.makeText(PersonManage.this, getResources().getString(R.string.err_msg_init_FEATURE)+msg.arg2, Toast.LENGTH_SHORT).show();

                }


            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_manage_activity);
        add = (Button) findViewById(R.id.add);
        listView = (ListView) findViewById(R.id.lv);
        add.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // The adapter is given handler, whose message 1 removes a row, but the adapter sends it
        // no messages.
        adapter = new ListviewAdapter(this, handler);
        // The adapter starts empty. loadData fills it once the database query returns.
        listView.setAdapter(adapter);
        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        // Must exist before any face-engine worker runs, since getfsdkface posts to it without a
        // null check.
        mUIHandler = new UIHandler();
        // Sets the offline banner from the network state BaseActivity already holds, before any
        // change event arrives.
        shownetMobile();
        loadData();
    }


    /**
     * Queries all people on a new thread, then returns to the main thread to dismiss the loading
     * dialog and refresh the adapter. Rows are appended to mData, so callers clear it first to
     * avoid duplicates.
     */
    private void loadData() {
        // No dialog is shown when the activity is finishing or destroyed, but the query still
        // runs.
        if (isValidContext()) {
            if (dialog == null) {
                // 显示加载中对话框
                dialog = new LoadingDialog(this, getResources().getString(R.string.bcr_file_progressbar_load_title));
                dialog.setCancelable(false);
                dialog.show();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the main thread. mData is filled here before the UI
                // runnable hands it to the adapter.
                mData.addAll(MyDataDao.getInstance(PersonManage.this).queryAll());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The dialog is touched only while the activity is alive, because
                        // dismissing a dialog of a destroyed activity can throw.
                        if (isValidContext()) {
                            // 移除加载中对话框
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                        // An empty result leaves the adapter as it was. Only a non-empty list is
                        // pushed to it.
                        if (mData.size() > 0) {
                            adapter.updateList(mData);
                            adapter.notifyDataSetChanged();

                        }


                    }
                });
            }
        }).start();
    }
    /**
     * Returns false once the activity is destroyed or finishing, and logs both flags. Dialog calls
     * are guarded by this check.
     */
    private boolean isValidContext() {
        if (isDestroyed() || isFinishing()) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + isDestroyed() + " isFinishing-->" + isFinishing());
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // The item order in this array sets the `which` values 0 to 5 handled in the
                // switch below.
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.please_select_registration))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(new String[]{getResources().getString(R.string.open_photo), getResources().getString(R.string.carmer_photo), getResources().getString(R.string.carmer_people_id), getResources().getString(R.string.inport_people_id), getResources().getString(R.string.batch_inport_id),getResources().getString(R.string.onlinebatch_inport_id)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                //相册选图
                                                Intent getImageByalbum = new Intent(
                                                        Intent.ACTION_GET_CONTENT);
                                                getImageByalbum.addCategory(Intent.CATEGORY_OPENABLE);
                                                // Limits the picker to JPEG images. The result comes
                                                // back under REQUEST_CODE_IMAGE_OP.
                                                getImageByalbum.setType("image/jpeg");
                                                startActivityForResult(getImageByalbum, REQUEST_CODE_IMAGE_OP);
                                                break;
                                            case 1:
                                                //摄像头照相
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // An empty MediaStore entry is inserted so the
                                                // camera writes its photo to a known URI. The URI is
                                                // kept on the application object and read back in
                                                // onActivityResult.
                                                ContentValues values = new ContentValues(1);
                                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                ((IMApplication) getApplicationContext()).setCaptureImage(uri);
                                                // With EXTRA_OUTPUT set, the camera writes the photo
                                                // to the URI instead of returning it in the result
                                                // intent. That is why onActivityResult reads the URI
                                                // from the application object and not from `data`.
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                                startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
                                                break;
                                            case 2:
                                                //拍摄身份证
                                                Intent intent2 = new Intent(PersonManage.this, ACamera.class);
                                                // onActivityResult expects ACamera to return a
                                                // MyIdCardInfo under "idcard" and a head-image path
                                                // under "headimg".
                                                startActivityForResult(intent2, REQUEST_CODE_IDCARD);

                                                break;
                                            case 3:
                                                //导入身份证
                                                Intent getImageByalbum3 = new Intent(
                                                        Intent.ACTION_GET_CONTENT);
                                                getImageByalbum3.addCategory(Intent.CATEGORY_OPENABLE);
                                                getImageByalbum3.setType("image/jpeg");
                                                // Same picker as case 0, but the chosen picture goes
                                                // through OCR in recogined instead of straight to
                                                // registration.
                                                startActivityForResult(getImageByalbum3, REQUEST_CODE_IDCARDINPUT);
                                                break;

                                            case 4:
                                                //批量导入人像
                                                startActivityForResult(new Intent(PersonManage.this,BatchRegisterActivity.class),REQUEST_CODE_IDRegister);

                                                break;

                                            case 5:
                                                //批量导入人像在线
                                                if(!inspectNet()){
                                                    Toast.makeText(PersonManage.this,getResources().getString(R.string.upgrade_No_network),Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                online();

                                                break;

                                        }
                                    }
                                }).show();
                break;
        }
    }

    /**
     * Fetches the list of people for the stored enterprise id on a worker thread. On the main
     * thread it parses the JSON, keeps only entries with an image URL, a feature URL and a path
     * inside the storage folder, and starts the image download chain with loadimage(0).
     */
    public void online(){
        // Falls back to an empty id when none is stored, and the request is sent with it anyway.
        final String entid = SharedPreferenceUtil.getStringValue(PersonManage.this, SharedPreferenceUtil.KEY_ENTID, "");

        // 显示加载中对话框
        dialog = new LoadingDialog(this, getResources().getString(R.string.bcr_file_progressbar_load_title));
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking HTTP call, so it runs on this worker thread. The timeout callback does
                // nothing, and a failed or timed-out call is detected below by an empty result.
                final String result = HttpRequesters.getInstance().loadImg(
                        new HttpUtils.TimeOutCallBack() {
                            @Override
                            public void callBack() {
                            }
                        },entid,"1");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response ends the import here: the error toast is shown, the
                        // dialog is closed and mData is left unchanged.
                        if (StringUtil.isEmpty(result)) {
                            Toast.makeText(PersonManage.this, getResources().getString(R.string.err_http_error),Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            dialog = null;
                        } else {
                            try {
                                // A missing key makes getString throw JSONException, which ends
                                // the whole loop; the list is then reloaded from the database.
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("bottomImageList");
                                // Database rows are dropped from the in-memory list so that mData
                                // holds only the server entries that loadimage walks by index.
                                mData.clear();
                                for (int i = 0;i<jsonArray.length();i++){
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String user_id = jsonObject1.getString("user_id");
                                    String img_url = jsonObject1.getString("img_url");
                                    String phone = jsonObject1.getString("phone");
                                    String name = jsonObject1.getString("name");
                                    String type = jsonObject1.getString("type");
                                    String feature_android = jsonObject1.getString("feature_android");
                                    People people = new People();
                                    people.setAbsolute(img_url);
                                    people.setName(name);
                                    people.setType(type);
                                    people.setUserid(user_id);
                                    people.setPhone(phone);
                                    people.setFeature_android(feature_android);
                                    // Each '#' in the user id becomes '&' to form the file name.
                                    // For example, user id "a#1" gives image name "a&1" and path
                                    // Path + "/a&1.jpg".
                                    String imagename = (people.getUserid()).replaceAll("#","&");
                                    String imgpath = IMApplication.getInstance().Path+"/"+imagename+".jpg";
                                    people.setImgname(imagename);
                                    people.setImgPath(imgpath);
                                    // isInsideFolder rejects ids that resolve outside the storage
                                    // folder. An id containing "../x" canonicalises to the
                                    // folder's parent, so that person is skipped rather than
                                    // written elsewhere.
                                    if (!StringUtil.isEmpty(img_url)&&!StringUtil.isEmpty(feature_android)
                                            && isInsideFolder(IMApplication.getInstance().Path, imgpath)) {
                                        mData.add(people);
                                    }

                                }
                                // Starts the sequential download. Each image callback calls
                                // loadimage with the next index until every entry has been tried.
                                loadimage(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(PersonManage.this, getResources().getString(R.string.err_sax_error),Toast.LENGTH_SHORT).show();
                                // On a parse error the partly filled list is discarded and the
                                // database rows are shown again. loadData also dismisses the
                                // dialog left open by this method.
                                mData.clear();
                                loadData();
                            }
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Dispatches on the request code. Photo results go to startRegister, ID-card camera results go
     * straight to RegisterActivity2, and imported ID-card pictures go through OCR. OK results from
     * registration or editing reload the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = "";
        Log.e("", "onActivityResult");
        if (requestCode == REQUEST_CODE_IMAGE_OP && resultCode == RESULT_OK) {
            // 选择图片library
            Uri mPath = data.getData();
            if (mPath != null) {
                imagePath = ImageUtils.getRealPathFromUri(this, mPath);
                startRegister(imagePath);

            }


        } else if (requestCode == REQUEST_CODE_OP) {
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            imagePath = extras.getString("imagePath");

        } else if (requestCode == REQUEST_CODE_IMAGE_CAMERA && resultCode == RESULT_OK) {
            // The URI was stored on the application object just before the camera started. This
            // path therefore does not depend on `data`, which can be null when EXTRA_OUTPUT is
            // used.
            Uri mPath = ((IMApplication) getApplicationContext()).getCaptureImage();
            if (mPath != null) {
                imagePath = ImageUtils.getRealPathFromUri(this, mPath);
                startRegister(imagePath);

            }


        } else if (requestCode == REQUEST_CODE_IDCARD && data != null) {
            Log.e("", "REQUEST_CODE_IDCARD");
            // 获取身份证信息
            MyIdCardInfo idCardInfo = (MyIdCardInfo) data.getSerializableExtra("idcard");
            String himg = data.getStringExtra("headimg");
            Intent intent = new Intent(this,RegisterActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putString("imagePath",himg);
            bundle.putString("name",idCardInfo.getName());
            intent.putExtras(bundle);
            // Only the head image and the name are passed on. Registration comes back under
            // REQUEST_CODE_IDRegister, which triggers the reload below.
            startActivityForResult(intent, REQUEST_CODE_IDRegister);
        } else if (requestCode == REQUEST_CODE_IDCARDINPUT && resultCode == RESULT_OK) {

            // 选择图片library
            Uri mPath = data.getData();
            if (mPath != null) {
                imagePath = ImageUtils.getRealPathFromUri(this, mPath);
                // OCR runs asynchronously. The registration screen is opened later from
                // resultdeal.
                recogined(imagePath);

            }
        }
        Log.e("", resultCode + "onActivityResult333=" + requestCode + "RESULT/=" + RESULT_OK);
        // && binds tighter than ||, so this is true for an OK result from either the registration
        // screens or the edit screen.
        if(requestCode == REQUEST_CODE_IDRegister &&resultCode == RESULT_OK||
                requestCode == REQUEST_CODE_EDIT&&resultCode == RESULT_OK){
            Log.e("", "onActivityResult333");
            // Reload on the main thread: the list is cleared first because addAll appends.
            mData.clear();
            mData.addAll(MyDataDao.getInstance(PersonManage.this).queryAll());
            adapter.updateList(mData);
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Walks up the parents of path's canonical form and returns true when it meets base's
     * canonical form. Canonical forms resolve ".." and symbolic links. For base "/s", "/s/a.jpg"
     * gives parent "/s" and returns true, while "/s/../t/a.jpg" becomes "/t", then "/", then null
     * and returns false. The walk starts at the parent, so path equal to base returns false, and
     * any IOException also returns false.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            File baseDir = new File(base + "/").getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(baseDir)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a picked or captured image path to RegisterActivity2. The OK result later reloads the
     * list through REQUEST_CODE_IDRegister.
     */
    private void startRegister(String imagePath) {

        Intent intent = new Intent(this,RegisterActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("imagePath",imagePath);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_IDRegister);
    }

    /**
     * what 1 removes the first row whose user id equals msg.obj and refreshes the adapter. what 2
     * shows the HTTP error toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("", "msg.obj//=" + msg.obj);
                    // Stopping right after the remove keeps the for-each loop from calling next()
                    // on a changed list, which would throw ConcurrentModificationException.
                    for (People p : mData) {
                        if (p.getUserid().equals(msg.obj)) {

                            mData.remove(p);
                            break;
                        }
                    }


                    adapter.updateList(mData);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(PersonManage.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirms with the user, then calls the server delete on a worker thread. Local data is
     * removed only when the server answers with code "0".
     */
    private void delectDialog(final People people,final int position) {

        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_title_delete))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.main_activity_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Blocking call keyed by user id. A timeout leaves the
                                        // result empty, and that is reported below.
                                        final String result = HttpRequesters.getInstance().deleteImg(
                                                new HttpUtils.TimeOutCallBack() {
                                                    @Override
                                                    public void callBack() {
                                                    }
                                                },people.getUserid());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (StringUtil.isEmpty(result)) {
                                                    Toast.makeText(PersonManage.this, getResources().getString(R.string.err_http_error),Toast.LENGTH_SHORT).show();
                                                } else {

                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // Code "0" means the server deleted the person.
                                                        // Local copies are then removed in order: the
                                                        // database row and face store entry by image name,
                                                        // the image file, and the list row at the
                                                        // long-pressed position.
                                                        if ("0".equals(jsonObject.getString("code"))) {
                                                            MyDataDao.getInstance(PersonManage.this).delete(people.getImgname());
                                                            ((IMApplication) getApplicationContext()).mFaceDB.delete(people.getImgname());
                                                            File delfile = new File(people.getImgPath());
                                                            if (delfile.exists()) {
                                                                delfile.delete();
                                                            }
                                                            mData.remove(position);
                                                            adapter.updateList(mData);
                                                            adapter.notifyDataSetChanged();

                                                        } else {
                                                            // Any other code shows the server's "msg" text, and
                                                            // nothing local is removed.
                                                            Toast.makeText(PersonManage.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        // A malformed response is only logged, so the row
                                                        // stays on screen.
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                        });



                                    }
                                }).start();

                            }
                        }).show();
    }

    /**
     * Returning true consumes the long press, so the ordinary item click does not fire as well.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Guards against an empty list before indexing by position.
        if (mData.size() > 0) {
            People people = mData.get(position);
            delectDialog(people,position);
        }
        return true;
    }

    /**
     * Opens the edit screen for the tapped person. An OK result from it reloads the list through
     * REQUEST_CODE_EDIT.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mData.size() > 0) {
            Intent intent = new Intent(this, EditFaceActivity.class);
            Bundle bundle = new Bundle();
            People people = mData.get(position);
            // putSerializable requires People to be Serializable. EditFaceActivity gets its own
            // copy of the row.
            bundle.putSerializable("people", people);
            intent.putExtras(bundle);
            startActivityForResult(intent,REQUEST_CODE_EDIT);
        }

    }

    /**
     * Runs ID-card OCR on the given image on a new thread and passes the resulting status code to
     * resultdeal on the main thread. The progress dialog can cancel the subscription while OCR is
     * running.
     */
    private void recogined(final String path) {
        // 显示Dialog用于取消解析身份证
        dialogpro = MyProgressDialog.createLoadingDialog(this);
        // The activity is the cancel listener, so onCancel is reached when the user dismisses this
        // dialog.
        dialogpro.setOnCancelListener(this);
        dialogpro.show();

        // 使用RXJava多线程和链式方法的结构
        subscription = Observable.just("")
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {
                        // A new engine is created for every recognition.
                        OcrEngine ocr = new OcrEngine();
                        try {
                            // These fields are written on the worker thread and read by resultdeal
                            // on the main thread after the chain delivers its result.
                            imgpath = path;
                            headpath = Utils.newHeadPath();
                            cutImgPath = Utils.newCutimgPath();

                            // 计算识别的时间
                            long tmp = SystemClock.currentThreadTimeMillis();
                            Log.e("6666", "9999");
                            idCard = ocr.recognize(PersonManage.this, imgpath, cutImgPath, headpath);
                            Log.e("6666", "8888");
                            usdTime = SystemClock.currentThreadTimeMillis() - tmp;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception becomes status -2, which resultdeal reports with the
                            // blur message.
                            return -2;
                        }
                        // The engine's own status code is returned. 1 means success and the other
                        // values are mapped to messages in resultdeal.
                        return idCard.getRecogStatus();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // 隐藏dialog并进行错误原因提示
                        dialogpro.dismiss();
                        // The dialog is dismissed before the result is handled, so it is gone even
                        // when resultdeal opens a new screen.
                        resultdeal(integer, RESULT_CANCELED);
                    }
                });
    }

    //用于返回结果的处理
    protected void resultdeal(Integer integer, int code) {
        // Status 1 opens registration with the cropped head image and the recognised name. Each
        // known failure code shows its own message, while -2 and any unknown code share the blur
        // message with code 3.
        switch (integer) {
            // 识别成功
            case 1: {
                Log.e("", "6666666655555");
                MyIdCardInfo idCardInfo = new MyIdCardInfo();
                idCardInfo.setName(idCard.getName());
                idCardInfo.setSex(idCard.getSex());
                idCardInfo.setFolk(idCard.getEthnicity());
                idCardInfo.setBirthday(idCard.getBirth());
                idCardInfo.setAddress(idCard.getAddress());
                idCardInfo.setIdNumber(idCard.getCardNo());
                idCardInfo.setIssueAuthority(idCard.getAuthority());
                idCardInfo.setValidPeriod(idCard.getPeriod());
                // The head-image path chosen before OCR and the recognised name go to the
                // registration screen. Its OK result reloads the list through
                // REQUEST_CODE_IDRegister.
                Intent intent = new Intent(this,RegisterActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putString("imagePath",headpath);
                bundle.putString("name",idCard.getName());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_IDRegister);


                break;
            }

            // 引擎初始化失败
            case 9:
                Toast.makeText(this, R.string.reco_dialog_engine_init, Toast.LENGTH_SHORT).show();
                break;

            // 检查手机是否cdma
            case 6:
                Toast.makeText(this, R.string.reco_dialog_cdma, Toast.LENGTH_SHORT).show();
                break;

            // 拷贝引擎失败
            case 10:
                Toast.makeText(this, R.string.reco_dialog_fail_copy, Toast.LENGTH_SHORT).show();
                break;
            case 200:
                Toast.makeText(this, R.string.recognized_time_end, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                break;
            // 手机信息获取失败
            case 5:
                Toast.makeText(this, R.string.reco_dialog_imei, Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(this, R.string.engine_timeout, Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(this, R.string.engine_licensefail, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                break;

        }
    }


    /**
     * Set each time recogined runs. onCancel reads it to stop the current OCR chain.
     */
    private Subscription subscription;

    /**
     * Called when the OCR progress dialog is cancelled. Unsubscribing stops delivery of the OCR
     * result, so resultdeal is not called for that run.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

    }


    @Override
    public void onNetChange(int netMobile) {
        super.onNetChange(netMobile);
        shownetMobile();
    }

    private void shownetMobile() {
        if (netMobile == -1) {// -1 表示没有网络连接
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is set in onCreate. The null check covers the case where onResume somehow runs
        // before it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    boolean iscomplete = true;
    /**
     * Position in mData of the image currently loading. The download callbacks increment it and
     * pass it to loadimage.
     */
    int index = 0;
    /**
     * Feature download threads started in the second phase. The list is emptied when that phase
     * ends.
     */
    List<loaddataThread> arrList = new ArrayList<loaddataThread>();
    /**
     * First phase of online import: loads the image at mData[i] and saves it as a JPEG, then calls
     * itself with the next index from the load callback. This continues until i passes the end of
     * mData, which starts the second phase.
     */
    public void loadimage(int i){

        // 所有图片下载完后，逐个下载特征数据并重新加载列表
        if(i >= mData.size()){
            // Runs on a worker thread: the image callbacks that end the first phase come on the main
            // thread, and the downloads below are waited for one by one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each feature download is started and then joined at once, so downloads run
                    // one after another. A person whose image exists but who has no feature URL has
                    // the image deleted.
                    for(int j = 0;j<mData.size();j++){
                        try {
                            // Waits 100 ms before each person, so requests are spaced out.
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        final People people = mData.get(j);
                        File file = new File(people.getImgPath());
                        // A person gets a feature download only if the first phase saved their
                        // image. People whose image load failed have no file and are skipped
                        // entirely.
                        if(file.exists() && !StringUtil.isEmpty(people.getFeature_android())){
                            loaddataThread lThread = new loaddataThread(people);
                            lThread.start();


                            arrList.add(lThread);
                            try {
                                // join blocks until that download finishes, so at most one feature
                                // download runs at a time.
                                lThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }else if(file.exists()){
                            file.delete();
                        }
                        Log.e("", mData.size() + "<>" + j + "name/=" + people.getName());
                    }
                    // Waits for every recorded thread to end. Each one was already joined above,
                    // so this loop normally returns at once.
                    for(loaddataThread thread:arrList){
                        while(thread.isAlive()){
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }

                    }
                    arrList.clear();
                    // The server entries are dropped and the list is rebuilt from the database,
                    // which now holds whatever the downloads inserted. loadData also dismisses the
                    // import dialog.
                    mData.clear();
                    loadData();
                }
            }).start();

            return;
        }
        index = i;
        // The person is captured as final so that the asynchronous callbacks save to the right
        // file even after index moves on.
        final People people = mData.get(index);
        try {
            // This 100 ms sleep runs on the thread that called loadimage.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Every comma is removed from the stored URL before loading.
        ImageLoader.getInstance().loadImage(people.getAbsolute().replaceAll(",", ""), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed image is skipped and no file is written, so the second phase neither
                // downloads its features nor inserts it.
                index++;
                loadimage(index);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


                // Compresses once at quality 100 only to measure the JPEG size in bytes.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 100;


                loadedImage.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
                Log.e("", "toByteArray/=" + baos.toByteArray().length);
                // Picks the final quality from the size in whole KB. For example, 1,600,000 bytes
                // is 1562 KB, which is over 1500, so quality 20 is used. Images of 300 KB or less
                // are saved at 100.
                if (baos.toByteArray().length /  1024 > 2000) {
                    quality = 12;
                } else if (baos.toByteArray().length /  1024 > 1500) {
                    quality = 20;
                } else if (baos.toByteArray().length / 1024 > 1000) {
                    quality = 24;
                } else if (baos.toByteArray().length / 1024 > 500) {
                    quality = 30;
                } else if (baos.toByteArray().length / 1024 > 300) {
                    quality = 60;
                }


                // Builds the same path that online stored in imgPath, because both use the storage
                // folder and the image name.
                String savePath = IMApplication.getInstance().Path + "/" + people.getImgname() + ".jpg";
                File f = new File(savePath);

                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(f);
                    // The bitmap is compressed again at the chosen quality straight into the file.
                    // If the file cannot be opened the error is only logged and the chain still
                    // moves on.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.flush();
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Moves to the next person whether or not the save succeeded.
                index++;
                loadimage(index);


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }
    /**
     * Downloads one person's feature file next to their image and then registers or updates the
     * person in the database. On a failed download the image is deleted instead.
     */
    class loaddataThread extends Thread {
        private People people;

        private loaddataThread(People people){
            this.people = people;
        }

        @Override
        public void run() {

            // Replaces the extension after the last dot with ".data". For example, ".../a&1.jpg"
            // gives ".../a&1.data".
            final String     featurePath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".data";

                // Blocking download to featurePath. The timeout callback shows an error toast and
                // deletes the saved image.
                String result = HttpRequesters.getInstance().downLoad(
                        people.getFeature_android(), featurePath,
                        new HttpUtils.TimeOutCallBack() {
                            @Override
                            public void callBack() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PersonManage.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();

                                    }
                                });
                                File delfile = new File(people.getImgPath());
                                if (delfile.exists()) {
                                    delfile.delete();

                                }


                            }
                        });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result means the download failed: the error is shown and the image
                    // file is removed, so the person is not kept.
                    if (StringUtil.isEmpty(result)) {
                        Toast.makeText(PersonManage.this, getResources().getString(R.string.err_http_error),Toast.LENGTH_SHORT).show();
                        File delfile = new File(people.getImgPath());
                        if (delfile.exists()) {
                            delfile.delete();

                        }

                    }
                }
            });
            // Success is taken to be any result containing "ok". A new user id is added to the
            // face store by image name and inserted; a known one is updated with its image name,
            // user id and name, and empty strings for the other fields.
            if (result.contains("ok")) {
                if (!MyDataDao.getInstance(PersonManage.this).querybyuserid(people.getUserid())) {
                    (((IMApplication)getApplicationContext())).mFaceDB.addFace1(people.getImgname());
                    MyDataDao.getInstance(PersonManage.this).insert(people);
                } else {
                    MyDataDao.getInstance(PersonManage.this).update(people.getImgname(), people.getUserid(), "", "", people.getName(),"");
                }
            }else {
                // Any other result deletes the image, which leaves the person out of the reload.
                File delfile = new File(people.getImgPath());
                if (delfile.exists()) {
                    delfile.delete();

                }
            }

        }
    }
    /**
     * Detects a face in the saved image of the given person, extracts its feature and registers it
     * in the face store and database. Every failure deletes the image and posts an event to
     * mUIHandler. The worker thread is joined, so the call blocks until the work is done.
     */
    private void getfsdkface(final People people){
        Thread thread = new Thread(new Runnable() {
            public void run()
            {
                // When the image cannot be decoded its file is deleted, and no engine is started.
                Bitmap mBitmap = BitmapFactory.decodeFile(people.getImgPath());
                if (null != mBitmap) {
                    /**
                     * 初始化 AFD_FSDKEngine
                     */
                    AFD_FSDKEngine engine = new AFD_FSDKEngine();
                    AFD_FSDKVersion version = new AFD_FSDKVersion();
                    List<AFD_FSDKFace> result = new ArrayList<AFD_FSDKFace>();
                    //初始化人脸检测得引擎
                    AFD_FSDKError err = engine.AFD_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.fd_key,AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
                    // When the detection engine fails to start, the error code goes to the UI and
                    // the image is deleted. The rest of the work is skipped.
                    if(err.getCode()!=AFD_FSDKError.MOK)
                    {
                        Message reg = Message.obtain();
                        reg.what = MSG_CODE;
                        reg.arg1 = MSG_EVENT_FD_ERROR;
                        reg.arg2 = err.getCode();
                        mUIHandler.sendMessage(reg);
                        File delfile = new File(people.getImgPath());
                        if (delfile.exists()) {
                            delfile.delete();

                        }
                    }else {
                        //获取引擎版本
                        engine.AFD_FSDK_GetVersion(version);
                        Log.e("", mBitmap.getWidth()+"==="+mBitmap.getHeight()+"data/="+(mBitmap.getWidth() * mBitmap.getHeight()*3) + 1);

                        /**
                         * 对图片数据进行人脸检测和特征提取
                         */
                        ImageConverter convert = new ImageConverter();
                        // The NV21 buffer needs width*height*3/2 bytes, and the integer division
                        // would drop half a byte when width*height*3 is odd. For example, 101x101
                        // gives 30603, so such bitmaps go through setImgSize before the buffer is
                        // sized.
                        if ((mBitmap.getWidth() * mBitmap.getHeight() * 3) % 2 != 0) {
                            mBitmap = IMApplication.getInstance().setImgSize(mBitmap, mBitmap.getWidth(), mBitmap.getHeight());
                        }

                        // Sized from the bitmap as it stands after the possible setImgSize call,
                        // because the conversion and detection below use that bitmap's dimensions.
                        byte[] data = new byte[(mBitmap.getWidth() * mBitmap.getHeight() *3 / 2)];
                        Log.e("", mBitmap.getWidth()+ "//" + mBitmap.getHeight());
                        convert.initial(mBitmap.getWidth(), mBitmap.getHeight(), ImageConverter.CP_PAF_NV21);
                        // Converts the bitmap into the NV21 byte buffer. The converter is
                        // destroyed right after this single conversion.
                        convert.convert(mBitmap, data);
                        convert.destroy();


                        // Fills result with every detected face. Only the first one is used for
                        // the feature below.
                        err = engine.AFD_FSDK_StillImageFaceDetection(data, mBitmap.getWidth(), mBitmap.getHeight(), AFD_FSDKEngine.CP_PAF_NV21, result);
                        Log.e(TAG, "AFD_FSDK_StillImageFaceDetection =" + err.getCode() + "<" + result.size());
                        // An empty list means no face was found. The no-face event is posted and
                        // the image deleted.
                        if (!result.isEmpty()) {

                                /*
                                初始化 AFR_FSDKEngine
                                 * */
                            AFR_FSDKVersion version1 = new AFR_FSDKVersion();
                            AFR_FSDKEngine engine1 = new AFR_FSDKEngine();
                            AFR_FSDKFace result1 = new AFR_FSDKFace();
                            //初始化人脸识别引擎
                            AFR_FSDKError error1 = engine1.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
                            Log.d("com.arcsoft", "AFR_FSDK_InitialEngine = " + error1.getCode());
                            // If the recognition engine fails to start, its code is posted and the
                            // image deleted, then the thread returns.
                            if(error1.getCode()!=AFD_FSDKError.MOK)
                            {
                                Message reg = Message.obtain();
                                reg.what = MSG_CODE;
                                reg.arg1 = MSG_EVENT_FR_ERROR;
                                reg.arg2 = error1.getCode();
                                mUIHandler.sendMessage(reg);
                                File delfile = new File(people.getImgPath());
                                if (delfile.exists()) {
                                    delfile.delete();

                                }
                                return;
                            }
                            //获取FR人脸库版本
                            error1 = engine1.AFR_FSDK_GetVersion(version1);
                            Log.e("com.arcsoft", "FR=" + version.toString() + "," + error1.getCode());
                            // Extracts the feature from the first detected face, using its
                            // rectangle and orientation, into result1.
                            error1 = engine1.AFR_FSDK_ExtractFRFeature(data, mBitmap.getWidth(), mBitmap.getHeight(), AFR_FSDKEngine.CP_PAF_NV21, new Rect(result.get(0).getRect()), result.get(0).getDegree(), result1);
                            Log.e("com.arcsoft", "Face=" + result1.getFeatureData()[0] + "," + result1.getFeatureData()[1] + "," + result1.getFeatureData()[2] + "," + error1.getCode());
                            if (error1.getCode() == error1.MOK) {
                                // The feature is cloned before the engine is shut down below.
                                mAFR_FSDKFace = result1.clone();
                                // A new user id is added to the face store and inserted. For a
                                // known one only the database row is updated, keyed here by the
                                // user id.
                                if (!MyDataDao.getInstance(PersonManage.this).querybyuserid(people.getUserid())) {
                                    (((IMApplication)getApplicationContext())).mFaceDB.addFace(people.getImgname(), mAFR_FSDKFace);
                                    MyDataDao.getInstance(PersonManage.this).insert(people);
                                } else {
                                    final String oldimagename = people.getUserid();
                                    MyDataDao.getInstance(PersonManage.this).update(oldimagename, people.getUserid(), "", "", people.getName(),"");

                                }
                            }else {
                                // Extraction failed: the no-feature event is posted and the image
                                // deleted.
                                Message reg = Message.obtain();
                                reg.what = MSG_CODE;
                                reg.arg1 = MSG_EVENT_NO_FEATURE;
                                mUIHandler.sendMessage(reg);
                                File delfile = new File(people.getImgPath());
                                if (delfile.exists()) {
                                    delfile.delete();

                                }


                            }
                            // The recognition engine is shut down and the stored feature cleared
                            // on both the success and the failure path of extraction.
                            error1 = engine1.AFR_FSDK_UninitialEngine();
                            mAFR_FSDKFace = null;
                            Log.d("com.arcsoft", "AFR_FSDK_UninitialEngine : " + error1.getCode());

                        } else {
                            Message reg = Message.obtain();
                            reg.what = MSG_CODE;
                            reg.arg1 = MSG_EVENT_NO_FACE;
                            mUIHandler.sendMessage(reg);
                            File delfile = new File(people.getImgPath());
                            if (delfile.exists()) {
                                delfile.delete();

                            }




                        }

                        // Frees the bitmap's pixels and shuts down the detection engine after
                        // detection, whether or not a face was found.
                        mBitmap.recycle();
                        err = engine.AFD_FSDK_UninitialFaceEngine();
                        Log.d(TAG, "AFD_FSDK_UninitialFaceEngine =" + err.getCode());
                    }




                } else {
                    File delfile = new File(people.getImgPath());
                    if (delfile.exists()) {
                        delfile.delete();

                    }
                }



            }
        });
        thread.start();

        try {
            // Joining makes getfsdkface synchronous for its caller, even though the engine work
            // runs on its own thread.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
