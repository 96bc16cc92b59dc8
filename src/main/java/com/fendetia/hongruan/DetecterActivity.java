/*
 * Runs a full-screen camera screen that recognises registered faces, greets new arrivals by speech
 * and toast, and starts an upload or image refresh for each of them. onPreview runs the face
 * tracker on every preview frame and parks one frame and its faces in a single shared slot. The
 * recognition loop thread scores those faces against the registered faces, saves a crop of each
 * face, clears the slot and posts the matched image names to mHandler3. On the main thread that
 * handler greets each person not greeted recently, shows their photos, and starts a ten-second
 * countdown that blocks a repeat greeting, plus an upload thread. setupCamera must run before the
 * loop handles a frame, because the loop reads the frame size from the static mWidth and mHeight
 * that setupCamera sets.
 */
package com.fendetia.hongruan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facerecognition.AFR_FSDKVersion;
import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKError;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.arcsoft.facetracking.AFT_FSDKVersion;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.fendetia.hongruan.orm.MyDataDao;
import com.guo.android_extend.java.AbsLoop;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.tools.ClassFileUtils;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvatia.baidutts.BaiduTTS;
import com.fenvatia.baidutts.TTS;
import com.fenvatia.baidutts.TTSManager;
import com.fenvatia.baidutts.TTSSpeakListener;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.EnterpriseController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the camera's setup and per-frame listener, as the touch listener of the GL view and as
 * its own autofocus callback.
 */
public class DetecterActivity extends Activity implements CameraSurfaceView.OnCameraListener, View.OnTouchListener, Camera.AutoFocusCallback {

    private final String TAG = this.getClass().getSimpleName();
    private CameraSurfaceView mSurfaceView;
    private CameraGLSurfaceView mGLSurfaceView;
    private Camera mCamera;

    /**
     * Static, so every instance shares them. onCreate first sets them to the screen size, then
     * setupCamera replaces them with the preview size it chose, which the recognition loop uses as
     * the width and height of the NV21 frame.
     */
    private static int mWidth;
    private static int mHeight;
    private int mFormat;
    private RelativeLayout mMainLayout;
    private ImageView mImageView;
    private RelativeLayout mPhotoLayout;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private TextView mTextView5;

    private ImageButton img_manage;
    /**
     * Message codes for mHandler3: 1000 carries comma-joined image names, 1002 starts the
     * recognition loop, and 1003 reports a camera open failure and closes the activity.
     */
    public static final int MSG_DETECTER_ACTIVITY_NMAE = 1000;
    public static final int MSG_DETECTER_ACTIVITY_THREADTTS = 1002;
    public static final int MSG_DETECTER_ACTIVITY_CARMER = 1003;
    /**
     * Set while the synthesizer is speaking, by the listener built in inittts.
     */
    private boolean isplay = false;
    private boolean ispause = false;
    private boolean isfinded = false;
    private long test1;
    private long test2;
    private long test3;
    private String lastplay = "";
    private TTSManager ttsManager;
    /**
     * Length in seconds of the countdown that keeps a greeted person out of the greeting path; the
     * photo panel is hidden once more than three of those seconds have passed.
     */
    private  final int mytime=10;
    private final int showtime=7;
    /**
     * Static and made once, so each greeting sets new text on the same Toast object instead of
     * making another.
     */
    private static Toast toast=null;

    /**
     * Wraps one greeting text and its utterance id so several greetings can be handed to
     * batchspeak together.
     */
    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }

    AFT_FSDKVersion version = new AFT_FSDKVersion();
    /**
     * Face tracking engine: it is set up in onCreate and released in onDestroy. result is its
     * reusable output list, filled by each detect call and cleared before onPreview returns.
     */
    AFT_FSDKEngine engine = new AFT_FSDKEngine();
    List<AFT_FSDKFace> result = new ArrayList<>();
    /**
     * mImageNV21 is the one-frame slot between the preview callback and the recognition loop.
     * Non-null means a frame with faces is waiting, and onPreview leaves it alone until the loop
     * sets it back to null.
     */
    byte[] mImageNV21 = null;
    FRAbsLoop mFRAbsLoop = null;
    AFT_FSDKFace mAFT_FSDKFace = null;
    int mCameraID;
    int mCameraRotate;
    boolean mCameraMirror;

    private TextView mTextView;
    private TextView mTextView1;
    private long exitTime = 0;

    /**
     * Copies of the faces found in the frame held in mImageNV21, read by index by the loop
     * alongside that frame.
     */
    private List<AFT_FSDKFace> detetFaceList = new ArrayList<>();
    /**
     * People rows loaded from the database by loadData; the greeting handler ignores name messages
     * while this list is empty.
     */
    private List<People> list = new ArrayList<>();
    private LoadingDialog dialog;
    private String nameback = "";
    private String namecurrent = "";
    //在子线程中打开相机，onCreate 中等待其结束
    private Thread mCameraOpenThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // A failure here only sets cameraError; onCreate checks the flag after join
                // returns.
                mCamera = Camera.open(mCameraID);
            } catch (Exception e) {
                e.printStackTrace();
                cameraError = true;
            }
        }
    });
    Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deault is an instance field set to 0 before onCreate runs, so a missing extra counts as
        // 0 and picks the back camera without mirroring. Any other value picks the front camera,
        // and the next line mirrors the preview for it.
        mCameraID = getIntent().getIntExtra("Camera", deault) == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        mCameraRotate = 0;
        mCameraMirror = getIntent().getIntExtra("Camera", deault) == 0 ? false : true;
        mFormat = ImageFormat.NV21;
        mHandler=new Handler();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera_hr);

        // When Utils.checkOutTime returns false the activity shows a notice and closes before any
        // camera or engine is touched.
        if (Utils.checkOutTime() == false) {
            Toast.makeText(this, "时间过期", 0).show();;
            finish();
            return;
        } else {
            // join blocks onCreate until the open attempt ends, so mCamera and cameraError are
            // settled before the check below. The field is then nulled, since a thread can be
            // started only once.
            mCameraOpenThread.start();
            try {
                mCameraOpenThread.join();
                mCameraOpenThread = null;
            } catch (Exception e) {
                e.printStackTrace();
                cameraError = true;
            }

            if (cameraError) {
                Log.e("", "cameraError" + cameraError);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.camera_open_error), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }else{
                // The screen size read here is the ratio that getCloselyPreSize aims for. loadData
                // starts a background load of list behind a dialog that cannot be cancelled.
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();

                Point outSize = new Point();
                display.getSize(outSize);
                loadData();

                mWidth = outSize.x;
                mHeight = outSize.y;

                Log.e("", "mWidth/=" + mWidth + "mHeight/=" + mHeight);
                // The touch listener sits on the GL view, which draws the frames. The plain
                // surface view gets the camera callbacks and is bound to the GL view with the
                // mirror and rotate settings.
                mGLSurfaceView = (CameraGLSurfaceView) findViewById(R.id.glsurfaceView);
                mGLSurfaceView.setOnTouchListener(this);
                mSurfaceView = (CameraSurfaceView) findViewById(R.id.surfaceView);
                mSurfaceView.setOnCameraListener(this);
                mSurfaceView.setupGLSurafceView(mGLSurfaceView, true, mCameraMirror, mCameraRotate);
                mSurfaceView.debug_print_fps(true, false);
                // inittts runs at most once per instance, and it also hands mHandler3 to the
                // synthesizer.
                if (ttsManager==null){

                    inittts();
                }
                pBar = (ProgressBar) findViewById(R.id.pb);
                pBar.setMax(100);
                pBar.setProgress(0);
                pBar.setVisibility(View.INVISIBLE);

                mTextView = (TextView) findViewById(R.id.openState);
                mImageView = (ImageView) findViewById(R.id.imageView);

                img_manage = (ImageButton) findViewById(R.id.img_manege);
                img_manage.setOnClickListener(new ImgManageOnClickListener());
                mMainLayout=(RelativeLayout)findViewById(R.id.main_layout);


                // Starts the tracker with the app id and tracking key from FaceDB. The error code
                // is only logged, so a failed start does not stop the activity.
                AFT_FSDKError err = engine.AFT_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.ft_key, 5, 16, 5);

                Log.d(TAG, "AFT_FSDK_InitialFaceEngine =" + err.getCode());
                err = engine.AFT_FSDK_GetVersion(version);
                Log.d(TAG, "AFT_FSDK_GetVersion:" + version.toString() + "," + err.getCode());
                mPhotoLayout=(RelativeLayout)findViewById(R.id.photo_layout);
                mImageView2 = (ImageView) findViewById(R.id.imageView2);
                mImageView3 = (ImageView) findViewById(R.id.imageView3);
                mTextView5=(TextView)findViewById(R.id.textView5);
            }

        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart", "onRestart");
    }

    private int deault = 0;
    /**
     * The manage button closes the camera screen and returns RESULT_CANCELED to the caller.
     */
    class ImgManageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();

        }
    }

    private ProgressBar pBar;

    /**
     * Reads every person row on a worker thread, then hands them to the main thread, which adds
     * them to list and dismisses the dialog. Until then list stays empty and name messages are
     * dropped.
     */
    private void loadData() {
        dialog = new LoadingDialog(this, getResources().getString(R.string.bcr_file_progressbar_load_title));
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<People> all = MyDataDao.getInstance(DetecterActivity.this).queryAll();
                DetecterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Filled on the main thread, where the greeting handler reads it.
                        list.addAll(all);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onPause() {

        // Speech is paused with the activity and resumed in onResume, so greetings do not carry on
        // while the screen is away.
        if (ttsManager != null) {
            ttsManager.pause();
        }
        ispause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e("onResume", "onResume");
        if (this.ttsManager != null) {
            ttsManager.resume();
        }
        super.onResume();
    }


    /**
     * Builds the speech engine with a listener that keeps isplay true from the start to the finish
     * of each utterance, passes mHandler3 to its init, and keeps the TTSManager wrapped around it.
     */
    private void inittts() {
        TTS baiduTTS = new BaiduTTS();
        TTSSpeakListener mTTSSpeakListener = new TTSSpeakListener() {


            @Override
            public void onSpeechStart(String utteranceId) {
                Log.i("baidu", "onSpeechStart utteranceId=" + utteranceId);
                isplay = true;

            }
            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {

            }
            @Override
            public void onSpeechFinish(String utteranceId) {
                Log.i("baidu", "onSpeechFinish utteranceId=" + utteranceId);
                //语音播放完成后，isplay 置为 false
                isplay = false;
            }

        };
        baiduTTS.initTTS(this, mTTSSpeakListener, mHandler3);
        ttsManager = TTSManager.getInstance(baiduTTS);
    }


    /**
     * Built during construction, on the thread that creates the activity, so its messages run
     * there. The recognition loop reaches the UI only by sending messages here.
     */
    private Handler mHandler3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_DETECTER_ACTIVITY_NMAE:
                    // Names arrive as image names, for example "a" for one face or "a,b" for two,
                    // and are compared with each person's trimmed image name.
                    if(list.size()>0) {
                        String welcomeName = msg.obj.toString();
                        boolean isHaveMang=welcomeName.contains(",");
                        StringBuffer bufferName=new StringBuffer();
                        // The shared toast is created on the first name message and reused for all
                        // later ones.
                        if (toast==null){
                            toast=Toast.makeText(DetecterActivity.this,"",Toast.LENGTH_SHORT);
                        }

                        // Single name: the first person whose trimmed image name equals the
                        // trimmed message is used, and then the scan stops.
                        if (!isHaveMang) {
                            for (int i = 0; i < list.size(); i++) {
                                People people = list.get(i);
                                if (welcomeName.trim().equals(people.getImgname().trim())) {
                                    // mUserIdList holds image names greeted whose countdown has
                                    // not ended. A hit skips speech, photos, countdown and upload,
                                    // but the name is still shown in mTextView.
                                    boolean ishave=mUserIdList.contains(people.getImgname().trim());

                                    if (!ishave) {
                                        ttsManager.startSpeaking(getResources().getString(R.string.welcome_name) + people.getName());
                                        toast.setText(getResources().getString(R.string.welcome_name) + people.getName());
                                        toast.show();
                                        mUserIdList.add(people.getImgname().trim());
                                        mImageView2.setImageBitmap(BitmapFactory.decodeFile(people.getImgPath()));
                                        mTextView5.setText(people.getName());
                                        //匹配出识别的人的图片，上传用，从列表末尾取第一张匹配的
                                        String newimagepath = "";
                                        // The folder listing is read on the main thread and
                                        // scanned from its last entry back. For example, with
                                        // entries x, a_1 and a_2 and image name a, the file a_2 is
                                        // picked.
                                        File file = new File(IMApplication.getInstance().Path + "/peopleface/");
                                        File[] listFiles = file.listFiles();
                                        for (int k = listFiles.length - 1; k >= 0; k--) {
                                            File f = listFiles[k];
                                            if (f.getName().contains(people.getImgname())) {
                                                newimagepath = f.getAbsolutePath();
                                                mImageView3.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                                                break;
                                            }
                                        }

                                        // The countdown shows the photo panel now and removes the
                                        // name from mUserIdList after mytime seconds, so the
                                        // person can be greeted again.
                                        new CountdownThread(people.getImgname()).start();

                                        if (!StringUtil.isEmpty(newimagepath)) {
                                            //这里只上传一张图片
                                            new UploadThread(people, newimagepath).start();
                                        }
                                    }
                                    bufferName.append(people.getName());
                                    break;
                                }
                            }

                        }else{
                            // Several names: each split part is compared without trimming, so
                            // "a,b" gives "a" and "b". Every newly greeted person adds one bag,
                            // one countdown and one upload, and the photos on screen end on the
                            // last new match.
                            String[] mangname=welcomeName.split(",");

                            StringBuffer bufferName1=new StringBuffer();
                            Log.e("isHaveMang","多个播报/="+ isHaveMang+"welcomeName/="+welcomeName);
                            List<SpeechSynthesizeBag> bags =new ArrayList<>();
                            for (int i=0;i<mangname.length;i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    People people = list.get(j);
                                    boolean ishave=mUserIdList.contains(people.getImgname().trim());
                                    Log.e("mUserIdList","mUserIdList/="+ishave);
                                    if (mangname[i].equals(people.getImgname().trim())){
                                        if (!ishave){
                                            bufferName1.append(people.getName());
                                            mUserIdList.add(people.getImgname().trim());
                                            // Each bag greets its own person; bufferName1 collects
                                            // every new name for the toast. The utterance id is the
                                            // name's index in the split array.
                                            bags.add(getSpeechSynthesizeBag(getResources().getString(R.string.welcome_name) + people.getName(), String.valueOf(i)));
                                            //显示识别到的人的图片
                                            mImageView2.setImageBitmap(BitmapFactory.decodeFile(people.getImgPath()));
                                            mTextView5.setText(people.getName());
                                            //匹配出识别的人的图片，上传用，从列表末尾取第一张匹配的
                                            String newimagepath = "";
                                            File[] listFiles = new File(IMApplication.getInstance().Path + "/peopleface/").listFiles();
                                            for (int k = listFiles.length - 1; k >= 0; k--) {
                                                File f = listFiles[k];
                                                if (f.getName().contains(people.getImgname())) {
                                                    newimagepath = f.getAbsolutePath();
                                                    mImageView3.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                                                    break;
                                                }
                                            }

                                            new CountdownThread(people.getImgname().trim()).start();

                                            if (!StringUtil.isEmpty(newimagepath)) {
                                                //这里只上传一张图片
                                                new UploadThread(people, newimagepath).start();
                                            }
                                        }
                                        // Matched people join the on-screen line whether or not
                                        // they were just greeted, each followed by a space that is
                                        // trimmed when shown.
                                        bufferName.append(people.getName() + " ");
                                        if (i==mangname.length-1){
                                            break;
                                        }
                                    }
                                }
                            }
                            // Speech runs only when at least one new person was found; the toast
                            // then lists the new names run together after the greeting text.
                            if (bags.size()>0){
                                ttsManager.batchspeak(bags);
                                toast.setText(getResources().getString(R.string.welcome_name) + bufferName1.toString());
                                toast.show();
                            }

                        }
                        // mTextView shows every matched name, greeted now or earlier.
                        mTextView.setText(bufferName.toString().trim());
                    }
                    break;
                case MSG_DETECTER_ACTIVITY_THREADTTS:

                    // A new recognition loop is built for each such message, and its reference
                    // replaces mFRAbsLoop, which onDestroy shuts down.
                    mFRAbsLoop = new FRAbsLoop();
                    mFRAbsLoop.start();
                    break;
                case MSG_DETECTER_ACTIVITY_CARMER:
                    // Sent from setupCamera when it fails to open the camera.
                    Toast.makeText(DetecterActivity.this.getBaseContext(), getResources().getString(R.string.camera_open_error), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

            }
        }
    };

    /**
     * Shuts the recognition loop down after super.onDestroy, then releases the tracker and drops
     * both face lists. onPreview uses result and detetFaceList, so no frame may arrive after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFRAbsLoop != null) {
            mFRAbsLoop.shutdown();
        }
        mFRAbsLoop = null;

        AFT_FSDKError err = engine.AFT_FSDK_UninitialFaceEngine();
        Log.d(TAG, "AFT_FSDK_UninitialFaceEngine =" + err.getCode());
        result.clear();
        result = null;
        detetFaceList.clear();
        detetFaceList = null;
    }

    /**
     * Reuses the camera opened in onCreate and opens one only when it is null. A failure there
     * posts MSG_DETECTER_ACTIVITY_CARMER, so the main thread shows an error and finishes.
     */
    @Override
    public Camera setupCamera() {
        try {
            if (mCamera == null)
                mCamera = Camera.open(mCameraID);
        } catch (Exception e) {
            Log.e("", "Exception" + cameraError);


            Message msg = new Message();
            msg.what = MSG_DETECTER_ACTIVITY_CARMER;
            mHandler3.sendMessage(msg);
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();

            // Picks the supported size closest to the screen's aspect ratio. If no size passes its
            // minimum, msize is null; the dereference below then lands in the catch, which
            // releases the camera and finishes.
            Camera.Size msize = getCloselyPreSize(mWidth, mHeight, parameters
                    .getSupportedPreviewSizes());

            // Preview sizes are landscape in either screen orientation, so the chosen size is set
            // as it is; the "rotation" parameter below turns the picture for a portrait screen.
            if (mWidth < mHeight) {
                parameters.setPreviewSize(msize.width, msize.height);
            } else {
                parameters.setPreviewSize(msize.width, msize.height);
            }

            // NV21 matches CP_PAF_NV21, the format both engines are told the frame bytes use.
            parameters.setPreviewFormat(mFormat);

            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int width = size.width;
                int height = size.height;
            }

            List<int[]> fps = parameters.getSupportedPreviewFpsRange();
            for (int[] count : fps) {
                Log.d(TAG, "T:");
                for (int data : count) {
                }
            }

            // Both orientations set rotation to 90, so only the orientation string differs between
            // them.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                parameters.set("orientation", "portrait");
                parameters.set("rotation", 90);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                parameters.set("orientation", "landscape");
                parameters.set("rotation", 90);
            }

            mCamera.setParameters(parameters);

        } catch (Exception e) {
            e.printStackTrace();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            finish();
        }
        // mWidth and mHeight become the preview size actually set, for example 1280 by 720 instead
        // of a 1080 by 1920 screen. The recognition loop needs this size to read mImageNV21.
        if (mCamera != null) {
            mWidth = mCamera.getParameters().getPreviewSize().width;
            mHeight = mCamera.getParameters().getPreviewSize().height;
        }
        return mCamera;

    }

    @Override
    public void setupChanged(int format, int width, int height) {

    }

    @Override
    public boolean startPreviewLater() {
        return false;
    }

    /**
     * Called for each preview frame. It detects faces into result; when the slot is empty and
     * faces were found, it copies every face and the frame into the slot for the loop. With no
     * faces it blanks the name label.
     */
    @Override
    public Object onPreview(byte[] data, int width, int height, int format, long timestamp) {
        long time1 = System.currentTimeMillis();
        engine.AFT_FSDK_FaceFeatureDetect(data, width, height, AFT_FSDKEngine.CP_PAF_NV21, result);

        // A full slot is left as it is, so frames that arrive while the loop is busy are tracked
        // and drawn but not recognised.
        if (mImageNV21 == null) {
            if (!result.isEmpty()) {
                for (int m = 0; m < result.size(); m++) {
                    // clone keeps these copies apart from result, which is cleared below and
                    // refilled by the next detect call.
                    AFT_FSDKFace mFace = result.get(m).clone();
                    detetFaceList.add(mFace);
                }

                mAFT_FSDKFace = result.get(0).clone();
                mImageNV21 = data.clone();
            } else {
                if (mTextView != null)
                    mTextView.setText("");
            }
        }

        // The rectangles are copied into new Rect objects before result is cleared, then returned.
        // onAfterRender casts the frame's params to Rect[] and draws them in green with a width of
        // 2.
        Rect[] rects = new Rect[result.size()];
        for (int i = 0; i < result.size(); i++) {
            rects[i] = new Rect(result.get(i).getRect());
        }
        result.clear();
        return rects;
    }

    private boolean cameraError = false;

    @Override
    public void onBeforeRender(CameraFrameData data) {

    }

    @Override
    public void onAfterRender(CameraFrameData data) {
        mGLSurfaceView.getGLES2Render().draw_rect((Rect[]) data.getParams(), Color.GREEN, 2);

    }

    /**
     * Recognition worker: setup starts the recognition engine, over releases it, and loop consumes
     * the slot that onPreview fills.
     */
    class FRAbsLoop extends AbsLoop {

        AFR_FSDKVersion version = new AFR_FSDKVersion();
        AFR_FSDKEngine engine = new AFR_FSDKEngine();
        AFR_FSDKFace result = new AFR_FSDKFace();
        /**
         * The application face DB's registration list, taken when the loop object is built; each
         * entry has a name and a list of stored faces.
         */
        List<FaceDB.FaceRegist> mResgist = ((IMApplication) DetecterActivity.this.getApplicationContext()).mFaceDB.mRegister;

        @Override
        public void setup() {
            AFR_FSDKError error = engine.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
            Log.d(TAG, "AFR_FSDK_InitialEngine = " + error.getCode());
            error = engine.AFR_FSDK_GetVersion(version);
            Log.d(TAG, "FR=" + version.toString() + "," + error.getCode());
        }

        @Override
        public void loop() {
            // With the slot empty, loop returns at once without doing any work.
            if (mImageNV21 != null) {
                float max = (float) 0.0;
                StringBuffer names=new StringBuffer();

                for (int i = 0; i < detetFaceList.size(); i++) {

                    // Features come from the saved frame, using mWidth and mHeight from
                    // setupCamera together with the tracked face's rectangle and degree.
                    AFR_FSDKError error = engine.AFR_FSDK_ExtractFRFeature(mImageNV21, mWidth, mHeight, AFR_FSDKEngine.CP_PAF_NV21, detetFaceList.get(i).getRect(), detetFaceList.get(i).getDegree(), result);
                    Log.d(TAG, "Face=" + result.getFeatureData()[0] + "," + result.getFeatureData()[1] + "," + result.getFeatureData()[2] + "," + error.getCode());
                    AFR_FSDKMatching score = new AFR_FSDKMatching();
                    String name=null;
                    // Best score of this face; max keeps the best of the whole frame.
                    float best = (float) 0.0;
                    // Every stored face of every registered person is compared. For example,
                    // scores of 0.41, 0.75 and 0.63 leave best at 0.75 with the name of the 0.75
                    // entry; a later equal score keeps the earlier name.
                    for (FaceDB.FaceRegist fr : mResgist) {
                        for (AFR_FSDKFace face : fr.mFaceList) {
                            error = engine.AFR_FSDK_FacePairMatching(result, face, score);
                            Log.d(TAG, "Score:" + score.getScore() + ", AFR_FSDK_FacePairMatching=" + error.getCode());
                            Log.d(TAG, "Score:" + score.getScore() + ", AFR_FSDK_FacePairMatching=" + error.getCode());
                            if (best < score.getScore()) {
                                best = score.getScore();
                                name = fr.mName;
                            }
                        }
                    }
                    max = Math.max(max, best);

                    final byte[] data = mImageNV21;
                    // Above 0.6 with a name, the face is saved as name_time and its name joins
                    // names with a trailing comma. Otherwise it is saved as @ followed by the
                    // time. A score above 0.6 with an empty name is neither saved nor reported.
                    if(best > 0.6f) {
                        if (!"".equals(name) && name != null) {
                            Log.e(TAG,"max>0.6:"+System.currentTimeMillis());
                            names.append(name + ",");
                            EnterpriseController.getInstance().getDecodeYuvImage(data, mWidth, mHeight, (name + "_" + System.currentTimeMillis()), detetFaceList.get(i));
                        }
                    }else{
                        EnterpriseController.getInstance().getDecodeYuvImage(data, mWidth, mHeight, ("@"+System.currentTimeMillis()), detetFaceList.get(i));
                    }
                }
                Log.e(TAG,"loop:"+System.currentTimeMillis());
                Log.e("","names/="+names);
                // Empties the slot, so onPreview can capture the next frame; the faces go first,
                // as a frame captured once the slot is empty brings its own.
                detetFaceList.clear();
                mImageNV21 = null;
                if (names.length()>0){
                    // Drops the trailing comma, so "a,b," becomes "a,b". A name is added only when
                    // its face scored above 0.6, so max is above 0.6 whenever names is not empty.
                    String comename=names.substring(0,names.lastIndexOf(",")).toString();
                    if (comename!=null&&!"".equals(comename)) {
                        if (max > 0.6f) {
                            Message msg = new Message();
                            msg.what = MSG_DETECTER_ACTIVITY_NMAE;
                            msg.obj = comename;
                            mHandler3.sendMessage(msg);
                        }
                    }
                    }
            }
        }

        @Override
        public void over() {
            AFR_FSDKError error = engine.AFR_FSDK_UninitialEngine();
            Log.d(TAG, "AFR_FSDK_UninitialEngine : " + error.getCode());
        }
    }

    /**
     * Starts a focus at the touched point with this activity as the callback; returning false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.e(TAG,"onTouch!");
        if (mCamera != null) {
            CameraHelper.touchFocus (mCamera, event, v, this);
        }
        return false;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {


        Log.e(TAG,"onAutoFocus");
        // On success a further autoFocus is started with a null callback, so that call does not
        // come back to this method.
        if (success) {
            camera.autoFocus(null);
            Log.d(TAG,"Camera Focus SUCCESS!");
        }

    }

    /**
     * One runs for each greeted person over mytime seconds. It shows the photo panel at once,
     * hides it from the fourth second on, and after the last second removes its name from
     * mUserIdList on the main thread.
     */
    public class CountdownThread extends Thread{
        private String FlgName;
        private CountdownThread(String myname){
            super();
            this.FlgName=myname;
        }

        @Override
        public void run() {
            super.run();
            int time=mytime;
            showPhoto();
            while (time>0){
                try {
                    Thread.sleep(1000);
                    time--;
                    // With mytime at 10, time is 6 after the fourth sleep, so 10 - 6 = 4 > 3 and
                    // dismissPhoto is posted, then posted again every later second. An interrupted
                    // sleep is logged without lowering time, so that second is repeated.
                    if (mytime-time>3){
                        dismissPhoto();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The removal runs on the main thread, where the greeting handler also reads and adds
            // to mUserIdList; remove drops the first matching entry.
            DetecterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mUserIdList.size()>=1) {
                        for (int i=0;i<mUserIdList.size();i++) {
                            if (FlgName.equals( mUserIdList.get(i))){
                                mUserIdList.remove(FlgName);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Image names greeted whose countdown is still running; the shown code touches it only on the
     * main thread.
     */
    private List<String> mUserIdList=new ArrayList<>();
    /**
     * Runs once for each greeted person, off the main thread. If the person's stored image file
     * exists, it posts a punch with the newest captured face. If the file does not exist, it
     * fetches the person's images and then either removes the person or downloads the images.
     */
    public class UploadThread extends Thread{
        private People mPeople;
        private String mNewimagepath;
        private UploadThread(People people,String newimagepath){
            super();
            mPeople=people;
            mNewimagepath=newimagepath;
        }

        @Override
        public void run() {
            super.run();

            // The two existence checks choose between the branches, and both branches report back
            // as toasts on the main thread.
            if(new File(mPeople.getImgPath()).exists()) {
                if (!"".equals(mPeople.getImgPath())&&!"".equals(mPeople.getUserid()))   {
                    // PostPunch gets the user id and the capture path, with the four empty strings
                    // passed as they are. The reply counts as success only if it contains an OK
                    // status element.
                    final String result = HttpRequesters.getInstance().PostPunch(mPeople.getUserid(), "", "", "", "", mNewimagepath, new HttpUtils.TimeOutCallBack() {
                        @Override
                        public void callBack() {

                        }
                    });


                    DetecterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (StringUtil.isEmpty(result)) {
                                Toast.makeText(DetecterActivity.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
                            } else {
                                if (result.contains("<status>OK</status>")) {
                                    Toast.makeText(DetecterActivity.this, getResources().getString(R.string.login_daka_ok), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DetecterActivity.this, getResources().getString(R.string.login_daka_un), Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    });

                }
            }
            if (!new File(mPeople.getImgPath()).exists()) {
                // loadImg is asked for this user's images, with "0" as its last argument.
                final String result = HttpRequesters.getInstance().loadImg(new HttpUtils.TimeOutCallBack() {
                    @Override
                    public void callBack() {

                    }
                }, mPeople.getUserid(), "0");
                DetecterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(result)) {
                            Toast.makeText(DetecterActivity.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
                        } else {
                            if (result != null && !result.isEmpty()) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(result);
                                    JSONArray jsonArray = jsonObject.getJSONArray("bottomImageList");

                                    // An empty bottomImageList removes the person, by image name,
                                    // from both the database and the application face DB.
                                    if (jsonArray.length() < 1) {
                                        MyDataDao.getInstance(DetecterActivity.this).delete(mPeople.getImgname());
                                        ((IMApplication) DetecterActivity.this.getApplicationContext()).mFaceDB.delete(mPeople.getImgname());
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        String user_id = jsonObject2.getString("user_id");
                                        String img_url = jsonObject2.getString("img_url");
                                        String name = jsonObject2.getString("name");

                                        // Each entry becomes Path/user_id_name.jpg; for example,
                                        // user 7 named x gives 7_x.jpg. isInsideFolder skips any
                                        // entry whose path would resolve outside Path.
                                        String imagename = user_id + "_" + name;
                                        String imagePath = IMApplication.getInstance().Path + "/" + imagename + ".jpg";
                                        if (!isInsideFolder(new File(IMApplication.getInstance().Path + "/"), new File(imagePath))) {
                                            continue;
                                        }

                                        // Commas are stripped from the URL before it is loaded.
                                        // The picture loads off the main thread and is saved once
                                        // it has arrived.
                                        final String savePath = imagePath;
                                        ImageLoader.getInstance().loadImage(img_url.replaceAll(",", ""), new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap face_bitmap) {
                                                ClassFileUtils.saveImg(face_bitmap, savePath);
                                            }
                                        });

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Compares canonical paths, which resolve . and .. and links. A separator is added to the base
     * so /d/faces does not accept /d/faces2/a.jpg. For example, base /d with target /d/../a.jpg
     * resolves to /a.jpg and gives false. An IOException also gives false.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor orientation,
     * negating the sum for a front camera. For example, a front sensor at 270 with rotation 90
     * gives (270+90)%360 = 0, then (360-0)%360 = 0; a back sensor at 90 with rotation 0 gives
     * (90-0+360)%360 = 90.
     */
    public static void setCameraDisplayOrientation(Activity activity,
                                                   int cameraIo, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIo, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degress = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degress = 0;
                break;
            case Surface.ROTATION_90:
                degress = 90;
                break;
            case Surface.ROTATION_180:
                degress = 180;
                break;
            case Surface.ROTATION_270:
                degress = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degress) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degress + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Works in landscape terms: for a portrait surface the sides are swapped, so the ratio is long
     * over short. For example, 1080 by 1920 asks for 1920/1080, about 1.778, and 1280 by 720
     * passes (1280 > 480, 720 > 640) with a difference of 0 and is chosen. 640 by 480 fails
     * because 480 is not above 640. Ties keep the earlier size, and if nothing passes the result
     * is null.
     */
    protected Camera.Size getCloselyPreSize(int surfaceWidth, int surfaceHeight,
                                            List<Camera.Size> preSizeList) {

        int ReqTmpWidth;
        int ReqTmpHeight;
        int minwidth;
        int minheight;
        if (surfaceWidth < surfaceHeight) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;

            minwidth = 480;
            minheight = 640;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
            minwidth = 640;
            minheight = 480;
        }
        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        for (Camera.Size size : preSizeList) {
            if (size.width > minwidth && size.height > minheight) {
                float curRatio = ((float) size.width) / size.height;
                float deltaRatio = Math.abs(reqRatio - curRatio);
                if (deltaRatio < deltaRatioMin) {
                    deltaRatioMin = deltaRatio;
                    retSize = size;
                }
            }
        }
        return retSize;
    }
    /**
     * Dims the name label to half opacity and the image view to an alpha of 128 out of 255.
     */
    Runnable hide=new Runnable() {
        @Override
        public void run() {
            mTextView.setAlpha(0.5f);
            mImageView.setImageAlpha(128);
        }
    };
    /**
     * Both this method and dismissPhoto post to the main thread, since CountdownThread calls them
     * from its own thread.
     */
    void showPhoto(){
        DetecterActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhotoLayout.setVisibility(View.VISIBLE);

            }
        });
    }
    void dismissPhoto(){
        DetecterActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhotoLayout.setVisibility(View.GONE);
            }
        });
    }
}
