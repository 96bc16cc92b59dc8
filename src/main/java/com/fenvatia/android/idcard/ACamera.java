/*
 * Runs a full-screen camera preview, captures a photo of an ID card, recognizes it with OcrEngine
 * on a background thread and returns the extracted fields to the calling activity. A tap on
 * takepic or camera_shutter_a asks CameraManager to focus and take the picture, and the bytes come
 * back as a Message to mHandler. A non-empty picture goes to recogined, which saves it, runs
 * recognition off the main thread and passes the status to resultdeal on the main thread. Status 1
 * finishes with RESULT_OK and an intent of fields and file paths; other statuses show a toast and
 * keep the camera open for another try. The surface callbacks open and close the camera, and
 * istakepicing, shared by the click, handler, dialog and result paths, keeps a second capture from
 * starting.
 */
package com.fenvatia.android.idcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetia.hongruan.R;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.other.CameraManager;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the surface callbacks so the camera's lifetime follows the preview surface, and the
 * cancel listener so closing the progress dialog stops recognition.
 */
public class ACamera extends BaseActivity implements SurfaceHolder.Callback,
        DialogInterface.OnCancelListener {
    /**
     * Index into flashList for the camera_flash button; it wraps back to 0 after the last
     * supported mode.
     */
    private int flashPostion = 0;
    /**
     * Bytes of the last captured picture; null means no usable picture yet, so camera_recog
     * refuses to start ARecognize.
     */
    private byte idcardA[] = null;
    /**
     * Written by the background recognition step and read by resultdeal on the main thread once
     * the status arrives.
     */
    private IDCard idCard;

    /**
     * Filled during recognition and returned to the caller in the result intent; they stay empty
     * until a recognition has run.
     */
    private String imgpath = "", cutImgPath = "";
    private String headpath;

    private CameraManager mCameraManager;

    private Button camera_shutter_a;
    private Button camera_recog;
    private Button camera_flash;
    private TextView flashlight;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private List<String> flashList;
    /**
     * Tracks the tv_sunlight toggle; surfaceCreated resets it to false along with the flash mode
     * and icon.
     */
    private boolean islightopen = false;
    private boolean istakepicing = false;
    private boolean startjudge = false;
    private Button takepic;
    private TextView cancel;
    /**
     * Elapsed milliseconds of the last recognize call, returned as the "usTime" extra.
     */
    private float usdTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tackpic);
        // The handler is passed in so capture results come back as Messages on the main thread.
        mCameraManager = new CameraManager(this, mHandler);
        initViews();
    }

    @Override
    protected void onResume() {
        // Cleared on each resume, so camera_recog needs a new capture after the activity comes
        // back.
        idcardA = null;
        super.onResume();
    }

    private View.OnClickListener mLsnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    // The camera is closed before finishing; onDestroy also closes it if the
                    // manager exists.
                    if (mCameraManager != null) {
                        mCameraManager.closeCamera();
                    }
                    ACamera.this.finish();
                    break;

                case R.id.camera_shutter_a:
                    // Stays disabled until mHandler receives a capture result and enables it
                    // again.
                    camera_shutter_a.setEnabled(false);
                    mCameraManager.setTakeIdcardA();
                    mCameraManager.requestFocuse();
                    break;

                case R.id.tv_sunlight:
                    if (!istakepicing) {
                        if (islightopen) {
                            mCameraManager.setCameraFlashMode("off");
                            flashlight
                                    .setBackgroundResource(R.drawable.light_off);
                            islightopen = false;
                        } else {
                            // For this Build.MODEL the light is switched on with the "torch" mode;
                            // every other model uses "on". Both show the same icon.
                            if (Build.MODEL.equals("MI 3")) {
                                mCameraManager.setCameraFlashMode("torch");
                            } else {
                                mCameraManager.setCameraFlashMode("on");
                            }
                            flashlight
                                    .setBackgroundResource(R.drawable.light_on);
                            islightopen = true;
                        }
                    }
                    break;

                case R.id.takepic:
                    // istakepicing blocks a second capture and flash changes until recognition
                    // finishes or is cancelled, the capture fails or comes back empty, or
                    // ARecognize returns. The camera_shutter_a case does not set it.
                    if (!istakepicing) {
                        istakepicing = true;
                        camera_shutter_a.setEnabled(false);
                        mCameraManager.setTakeIdcardA();
                        mCameraManager.requestFocuse();
                    }

                    break;

                case R.id.camera_recog:
                    if (idcardA == null) {
                        Toast.makeText(ACamera.this, "请拍摄证件正面", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent aRecognize = new Intent(ACamera.this,
                                ARecognize.class);
                        aRecognize.putExtra("idcardA", idcardA);
                        // The raw picture bytes go to ARecognize as an extra; onActivityResult
                        // ignores the request code and result for this request.
                        ACamera.this.startActivityForResult(aRecognize, REQUEST_CODE_RECOG);
                    }
                    break;

                case R.id.camera_flash:
                    // Cycles through the supported modes, e.g. with [off, on, auto] and position 2
                    // the index becomes 3, which is not below 3, so it wraps to 0 and "off" is
                    // set; flashList is filled only in surfaceCreated.
                    flashPostion++;
                    if (flashPostion < flashList.size()) {
                        setFlash(flashList.get(flashPostion));
                    } else {
                        flashPostion = 0;
                        setFlash(flashList.get(flashPostion));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs for any returning activity: it allows a new capture and restarts the preview without
     * reading data.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        istakepicing = false;
        mCameraManager.initDisplay();
    }

    private void initViews() {

        camera_shutter_a = (Button) findViewById(R.id.camera_shutter_a);
        camera_recog = (Button) findViewById(R.id.camera_recog);
        camera_flash = (Button) findViewById(R.id.camera_flash);

        camera_shutter_a.setOnClickListener(mLsnClick);
        camera_recog.setOnClickListener(mLsnClick);
        camera_flash.setOnClickListener(mLsnClick);

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Older Android versions need the push-buffer type for a camera preview surface; newer
        // ones set it themselves.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        flashlight = (TextView) findViewById(R.id.tv_sunlight);
        cancel = (TextView) findViewById(R.id.tv_cancel);
        takepic = (Button) findViewById(R.id.takepic);
        flashlight.setOnClickListener(mLsnClick);
        cancel.setOnClickListener(mLsnClick);
        takepic.setOnClickListener(mLsnClick);
    }

    /**
     * Sets the mode on the camera and labels the button; any mode other than on or off, such as
     * auto, gets the third label.
     */
    private void setFlash(String flashModel) {
        mCameraManager.setCameraFlashMode(flashModel);
        if (flashModel.equals(Parameters.FLASH_MODE_ON)) {
            camera_flash.setText("闪光灯开");
        } else if (flashModel.equals(Parameters.FLASH_MODE_OFF)) {
            camera_flash.setText("闪光灯关");
        } else {
            camera_flash.setText("闪光灯自动");
        }
    }

    /**
     * Builds the list in the fixed order off, on, auto, keeping only the modes the camera
     * supports, and that order is the order camera_flash cycles through.
     */
    private List<String> getSupportFlashModel() {
        List<String> list = new ArrayList<String>();
        if (mCameraManager.isSupportFlash(Parameters.FLASH_MODE_OFF)) {
            list.add(Parameters.FLASH_MODE_OFF);
        }
        if (mCameraManager.isSupportFlash(Parameters.FLASH_MODE_ON)) {
            list.add(Parameters.FLASH_MODE_ON);
        }
        if (mCameraManager.isSupportFlash(Parameters.FLASH_MODE_AUTO)) {
            list.add(Parameters.FLASH_MODE_AUTO);
        }
        return list;
    }

    // what == 1: picture taken, 2: cancelled, otherwise capture failed
    private Handler mHandler = new Handler() {
        // Whatever the message, the shutter is enabled again and the preview restarted at the end,
        // even after finish() for what 2 or while recognition runs for what 1.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                idcardA = msg.getData().getByteArray("picData");
                if (idcardA == null) {
                    Toast.makeText(ACamera.this, "请拍摄证件正面", Toast.LENGTH_LONG)
                            .show();
                    // No recognition follows an empty picture, so a new capture is allowed; the
                    // shutter is re-enabled and preview restarted below.
                    istakepicing = false;
                } else {

                    // A non-empty picture starts background recognition; istakepicing stays true
                    // until its result or a cancel.
                    recogined();
                }
            } else if (msg.what == 2) {
                ACamera.this.setResult(RESULT_CANCELED);
                ACamera.this.finish();
            } else {
                Toast.makeText(ACamera.this,
                        R.string.camera_take_picture_error, Toast.LENGTH_SHORT)
                        .show();
                istakepicing = false;
            }
            camera_shutter_a.setEnabled(true);
            mCameraManager.initDisplay();
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening the camera throws, the activity reports RESULT_CANCELED and finishes
            // instead of showing a dead preview.
            mCameraManager.openCamera(holder);
            // The flash list is built only after openCamera succeeds, so camera_flash relies on
            // the surface having been created first.
            flashList = getSupportFlashModel();
            // Each new surface starts with the flash off, and the icon and islightopen are set to
            // match.
            mCameraManager.setCameraFlashMode("off");
            flashlight.setBackgroundResource(R.drawable.light_off);
            islightopen = false;
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT)
                    .show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The larger side is always passed first, e.g. a 1080x1920 portrait surface gives
        // setPreviewSize(1920, 1080).
        if (width > height) {
            mCameraManager.setPreviewSize(width, height);
        } else {
            mCameraManager.setPreviewSize(height, width);
        }
        mCameraManager.initDisplay();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.closeCamera();
    }

    @Override
    protected void onDestroy() {
        if (mCameraManager != null) {
            mCameraManager.closeCamera();
        }
        // Unsubscribing keeps the result callback from touching views or finishing an activity
        // that is already destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        idcardA = null;
        super.onDestroy();
    }

    /**
     * Removing the surface callback first keeps surfaceDestroyed from calling back into this
     * activity after it finishes; it is called on the success path before finish().
     */
    private void finishAll() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        if (mCameraManager != null) {
            mCameraManager.closeCamera();
        }

    }

    private Dialog dialogpro;
    private Subscription subscription;

    private void recogined() {
        dialogpro = MyProgressDialog.createLoadingDialog(this);
        // Cancelling the loading dialog routes to onCancel, which unsubscribes from recognition.
        dialogpro.setOnCancelListener(this);
        dialogpro.show();
        // just("") emits one item only to trigger the map once; the input is ignored, map runs on
        // a new thread and the status is delivered on the main thread.
        subscription = Observable.just("").map(new Func1<String, Integer>() {
            @Override
            public Integer call(String input) {
                OcrEngine ocr = new OcrEngine();
                try {
                    // The raw bytes are saved to a file first, and its path is returned as
                    // "idcardimg"; the head and cut paths are new paths handed to recognize with
                    // the bytes.
                    imgpath = Utils.saveImg(idcardA);
                    headpath = Utils.newHeadPath();
                    cutImgPath = Utils.newCutimgPath();
                    // Wall-clock time of recognize, including time the thread spends waiting.
                    long startTime = SystemClock.elapsedRealtime();
                    idCard = ocr.recognize(ACamera.this, idcardA, null,
                            headpath, cutImgPath);
                    usdTime = SystemClock.elapsedRealtime() - startTime;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one from saving the picture, becomes status -2,
                    // which resultdeal shows as the blur message.
                    return -2;
                }
                // Engine status, decoded by resultdeal; only 1 counts as success.
                return idCard.getRecogStatus();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {

                        // Runs on the main thread, so the dialog and the flag can be changed here.
                        dialogpro.dismiss();
                        istakepicing = false;
                        // The model argument is always 0 on this path and is returned to the
                        // caller as the "model" extra.
                        resultdeal(status, 0);

                    }
                });
    }

    /**
     * Maps a recognition status to a result: only 1 ends the activity with RESULT_OK, and every
     * other value shows a toast and leaves the camera ready for another capture. Statuses -2, 3
     * and any unlisted value share the blur message.
     */
    protected void resultdeal(Integer status, int model) {
        switch (status) {
            case -2:
                Toast.makeText(this, R.string.reco_dialog_blur,
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Copies the engine fields into the parcel-style bean under its own names, e.g.
                // ethnicity goes to folk and cardNo goes to idNumber.
                MyIdCardInfo idCardInfo = new MyIdCardInfo();
                idCardInfo.setName(idCard.getName());
                idCardInfo.setSex(idCard.getSex());
                idCardInfo.setFolk(idCard.getEthnicity());
                idCardInfo.setBirthday(idCard.getBirth());
                idCardInfo.setAddress(idCard.getAddress());
                idCardInfo.setIdNumber(idCard.getCardNo());
                idCardInfo.setIssueAuthority(idCard.getAuthority());
                idCardInfo.setValidPeriod(idCard.getPeriod());
                Intent intent = new Intent();
                intent.putExtra("idcard", idCardInfo);
                // Together with the image paths and timing, these extras are what the caller reads
                // from the RESULT_OK intent.
                intent.putExtra("istackpic", true);
                intent.putExtra("headimg", headpath);
                intent.putExtra("usTime", this.usdTime);
                intent.putExtra("idcardimg", imgpath);
                intent.putExtra("cutImgPath", cutImgPath);
                intent.putExtra("model", model);
                ACamera.this.setResult(RESULT_OK, intent);
                // Releases the surface callback and camera before finish(), so the camera is
                // closed even before onDestroy runs.
                finishAll();
                ACamera.this.finish();
                break;
            case 3:
                // 未识别到边框或解析
                Toast.makeText(this, R.string.reco_dialog_blur,
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                // cdma手机
                Toast.makeText(this, R.string.reco_dialog_imei,
                        Toast.LENGTH_SHORT).show();
                break;
            case 6:
                // 试用版手机cdma
                Toast.makeText(this, R.string.reco_dialog_cdma,
                        Toast.LENGTH_SHORT).show();
                break;
            case 7:
                // 识别超时
                Toast.makeText(this, R.string.engine_timeout, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 8:
                // license校验失败
                Toast.makeText(this, R.string.engine_licensefail,
                        Toast.LENGTH_SHORT).show();
                break;
            case 9:
                // engine初始化失败
                Toast.makeText(this, R.string.reco_dialog_engine_init,
                        Toast.LENGTH_SHORT).show();
                break;
            case 10:
                // 拷贝文件失败
                Toast.makeText(this, R.string.reco_dialog_fail_copy,
                        Toast.LENGTH_SHORT).show();
                break;
            case 200:
                Toast.makeText(this, R.string.recognized_time_end,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.reco_dialog_blur,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // After unsubscribe the result callback does not run, so the dialog dismissal and
        // resultdeal are skipped for that capture; a new capture is allowed at once.
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        istakepicing = false;
    }

}
