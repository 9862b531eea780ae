/*
 * Base for the app's activities: stores the screen width on creation and fills the shared title
 * bar with a title and a back area that closes the activity. The title bar views must already
 * exist, so initTopBarForLeft has to run after setContentView.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.brabeno.borrow.R;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

	protected int mScreenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Set in onCreate before subclasses inflate their layouts, so the width is ready for them.
		mScreenWidth = metric.widthPixels;
	}

	/**
	 * 标题栏：标题和返回
	 */
	public void initTopBarForLeft(String title) {
		((TextView) findViewById(R.id.header_htv_subtitle)).setText(title);
		View back = findViewById(R.id.header_layout_leftview_container);
		// Made visible and wired to finish, which closes only this activity and returns to
		// whatever started it.
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
