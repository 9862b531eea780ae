/*
 * Hosts the four main tabs. All four fragments are added at start and only the first is shown.
 * Switching hides the current fragment and shows the new one instead of replacing it, so each
 * fragment keeps its state. index is the tab just chosen and currentTabIndex is the tab on screen;
 * the Button and Fragment arrays share positions 0 to 3. The last tab needs sign-in: tapping it
 * while signed out opens LoginActivity instead, and onResume moves back to the first tab if the
 * user signed out while on it.
 */
package com.brabeno.borrow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.BorrowApplication;
import com.brabeno.borrow.R;
import com.brabeno.borrow.fragment.DebtFragment;
import com.brabeno.borrow.fragment.HomeFragment;
import com.brabeno.borrow.fragment.ProjectFragment;
import com.brabeno.borrow.fragment.SelfFragment;

/**
 * 主页：首页、投资、债权、我的
 */
public class HomeActivity extends BaseActivity {

	private Button[] mTabs;

	private Fragment[] mFragments;

	private final String mPageName = "HomeActivity";

	private int index;

	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initViews();
	}

	private void initViews() {
		// Button order must match the fragment order in initTabs, since both arrays are indexed by
		// the same tab number.
		mTabs = new Button[4];
		mTabs[0] = (Button) findViewById(R.id.btn_home);
		mTabs[1] = (Button) findViewById(R.id.btn_invest);
		mTabs[2] = (Button) findViewById(R.id.btn_debt);
		mTabs[3] = (Button) findViewById(R.id.btn_self);
		mTabs[0].setSelected(true);
		initTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 退出登录后回到首页
		if (currentTabIndex == 3 && !BorrowApplication.getInstance().isSignIn()) {
			// Passes the first tab's button, so onTabSelect resolves index 0 from its id and runs
			// the usual hide and show.
			onTabSelect(mTabs[0]);
		}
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
		mFragments = new Fragment[] { new HomeFragment(), new ProjectFragment(),
				new DebtFragment(), new SelfFragment() };
		// Adding all four, hiding all four and then showing the first, in one transaction, leaves
		// exactly one fragment visible at start.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, mFragments[0])
				.add(R.id.fragment_container, mFragments[1])
				.add(R.id.fragment_container, mFragments[2])
				.add(R.id.fragment_container, mFragments[3])
				.hide(mFragments[0]).hide(mFragments[1])
				.hide(mFragments[2]).hide(mFragments[3])
				.show(mFragments[0]).commit();
	}

	/**
	 * 选项卡的点击事件
	 */
	public void onTabSelect(View view) {

		// The view id maps to a tab number; an id that matches no case leaves index at its
		// previous value.
		switch (view.getId()) {
		case R.id.btn_home:
			index = 0;
			break;
		case R.id.btn_invest:
			index = 1;
			break;
		case R.id.btn_debt:
			index = 2;
			break;
		case R.id.btn_self:
			// 未登录时先登录
			if (!BorrowApplication.getInstance().isSignIn()) {
				// Returns before touching index, so the visible tab and its highlight stay as they
				// were.
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			index = 3;
			break;

		}
		// Tapping the tab already on screen skips the transaction.
		if (currentTabIndex != index) {

			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(mFragments[currentTabIndex]);
			// initTabs already added all four, so this add runs only for a fragment not yet in the
			// manager.
			if (!mFragments[index].isAdded()) {
				trx.add(R.id.fragment_container, mFragments[index]);
			}
			trx.show(mFragments[index]).commit();
		}
		// The old highlight is cleared before the new one is set, so one button stays selected;
		// when index equals currentTabIndex, the same button ends up selected.
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}
}
