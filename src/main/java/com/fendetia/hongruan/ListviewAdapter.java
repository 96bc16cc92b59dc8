/*
 * Adapter for a list of People rows that shows each person's avatar file and name. updateList
 * swaps in a copy of the caller's list, and the list redraws only after notifyDataSetChanged.
 * getView reuses row views through a ViewHolder stored in the tag and decodes the image file again
 * on every bind.
 */
package com.fendetia.hongruan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员列表的行：头像和名字。
 */
public class ListviewAdapter extends BaseAdapter {
	private List<People> mList = new ArrayList<People>();
	private LayoutInflater mInflater;
	private Handler mHandler;

	public ListviewAdapter(Context context, Handler handler) {
		this.mHandler = handler;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 复制一份列表，调用方之后改动自己的列表不影响这里。
	 */
	public void updateList(List<People> list) {
		// The copy also means later changes to the caller's list stay invisible here until the
		// next call.
		mList = new ArrayList<People>(list);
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
		// The position is used as the id, so ids do not follow a person when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their child views are cached in the tag. Recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		People people = mList.get(position);
		// 图片不存在或读不出时用默认头像
		Bitmap bitmap = null;
		if (people.getImgPath() != null) {
			bitmap = BitmapFactory.decodeFile(people.getImgPath());
		}
		// Both branches set an image, so a recycled row never keeps the previous person's picture.
		if (bitmap != null) {
			holder.head.setImageBitmap(bitmap);
		} else {
			holder.head.setImageResource(R.drawable.default_avatar);
		}
		holder.name.setText(people.getName());
		return convertView;
	}

	static class ViewHolder {
		public ImageView head;
		public TextView name;
	}
}
