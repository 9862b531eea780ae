/*
 * Base for the app's fragments. It records the screen width once the host activity exists and
 * finds views inside the fragment's own layout. It fills the shared title bar and runs code either
 * on the UI thread or on a new background thread.
 */
package com.brabeno.borrow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.brabeno.borrow.R;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

	protected int mScreenWidth;

	/** 子类可直接发消息的主线程Handler（RecordFragment用） */
	protected Handler handler = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		// getActivity is available from onActivityCreated on, so the width is read here rather
		// than at construction.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
	}

	public View findViewById(int id) {
		// getView is null before onCreateView returns and after the view is destroyed, so this
		// lookup works only while the view exists.
		return getView().findViewById(id);
	}

	/**
	 * 标题栏：只有标题
	 */
	public void initTopBarForOnlyTitle(String title) {
		((TextView) findViewById(R.id.header_htv_subtitle)).setText(title);
		// Hides the left container so the bar shows the title alone.
		findViewById(R.id.header_layout_leftview_container).setVisibility(View.GONE);
	}

	public void runOnUiThread(Runnable runnable) {
		getActivity().runOnUiThread(runnable);
	}

	public void runOnWorkThread(Runnable runnable) {
		// Each call starts a new, unpooled thread; the runnable must not touch views directly and
		// should post results through runOnUiThread or handler.
		new Thread(runnable).start();
	}
}
