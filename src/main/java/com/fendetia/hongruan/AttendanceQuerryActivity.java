/*
 * Shows attendance records for a date range the user picks, fetched page by page from a remote
 * service. The two date rows open pickers that write yyyy-MM-dd text into the start and end text
 * views. The query button, pull-to-refresh and load-more all read those texts and pass them, with
 * stored credentials, to querryAttendanceListThread. That method runs the request on a background
 * thread and returns to the UI thread to fill attendanceList, which the adapter displays. The
 * shared page field decides whether a response replaces the list (page 1) or appends to it, and
 * tapping a row opens FaceDetailActivity with that record.
 */
package com.fendetia.hongruan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.ui.xlistview.XListView;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.gate.httptools.XMLFunctions;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.fenvatia.im.model.Enterprise.EnterpriseController;
import com.fenvatia.imdemo.adapter.AttendanceAdapter;
import com.fenvatia.imdemo.view.datetimepicker.DateCallBackListener;
import com.fenvatia.imdemo.view.datetimepicker.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤查询
 */
public class AttendanceQuerryActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String TAG = AttendanceQuerryActivity.class.getSimpleName() ;
	private Button btnAttendanceQuerry;
	private LinearLayout llStartTime, llEndTime;
	private TextView tvStartTime, tvEndTime;
	private XListView lvAttendance;
	private AttendanceAdapter attendanceAdapter;
	/**
	 * Holds every record loaded so far for the current query. The adapter is built on this same
	 * list, so it is only changed on the UI thread and then followed by notifyDataSetChanged.
	 */
	private List<Attendance2> attendanceList = new ArrayList<Attendance2>();
	private String entId = "", userId, userAipimId, loginId = "",
			Password = "";
	private LoadingDialog mDialog;
	/**
	 * One-based page number. The response handler reads it when the result arrives, not the value
	 * that was sent.
	 */
	private int page = 1;
	private int pageSize = 100;
	/**
	 * Must match the text the date pickers write. Query validation parses the date texts with it.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private LinearLayout ll_offline_msg;// 没有网络状态显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_attendance_querry);
		initUI();
	}

	/**
	 * 初始化Ui
	 */
	private void initUI() {
		btnAttendanceQuerry = (Button) findViewById(R.id.btn_querry);
		btnAttendanceQuerry.setOnClickListener(this);
		llStartTime = (LinearLayout) findViewById(R.id.ll_start_time);
		llEndTime = (LinearLayout) findViewById(R.id.ll_end_time);
		llStartTime.setOnClickListener(this);
		llEndTime.setOnClickListener(this);

		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		findViewById(R.id.attendance_back_btn).setOnClickListener(this);
		lvAttendance = (XListView) findViewById(R.id.lv_attendance);
		attendanceAdapter = new AttendanceAdapter(this, attendanceList);
		lvAttendance.setAdapter(attendanceAdapter);
		lvAttendance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The guard skips clicks while nothing is loaded.
				if (attendanceList.size() > 0) {
					// The code treats the clicked position as one past the list index, so position
					// 1 opens attendanceList element 0.
					Attendance2 attendance = attendanceList.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("attendance", attendance);
					intent.setClass(AttendanceQuerryActivity.this,
							FaceDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		lvAttendance.setPullRefreshEnable(true);
		// Load-more stays off until a response reports fewer loaded records than totalSize.
		lvAttendance.setPullLoadEnable(false);
		lvAttendance.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the response handler clear the list before adding the
				// fresh records.
				page = 1;
				querryAttendanceListThread(loginId, Password, tvStartTime
						.getText().toString().trim(), tvEndTime.getText()
						.toString().trim(), String.valueOf(page),
						String.valueOf(pageSize));
			}

			@Override
			public void onLoadMore() {
				// Derives the next page from how many records are held. For example, 100 loaded
				// with pageSize 100 gives page 2, and 250 loaded gives page 3.
				page = attendanceList.size() / pageSize + 1;
				querryAttendanceListThread(loginId, Password, tvStartTime
						.getText().toString().trim(), tvEndTime.getText()
						.toString().trim(), String.valueOf(page),
						String.valueOf(pageSize));
			}

		});
		// Both dates default to today, so an immediate query covers a single day.
		tvStartTime.setText(formatter.format(new Date()));
		tvEndTime.setText(formatter.format(new Date()));

		// The login id is read from the KEY_ENTID preference and sent as the first credential on
		// every request.
		loginId = SharedPreferenceUtil.getStringValue(this,SharedPreferenceUtil.KEY_ENTID, "");
		Password = SharedPreferenceUtil.getStringValue(this,
				SharedPreferenceUtil.KEY_PASSWORD, "");
		
		ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
		// Sets the initial visibility of the offline banner. onNetChange updates it later.
		shownetMobile();
	}

	
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attendance_back_btn:
			AttendanceQuerryActivity.this.finish();
			break;
		case R.id.ll_start_time:// 开始时间
		{
			String start = tvStartTime.getText().toString().trim();
			DatePickerDialog dialog;
			// With a date already shown, the picker opens on that date. Otherwise it uses its own
			// default.
			if (!start.equals("")) {
				dialog = new DatePickerDialog(this,
						com.fenvatia.imdemo.view.datetimepicker.Date.changeStrToTime(start),
						new DateCallBackListener() {

							public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date time) {
								tvStartTime.setText(time.getTimeString());
							}
						}, start, true);
			} else {
				dialog = new DatePickerDialog(this, new DateCallBackListener() {

					public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date time) {
						tvStartTime.setText(time.getTimeString());
					}
				}, true);
			}
			dialog.show();
		}
			break;
		case R.id.ll_end_time:// 结束时间
		{
			String end = tvEndTime.getText().toString().trim();
			if (!end.equals("")) {
				new DatePickerDialog(this,
						com.fenvatia.imdemo.view.datetimepicker.Date.changeStrToTime(end),
						new DateCallBackListener() {

							public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date time) {
								tvEndTime.setText(time.getTimeString());
							}
						}, end, true).show();
			} else {
				DatePickerDialog dialog = new DatePickerDialog(this,
						new DateCallBackListener() {

							public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date time) {
								tvEndTime.setText(time.getTimeString());
							}
						}, true);
				dialog.show();
			}
		}
			break;
		case R.id.btn_querry:// 查询
		{
			// A new query always restarts from the first page so old results are replaced.
			page = 1;
			querryAttendanceListThread(loginId, Password, tvStartTime.getText()
					.toString().trim(), tvEndTime.getText().toString().trim(),
					String.valueOf(page), String.valueOf(pageSize));
		}
			break;

		default:
			break;
		}

	}

	/**
	 * 查询考勤
	 * thread
	 */
	private void querryAttendanceListThread(final String loginId,
			final String Password, final String startDate, final String endDate,
			final String currentPage, final String pagesize) {
		// Both dates must be non-empty. Otherwise only the toast in the else branch is shown and
		// no request is made.
		if (startDate != null && !"".equals(startDate) && endDate != null
				&& !"".equals(endDate)) {
			// 验证开始时间是否大于结束时间
			try {
				// Equal dates pass. Only a start later than the end stops the query. If a date
				// cannot be parsed, the stack trace is printed and the request still goes ahead
				// with that text.
				if (formatter.parse(startDate).getTime() > formatter.parse(
						endDate).getTime()) {
					Toast.makeText(this,
							R.string.attendance_start_more_end_date,
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 弹出dialog
			mDialog = new LoadingDialog(this,
					getString(R.string.bcr_file_progressbar_load_title));
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpRequesters httpRequesters = HttpRequesters.getInstance();
					// The blocking network call runs here, off the UI thread. The timeout callback
					// does nothing, so the outcome is judged only from the returned string.
					final String result = httpRequesters
							.SeachAttendance(new HttpUtils.TimeOutCallBack() {
								@Override
								public void callBack() {
								}
							}, loginId, Password, startDate, endDate, "",
									currentPage, pagesize);
					Log.e("", "seachAttendance/" + result);
					// All view and list updates are posted to the UI thread, because Android views
					// may only be touched there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// Ends both the pull-refresh and load-more animations, whichever one
							// started this request.
							lvAttendance.stopRefresh();
							lvAttendance.stopLoadMore();
							// An empty result means the request produced nothing, so only a
							// network error toast is shown.
							if (StringUtil.isEmpty(result)) {
								Toast.makeText(
										AttendanceQuerryActivity.this,
										getResources().getString(
												R.string.err_http_error),
										Toast.LENGTH_SHORT).show();
							} else {
								// The response is XML whose root element carries the JSON text.
								// A parse failure is shown, and the list is left as it was.
								String json = XMLFunctions.getXMLValue(result, "root");//获取root中的json数据
								JSONObject jo = null;
								try {
									jo = new JSONObject(json);
									String code = jo.getString("code"); //返回码
									// totalSize is read before the code is checked. If it is
									// missing, getLong throws, and the catch shows the parse-error
									// toast.
									long totalSize = jo.getLong("totalSize") ;
									// A non-zero code leaves the list and adapter untouched, with
									// no message beyond the dismissed dialog.
									if ("0".equals(code)) {//返回码为0才正确
										JSONArray jsonArray = jo.getJSONArray("records"); //获得记录json集合
										// The list is cleared only on page 1. Later pages append
										// to what is already there.
										if (page == 1) 
											attendanceList.clear() ;
										if (jsonArray.length() > 0) {//数据
											List<Attendance2> attendanceListTemp = EnterpriseController.getInstance().getAttendanceList(jsonArray) ;
											attendanceList.addAll(attendanceListTemp);
											// Load-more is switched off once the count reaches the
											// server total. For example, with totalSize 250, it
											// stays on after 100 and 200 records and turns off at
											// 250.
											if (attendanceList.size() == totalSize)//已经将所有的数据加载进来了，无需再加载
												lvAttendance.setPullLoadEnable(false);
											else
												lvAttendance.setPullLoadEnable(true);
										} else {
											// The "no data" toast appears for an empty page. On
											// page 1 the list was already cleared, so the view
											// becomes empty.
											Toast.makeText(
													AttendanceQuerryActivity.this,
													R.string.err_no_data,
													Toast.LENGTH_SHORT).show();
										}
										// initUI always creates the adapter, so normally only the
										// update branch runs.
										if (attendanceAdapter == null) {
											attendanceAdapter = new AttendanceAdapter(
													AttendanceQuerryActivity.this,
													attendanceList);
											lvAttendance
													.setAdapter(attendanceAdapter);
										} else {
											Log.e("", "attendanceList/="
													+ attendanceList
													.size());
											attendanceAdapter
													.updateList(attendanceList);
											attendanceAdapter
													.notifyDataSetChanged();
											// 当查询第一页时将listview滚动到第一条
											if (page == 1) {
												// Scrolls back to the top when a fresh query
												// replaces the list.
												lvAttendance.setSelection(0);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(AttendanceQuerryActivity.this,
											R.string.err_sax_error, Toast.LENGTH_SHORT).show();
								}
								
							}
						}
					});
				}
			}).start();
		} else {
			Toast.makeText(this, R.string.attendance_start_or_end_date_null,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    public void onNetChange(int netMobile) {
        // Calls the base implementation first, then redraws the banner from the netMobile value it
        // holds.
        super.onNetChange(netMobile);
        shownetMobile();
    }

    private void shownetMobile() {
        // A netMobile value of -1 shows the offline banner. Any other value hides it.
        if(netMobile == -1)
            ll_offline_msg.setVisibility(View.VISIBLE);
        else
            ll_offline_msg.setVisibility(View.GONE);
    }
	
	
	
	
}
