package com.fendetia.hongruan;

import android.os.Bundle;
import android.view.View;

import com.fenvatia.android.base.BaseActivity;

/**
 * 帮助页面。
 */
public class HelpListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_list);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
