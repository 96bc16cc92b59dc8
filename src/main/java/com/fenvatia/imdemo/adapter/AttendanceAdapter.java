/*
 * Binds attendance records to list rows. Each row shows the person's name, the add time formatted
 * as yyyy-MM-dd HH:mm:ss and an in/out status. The adapter fills its own copy of the records in
 * the constructor and replaces them in updateList. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetia.hongruan.R;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.fenvatia.imdemo.view.datetimepicker.Time;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAdapter extends BaseAdapter{
	/**
	 * A private copy, so later changes to the caller's list are not seen until updateList is
	 * called.
	 */
	private List<Attendance2> mList = new ArrayList<Attendance2>();
	private LayoutInflater mInflater;
	private Context mContext;
	public AttendanceAdapter(Context context,List<Attendance2>list){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mList.addAll(list);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so the layout is inflated once and
		// its child views are cached in the tag. Otherwise the cached holder is reused without any
		// findViewById calls.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.attendance_list_item,null);
			holder.attendanceType = (TextView) convertView.findViewById(R.id.attendance_type);
			holder.attendanceDate = (TextView) convertView.findViewById(R.id.attendance_date);
			holder.attendanceAddr = (TextView) convertView.findViewById(R.id.attendance_addr);
			holder.rightFlag = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Attendance2 attendance = mList.get(position);
		holder.attendanceType.setText("姓名 :"+attendance.getName());
		
		String date = Time.transferLongToDate("yyyy-MM-dd HH:mm:ss", attendance.getAdd_time());
		holder.attendanceDate.setText("时间 :"+date);
		holder.attendanceAddr.setVisibility(View.GONE);
		// Position "1" shows the entering text, "0" shows the leaving text, and any other value is
		// shown as it is.
		if("1".equals(attendance.getPosition())){
			holder.attendanceAddr.setText("状态:进门");
		}else if("0".equals(attendance.getPosition())){
			holder.attendanceAddr.setText("状态:出门");
		}else{
			holder.attendanceAddr.setText(attendance.getPosition());
		}
		return convertView;
	}
	
	/**
	 * Replaces the contents, not the list reference. The caller still has to call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void updateList(List<Attendance2> list) {
		mList.clear();
		mList.addAll(list);
	}

	static class ViewHolder{
		public TextView attendanceType;
		public TextView attendanceDate;
		public TextView attendanceAddr;
		public ImageView rightFlag;
	}


}
