/*
 * Recognises the front of an ID card away from the UI thread and reports back through setResult. A
 * worker thread creates the head and cut image paths and runs OcrEngine on the JPEG bytes. It then
 * posts to the UI thread, where finishWith either packs the card fields and paths into the result
 * Intent or reports failure.
 */
package com.fenvatia.android.idcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fendetia.hongruan.R;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.cc.idcard.utils.Utils;

/**
 * 识别 Intent 里 "idcardA"（身份证正面 JPEG）并返回结果：
 * RESULT_RECOG_SUCCESS 带 "idcard"、"headimg"、"cutImgPath"，否则 RESULT_RECOG_FAILED。
 */
public class ARecognize extends BaseActivity {
	private static final String TAG = "ARecognize";
	private byte[] idcardA;
	private String headPath;
	private String cutImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_layout);
		idcardA = getIntent().getByteArrayExtra("idcardA");
		if (idcardA == null) {
			setResult(RESULT_RECOG_FAILED);
			finish();
			return;
		}
		// 识别耗时，放到子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				IDCard card = null;
				try {
					// These fields are written on the worker thread and read in finishWith;
					// posting through runOnUiThread makes the writes visible there.
					headPath = Utils.newHeadPath();
					cutImgPath = Utils.newCutimgPath();
					card = new OcrEngine().recognize(ARecognize.this, idcardA, null, headPath,
							cutImgPath);
				} catch (Exception e) {
					// Any exception leaves card null, which finishWith reports as a failed
					// recognition.
					Log.e(TAG, "recognize", e);
				}
				final IDCard result = card;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishWith(result);
					}
				});
			}
		}).start();
	}

	private void finishWith(IDCard card) {
		// Only a non-null card with status 1 counts as success; any other status returns
		// RESULT_RECOG_FAILED with no data.
		if (card != null && card.getRecogStatus() == 1) {
			MyIdCardInfo idCardInfo = new MyIdCardInfo();
			idCardInfo.setName(card.getName());
			idCardInfo.setSex(card.getSex());
			idCardInfo.setFolk(card.getEthnicity());
			idCardInfo.setBirthday(card.getBirth());
			idCardInfo.setAddress(card.getAddress());
			idCardInfo.setIdNumber(card.getCardNo());
			idCardInfo.setIssueAuthority(card.getAuthority());
			idCardInfo.setValidPeriod(card.getPeriod());
			Intent data = new Intent();
			data.putExtra("idcard", idCardInfo);
			data.putExtra("headimg", headPath);
			data.putExtra("cutImgPath", cutImgPath);
			setResult(RESULT_RECOG_SUCCESS, data);
		} else {
			setResult(RESULT_RECOG_FAILED);
		}
		finish();
	}
}
