/*
 * Hosts three fragments in one container and switches between them with three tab buttons.
 * initViews collects the buttons in mTabs, marks the first one selected and calls initTabs, which
 * adds all three fragments and leaves only the first shown. onTabSelect maps the clicked button's
 * id to an index, hides the fragment at currentTabIndex, shows the one at index and moves the
 * selected state. This means mTabs and mFragments must keep the same order.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.fragment.HasRecycledFragment;
import com.brabeno.borrow.fragment.RecycledFragment;
import com.brabeno.borrow.fragment.SelfRecycledProjectFragment;

public class SelfInvestActivity extends BaseActivity {

	private SelfRecycledProjectFragment mSelfProjectFragment;

	private RecycledFragment mSelfEarnFragment;

	private HasRecycledFragment mSelfInfoFragment;

	private Button[] mTabs;

	private Fragment[] mFragments;

	private final String mPageName = "SelfInvestActivity";

	/**
	 * index holds the tab chosen by the latest click; an id that matches no case leaves it at its
	 * previous value.
	 */
	private int index;

	/**
	 * currentTabIndex starts at 0, which matches the first fragment shown by initTabs.
	 */
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_invest);
		initViews();
	}

	/**
	 * 初始化控件信息
	 */
	private void initViews() {
		initTopBarForLeft("投资列表");
		mTabs = new Button[3];
		mTabs[0] = (Button) findViewById(R.id.btn_project);
		mTabs[1] = (Button) findViewById(R.id.btn_earn);
		mTabs[2] = (Button) findViewById(R.id.btn_info);
		mTabs[0].setSelected(true);
		initTabs();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * 初始化选项卡
	 */
	private void initTabs() {
		mSelfProjectFragment = new SelfRecycledProjectFragment();
		mSelfEarnFragment = new RecycledFragment();
		mSelfInfoFragment = new HasRecycledFragment();
		mFragments = new Fragment[] { mSelfProjectFragment, mSelfEarnFragment,
				mSelfInfoFragment };
		// All three fragments are added in one transaction, so later switches only need to hide
		// and show. The chained hides followed by a single show leave only the first fragment
		// visible.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.self_invest_container, mSelfProjectFragment)
				.add(R.id.self_invest_container, mSelfEarnFragment)
				.add(R.id.self_invest_container, mSelfInfoFragment)
				.hide(mSelfProjectFragment).hide(mSelfInfoFragment)
				.hide(mSelfEarnFragment).show(mSelfProjectFragment).commit();
	}

	/**
	 * 选项卡的点击事件
	 */
	public void onTabSelect(View view) {

		switch (view.getId()) {
		case R.id.btn_project:
			index = 0;
			break;
		case R.id.btn_earn:
			index = 1;
			break;
		case R.id.btn_info:
			index = 2;
			break;

		}
		// Clicking the tab already shown skips the transaction but still resets the selected
		// state.
		if (currentTabIndex != index) {

			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(mFragments[currentTabIndex]);
			if (!mFragments[index].isAdded()) {
				trx.add(R.id.fragment_container, mFragments[index]);
			}
			trx.show(mFragments[index]).commit();
		}
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}
}
