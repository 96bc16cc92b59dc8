/*
 * Lets the user rename an already enrolled face photo, and set a phone number for employees, then
 * re-registers that face locally and on the server. The starting values come from a FileInfo extra
 * when flag is "1" and from a People extra otherwise. A background thread detects the face and
 * extracts its feature into mAFR_FSDKFace, or finishes the activity through UIHandler on failure.
 * On confirm, clickConfirm validates the input, queryname looks up the derived user id, and
 * Studyface updates the face DB and files and starts UploadThread or UploadThread2, which share
 * the loading dialog and finish with a result.
 */
package com.fendetia.hongruan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.bean.FileInfo;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFaceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the runtime class's toString, such as "class com.fendetia.hongruan.EditFaceActivity",
	 * and is used as the log tag.
	 */
	private final String TAG = this.getClass().toString();

	private Button btConfirm;
	private AFR_FSDKFace mAFR_FSDKFace;
	private Bitmap mBitmap;
	private EditText etName;
	private EditText etPhone;
	private LinearLayout layoutPhone;
	private LinearLayout layoutName;
	private Spinner mType;

	/**
	 * Spinner labels, where the position doubles as the type string "0", "1" or "2". initUI trims
	 * the list to its first two entries when the old type is "0" or "1".
	 */
	private String[] mTypeList = { 
			IMApplication.getInstance().getResources().getString(R.string.yuangong),
			IMApplication.getInstance().getResources().getString(R.string.fangke),
			IMApplication.getInstance().getResources().getString(R.string.moshengren),
		};
	/**
	 * Every message from the detection thread uses MSG_CODE as msg.what. The event constants below
	 * go in arg1, and the two error events also carry the engine error code in arg2.
	 */
	private static final int MSG_CODE = 0x1000;
	private static final int MSG_EVENT_REG = 0x1001;
	private static final int MSG_EVENT_NO_FACE = 0x1002;
	private static final int MSG_EVENT_NO_FEATURE = 0x1003;
	private static final int MSG_EVENT_FD_ERROR = 0x1004;
	private static final int MSG_EVENT_FR_ERROR = 0x1005;
	private UIHandler mUIHandler;
	private FileInfo info;
	/**
	 * Suffix of the stored enterprise id, beginning at its '#'. It is appended to a phone to form
	 * a user id: phone P and stored "x#12" give "P#12".
	 */
	private String mEntid = "";
	private LinearLayout ll_offline_msg;
	private String oldpeople = "";
	private String oldtype = "";
	private String oldname = "";
	private String oldphone = "";
	private String oldAbsolutePath = "";
	/**
	 * Only the FileInfo path sets this. The upload threads compare it with file timestamps when
	 * oldtype is "2".
	 */
	private String oldlastModified = "";
	private String dialogTitle = "";
	/**
	 * The value "1" marks an edit started from a FileInfo; any other value reads a People extra.
	 */
	private String flag = "";

	/**
	 * The enterprise id is read before initUI because initUI builds names from mEntid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_face);
		String entid = SharedPreferenceUtil.getStringValue(EditFaceActivity.this,
				SharedPreferenceUtil.KEY_ENTID, "");
		// Keeps the '#' itself, so mEntid always starts with '#' and Studyface can later split on
		// it after the '#' is replaced by '&'.
		mEntid = entid.substring(entid.indexOf("#"));
		initUI();

	}

	/**
	 * Wires the views, loads the old values, and, only when the photo file exists, starts face
	 * extraction and enables editing.
	 */
	private void initUI() {
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		ImageView imageview = (ImageView) findViewById(R.id.img);
		layoutPhone = (LinearLayout) findViewById(R.id.layout_phone);
		layoutName = (LinearLayout) findViewById(R.id.layout_name);
		btConfirm = (Button) findViewById(R.id.confirm);
		// Returns only the typed characters that are Latin letters or in the CJK ideograph range
		// U+4E00 to U+9FA5, and that text replaces the inserted text. Pasting "Ab 1c" inserts
		// "Abc".
		InputFilter mInputFilter = new InputFilter() {  //限制只能输入中文和字母，不能输入空格
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			String stringSourse = source.toString();  
				StringBuilder stringBuilder = new StringBuilder();  
				for (int i = 0; i < stringSourse.length(); i++) {  
				char ch = stringSourse.charAt(i);  
				String regEx = "[a-zA-Z\u4E00-\u9FA5]";  
				Pattern p = Pattern.compile(regEx);  
				Matcher m = p.matcher(ch + "");  
				if (m.matches()) {  
					stringBuilder.append(ch);  
				} }  
				return stringBuilder;  
			}  
		};  
		
		flag = getIntent().getStringExtra("flag");
		
		// The FileInfo path keeps its own stored type and timestamp. The People path has no
		// timestamp, so oldlastModified stays "".
		if("1".equals(flag)){
			info = getIntent().getParcelableExtra("fileInfo");
			oldtype = info.getType();
			oldname = info.getName();
			oldAbsolutePath = info.getAbsolutePath();
			oldphone = info.getPhone();
			oldlastModified = String.valueOf(info.getLastModified());
			dialogTitle = getResources().getString(R.string.dialog_name_edit);
		}else{
			People people = (People) getIntent().getExtras().getSerializable("people");
			oldname = people.getName();
			oldAbsolutePath = people.getImgPath();
			oldphone = people.getPhone();
			oldtype = people.getType();
			// On the People path the stored type is overridden: a valid mobile number makes it "0"
			// (employee), and anything else makes it "1" (visitor).
			if(!StringUtil.isMobile(oldphone)){
				oldtype = "1";
			}else{
				oldtype = "0";
			}
			dialogTitle = getResources().getString(R.string.dialog_name_edit1);
		}
		findViewById(R.id.attendance_back_btn).setOnClickListener(EditFaceActivity.this);
		mType = (Spinner) findViewById(R.id.Spinner_sex);

		// For types 0 and 1 the spinner and the phone field are locked, so only the name can
		// change. Type "2" keeps all three entries and leaves them selectable.
		if ("1".equals(oldtype) || "0".equals(oldtype)) {

			mTypeList = new String[] { 
					IMApplication.getInstance().getResources().getString(R.string.yuangong),
					IMApplication.getInstance().getResources().getString(R.string.fangke) };
			
			mType.setEnabled(false);
			etPhone.setFocusable(false);
			etPhone.setFocusableInTouchMode(false);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				EditFaceActivity.this, android.R.layout.simple_spinner_item, mTypeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mType.setAdapter(adapter);
		mType.setOnItemSelectedListener(new SpinnerSelectedListener());
		// oldtype becomes the spinner index, so it must parse to a position that exists in
		// mTypeList. The layout is also applied directly here, not only through the listener.
		mType.setSelection(Integer.parseInt(oldtype));
		showSpinnerSelected(Integer.parseInt(oldtype));
		oldpeople = oldphone + mEntid + "_" + oldname;


		etName.setText(oldname);
		etPhone.setText(oldphone);

		// A missing photo finishes the activity before the handler exists, so detection and the
		// confirm listener are never set up.
		if (!new File(oldAbsolutePath).exists()) {
			Toast.makeText(EditFaceActivity.this, "图片未找到", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		} else {

			// mBitmap is both shown here and read by the detection thread and clickConfirm.
			mBitmap = BitmapFactory.decodeFile(oldAbsolutePath);
			imageview.setImageBitmap(mBitmap);

			EditviewTools.getInstance().TextChangedListener(etPhone);
			mUIHandler = new UIHandler();
			fsdkface();
			ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
			shownetMobile();
			btConfirm.setOnClickListener(EditFaceActivity.this);
			// Confirm starts disabled and grey. The watcher below enables it only while the name
			// differs from oldname. The watcher is added after setText(oldname), so that initial
			// text does not trigger it.
			btConfirm.setClickable(false);
			btConfirm.setPressed(true);
			btConfirm.setBackgroundResource(R.color.lightgray);
			
			etName.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().equals(oldname)){
						btConfirm.setClickable(false);
						btConfirm.setPressed(true);
						btConfirm.setBackgroundResource(R.color.lightgray);
					}else{
						btConfirm.setClickable(true);
						btConfirm.setPressed(false);
						btConfirm.setBackgroundResource(R.drawable.btn_welcome_login_selector);
					}
				}
				
			});
			// The character filter runs before the 30-character limit, so only the kept characters
			// count toward the limit.
			InputFilter.LengthFilter mInputFilterLengh = new InputFilter.LengthFilter(30);//限制输入字符个数
			etName.setFilters(new InputFilter[]{mInputFilter, mInputFilterLengh});
		}

	}

	/**
	 * Back finishes the activity with RESULT_CANCELED. Confirm proceeds only when inspectNet
	 * reports a connection.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attendance_back_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.confirm:
			if(!inspectNet()){
				Toast.makeText(EditFaceActivity.this,
    					getResources().getString(R.string.err_http_error),
    					Toast.LENGTH_SHORT).show();
				return;
			}
			clickConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows fields per type: position 0 shows phone and name, 1 shows the name only, and any other
	 * position clears and hides both fields and the confirm button. When the old type is "1", the
	 * phone text is cleared on every call.
	 */
	public void showSpinnerSelected(int position) {
		if ("1".equals(oldtype)) {
			etPhone.setText("");
		}
		if (position == 0) {
			layoutPhone.setVisibility(View.VISIBLE);
			layoutName.setVisibility(View.VISIBLE);
			btConfirm.setVisibility(View.VISIBLE);
		} else if(position == 1){
			layoutName.setVisibility(View.VISIBLE);
			layoutPhone.setVisibility(View.GONE);
			btConfirm.setVisibility(View.VISIBLE);
		} else {
			etPhone.setText("");
			etName.setText("");
			layoutName.setVisibility(View.GONE);
			layoutPhone.setVisibility(View.GONE);
			btConfirm.setVisibility(View.GONE);
		}
	}

	/**
	 * userid is the phone followed by mEntid. If the DAO already has that id, a dialog asks
	 * whether to update it: OK calls Studyface with ishave true, and Cancel finishes with
	 * RESULT_CANCELED. An unknown id goes straight to Studyface as a new enrolment.
	 */
	@SuppressWarnings("deprecation")
	private void queryname(final String newtype, final String newphone,final String newname, final Bitmap face) {
		final String userid = newphone + mEntid;
		if (MyDataDao.getInstance(EditFaceActivity.this).querybyuserid(userid)) {
				new AlertDialog.Builder(EditFaceActivity.this)
						.setTitle(dialogTitle)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getResources().getString(R.string.main_activity_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Studyface(true, newname, face, userid);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										setResult(RESULT_CANCELED);
										finish();
									}
								}).show();
			} else {
				Studyface(false, newname, face, userid);
			}

	}

	// 复制单个文件
	public void copyFile(String oldPath, String newPath) {
		// Streams the file in 1024-byte chunks and overwrites newPath. A missing source does
		// nothing. Errors are only printed, so the caller cannot tell whether the copy happened.
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
				} finally {
					inStream.close();
					if (fs != null) {
						fs.close();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}
	}

	/**
	 * Loading dialog shared by Studyface and both upload threads. null means none is showing, and
	 * the threads reset it to null after dismissing it.
	 */
	private Dialog dialog;

	/**
	 * Builds the People record for newuserid, shows the loading dialog once, and then either
	 * updates an existing entry or enrolls a new one.
	 */
	private void Studyface(Boolean ishave, String newname, Bitmap face, String newuserid) {
		// Replaces '#' with '&' for file and DB names: user id "P#12" gives image name "P&12" and
		// path Path/P&12.jpg.
		String newimagename = newuserid.replaceAll("#", "&");
		String newimgpath = IMApplication.getInstance().Path + "/" + newimagename + ".jpg";// 图片存图路径
		People people = new People();
		people.setImgPath(newimgpath);
		people.setName(newname);
		people.setUserid(newuserid);
		people.setImgname(newimagename);
		// Everything before the first '&' is the phone part of the id, because mEntid contributes
		// the first '#'.
		String phone = newimagename.substring(0, newimagename.indexOf("&"));
		people.setPhone(phone);
		// The type is the current spinner position, not the type passed into queryname.
		people.setType(String.valueOf(mType.getSelectedItemPosition()));

		if (dialog == null) {
			dialog = new LoadingDialog(EditFaceActivity.this,getResources().getString(R.string.login_activity_setting));
			dialog.setCancelable(false);
			dialog.show();
		}

		// For an existing id, only a FileInfo edit changes the local face DB and jpg. In both
		// cases UploadThread sends just the name update.
		if (ishave) {
			// This equals newimagename because it comes from the same user id.
			String oldimagename = newuserid.replaceAll("#", "&");
			// For a FileInfo edit, the old face entry and the jpg under this image name are
			// replaced by this picture's feature and a copy of the picture under the same name.
			if("1".equals(flag)){
				((IMApplication) getApplicationContext()).mFaceDB.delete(oldimagename);
				((IMApplication) getApplicationContext()).mFaceDB.addFace(oldimagename, mAFR_FSDKFace);
				// The old jpg is removed before copyFile writes the same path from
				// oldAbsolutePath.
				File file = new File(IMApplication.getInstance().Path + "/" + oldimagename + ".jpg");
				if (file.exists()) {
					file.delete();
				}
				
				copyFile(oldAbsolutePath, newimgpath);
			}
			
			UploadThread uploadThread = new UploadThread(people);
			uploadThread.start();
		} else {
			// For a new id, the photo copy, the face feature and the DAO row are created before
			// the upload. UploadThread2 removes them again if the server refuses.
			copyFile(oldAbsolutePath, newimgpath);
			((IMApplication) getApplicationContext()).mFaceDB.addFace(newimagename, mAFR_FSDKFace);
			MyDataDao.getInstance(EditFaceActivity.this).insert(people);
			UploadThread2 uploadThread2 = new UploadThread2(people);
			uploadThread2.start();
		}

	}

	/**
	 * Runs the detection and extraction chain off the UI thread and reports each outcome to
	 * mUIHandler.
	 */
	public void fsdkface() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// An NV21 frame needs width*height*3/2 bytes: 640x480 gives 460800.
				byte[] data = new byte[mBitmap.getWidth() * mBitmap.getHeight() * 3 / 2];
				ImageConverter convert = new ImageConverter();// 辅助用来将Bitmap转换到YUV
				convert.initial(mBitmap.getWidth(), mBitmap.getHeight(),
						ImageConverter.CP_PAF_NV21);
				convert.convert(mBitmap, data);
				convert.destroy();
				AFD_FSDKEngine engine = new AFD_FSDKEngine();
				AFD_FSDKVersion version = new AFD_FSDKVersion();
				List<AFD_FSDKFace> result2 = new ArrayList<AFD_FSDKFace>();

				// Detection engine setup uses the application id, the detection key and the fixed
				// arguments shown.
				AFD_FSDKError err = engine.AFD_FSDK_InitialFaceEngine(
						FaceDB.appid,
						FaceDB.fd_key, AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
				// The handler finishes the activity on this message, and detection stops here.
				if (err.getCode() != AFD_FSDKError.MOK) {
					Message reg = Message.obtain();
					reg.what = MSG_CODE;
					reg.arg1 = MSG_EVENT_FD_ERROR;
					reg.arg2 = err.getCode();
					mUIHandler.sendMessage(reg);
					return;
				}
				engine.AFD_FSDK_GetVersion(version);
				err = engine.AFD_FSDK_StillImageFaceDetection(data,
						mBitmap.getWidth(), mBitmap.getHeight(),
						AFD_FSDKEngine.CP_PAF_NV21, result2);
				Log.d(TAG, "AFD_FSDK_StillImageFaceDetection =" + err.getCode()
						+ "<" + result2.size());
				// Only the first detected face is used for feature extraction. No face posts
				// MSG_EVENT_NO_FACE instead.
				if (!result2.isEmpty()) {
					AFR_FSDKVersion version1 = new AFR_FSDKVersion();
					AFR_FSDKEngine engine1 = new AFR_FSDKEngine();
					AFR_FSDKFace result1 = new AFR_FSDKFace();
					AFR_FSDKError error1 = engine1.AFR_FSDK_InitialEngine(
							FaceDB.appid, FaceDB.fr_key);
					Log.d("com.arcsoft", "AFR_FSDK_InitialEngine = "
							+ error1.getCode());

					// A recognition-engine setup error posts MSG_EVENT_FR_ERROR with its code in
					// arg2, and the handler then finishes the activity.
					if (error1.getCode() != error1.MOK) {
						Message reg = Message.obtain();
						reg.what = MSG_CODE;
						reg.arg1 = MSG_EVENT_FR_ERROR;
						reg.arg2 = error1.getCode();
						mUIHandler.sendMessage(reg);
					}
					AFR_FSDKError error = engine1.AFR_FSDK_GetVersion(version1);
					Log.d("com.arcsoft", "FR=" + version.toString() + ","
							+ error.getCode());

					error = engine1.AFR_FSDK_ExtractFRFeature(data,
							mBitmap.getWidth(), mBitmap.getHeight(),
							AFR_FSDKEngine.CP_PAF_NV21, new Rect(result2.get(0)
									.getRect()), result2.get(0).getDegree(),
							result1);
					Log.d("com.arcsoft",
							"Face=" + result1.getFeatureData()[0] + ","
									+ result1.getFeatureData()[1] + ","
									+ result1.getFeatureData()[2] + ","
									+ error.getCode());
					if (error.getCode() == error.MOK) {
						// The clone is written here on the worker thread and read on the UI thread
						// by Studyface when the user confirms.
						mAFR_FSDKFace = result1.clone();
						Message reg = Message.obtain();
						reg.what = MSG_CODE;
						reg.arg1 = MSG_EVENT_REG;
						mUIHandler.sendMessage(reg);
					} else {
						Message reg = Message.obtain();
						reg.what = MSG_CODE;
						reg.arg1 = MSG_EVENT_NO_FEATURE;
						mUIHandler.sendMessage(reg);
					}
					error = engine1.AFR_FSDK_UninitialEngine();
					Log.d("com.arcsoft", "AFR_FSDK_UninitialEngine : "
							+ error.getCode());
				} else {
					Message reg = Message.obtain();
					reg.what = MSG_CODE;
					reg.arg1 = MSG_EVENT_NO_FACE;
					mUIHandler.sendMessage(reg);
				}

				// The detection engine is released in both the face and no-face branches. The
				// early return after a failed setup skips this call.
				err = engine.AFD_FSDK_UninitialFaceEngine();
				Log.d(TAG, "AFD_FSDK_UninitialFaceEngine =" + err.getCode());
			}
		});
		thread.start();
	}

	/**
	 * Trims the name and rejects it if empty. Type 0 needs a non-empty valid mobile number. Type 1
	 * keeps the old phone for an existing visitor, or asks the server for a number. Any other
	 * position does nothing.
	 */
	private void clickConfirm() {
		final String newname = etName.getText().toString().trim();
		final int newtype = mType.getSelectedItemPosition();
		if(!"".equals(newname)){
			
			if (newtype == 0) { // 0员工必须输入手机号
				final String newphone = etPhone.getText().toString().trim();
				if (!"".equals(newphone)) {
					if(!StringUtil.isMobile(newphone)){
						Toast.makeText(EditFaceActivity.this, getString(R.string.reg_activity_account_hint), Toast.LENGTH_SHORT).show();
						return;
					}
					queryname(String.valueOf(newtype), newphone, newname, mBitmap);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_no_null), Toast.LENGTH_SHORT).show();
				}
			} else if (newtype == 1) { // 访客
				
				if("1".equals(oldtype))	{ //修改访客名字
					queryname("1", oldphone, newname, mBitmap);
				}else{
					// The number request runs on a new thread, and its reply is handled on the UI
					// thread because queryname may show a dialog.
					new Thread(new Runnable() {
						@Override
						public void run() {
							
							final String result = HttpRequesters.getInstance().PostStudyNumber(new HttpUtils.TimeOutCallBack() {
								
								@Override
								public void callBack() {
									
								}
							});
							Log.e("", "result/="+result);
							runOnUiThread(new Runnable() {
									public void run() {
									if (StringUtil.isEmpty(result)) {
										Toast.makeText(EditFaceActivity.this,
												getResources().getString(R.string.err_http_error),
												Toast.LENGTH_SHORT).show();
									} else {
										// A reply counts as success only if it contains
										// "<status>OK</status>". Its data element is then used as
										// the visitor's phone.
										if (result.contains("<status>OK</status>")) {
											String data = XMLFunctions.getXMLValue(result,"data");
											// An empty data value leaves the screen unchanged and
											// shows no message.
											if (!"".equals(data)) {
												queryname("1", data, newname,mBitmap);
											}
										} else {
											Toast.makeText(
													EditFaceActivity.this,
													getResources()
															.getString(R.string.schedule_attach_overtime),
													Toast.LENGTH_SHORT).show();
										}
	
									}
								}
							});
						
						}
					}).start();
				}
			}
				
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.name_no_null), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called by BaseActivity when connectivity changes, and refreshes the offline banner.
	 */
	@Override
	public void onNetChange(int netMobile) {
		super.onNetChange(netMobile);
		shownetMobile();
	}
	
	/**
	 * A netMobile value of -1 shows the offline banner. Any other value hides it.
	 */
	private void shownetMobile() {
		if(netMobile == -1){
			ll_offline_msg.setVisibility(View.VISIBLE);
		}else{
			ll_offline_msg.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Created on the UI thread in initUI, so these toasts and finish calls run on the main thread.
	 * Every failure event cancels and finishes, and MSG_EVENT_REG changes nothing.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_CODE) {
				if (msg.arg1 == MSG_EVENT_REG) {
					// 提取特征成功，无需处理
				} else if (msg.arg1 == MSG_EVENT_NO_FEATURE) {
					Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.err_msg_connot_FEATURE), Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
				} else if (msg.arg1 == MSG_EVENT_NO_FACE) {
					Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.err_msg_nofind_FEATURE), Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
				} else if (msg.arg1 == MSG_EVENT_FD_ERROR) {
					Toast.makeText(EditFaceActivity.this,  getResources().getString(R.string.err_msg_init_FEATURE) + msg.arg2,Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
				} else if (msg.arg1 == MSG_EVENT_FR_ERROR) {
					Toast.makeText(EditFaceActivity.this,
							 getResources().getString(R.string.err_msg_init_FEATURE) + msg.arg2, Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
				}

			}
		}
	}

	/**
	 * Each selection re-applies the field visibility through showSpinnerSelected.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			showSpinnerSelected(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Sends a name update for an existing user id and applies the server's JSON reply on the UI
	 * thread.
	 */
	public class UploadThread extends Thread {
		private People mPeople;

		private UploadThread(People people) {
			this.mPeople = people;
		}

		@Override
		public void run() {
			super.run();
			// Only the user id and new name are sent. The other fields are passed as empty
			// strings.
			if (!"".equals(mPeople.getImgPath())) {
				// 更新信息
				
				final String result = HttpRequesters.getInstance().updateImg(
						mPeople.getUserid(), "",
						mPeople.getName(), "", "", "", "", new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
								
								
							}
						});
				// The dialog is dismissed on this worker thread before the reply is handled, so it
				// disappears whatever the outcome.
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (StringUtil.isEmpty(result)) {
							Toast.makeText(EditFaceActivity.this,
									getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
							setResult(RESULT_CANCELED);
							finish();
						} else if (String.valueOf(-1001).equals(result)) {// -1001压缩失败
							Toast.makeText(EditFaceActivity.this,
									getResources().getString(R.string.compress_fail_null), Toast.LENGTH_SHORT).show();
							setResult(RESULT_CANCELED);
							finish();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								int resultCode;
								// Code "0" means success: the DAO row keyed by image name gets the
								// new name, and matching peopleface files are renamed.
								if ("0".equals(code)) {
									Log.d("", "ok");
									resultCode = RESULT_OK;
									File file = new File(
											IMApplication.getInstance().Path+ "/peopleface/");
									MyDataDao.getInstance(
											EditFaceActivity.this).update(mPeople.getImgname(),"", "", "",mPeople.getName(), "");
									if (file.exists()) {
										File[] listFiles = file.listFiles();
										// Renaming happens when the folder holds any file.
										if (listFiles.length > 0) {
											for (int i = 0; i < listFiles.length; i++) {
												File f = listFiles[i];
												// For oldtype "2", the first file whose timestamp
												// string equals oldlastModified is renamed and the
												// loop stops. For other types, every file whose name
												// starts with the '#' user id is renamed to the '&'
												// image name plus its index, so entry 2 becomes
												// "P&12_2.jpg".
												if("2".equals(oldtype)){// 匹配时间戳
													String lastModified = String.valueOf(f.lastModified());
													if(lastModified.equals(oldlastModified)){
														File desfile = new File(IMApplication.getInstance().Path + "/peopleface/"+ mPeople.getImgname() + "_" + i + ".jpg");
														f.renameTo(desfile);
														break;
													}
												}else{
													
													if (f.getName().startsWith(mPeople.getUserid())) {
														File desfile = new File(IMApplication.getInstance().Path + "/peopleface/"+ mPeople.getImgname() + "_" + i + ".jpg");
														f.renameTo(desfile);
													}
												}
												
											}
										}
									}
									
									//删除压缩文件
									File zipfile = new File(mPeople.getImgPath().substring(0,mPeople.getImgPath().lastIndexOf("."))+ ".zip");
									// The zip path swaps the image extension: Path/P&12.jpg
									// becomes Path/P&12.zip.
									if(zipfile.exists()){
										zipfile.delete();
									}
									
									Toast.makeText(EditFaceActivity.this,getResources().getString(R.string.study_ok),Toast.LENGTH_SHORT).show();
								} else {
									Log.d("", "nook");
									resultCode = RESULT_CANCELED;
									Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.study_un), Toast.LENGTH_SHORT).show();
									
								}
								setResult(resultCode);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}

	}

	/**
	 * Uploads a newly enrolled face with its id, name, phone, type and image path, then keeps or
	 * rolls back the local records.
	 */
	public class UploadThread2 extends Thread {

		private People mPeople;

		private UploadThread2(People people) {
			this.mPeople = people;
		}

		@Override
		public void run() {
			super.run();
			// The whole request and reply handling sits in one try, so any exception thrown is
			// only printed.
			if (!"".equals(mPeople.getImgPath())) {
				try {
					// 上传学习照片
					final String result = HttpRequesters.getInstance().PostStudy(mPeople.getUserid(), mPeople.getName(),mPeople.getPhone(),mPeople.getType(), mPeople.getImgPath(), new HttpUtils.TimeOutCallBack() {
						
						@Override
						public void callBack() {
							
						}
					});
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							//删除压缩文件
							if(!mPeople.getImgPath().isEmpty()){
								// The zip beside the image is deleted before the reply is checked,
								// so it goes whatever the outcome.
								File deleteFile = new File(mPeople.getImgPath().substring(0,mPeople.getImgPath().lastIndexOf(".")) + ".zip");
								if(deleteFile.exists()){
									deleteFile.delete();
								}
							}
							
							// An empty reply only shows a toast. The local records added by
							// Studyface stay, and the activity stays open.
							if (StringUtil.isEmpty(result)) {
								Toast.makeText(EditFaceActivity.this,
										getResources().getString(R.string.err_http_error),Toast.LENGTH_SHORT).show();
							}else if(String.valueOf(-1001).equals(result)){
								Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.compress_fail_null), Toast.LENGTH_SHORT).show();
								setResult(RESULT_CANCELED);
								finish();
							}else {
								int resultCode;
								// Success is detected by the XML status text, not by JSON as in
								// UploadThread.
								if (result.contains("<status>OK</status>")) {
									Log.d("", "ok");
									resultCode = RESULT_OK;
									File file = new File(IMApplication.getInstance().Path  + "/peopleface/");
									if (file.exists()) {
										File[] listFiles = file.listFiles();
										// Renaming here runs only when the folder holds at least
										// two entries.
										if (listFiles.length > 1) {
											for (int i = 0; i < listFiles.length; i++) {
												File f = listFiles[i];
												
												if("2".equals(oldtype)){// 匹配时间戳
													String lastModified = String.valueOf(f.lastModified());
													if(lastModified.equals(oldlastModified)){
														File desfile = new File(IMApplication.getInstance().Path + "/peopleface/"+ mPeople.getImgname() + "_" + i + ".jpg");
														f.renameTo(desfile);
														break;
													}
												}else{
													
													if (f.getName().startsWith(mPeople.getUserid())) {
														File desfile = new File(IMApplication.getInstance().Path + "/peopleface/" + mPeople.getImgname() + "_" + i + ".jpg");
														f.renameTo(desfile);
													}
												}

											}
										}
									}

									Toast.makeText(EditFaceActivity.this,getResources().getString(R.string.study_ok),Toast.LENGTH_SHORT).show();

								} else {
									Log.d("", "nook");
									// Refusal undoes the new enrolment: it deletes the DAO row if
									// one exists, removes the face DB entry, and deletes the
									// copied jpg.
									resultCode = RESULT_CANCELED;
									if (MyDataDao.getInstance(EditFaceActivity.this).querybyuserid(mPeople.getUserid())) {
										MyDataDao.getInstance(EditFaceActivity.this).delete(mPeople.getImgname());
									}
									((IMApplication) getApplicationContext()).mFaceDB.delete(mPeople.getImgname());
									File delfile = new File(mPeople.getImgPath());
									if (delfile.exists()) {
										delfile.delete();
									}
									Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.study_un), Toast.LENGTH_SHORT).show();
								}
								setResult(resultCode);
								finish();
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

}
