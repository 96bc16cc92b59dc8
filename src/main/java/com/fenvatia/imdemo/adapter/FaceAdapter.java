/*
 * Shows image files as square thumbnails with their names, one FileInfo per row. The constructor
 * copies the files and takes a width whose half sets each image's side. setlist swaps the
 * contents, and getView decodes each file from disk when its row is bound.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetia.hongruan.R;
import com.fenvatia.cc.idcard.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends BaseAdapter {
	private List<FileInfo> mList = new ArrayList<FileInfo>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * A reference width in pixels. Each image is sized to width/2 on both sides, so 720 gives a
	 * 360 by 360 image.
	 */
	private int width;

	public FaceAdapter(Context context,int width, List<FileInfo> list) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mList.addAll(list);
		this.width = width;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.people_face_list_item, null);
			holder.facename = (TextView) convertView.findViewById(R.id.face_name);
			holder.faceImg = (ImageView) convertView.findViewById(R.id.face_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileInfo info = mList.get(position);
		
		// Decodes the whole file at full size on each bind. BitmapFactory returns null for a file
		// it cannot read, which leaves the image empty.
		Bitmap mBitmap = BitmapFactory.decodeFile(info.getAbsolutePath());
		ViewGroup.LayoutParams layoutParams = holder.faceImg.getLayoutParams();
		layoutParams.width = width/2;
		layoutParams.height = width/2;
		holder.faceImg.setLayoutParams(layoutParams);
		holder.faceImg.setImageBitmap(mBitmap);
		holder.facename.setText(info.getName());
		return convertView;
	}

	/**
	 * Replaces the contents in place, so call notifyDataSetChanged afterwards.
	 */
	public void setlist(List<FileInfo> list) {
		mList.clear();
		mList.addAll(list);
	}

	static class ViewHolder {
		public ImageView faceImg;
		public TextView facename;
	}

}
