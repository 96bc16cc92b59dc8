/*
 * Attaches text watchers that undo any edit which adds an emoji, or, on password fields, also a
 * space. Each call adds a new FilterWatcher with its own snapshot, and the singleton itself keeps
 * no state.
 */
package com.fenvatia.cc.idcard.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.fendetia.hongruan.R;

/**
 * 输入框过滤：不允许输入表情（密码框还不允许空格），输入了就退回原来的内容。
 */
public class EditviewTools {

	private static EditviewTools instance;

	private EditviewTools() {
	}

	public static synchronized EditviewTools getInstance() {
		if (instance == null) {
			instance = new EditviewTools();
		}
		return instance;
	}

	/** 普通输入框：不允许表情 */
	public void TextChangedListener(EditText editText) {
		editText.addTextChangedListener(new FilterWatcher(editText, false));
	}

	/** 密码输入框：不允许表情和空格 */
	public void TextChangedListener2(EditText editText) {
		editText.addTextChangedListener(new FilterWatcher(editText, true));
	}

	private static class FilterWatcher implements TextWatcher {
		private final EditText mEt;
		private final boolean mNoSpace;
		private String strBeforeInput;

		FilterWatcher(EditText et, boolean noSpace) {
			this.mEt = et;
			this.mNoSpace = noSpace;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Snapshots the whole text before every change, so a rejected edit can be rolled back
			// in one step.
			strBeforeInput = mEt.getText().toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String strAfterInput = s.toString();
			if (StringUtil.containsEmoji(strAfterInput)) {
				Toast.makeText(mEt.getContext(), mEt.getContext().getString(R.string.contains_emoji),
						Toast.LENGTH_SHORT).show();
				// setText in revert runs this watcher again. beforeTextChanged then records the
				// rejected text, but afterTextChanged sees the restored text, which passes the
				// checks, so this stops after one pass.
				revert();
			} else if (mNoSpace && strAfterInput.contains(" ")) {
				// 空格直接不让输入
				revert();
			}
		}

		private void revert() {
			// Null when no change has been recorded yet; the field is then cleared instead.
			String text = strBeforeInput == null ? "" : strBeforeInput;
			mEt.setText(text);
			// Puts the cursor at the end of the restored text.
			mEt.setSelection(mEt.getText().toString().length());
		}
	}
}
