/*
 * Registers faces in bulk from the image files in the YmImg folder on external storage, each named
 * with a user id and a name. When the surface is created, a background walker thread goes through
 * the files, keeps those whose enterprise suffix matches the one saved in preferences, and runs
 * each through register(). register() converts the image to NV21, detects faces, draws the image
 * with corner marks, extracts a feature, crops the face and hands the person to an UploadThread.
 * The shared counter number tracks files still in progress; onback() and every upload outcome
 * decrement it and finish the activity on the last file or when nothing is left. The suspend flag
 * with the control monitor pauses the walker during a duplicate-user dialog or while offline, and
 * isStopThead ends the walk after a pause, a back press or a network loss.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BatchRegisterActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	private final String TAG = this.getClass().toString();
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Every message to mUIHandler uses this value as what and carries the event code in arg1; the
	 * error codes also carry the engine code in arg2.
	 */
	private static final int MSG_CODE = 0x1000;
	private static final int MSG_EVENT_REG = 0x1001;
	private static final int MSG_EVENT_NO_FACE = 0x1002;
	private static final int MSG_EVENT_NO_FEATURE = 0x1003;
	private static final int MSG_EVENT_FD_ERROR = 0x1004;
	private static final int MSG_EVENT_FR_ERROR = 0x1005;
	private static final int MSG_STOP_THREAD = 0x1006;
	private static final int MSG_STOP_UPLOADTHREAD = 0x1007;
	private static final int MSG_NOMORE_IMG = 0x1009;
	private static final int MSG_NOMORE_UNENTID = 0x1010;
	private UIHandler mUIHandler;

	private Bitmap mBitmap = null;
	private AFR_FSDKFace mAFR_FSDKFace;
	/**
	 * Path of the image being processed; onPause saves it and onRestart reads it back, so a
	 * recreated surface can redraw the last image.
	 */
	private String mFilePath = "";
	private ExtImageView mExtImageView;
	private EditText mEditText;
	private Rect src = new Rect();
	private Rect dst = new Rect();
	private Dialog dialog;
	private boolean isExit;
	/**
	 * Stop request set by onPause, the first back press and loss of network; the walker and
	 * onback() read it from other threads.
	 */
	private boolean isStopThead;
	private LinearLayout ll_offline_msg;
	/**
	 * Files accepted for registration whose detection or upload has not finished yet; the walker
	 * increments it and onback() and UploadThread decrement it.
	 */
	private int number = 0;

	private Thread viewDrawThread;
	/**
	 * Enterprise suffix, including the leading '#', that a file's user id must end with to be
	 * registered.
	 */
	private String mEntid = "";
	/**
	 * Monitor shared by the walker's wait and setSuspend's notify.
	 */
	private String control = "";
	private boolean suspend = false;
	/**
	 * Length of each corner stroke drawn by drawMyRect, in bitmap pixels, because it is drawn on a
	 * canvas scaled to the image.
	 */
	int Mywith = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentView(R.layout.activity_register_hr);
		// Without a network the uploads cannot run, so the activity ends as cancelled before any
		// view is set up.
		if (!inspectNet()) {
			Toast.makeText(
					this,
					getResources().getString(R.string.upgrade_No_network),
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		} else {
			String entid = SharedPreferenceUtil.getStringValue(this,
					SharedPreferenceUtil.KEY_ENTID, "");
			// Keeps the text from the first '#' on, e.g. "123#A" gives "#A", matching the suffix
			// the walker takes from each file name.
			mEntid = entid.substring(entid.indexOf("#"));
			mUIHandler = new UIHandler();
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
			// The walker is only started from surfaceCreated, so registering this callback is what
			// begins the batch.
			mSurfaceView.getHolder().addCallback(this);
			ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
			// Applies the current network state at once, so starting offline suspends the walker
			// and shows the banner.
			shownetMobile();
		}
	}

	/**
	 * Called on every surfaceCreated: the first call starts the walker thread, and later calls
	 * only redraw the image at mFilePath on the new surface.
	 */
	private void ViewDrawThreadinit() {

		final File file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/YmImg/");
		// A missing folder is created for next time, and the activity ends as cancelled.
		if (!file.isDirectory()) {
			Toast.makeText(this, getResources().getString(R.string.nofindphoto),
					Toast.LENGTH_SHORT).show();
			file.mkdirs();
			setResult(RESULT_CANCELED);
			finish();
		} else {
			if (viewDrawThread == null) {
				viewDrawThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Polls every 100 ms until a surface exists, because register() draws on
						// it.
						while (mSurfaceHolder == null) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// File.listFiles gives no order, so files are handled in whatever order
						// the file system returns.
						File[] files = file.listFiles();
						if (files.length < 1) {
							Message reg = Message.obtain();
							reg.what = MSG_CODE;
							reg.arg1 = MSG_NOMORE_IMG;
							mUIHandler.sendMessage(reg);
						} else {
							for (int i = 0; i < files.length; i++) {
								synchronized (control) {
									// Blocks here while a duplicate-user dialog or offline state
									// holds the suspend flag, until setSuspend(false) notifies
									// control.
									if (isSuspend()) {
										try {
											control.wait();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								File f = files[i];
								String path = f.getAbsolutePath();
								String fname = f.getName();
								mFilePath = path;
								// Expected name is "<phone>#<ent>_<name>_...". For example,
								// "123#A_name_1.jpg" gives userid "123#A", name "name" and
								// compared suffix "#A". Files without "_" are skipped, and a
								// first part without "#" belongs to no enterprise.
								String[] sp = fname.split("_");
								if (sp.length > 1) {
									String userid = sp[0];
									String entid1 = userid.contains("#") ? userid.substring(userid
											.indexOf("#")) : "";
									// A file from another enterprise is skipped, but if nothing
									// has been counted and this is the last file or a stop was
									// requested, the walker is interrupted, a "no employee" toast
									// is shown and the activity finishes.
									if (!entid1.equals(mEntid)) {
										if (isStopThead && number < 1 || i == files.length - 1
												&& number < 1) {
											Log.e("", "8888=" + number);
											Message reg = Message.obtain();
											reg.what = MSG_CODE;
											reg.arg1 = MSG_STOP_THREAD;
											mUIHandler.sendMessage(reg);
											Message reg1 = Message.obtain();
											reg1.what = MSG_CODE;
											reg1.arg1 = MSG_NOMORE_UNENTID;
											mUIHandler.sendMessage(reg1);
											setResult(RESULT_OK);
											finish();
											return;
										}
									} else {
										// A stop request ends the walk at the next matching file;
										// files already in progress still finish through onback()
										// and UploadThread.
										if (isStopThead) {
											Message reg = Message.obtain();
											reg.what = MSG_CODE;
											reg.arg1 = MSG_STOP_THREAD;
											mUIHandler.sendMessage(reg);
											return;
										}

										String name = sp[1];
										mBitmap = BitmapFactory
												.decodeFile(path);
										if (mBitmap == null) {
											// 不是图片：同没有人脸一样提示，接着下一个文件
											number++;
											// Passes 1 on the last file, so onback() can finish
											// the activity once the count reaches zero.
											onback(i == files.length - 1 ? 1 : 0);
											Message reg = Message.obtain();
											reg.what = MSG_CODE;
											reg.arg1 = MSG_EVENT_NO_FACE;
											mUIHandler.sendMessage(reg);
											continue;
										}
										Log.e("", fname + mBitmap.getWidth()
												+ "//" + mBitmap.getHeight());
										src.set(0, 0, mBitmap.getWidth(),
												mBitmap.getHeight());
										// The phone is the part before '#', e.g. "123#A" gives
										// "123".
										String[] sp1 = sp[0].split("#");
										People people = new People();
										if (sp1.length > 0) {
											String phone = sp1[0];
											people.setPhone(phone);
										}
										people.setName(name);
										people.setUserid(userid);
										// The image name swaps '#' for '&', e.g. "123#A" becomes
										// "123&A", and is used as the saved jpg name and the face
										// database key.
										people.setImgname(userid.replaceAll("#",
												"&"));
										number++;
										// register() runs on this walker thread, so detection,
										// drawing and feature extraction for one file end before
										// the next file is read.
										if (i == files.length - 1) {
											register(1, people);
										} else {
											register(0, people);
										}
									}
								}
							}
						}
					}
				});
				viewDrawThread.start();
			}

			else {
				// Redraw path for a recreated surface: the image is fitted into the canvas the
				// same way as in register(), but without face marks.
				if (!"".equals(mFilePath)) {
					mBitmap = BitmapFactory.decodeFile(mFilePath);
					src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
					Canvas canvas;
					// lockCanvas can return null while the surface is not ready, so it retries
					// until it gets a canvas or the holder is cleared.
					do {
						if (mSurfaceHolder == null) {
							// 如果SurfaceHolder为空则退出
							return;
						}
						canvas = mSurfaceHolder.lockCanvas();
					} while (canvas == null);
					Paint mPaint = new Paint();

					// Fits by the smaller ratio, e.g. a 1080x1920 canvas and a 1000x1000 image
					// give 1.08 < 1.92, so width fits: scale 1.08 and dst (0,420,1080,1500),
					// centred vertically.
					boolean fit_horizontal = 1.0f * canvas.getWidth()
							/ src.width() < 1.0f * canvas.getHeight()
							/ src.height();
					float scale = 1.0f;

					if (fit_horizontal) {
						scale = 1.0f * canvas.getWidth() / src.width();
						dst.left = 0;
						dst.top = (canvas.getHeight() - (int) (src.height() * scale)) / 2;
						dst.right = dst.left + canvas.getWidth();
						dst.bottom = dst.top + (int) (src.height() * scale);
					} else {
						scale = 1.0f * canvas.getHeight() / src.height();
						dst.left = (canvas.getWidth() - (int) (src.width() * scale)) / 2;
						dst.top = 0;
						dst.right = dst.left + (int) (src.width() * scale);
						dst.bottom = dst.top + canvas.getHeight();
					}
					canvas.drawBitmap(mBitmap, src, dst, mPaint);
					canvas.save();
					canvas.scale(1.0f * dst.width() / src.width(), 1.0f
							* dst.height() / src.height());
					canvas.translate(dst.left / scale, dst.top / scale);
					canvas.restore();

					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * 结束和开始
	 */
	public void setSuspend(boolean suspend) {
		// Resuming clears the flag before notifying, so the woken walker sees it cleared.
		if (!suspend) {
			this.suspend = false;
			synchronized (control) {
				control.notify();
			}
		}
		this.suspend = suspend;
	}

	/**
	 * 查询是否停止
	 */
	public boolean isSuspend() {
		return this.suspend;
	}

	/**
	 * Draws only the four corners of the rectangle, two strokes of Mywith each, and not full
	 * edges.
	 */
	private void drawMyRect(Canvas canvas, Rect mRect, Paint mPaint) {
		canvas.drawLine(mRect.left, mRect.top, mRect.left + Mywith, mRect.top,
				mPaint);
		canvas.drawLine(mRect.left, mRect.top, mRect.left, mRect.top + Mywith,
				mPaint);

		canvas.drawLine(mRect.right, mRect.top, mRect.right - Mywith,
				mRect.top, mPaint);
		canvas.drawLine(mRect.right, mRect.top, mRect.right, mRect.top + Mywith,
				mPaint);

		canvas.drawLine(mRect.left, mRect.bottom, mRect.left + Mywith,
				mRect.bottom, mPaint);
		canvas.drawLine(mRect.left, mRect.bottom, mRect.left, mRect.bottom
				- Mywith, mPaint);

		canvas.drawLine(mRect.right, mRect.bottom, mRect.right, mRect.bottom
				- Mywith, mPaint);
		canvas.drawLine(mRect.right, mRect.bottom, mRect.right - Mywith,
				mRect.bottom, mPaint);
	}

	/**
	 * 获取传递数据
	 */
	private boolean getIntentData(Bundle bundle) {
		try {
			mFilePath = bundle.getString("imagePath");
			if (mFilePath == null || mFilePath.isEmpty()) {
				return false;
			}
			Log.i(TAG, "getIntentData:" + mFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is stored before the walker starts, so its wait loop can end.
		mSurfaceHolder = holder;
		Log.e("", "surfaceCreated");
		ViewDrawThreadinit();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("", "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder makes the drawing loops in register() and the redraw path stop
		// trying to lock a canvas.
		mSurfaceHolder = null;
		Log.e("", "surfaceDestroyed");
	}

	private void register(int islast, final People people) {
		// After a stop request every item counts as the last, so the first outcome that brings the
		// count to zero finishes the activity.
		if (isStopThead) {
			islast = 1;
		}

		// An NV21 buffer holds width*height*3/2 bytes, which is not whole when width*height is odd
		// (e.g. 101x101 gives 30603), so such a bitmap first goes through
		// IMApplication.setImgSize.
		if (mBitmap.getWidth() * mBitmap.getHeight() * 3 % 2 != 0) {
			mBitmap = IMApplication.getInstance().setImgSize(mBitmap,
					mBitmap.getWidth(), mBitmap.getHeight());
		}
		// 转换成YUV格式
		byte[] data = new byte[mBitmap.getWidth() * mBitmap.getHeight() * 3
				/ 2];
		Log.e(TAG, people.getName() + "mBitmap.getWidth()" + mBitmap.getWidth()
				+ "/2/" + mBitmap.getHeight());
		// 图像数据转码为NV21
		ImageConverter convert = new ImageConverter();
		// The same NV21 format code must be passed to detection and to feature extraction, because
		// both read this one buffer.
		convert.initial(mBitmap.getWidth(), mBitmap.getHeight(), ImageConverter.CP_PAF_NV21);
		if (convert.convert(mBitmap, data)) {
			Log.d(TAG, "convert ok!");
		}
		convert.destroy();
		AFD_FSDKEngine engine = new AFD_FSDKEngine();
		AFD_FSDKVersion version = new AFD_FSDKVersion();
		List<AFD_FSDKFace> result = new ArrayList<AFD_FSDKFace>();
		// 初始化人脸检测引擎
		AFD_FSDKError err = engine.AFD_FSDK_InitialFaceEngine(FaceDB.appid,
				FaceDB.fd_key, AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
		Log.d(TAG, "AFD_FSDK_InitialFaceEngine = " + err.getCode());
		// On init failure the count is released, the error code is carried in arg2 for the
		// toast, and this file ends here.
		if (err.getCode() != AFD_FSDKError.MOK) {
			onback(islast);
			Message reg = Message.obtain();
			reg.what = MSG_CODE;
			reg.arg1 = MSG_EVENT_FD_ERROR;
			reg.arg2 = err.getCode();
			mUIHandler.sendMessage(reg);
			return;
		}
		err = engine.AFD_FSDK_GetVersion(version);
		Log.d(TAG, "AFD_FSDK_GetVersion =" + version.toString() + ", "
				+ err.getCode());
		// 人脸检测
		Log.e(TAG, "mBitmap.getWidth()" + mBitmap.getWidth()
				+ mBitmap.getHeight());
		err = engine.AFD_FSDK_StillImageFaceDetection(data,
				mBitmap.getWidth(), mBitmap.getHeight(), AFD_FSDKEngine.CP_PAF_NV21, result);
		Log.e(TAG,
				"AFD_FSDK_StillImageFaceDetection =" + err.getCode() + "<"
						+ result.size());
		// Draws once. It retries until a canvas is obtained, or gives up if the surface goes away.
		// The holder is read once a pass, as the main thread may clear it at any time.
		SurfaceHolder holder;
		// The image is drawn before checking for faces, so a file with no face is still shown.
		while ((holder = mSurfaceHolder) != null) {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				Paint mPaint = new Paint();
				boolean fit_horizontal = 1.0f * canvas.getWidth()
						/ src.width() < 1.0f * canvas.getHeight()
						/ src.height();
				float scale = 1.0f;
				// 因为可能出现屏幕的尺寸和bitmap的尺寸不能1:1显示，我们把人脸处理后结果全部缩放到屏幕尺寸
				if (fit_horizontal) {
					scale = 1.0f * canvas.getWidth() / src.width();
					dst.left = 0;
					dst.top = (canvas.getHeight() - (int) (src.height() * scale)) / 2;
					dst.right = dst.left + canvas.getWidth();
					dst.bottom = dst.top + (int) (src.height() * scale);
				} else {
					scale = 1.0f * canvas.getHeight() / src.height();
					dst.left = (canvas.getWidth() - (int) (src.width() * scale)) / 2;
					dst.top = 0;
					dst.right = dst.left + (int) (src.width() * scale);
					dst.bottom = dst.top + canvas.getHeight();
				}
				// 显示原始图像
				canvas.drawBitmap(mBitmap, src, dst, mPaint);
				// Scales and translates the canvas so the face rectangles, given in bitmap pixels,
				// land on dst: with scale 1.08 and dst.top 420 the translate is about 388.9, which
				// becomes 420 on screen.
				canvas.save();
				canvas.scale(1.0f * dst.width() / src.width(), 1.0f * dst.height()
						/ src.height());
				canvas.translate(dst.left / scale, dst.top / scale);
				for (final AFD_FSDKFace face : result) {
					mPaint.setColor(getResources().getColor(R.color.orange));
					mPaint.setStrokeWidth(3.0f);
					mPaint.setStyle(Paint.Style.STROKE);
					drawMyRect(canvas, face.getRect(), mPaint);
				}
				canvas.restore();
				holder.unlockCanvasAndPost(canvas);
				break;
			}
		}
		Log.e("com.arcsoft",
				"AFR_FSDK_InitialEngine62226 = ");
		// No face: the count is released and a toast is shown; the detection engine is still
		// released at the end.
		if (result.isEmpty()) {
			onback(islast);
			Message reg = Message.obtain();
			reg.what = MSG_CODE;
			reg.arg1 = MSG_EVENT_NO_FACE;
			mUIHandler.sendMessage(reg);
		} else {
			AFR_FSDKVersion version1 = new AFR_FSDKVersion();
			AFR_FSDKEngine engine1 = new AFR_FSDKEngine();
			AFR_FSDKFace result1 = new AFR_FSDKFace();
			AFR_FSDKError error1 = engine1.AFR_FSDK_InitialEngine(FaceDB.appid,
					FaceDB.fr_key);
			Log.e("com.arcsoft",
					"AFR_FSDK_InitialEngine = " + error1.getCode());
			// On recognition init failure the detection engine is released here because this
			// return skips the release at the end.
			if (error1.getCode() != AFR_FSDKError.MOK) {
				onback(islast);
				Message reg = Message.obtain();
				reg.what = MSG_CODE;
				reg.arg1 = MSG_EVENT_FR_ERROR;
				reg.arg2 = error1.getCode();
				mUIHandler.sendMessage(reg);
				engine.AFD_FSDK_UninitialFaceEngine();
				return;
			}
			error1 = engine1.AFR_FSDK_GetVersion(version1);
			Log.e("com.arcsoft", "FR=" + version1.toString() + ","
					+ error1.getCode());
			// Only the first detected face is used, with its rectangle and angle, even when
			// several faces were found.
			error1 = engine1.AFR_FSDK_ExtractFRFeature(data, mBitmap.getWidth(),
					mBitmap.getHeight(), AFR_FSDKEngine.CP_PAF_NV21,
					new Rect(result.get(0).getRect()), result.get(0)
							.getDegree(), result1);
			Log.e("com.arcsoft",
					"Face=" + result1.getFeatureData()[0] + ","
							+ result1.getFeatureData()[1] + ","
							+ result1.getFeatureData()[2] + ","
							+ error1.getCode());
			if (error1.getCode() == AFR_FSDKError.MOK) {
				// The feature is kept in a field for the face database entry added below.
				mAFR_FSDKFace = result1.clone();
				// 获取人脸特征码成功,截取人脸图像并上传
				int width = result.get(0).getRect().width();
				int height = result.get(0).getRect().height();
				final Bitmap face_bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
				Canvas face_canvas = new Canvas(face_bitmap);
				face_canvas.drawBitmap(mBitmap, result.get(0).getRect(),
						new Rect(0, 0, width, height), null);
				// A user id already stored locally needs confirmation: the walker is suspended so
				// it blocks before the next file, and the dialog decides between uploading again
				// as an update and skipping.
				if (MyDataDao.getInstance(BatchRegisterActivity.this)
						.querybyuserid(people.getUserid())) {
					setSuspend(true);
					// islast is copied into a final local so the dialog listeners can pass it on.
					final int last = islast;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog = new AlertDialog.Builder(
									BatchRegisterActivity.this)
									.setTitle(
											getResources().getString(
													R.string.dialog_name_edit))
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setCancelable(false)
									.setPositiveButton(
											getResources()
													.getString(
															R.string.main_activity_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// Resuming here wakes the walker while the upload
													// runs on its own thread; ishave true makes a
													// success update the existing row.
													setSuspend(false);
													String imgpath = ClassFileUtils
															.saveImg(
																	face_bitmap,
																	IMApplication
																			.getInstance().Path
																			+ "/"
																			+ people.getImgname()
																			+ ".jpg");
													Log.e("imgpath", "imgpath//="
															+ imgpath);
													people.setImgPath(imgpath);
													UploadThread uploadThread = new BatchRegisterActivity.UploadThread(
															true, people, last);
													uploadThread.start();
												}
											})

									.setNegativeButton(
											getResources()
													.getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Cancel only releases the count for this file;
													// nothing is saved or uploaded.
													onback(last);
													setSuspend(false);
													dialog.dismiss();
												}
											}).show();
						}
					});
				} else {
					// New user: the crop is saved and the upload is started from the UI thread
					// through MSG_STOP_UPLOADTHREAD with ishave false, so a success inserts a new
					// row.
					String imgpath = ClassFileUtils.saveImg(face_bitmap,
							IMApplication.getInstance().Path + "/"
									+ people.getImgname() + ".jpg");
					Log.e("imgpath", "imgpath//=" + imgpath);
					people.setImgPath(imgpath);
					Message reg = Message.obtain();
					reg.what = MSG_CODE;
					reg.arg1 = MSG_STOP_UPLOADTHREAD;
					reg.arg2 = islast;
					reg.obj = people;
					mUIHandler.sendMessage(reg);
					((IMApplication) getApplicationContext()).mFaceDB.addFace(
							people.getImgname(), mAFR_FSDKFace);
				}
			} else {
				onback(islast);
				Message reg = Message.obtain();
				reg.what = MSG_CODE;
				reg.arg1 = MSG_EVENT_NO_FEATURE;
				mUIHandler.sendMessage(reg);
			}
			error1 = engine1.AFR_FSDK_UninitialEngine();
			Log.d("com.arcsoft", "AFR_FSDK_UninitialEngine : "
					+ error1.getCode());
		}
		// Runs for every path except a failed detection init, which returns early; mBitmap is
		// cleared for the next file.
		err = engine.AFD_FSDK_UninitialFaceEngine();
		mBitmap = null;
		Log.d(TAG, "AFD_FSDK_UninitialFaceEngine =" + err.getCode());
	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		// Wakes a walker blocked on control so it does not stay waiting after the activity is
		// gone, and clears the saved batch path.
		setSuspend(false);
		SharedPreferenceUtil.saveStringValue(BatchRegisterActivity.this,
				SharedPreferenceUtil.KEY_BATCH_NUMBER, "", "LoginActivity");
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the stop request and restores the path saved in onPause for the redraw on
		// surfaceCreated.
		isStopThead = false;
		mFilePath = SharedPreferenceUtil.getStringValue(
				BatchRegisterActivity.this,
				SharedPreferenceUtil.KEY_BATCH_NUMBER, "LoginActivity");
		Log.e("", "mFilePath==" + mFilePath);
	}

	@Override
	protected void onPause() {
		Log.e("onPause", "onPause");
		// Asks the walker to stop at its next matching file and saves the current file path.
		isStopThead = true;
		SharedPreferenceUtil.saveStringValue(BatchRegisterActivity.this,
				SharedPreferenceUtil.KEY_BATCH_NUMBER, mFilePath,
				"LoginActivity");
		super.onPause();
	}

	/**
	 * Removes every trace of a person: the database row, the face database entry, the cropped jpg
	 * and the zip beside it, e.g. ".../123&A.jpg" gives ".../123&A.zip".
	 */
	public void deletePeople(People people) {
		MyDataDao.getInstance(this).delete(people.getImgname());
		((IMApplication) getApplicationContext()).mFaceDB
				.delete(people.getImgname());
		File delfile = new File(people.getImgPath());
		if (delfile.exists()) {
			delfile.delete();
		}
		String zipPath = people.getImgPath().substring(0,
				people.getImgPath().lastIndexOf("."))
				+ ".zip";
		File zipfile = new File(zipPath);
		if (zipfile.exists()) {
			zipfile.delete();
		}
	}

	/**
	 * Releases one counted file; e.g. the last file failing with number 1 brings it to 0, and the
	 * activity finishes with RESULT_OK.
	 */
	private void onback(int islast) {
		number--;
		if (isStopThead && number < 1 || (islast == 1 && number < 1)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// The first back press only requests a stop and shows a toast; a second press within 3
		// seconds goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isExit) {
			isExit = true;
			Toast.makeText(this, "上传中...", Toast.LENGTH_SHORT).show();
			isStopThead = true;
			mHandler.sendEmptyMessageDelayed(0, 3000);// 利用handler延迟发送更改状态信息
		} else
			return super.onKeyDown(keyCode, event);
		return false;
	}

	/**
	 * Resets isExit after the 3000 ms delay, so a later back press starts over with the toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void onNetChange(int netMobile) {
		super.onNetChange(netMobile);
		shownetMobile();
	}

	private void shownetMobile() {
		// A value of -1 is treated as offline: the walk is stopped and suspended and the banner
		// shown; coming back online only hides the banner.
		if (netMobile == -1) {
			isStopThead = true;
			setSuspend(true);
			ll_offline_msg.setVisibility(View.VISIBLE);
		} else {
			ll_offline_msg.setVisibility(View.GONE);
		}
	}

	class Holder {
		ExtImageView siv;
		TextView tv;
	}

	/**
	 * Created on the main thread in onCreate, so it runs the toasts, finish() calls and upload
	 * starts that the walker posts.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_CODE) {
				if (msg.arg1 == MSG_EVENT_NO_FEATURE) {
					Toast.makeText(
							BatchRegisterActivity.this,
							getResources().getString(
									R.string.err_msg_connot_FEATURE),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == MSG_EVENT_NO_FACE) {
					Toast.makeText(BatchRegisterActivity.this,
							getResources().getString(R.string.err_msg_nofind_FEATURE),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == MSG_EVENT_FD_ERROR) {
					Toast.makeText(BatchRegisterActivity.this,
							getResources().getString(R.string.err_msg_init_FEATURE)+msg.arg2,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == MSG_EVENT_FR_ERROR) {
					Toast.makeText(
							BatchRegisterActivity.this,
							getResources().getString(
									R.string.err_msg_init_FEATURE)
									+ msg.arg2, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == MSG_NOMORE_IMG) {
					Toast.makeText(BatchRegisterActivity.this, getResources().getString(R.string.nofindphoto),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
				} else if (msg.arg1 == MSG_STOP_UPLOADTHREAD) {
					UploadThread uploadThread = new UploadThread(false,
							(People) msg.obj, msg.arg2);
					uploadThread.start();
				} else if (msg.arg1 == MSG_NOMORE_UNENTID) {
					Toast.makeText(BatchRegisterActivity.this, getResources().getString(R.string.nofindyuangong),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == MSG_STOP_THREAD) {
					// Interrupting wakes the walker from a sleep or wait on control.
					viewDrawThread.interrupt();
				}

			}
		}
	}

	/**
	 * Uploads one person's cropped image with the user id, name and phone; ishave tells whether
	 * the user id already had a local row, choosing update or insert on success, or deletion of
	 * the new record on failure.
	 */
	public class UploadThread extends Thread {

		private boolean ishave;
		private People mPeople;
		private int mIsLast;

		private UploadThread(boolean ishave, People people, int islast) {
			this.ishave = ishave;
			this.mPeople = people;
			this.mIsLast = islast;
		}

		@Override
		public void run() {
			super.run();
			// With an empty image path nothing is uploaded and the count is left unchanged.
			if (!"".equals(mPeople.getImgPath())) {
				try {
					// PostStudy is called on this thread and its result is then handled on the UI
					// thread, where number is decremented once per outcome.
					final String result = HttpRequesters.getInstance()
							.PostStudy(mPeople.getUserid(), mPeople.getName(),
									mPeople.getPhone(), "0",
									mPeople.getImgPath(),
									new HttpUtils.TimeOutCallBack() {
										// When the upload times out, a new person's local record
										// and files are removed, and the activity finishes if the
										// network is gone.
										@Override
										public void callBack() {
											if (!ishave) {
												deletePeople(mPeople);
											}
											if (!inspectNet()) {
												Toast.makeText(
														BatchRegisterActivity.this,
														getResources()
																.getString(
																		R.string.upgrade_No_network),
														Toast.LENGTH_SHORT)
														.show();
												setResult(RESULT_CANCELED);
												finish();
												if (mIsLast == 1
														|| number < 1) {
													setResult(RESULT_CANCELED);
													finish();
												}
											}
										}
									});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty response counts as an HTTP error, and a new person's local
							// record and files are removed; an existing person keeps them.
							if (StringUtil.isEmpty(result)) {
								if (!ishave) {
									deletePeople(mPeople);
								}
								Toast.makeText(BatchRegisterActivity.this, getResources().getString(R.string.err_http_error),
										Toast.LENGTH_SHORT).show();
								number--;
								if (mIsLast == 1 || number < 1) {
									setResult(RESULT_OK);
									finish();
								}
							} else if (result.contains("<status>OK</status>")) {
								// 删除Zip
								String zipPath = mPeople.getImgPath().substring(
										0, mPeople.getImgPath().lastIndexOf("."))
										+ ".zip";
								File zipfile = new File(zipPath);
								if (zipfile.exists()) {
									zipfile.delete();
								}
								// An existing user's row is updated by image name with the new
								// user id and name; a new user's row is inserted.
								if (ishave) {
									MyDataDao
											.getInstance(
													BatchRegisterActivity.this)
											.update(mPeople.getImgname(),
													mPeople.getUserid(), "", "",
													mPeople.getName(), "");
								} else {
									MyDataDao
											.getInstance(
													BatchRegisterActivity.this)
											.insert(mPeople);
								}
								number--;
								if (mIsLast == 1 || number < 1) {
									setResult(RESULT_OK);
									finish();
								}
							} else {
								if (!ishave) {
									deletePeople(mPeople);
								}
								Toast.makeText(
										BatchRegisterActivity.this,
										getResources().getString(R.string.study_un),
										Toast.LENGTH_SHORT).show();
								number--;
								if (mIsLast == 1 || number < 1) {
									setResult(RESULT_OK);
									finish();
								}
							}
						}
					});
				} catch (Exception e) {
					// Any exception during the upload also removes a new person's local record,
					// and releases the count.
					if (!ishave) {
						deletePeople(mPeople);
					}
					number--;
					if (mIsLast == 1 || number < 1) {
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		}
	}
}
