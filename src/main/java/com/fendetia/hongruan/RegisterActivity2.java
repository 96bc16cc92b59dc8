/*
 * Takes a still photo whose file path arrives in the intent, finds a face in it, shows the photo
 * with corner marks on a SurfaceView, and registers that face both locally and with a server. Once
 * the surface exists, a worker thread decodes the file, converts it to NV21 bytes, runs face
 * detection and then feature extraction on the first face, and reports the outcome to the
 * main-thread UIHandler as MSG_CODE messages whose arg1 names the event. On success the handler
 * opens a form for name, user type and phone; confirming builds a user id, queryname checks
 * whether that id is already stored, and Studyface saves the cropped face and starts one of two
 * upload threads. The dialog field is shared along this path: it first holds the form, then a
 * loading dialog that the upload threads dismiss. Detection errors and most upload outcomes end by
 * finishing the activity, usually with a result code for the caller.
 */
package com.fendetia.hongruan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.guo.android_extend.tools.ClassFileUtils;
import com.guo.android_extend.widget.ExtImageView;
import com.guo.android_extend.widget.HListView;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so that surface creation starts the detection worker and
 * surface destruction stops its drawing loop.
 */
public class RegisterActivity2 extends BaseActivity implements SurfaceHolder.Callback {
    private final String TAG = this.getClass().toString();
    /**
     * MSG_CODE is the only what value used for worker-to-UI messages. The MSG_EVENT_* constants
     * below go in arg1 to say which outcome occurred. For engine start failures, arg2 also carries
     * the engine's error code.
     */
    private static final int MSG_CODE = 0x1000;
    private static final int MSG_EVENT_REG = 0x1001;
    private static final int MSG_EVENT_NO_FACE = 0x1002;
    private static final int MSG_EVENT_NO_FEATURE = 0x1003;
    private static final int MSG_EVENT_FD_ERROR = 0x1004;
    private static final int MSG_EVENT_FR_ERROR = 0x1005;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Rect src = new Rect();
    /**
     * Target rectangle on the surface that the photo is fitted into. The worker thread fills it in
     * and then uses it again to place the face marks.
     */
    private Rect dst = new Rect();
    private Thread viewDrawThread;
    /**
     * Feature data of the detected face. The worker sets it only when extraction succeeds, and
     * Studyface later adds it to the in-memory face database for a user who is not yet stored.
     */
    private AFR_FSDKFace mAFR_FSDKFace;
    private UIHandler mUIHandler;
    private EditText mEditText;
    private HListView mHListView;
    private ExtImageView mExtImageView;
    private String mFilePath;
    /**
     * Shared by the whole flow: first the registration form built in UIHandler, then the
     * LoadingDialog set in Studyface, which the upload threads dismiss.
     */
    private Dialog dialog;
    BaseBundle outState;
    /**
     * name and phone prefill the form and are written to the saved instance state. name starts
     * from the intent's "name" extra.
     */
    private String name = "";
    private String phone = "";
    /**
     * Suffix appended to every user id. It is set in onCreate from the stored enterprise id.
     */
    private String mEntid = "";
    /**
     * Index of the selected user type: 0 is the first entry of userTypes, 1 the second. The
     * confirm button branches on it.
     */
    private int selecterSp = 0;
    /**
     * Spinner labels read from app resources when the class loads. Their order must match the
     * selecterSp values 0 and 1 that the confirm handler tests.
     */
    private static final String[] userTypes = new String[]{IMApplication.getInstance().getApplicationContext()
            .getString(R.string.yuangong), IMApplication.getInstance().getApplicationContext().getString(R
            .string.fangke)};
    /**
     * Banner shown while the base activity reports no network.
     */
    private LinearLayout ll_offline_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_hr);
        // The intent must carry a non-empty "imagePath" extra. Without it, the activity logs the
        // failure and finishes.
        if (!getIntentData(getIntent().getExtras())) {
            Log.e(TAG, "getIntentData fail!");
            finish();
        }
        name = getIntent().getStringExtra("name");
        String entid = SharedPreferenceUtil.getStringValue(RegisterActivity2.this, SharedPreferenceUtil.KEY_ENTID, "");
        // Keeps the stored enterprise id from its first '#' onward, '#' included. For example, a
        // stored "abc#7" gives "#7", which is later appended to a phone number or a server-issued
        // number to form the user id.
        mEntid = entid.substring(entid.indexOf("#"));
        // Created here on the main thread, so the no-argument Handler binds to the main looper and
        // handleMessage always runs on the UI thread, where the worker cannot touch views.
        mUIHandler = new UIHandler();
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // Surface creation is what starts processing: surfaceCreated stores the holder and
        // launches the worker thread.
        mSurfaceView.getHolder().addCallback(this);
        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        // Sets the banner's initial visibility. onNetChange updates it afterwards.
        shownetMobile();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart","msg");
    }

    /**
     * Builds and starts a one-shot worker that does all image work off the main thread. It
     * decodes, converts, detects, draws once, extracts a feature, and then sends exactly one event
     * message to mUIHandler on each path that reaches its end. Both engines are created and
     * released inside this single run.
     */
    private void ViewDrawThreadinit() {
        viewDrawThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 100 ms until surfaceCreated has stored the holder. When the
                        // thread is started from surfaceCreated, the holder is already set and the
                        // loop is skipped.
                        while (mSurfaceHolder == null) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // A file that cannot be decoded is reported as MSG_EVENT_NO_FACE, so the
                        // user sees the same "no face" message as for a photo without faces.
                        Bitmap mBitmap = BitmapFactory.decodeFile(mFilePath);
                        if (mBitmap == null) {
                            Message reg = Message.obtain();
                            reg.what = MSG_CODE;
                            reg.arg1 = MSG_EVENT_NO_FACE;
                            mUIHandler.sendMessage(reg);
                            return;
                        }
                        mBitmap = IMApplication.getInstance().compressByQuality(mBitmap, 100);
                        // NV21 needs width*height*3/2 bytes, which is a whole number only when
                        // width*height is even. For example, 101x101 gives 30603*3 = 91809, which
                        // is odd, so the bitmap is passed through setImgSize before the buffer is
                        // sized.
                        if (mBitmap.getWidth() * mBitmap.getHeight() * 3 % 2 != 0) {
                            mBitmap = IMApplication.getInstance().setImgSize(mBitmap, mBitmap.getWidth(), mBitmap
                                    .getHeight());
                        }
                        // NV21 buffer: a full-resolution luma plane plus a half-size interleaved
                        // chroma plane. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
                        byte[] data = new byte[mBitmap.getWidth() * mBitmap.getHeight() * 3 / 2];
                        ImageConverter convert = new ImageConverter();
                        // The converter must be initialised with the bitmap's exact size and the
                        // NV21 target before convert. It is destroyed right after, because only
                        // the filled data array is needed from here on.
                        convert.initial(mBitmap.getWidth(), mBitmap.getHeight(), ImageConverter.CP_PAF_NV21);
                        if (convert.convert(mBitmap, data)) {
                            Log.d(TAG, "convert ok!");
                        }
                        convert.destroy();

                        AFD_FSDKEngine engine = new AFD_FSDKEngine();
                        AFD_FSDKVersion version = new AFD_FSDKVersion();
                        List<AFD_FSDKFace> result = new ArrayList<AFD_FSDKFace>();
                        // Starts the detection engine with the app's id and detection key. If this
                        // fails, the code is sent as arg2 of MSG_EVENT_FD_ERROR and the thread
                        // returns without detecting or drawing.
                        AFD_FSDKError err = engine.AFD_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.fd_key,
                                AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
                        Log.d(TAG, "AFD_FSDK_InitialFaceEngine = " + err.getCode());
                        if (err.getCode() != err.MOK) {
                            Message reg = Message.obtain();
                            reg.what = MSG_CODE;
                            reg.arg1 = MSG_EVENT_FD_ERROR;
                            reg.arg2 = err.getCode();
                            mUIHandler.sendMessage(reg);
                            return;
                        }
                        err = engine.AFD_FSDK_GetVersion(version);
                        Log.d(TAG, "AFD_FSDK_GetVersion =" + version.toString() + ", " + err.getCode());
                        // Searches the whole NV21 frame and appends every face found to result.
                        // Each face carries a rectangle in bitmap pixel coordinates and an
                        // orientation.
                        err = engine.AFD_FSDK_StillImageFaceDetection(data, mBitmap.getWidth(), mBitmap.getHeight(),
                                AFD_FSDKEngine.CP_PAF_NV21, result);
                        Log.d(TAG, "AFD_FSDK_StillImageFaceDetection =" + err.getCode() + "<" + result.size());
                        // Draws the photo exactly once: the loop retries while lockCanvas returns
                        // null and breaks after the first successful post. If the surface is
                        // destroyed first, the holder becomes null and the loop exits without
                        // drawing.
                        while (mSurfaceHolder != null) {
                            Canvas canvas = mSurfaceHolder.lockCanvas();
                            if (canvas != null) {
                                // Picks the axis that limits the fit so the whole photo stays
                                // visible. For example, a 1080x1920 canvas and a 640x480 photo
                                // give 1.6875 < 4. That means fit to width: scale 1.6875, drawn
                                // height 810, top (1920-810)/2 = 555, so dst = (0,555,1080,1365).
                                boolean fit_horizontal = canvas.getWidth() / (float) mBitmap.getWidth() < canvas
                                        .getHeight() / (float) mBitmap.getHeight();
                                float scale = 1.0f;
                                if (fit_horizontal) {
                                    scale = canvas.getWidth() / (float) mBitmap.getWidth();
                                    dst.left = 0;
                                    dst.top = (canvas.getHeight() - (int) (mBitmap.getHeight() * scale)) / 2;
                                    dst.right = dst.left + canvas.getWidth();
                                    dst.bottom = dst.top + (int) (mBitmap.getHeight() * scale);

                                } else {
                                    // Otherwise fit to height and centre horizontally. For
                                    // example, a 1920x1080 canvas and a 480x640 photo give scale
                                    // 1.6875, drawn width 810, left (1920-810)/2 = 555.
                                    scale = (float) canvas.getHeight() / (float) mBitmap.getHeight();
                                    dst.left = (canvas.getWidth() - (int) (mBitmap.getWidth() * scale)) / 2;
                                    dst.top = 0;
                                    dst.right = dst.left + (int) (mBitmap.getWidth() * scale);
                                    dst.bottom = dst.top + canvas.getHeight();
                                }
                                Log.e("", "tWidth/=" + canvas.getWidth() + "srcw/=" + mBitmap.getWidth() + "scale//="
                                        + scale);
                                Paint mPaint = new Paint();
                                canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), dst,
                                        mPaint);
                                // Scaling by dst size over bitmap size and then translating by the
                                // dst offset divided by scale lets the face rectangles be drawn in
                                // bitmap coordinates. For example, with scale 1.6875 the offset
                                // 555 becomes about 328.9 units, which the scale maps back to 555
                                // screen pixels.
                                canvas.save();
                                canvas.scale((float) dst.width() / (float) mBitmap.getWidth(), (float) dst.height() /
                                        (float) mBitmap
                                                .getHeight());
                                canvas.translate(dst.left / scale, dst.top / scale);
                                // Marks every detected face, although only the first face in
                                // result is used for registration below.
                                for (AFD_FSDKFace face : result) {
                                    mPaint.setColor(getResources().getColor(R.color.orange));
                                    mPaint.setStrokeWidth(3.0f);
                                    mPaint.setStyle(Paint.Style.STROKE);
                                    drawMyRect(canvas, face.getRect(), mPaint);
                                }
                                // restore undoes the scale and translate before the canvas is
                                // posted back to the surface.
                                canvas.restore();
                                mSurfaceHolder.unlockCanvasAndPost(canvas);
                                break;
                            }
                        }
                        // Recognition runs only when at least one face was found. An empty list
                        // ends with MSG_EVENT_NO_FACE.
                        if (!result.isEmpty()) {
                            AFR_FSDKVersion version1 = new AFR_FSDKVersion();
                            AFR_FSDKEngine engine1 = new AFR_FSDKEngine();
                            AFR_FSDKFace result1 = new AFR_FSDKFace();
                            // Starts the recognition engine with the app's id and recognition key.
                            // A failure code goes to the UI as MSG_EVENT_FR_ERROR in arg2.
                            AFR_FSDKError error1 = engine1.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
                            Log.d("com.arcsoft", "AFR_FSDK_InitialEngine = " + error1.getCode());
                            if (error1.getCode() != error1.MOK) {
                                Message reg = Message.obtain();
                                reg.what = MSG_CODE;
                                reg.arg1 = MSG_EVENT_FR_ERROR;
                                reg.arg2 = error1.getCode();
                                mUIHandler.sendMessage(reg);
                            }
                            error1 = engine1.AFR_FSDK_GetVersion(version1);
                            Log.d("com.arcsoft", "FR=" + version.toString() + "," + error1.getCode());
                            // Extracts the feature of result.get(0) only, passing a copy of its
                            // rectangle and its detected orientation together with the same NV21
                            // data and size used for detection.
                            error1 = engine1.AFR_FSDK_ExtractFRFeature(data, mBitmap.getWidth(), mBitmap.getHeight(),
                                    AFR_FSDKEngine.CP_PAF_NV21, new Rect(result.get(0).getRect()), result.get(0)
                                            .getDegree(), result1);
                            // Logs the first three values of the feature data for inspection.
                            Log.d("com.arcsoft", "Face=" + result1.getFeatureData()[0] + "," + result1
                                    .getFeatureData()[1] + "," + result1.getFeatureData()[2] + "," + error1
                                    .getCode());
                            // On success the cropped face goes to the UI for the form. Any other
                            // extraction result sends MSG_EVENT_NO_FEATURE, which finishes the
                            // activity.
                            if (error1.getCode() == error1.MOK) {
                                // Keeps a clone of the extracted feature in the field so Studyface
                                // can use it after this thread ends.
                                mAFR_FSDKFace = result1.clone();
                                int width = result.get(0).getRect().width();
                                int height = result.get(0).getRect().height();
                                // Crops the first face into a bitmap of the detection rectangle's
                                // size. For example, a 200x240 face rectangle is copied 1:1 into a
                                // 200x240 bitmap, which then travels to the handler in msg.obj.
                                Bitmap face_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                Canvas face_canvas = new Canvas(face_bitmap);
                                face_canvas.drawBitmap(mBitmap, result.get(0).getRect(), new Rect(0, 0, width, height),
                                        null);
                                Message reg = Message.obtain();
                                reg.what = MSG_CODE;
                                reg.arg1 = MSG_EVENT_REG;
                                reg.obj = face_bitmap;
                                mUIHandler.sendMessage(reg);
                            } else {
                                Message reg = Message.obtain();
                                reg.what = MSG_CODE;
                                reg.arg1 = MSG_EVENT_NO_FEATURE;
                                mUIHandler.sendMessage(reg);
                            }
                            // Releases the recognition engine after its result has been used or
                            // reported.
                            error1 = engine1.AFR_FSDK_UninitialEngine();
                            Log.d("com.arcsoft", "AFR_FSDK_UninitialEngine : " + error1.getCode());
                        } else {
                            Message reg = Message.obtain();
                            reg.what = MSG_CODE;
                            reg.arg1 = MSG_EVENT_NO_FACE;
                            mUIHandler.sendMessage(reg);
                        }
                        // Releases the detection engine on each path that gets past its
                        // initialisation.
                        err = engine.AFD_FSDK_UninitialFaceEngine();
                        Log.d(TAG, "AFD_FSDK_UninitialFaceEngine =" + err.getCode());
                    }
                }

        );
        viewDrawThread.start();
    }

    /**
     * Returns true only when the bundle has a non-empty "imagePath", which is also stored in
     * mFilePath for the worker. A null bundle makes getString throw; that exception is caught
     * here, so the method returns false.
     */
    private boolean getIntentData(Bundle bundle) {
        boolean result = false;
        try {
            mFilePath = bundle.getString("imagePath");
            if (mFilePath != null && !mFilePath.isEmpty()) {
                result = true;
                Log.i(TAG, "getIntentData:" + mFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "ddddddddddddd");
        }
        return result;
    }

    /**
     * Length of each corner stroke. Because drawMyRect runs under the worker's canvas scale, it is
     * measured in photo pixels: at scale 1.6875 a stroke is about 51 screen pixels long.
     */
    int Mywith = 30;

    // Draws only the four corners of the rectangle.
    private void drawMyRect(Canvas canvas, Rect mRect, Paint mPaint) {
        // Each corner gets one horizontal and one vertical stroke of Mywith pixels, pointing
        // inward from that corner. On a rectangle narrower or shorter than 2*Mywith, the strokes
        // from opposite corners overlap.
        canvas.drawLine(mRect.left, mRect.top, mRect.left + Mywith, mRect.top, mPaint);
        canvas.drawLine(mRect.left, mRect.top, mRect.left, mRect.top + Mywith, mPaint);

        canvas.drawLine(mRect.right, mRect.top, mRect.right - Mywith, mRect.top, mPaint);
        canvas.drawLine(mRect.right, mRect.top, mRect.right, mRect.top + Mywith, mPaint);

        canvas.drawLine(mRect.left, mRect.bottom, mRect.left + Mywith, mRect.bottom, mPaint);
        canvas.drawLine(mRect.left, mRect.bottom, mRect.left, mRect.bottom - Mywith, mPaint);

        canvas.drawLine(mRect.right, mRect.bottom, mRect.right, mRect.bottom - Mywith, mPaint);
        canvas.drawLine(mRect.right, mRect.bottom, mRect.right - Mywith, mRect.bottom, mPaint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("surfaceCreated", "surfaceCreated" + name);
        // The holder is stored before the worker starts, so the worker's wait loop finds it set
        // and can lock the canvas.
        mSurfaceHolder = holder;
        ViewDrawThreadinit();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("surfaceDestroyed", "surfaceDestroyed");
        // Clearing the holder makes the worker's drawing loop exit. The rest of the worker's
        // processing still runs and still sends its event message.
        mSurfaceHolder = null;
    }

    /**
     * Receives the worker's single event message on the main thread. MSG_EVENT_REG opens the
     * registration form; every other event shows a toast and finishes the activity.
     */
    class UIHandler extends Handler {
        public UIHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CODE) {
                if (msg.arg1 == MSG_EVENT_REG) {
                    // The form is built only while no dialog exists, so a second REG message is
                    // ignored while dialog still holds the form.
                    if (dialog == null) {
                        View view = LayoutInflater.from(RegisterActivity2.this).inflate(R.layout.dialog_setting,
                                null);
                        dialog = new Dialog(RegisterActivity2.this, R.style.myDialogTheme);
                        dialog.setCancelable(false);
                        dialog.setContentView(view);
                        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
                        EditviewTools.getInstance().TextChangedListener(et_name);
                        ImageView img = (ImageView) view.findViewById(R.id.img);
                        TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
                        TextView tvConfirm = (TextView) view.findViewById(R.id.confirm);
                        // Keeps only ASCII letters and characters in U+4E00..U+9FA5 from each
                        // edit, dropping digits, spaces and punctuation. For example, pasting "Li
                        // 3" inserts "Li".
                        InputFilter mInputFilter = new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int
                                    dstart, int dend) {
                                String stringSourse = source.toString();
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < stringSourse.length(); i++) {
                                    char ch = stringSourse.charAt(i);
                                    String regEx = "[a-zA-Z\u4e00-\u9fa5]";
                                    Pattern p = Pattern.compile(regEx);
                                    Matcher m = p.matcher(ch + "");
                                    if (m.matches()) {
                                        stringBuilder.append(ch);
                                    }
                                }
                                return stringBuilder;
                            }
                        };
                        InputFilter.LengthFilter mInputFilterLengh = new InputFilter.LengthFilter(30);
                        // Filters run in array order: the character filter runs first, and then
                        // the length filter caps the name at 30 characters.
                        et_name.setFilters(new InputFilter[]{mInputFilter, mInputFilterLengh});
                        if (!StringUtil.isEmpty(name))
                            et_name.setText(name);
                        img.setImageBitmap(((Bitmap) msg.obj));
                        // The cropped face bitmap is captured for the confirm handler, which
                        // passes it on to queryname and then to Studyface for saving.
                        final Bitmap face = (Bitmap) msg.obj;

                        final EditText etphone = (EditText) view.findViewById(R.id.et_phone);
                        LinearLayout layoutPhone = (LinearLayout) view.findViewById(R.id.layout_phone);
                        Spinner spinner = (Spinner) view.findViewById(R.id.sp_type);
                        // The phone field and the spinner position are restored only when a phone
                        // value is already held.
                        if (!StringUtil.isEmpty(phone)) {
                            etphone.setText(phone);
                            spinner.setSelection(selecterSp);
                        }
                        // Copies the current field text back into phone and name right after
                        // prefilling. name is read again when the user confirms.
                        phone = etphone.getText().toString().trim();
                        name = et_name.getText().toString().trim();
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(RegisterActivity2.this,
                                android.R.layout.simple_spinner_item, userTypes);
                        adapter.setDropDownViewResource(android.R.layout
                                .simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        // The listener updates selecterSp and shows the phone row only for the
                        // first user type.
                        spinner.setOnItemSelectedListener(new SpinnerSelectedListener(layoutPhone));
                        spinner.setVisibility(View.VISIBLE);
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A name is always required. After that, the path to a user id
                                // depends on the user type held in selecterSp.
                                name = et_name.getText().toString().trim();
                                if (!"".equals(name)) {
                                    // First user type: the id is the phone number plus mEntid, so
                                    // the number must be non-empty and pass StringUtil.isMobile.
                                    if(selecterSp==0) {
                                        String phone = etphone.getText().toString().trim();
                                        if (!"".equals(phone)) {
                                            if (!StringUtil.isMobile(phone)) {
                                                Toast.makeText(RegisterActivity2.this,
                                                        getString(R.string.reg_activity_account_wrong1),
                                                        Toast.LENGTH_SHORT).show();

                                            } else {
                                                // For example, phone "5551234" with mEntid "#7"
                                                // gives user id "5551234#7".
                                                String userid = etphone.getText().toString().trim() + mEntid;
                                                queryname(name, face, userid);
                                            }

                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.phone_no_null),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }else if(selecterSp==1){
                                        // Second user type: the id comes from a number the server
                                        // issues. The request runs on a new thread, and its result
                                        // is handled on the UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String result = HttpRequesters.getInstance()
                                                        .PostStudyNumber(new HttpUtils.TimeOutCallBack() {
                                                            @Override
                                                            public void callBack() {
                                                            }
                                                        });
                                                Log.e("","result/="+result);
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // An empty reply means the request failed. The
                                                        // activity returns RESULT_CANCELED and finishes.
                                                        if (StringUtil.isEmpty(result)) {
                                                            Toast.makeText(RegisterActivity2.this, getResources()
                                                                    .getString(R
                                                                            .string.err_http_error), Toast.LENGTH_SHORT).show();
                                                            setResult(RESULT_CANCELED);
                                                            finish();

                                                        } else {
                                                            // An OK status carries the issued number in the
                                                            // "data" element, and the user id becomes that
                                                            // number plus mEntid. If the data is empty, nothing
                                                            // further happens and the form stays dismissed only
                                                            // if queryname ran.
                                                            if (result.contains("<status>OK</status>")) {
                                                                String data=XMLFunctions.getXMLValue(result,"data");
                                                                if(!"".equals(data)){
                                                                    String userid=data+mEntid;
                                                                    queryname(name,face,userid);
                                                                }
                                                            } else {
                                                                // A reply without an OK status only shows a toast,
                                                                // and the form stays open.
                                                                Toast.makeText(RegisterActivity2.this, getResources()
                                                                        .getString(R.string.schedule_attach_overtime), Toast
                                                                        .LENGTH_SHORT).show();
                                                            }

                                                        }
                                                    }
                                                });
                                            }}).start();
                                    }


                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.name_no_null),
                                            Toast
                                                    .LENGTH_SHORT).show();

                                }
                            }
                        });
                        // Cancelling closes the form and returns RESULT_OK to the caller without
                        // registering anyone.
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        // Showing a dialog on a finishing or destroyed activity can raise a window
                        // error, so the form is shown only while the activity is still live.
                        if (isValidContext()) {
                            dialog.show();
                        }
                    }
                } else if (msg.arg1 == MSG_EVENT_NO_FEATURE) {
                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string.err_msg_connot_FEATURE),
                            Toast
                                    .LENGTH_SHORT)
                            .show();
                    finish();
                } else if (msg.arg1 == MSG_EVENT_NO_FACE) {
                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string.err_msg_nofind_FEATURE),
                            Toast
                                    .LENGTH_SHORT)
                            .show();
                    finish();
                } else if (msg.arg1 == MSG_EVENT_FD_ERROR) {
                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string.err_msg_init_FEATURE) +
                            msg.arg2, Toast
                            .LENGTH_SHORT).show();
                    finish();
                } else if (msg.arg1 == MSG_EVENT_FR_ERROR) {
                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string.err_msg_init_FEATURE) +
                            msg.arg2, Toast
                            .LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * True while the activity is neither finishing nor destroyed. The form is shown only in that
     * case.
     */
    private boolean isValidContext() {
        if (isDestroyed() || isFinishing()) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + isDestroyed() + " isFinishing-->" + isFinishing());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Undoes a local registration: it removes the database row and the face-database entry keyed
     * by the image name, then deletes the saved image and its sibling .zip file if they exist. The
     * upload threads call it on failure paths, including from their timeout callbacks.
     */
    public void deletePeople(People people) {
        MyDataDao.getInstance(this).delete(people.getImgname());
        ((IMApplication) getApplicationContext()).mFaceDB.delete(people.getImgname());
        File delfile = new File(people.getImgPath());
        if (delfile.exists()) {
            delfile.delete();
        }
        // Swaps the extension after the last '.' for ".zip". For example, "/dir/5551234&7.jpg"
        // becomes "/dir/5551234&7.zip". The path must contain a '.', or substring receives -1.
        String zipPath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".zip";
        File zipfile = new File(zipPath);
        if (zipfile.exists()) {
            zipfile.delete();
        }

    }

    /**
     * Closes the form, then checks whether the user id is already stored. If it is, the user must
     * confirm before the stored person is updated; otherwise a new person is registered directly.
     */
    private void queryname(final String name, final Bitmap face, final String userid) {
        dialog.dismiss();
        if (MyDataDao.getInstance(this).querybyuserid(userid)) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_name_edit))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getResources()
                            .getString(R.string.main_activity_ok), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Here dialog is the DialogInterface parameter, so this closes the
                            // confirmation box, not the activity's dialog field.
                            dialog.dismiss();
                            // Confirmed: Studyface runs with ishave true, which updates the stored
                            // person and starts UploadThread.
                            Studyface(true, name, face, userid);
                        }
                    })
                    .setNegativeButton(getResources()
                            .getString(R.string.cancel), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining an update also returns RESULT_OK and finishes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .show();
        } else {
            Studyface(false, name, face, userid);
        }

    }

    /**
     * Uploads the face for a person who is already stored, sending the id, image path, name and
     * type. The reply is JSON, and its "code" decides the result.
     */
    public class UploadThread extends Thread {
        private People mPeople;

        private UploadThread(People people) {
            mPeople = people;
        }

        @Override
        public void run() {
            super.run();
            // No request is made when the image path is empty, and then the activity is left open
            // with the loading dialog showing.
            if (!"".equals(mPeople.getImgPath())) {
                // The timeout callback removes the local records, so a request that times out
                // leaves no half-registered person behind.
                final String result = HttpRequesters.getInstance()
                        .updateImg(mPeople.getUserid(), mPeople.getImgPath(), mPeople.getName(), "", "", "", mPeople
                                .getType(), new HttpUtils
                                .TimeOutCallBack() {
                            @Override
                            public void callBack() {
                                deletePeople(mPeople);
                            }
                        });
                // The loading dialog is closed and the field cleared once the request has
                // returned, before the result is shown.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (StringUtil.isEmpty(result)) {
                            Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                    .err_http_error), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                            finish();
                            deletePeople(mPeople);
                        } else {
                            try {
                                // The reply "-1001" is handled before JSON parsing. It undoes the
                                // local records and shows the compression-failure message.
                                if(String.valueOf(-1001).equals(result)){
                                    deletePeople(mPeople);
                                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                            .compress_fail_null), Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }else{
                                    JSONObject mJSONObject = new JSONObject(result);
                                    String code = mJSONObject.getString("code");
                                    final int resultCode;
                                    // Code "0" is success: the local row is kept and only the
                                    // temporary .zip next to the image is removed. Any other code
                                    // undoes the local records.
                                    if ("0".equals(code)) {
                                        Log.d("", "ok");
                                        resultCode = RESULT_OK;
                                        String zipPath = mPeople.getImgPath().substring(0, mPeople.getImgPath()
                                                .lastIndexOf(".")) + ".zip";
                                        File zipfile = new File(zipPath);
                                        if (zipfile.exists()) {
                                            zipfile.delete();
                                        }
                                        Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                                .study_ok), Toast.LENGTH_SHORT).show();
                                    } else {
                                        resultCode = RESULT_CANCELED;
                                        Log.d("", "nook");
                                        deletePeople(mPeople);
                                        Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                                .study_un), Toast.LENGTH_SHORT).show();
                                    }
                                    setResult(resultCode);
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                deletePeople(mPeople);
                                Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                        .study_un), Toast.LENGTH_SHORT).show();
                                setResult(RESULT_CANCELED);
                                finish();
                            }

                        }
                    }
                });
            }
        }

    }

    /**
     * Uploads a newly registered person with id, name, phone, type and image. Success is judged by
     * an XML status element in the reply rather than by JSON.
     */
    public class UploadThread2 extends Thread {
        private People mPeople;

        private UploadThread2(People people) {
            mPeople = people;
        }

        @Override
        public void run() {
            super.run();
            if (!"".equals(mPeople.getImgPath())) {
                try {
                    final String result = HttpRequesters.getInstance()
                            .PostStudy(mPeople.getUserid(), mPeople.getName(), mPeople.getPhone(), mPeople.getType(),
                                    mPeople
                                            .getImgPath(), new HttpUtils.TimeOutCallBack() {
                                @Override
                                public void callBack() {
                                    deletePeople(mPeople);
                                }
                            });
                    // Closes the loading dialog but keeps the reference, unlike UploadThread.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (StringUtil.isEmpty(result)) {
                                deletePeople(mPeople);
                                Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                        .err_http_error), Toast.LENGTH_SHORT).show();
                                setResult(RESULT_CANCELED);
                                finish();
                            } else {
                                int resultCode;
                                // An OK status keeps the local registration and deletes only the
                                // temporary .zip. Any other reply undoes the local records and
                                // returns RESULT_CANCELED.
                                if (result.contains("<status>OK</status>")) {
                                    Log.e("", "ok");
                                    resultCode = RESULT_OK;
                                    String zipPath = mPeople.getImgPath().substring(0, mPeople.getImgPath()
                                            .lastIndexOf
                                                    (".")) + ".zip";
                                    File zipfile = new File(zipPath);
                                    if (zipfile.exists()) {
                                        zipfile.delete();
                                    }
                                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                            .study_ok), Toast.LENGTH_SHORT).show();
                                } else {
                                    resultCode = RESULT_CANCELED;
                                    Log.e("", "nook");
                                    deletePeople(mPeople);
                                    Toast.makeText(RegisterActivity2.this, getResources().getString(R.string
                                            .study_un), Toast.LENGTH_SHORT).show();
                                }
                                setResult(resultCode);
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    deletePeople(mPeople);
                }
            }
        }

    }

    /**
     * Persists the face and starts the matching upload. ishave true updates the stored person's
     * name and uses UploadThread; false adds the feature and a new row and uses UploadThread2. The
     * loading dialog replaces the form in the shared field until an upload thread dismisses it.
     */
    private void Studyface(final boolean ishave, String name, final Bitmap face, String userid) {

        dialog = new LoadingDialog(RegisterActivity2.this, getResources().getString(R.string.login_activity_setting));
        dialog.setCancelable(false);
        dialog.show();
        // The user id becomes a file and database key by turning '#' into '&'. For example,
        // "5551234#7" becomes "5551234&7", and the image is saved as "<Path>/5551234&7.jpg".
        String imagename = userid.replaceAll("#", "&");
        String path = ClassFileUtils.saveImg(face, IMApplication.getInstance().Path + "/" + imagename + ".jpg");
        final People people = new People();
        people.setImgPath(path);
        people.setName(name);
        people.setUserid(userid);
        people.setImgname(imagename);
        // The phone is the part of the key before the first '&'. For example, "5551234&7" gives
        // "5551234". The key must contain '&', which holds when mEntid starts with '#'.
        people.setPhone(imagename.substring(0, imagename.indexOf("&")));
        if (ishave) {
            // Existing person: only the stored name is updated here. The stored face feature is
            // left as it is.
            MyDataDao.getInstance(this).update(imagename, "", "", "", name, "");
            UploadThread uploadThread = new UploadThread(people);
            uploadThread.start();
        } else {
            ((IMApplication) getApplicationContext()).mFaceDB.addFace(imagename, mAFR_FSDKFace);
            MyDataDao.getInstance(this).insert(people);
            UploadThread2 uploadThread2 = new UploadThread2(people);
            uploadThread2.start();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves name, phone, the type index as a string, and the image path under "imagePath", the
        // same key that getIntentData reads from intent extras.
        outState.putString("name", name);
        outState.putString("phone", phone);
        outState.putString("selecter", String.valueOf(selecterSp));
        outState.putString("imagePath", mFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("", "+pppppp");
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onNetChange(int netMobile) {
        // Called by the base activity when connectivity changes. It refreshes the offline banner.
        super.onNetChange(netMobile);
        shownetMobile();
    }
    private void shownetMobile() {
        // netMobile is the base activity's network state. The value -1 shows the offline banner,
        // and any other value hides it.
        if (netMobile == -1) {
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Ties the user-type spinner to the phone row and to selecterSp, which the confirm handler
     * reads.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        LinearLayout mLayoutPhone;

        public SpinnerSelectedListener(LinearLayout layout) {
            mLayoutPhone = layout;
        }

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Only the first user type is registered by phone number, so the phone row is visible
            // just for position 0.
            if (position == 0) {
                mLayoutPhone.setVisibility(View.VISIBLE);
            } else {
                mLayoutPhone.setVisibility(View.GONE);
            }
            // Records the choice for the confirm handler and for onSaveInstanceState.
            selecterSp = position;
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
