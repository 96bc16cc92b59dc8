/*
 * Lists the snapshot images in the "peopleface" folder as a grid, newest first, each labelled as a
 * known person or a stranger. loadData rebuilds the shared mList from the folder and the people
 * table. The adapter is built once over that list and refreshed after EditFaceActivity returns.
 * Tapping a tile passes its FileInfo to EditFaceActivity with flag "1".
 */
package com.fendetia.hongruan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fendetia.hongruan.orm.MyDataDao;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.bean.FileInfo;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.imdemo.adapter.FaceAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 人脸管理：识别时抓拍的人脸（peopleface/ 下）。
 * 认出的人存为 "<imgname>_<时间>.jpg"，陌生人存为 "@<时间>.jpg"。
 */
public class FaceManageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final int REQUEST_CODE_EDIT = 1;
	private GridView mGridView;
	private FaceAdapter mAdapter;
	/**
	 * The same list object is cleared and refilled on every reload and is also the list handed to
	 * the adapter.
	 */
	private List<FileInfo> mList = new ArrayList<FileInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_list);
		findViewById(R.id.attendance_back_btn).setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gv_attendance);
		mGridView.setOnItemClickListener(this);
		// Runs before the adapter is created, so the first layout already shows the images.
		loadData();
		mAdapter = new FaceAdapter(this, getResources().getDisplayMetrics().widthPixels, mList);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * 读 peopleface/ 下的抓拍图，新的在前。认出的人从数据库取名字、手机号和类型，
	 * 数据库里找不到的（已删除或别的企业的人）不显示。
	 */
	private void loadData() {
		mList.clear();
		File[] files = new File(IMApplication.getInstance().Path + "/peopleface/").listFiles();
		if (files == null) {
			return;
		}
		// The whole table is loaded once, then each file is matched against it by a linear scan.
		List<People> peoples = MyDataDao.getInstance(this).queryAll();
		for (File f : files) {
			String fileName = f.getName();
			if (!f.isFile() || !fileName.endsWith(".jpg")) {
				continue;
			}
			FileInfo info = new FileInfo();
			if (fileName.startsWith("@")) {
				// 陌生人
				info.setName(getString(R.string.moshengren));
				info.setType("2");
				info.setPhone("");
			} else {
				// A known-person file without '_' cannot be split into imgname and time, so it is
				// not shown.
				if (fileName.lastIndexOf("_") < 0) {
					continue;
				}
				// lastIndexOf keeps underscores inside the imgname: "a_b&c_123.jpg" gives imgname
				// "a_b&c".
				String imgname = fileName.substring(0, fileName.lastIndexOf("_"));
				People people = null;
				for (People p : peoples) {
					if (imgname.equals(p.getImgname())) {
						people = p;
						break;
					}
				}
				if (people == null) {
					continue;
				}
				info.setName(people.getName());
				info.setPhone(people.getPhone());
				// 与编辑页一致：有效手机号为员工，否则为访客
				info.setType(StringUtil.isMobile(people.getPhone()) ? "0" : "1");
			}
			info.setAbsolutePath(f.getAbsolutePath());
			info.setLastModified(f.lastModified());
			mList.add(info);
		}
		// The sort is stable, so files with equal times keep their directory order.
		Collections.sort(mList, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo lhs, FileInfo rhs) {
				long l = lhs.getLastModified();
				long r = rhs.getLastModified();
				// Compares instead of subtracting, which avoids overflow when a long difference is
				// cast to int. A larger lastModified sorts first.
				return l < r ? 1 : (l > r ? -1 : 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attendance_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EditFaceActivity.class);
		intent.putExtra("flag", "1");
		intent.putExtra("fileInfo", (FileInfo) mAdapter.getItem(position));
		startActivityForResult(intent, REQUEST_CODE_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code, including a cancelled edit.
		if (requestCode == REQUEST_CODE_EDIT) {
			// 编辑后文件可能被改名，重新读取
			loadData();
			mAdapter.setlist(mList);
			mAdapter.notifyDataSetChanged();
		}
	}
}
