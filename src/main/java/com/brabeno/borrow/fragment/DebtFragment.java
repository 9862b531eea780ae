/*
 * Builds the debt-transfer screen: a ViewPager of three child fragments (transferable,
 * transferring, record) under three tab buttons and a sliding underline image. Tapping a button
 * moves the pager to the matching page. Any page selection, by tap or swipe, slides the underline
 * from its last tab to the new one and restyles the buttons through setbtn. onActivityCreated runs
 * initViews first, because initSlidebar and initFragment use the views it finds. The underline
 * width is derived from mScreenWidth.
 */
package com.brabeno.borrow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.FragmentAdapter;
import com.brabeno.borrow.adapter.RecordAdapter;
import com.brabeno.borrow.adapter.TransferableAdapter;
import com.brabeno.borrow.adapter.TransferingAdapter;
import com.brabeno.borrow.bean.ClaimsInfo;
import com.brabeno.borrow.bean.ClaimsInfoing;
import com.brabeno.borrow.bean.UndertakeInfo;
import com.brabeno.borrow.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 债权转让页面
 */
public class DebtFragment extends BaseFragment implements View.OnClickListener {
//	可转让的button
	private Button btn_transferable;
//	转让中的
	private Button btn_transfering;
//	转让记录
	private Button btn_record;
//	滑动游标
	private ImageView mSlidebar;
	
	private ViewPager mViewPager;
	
	/**
	 * One third of the screen width: both the underline's width and the distance it moves per
	 * page.
	 */
	private int slidebarWidth;
	
	/**
	 * oldindex is the tab the underline currently rests on and is the start point of the next
	 * animation.
	 */
	private int nowindex, oldindex;
	
	private XListView mTransferinglist;
	private XListView mTransferablelist;
	private XListView mRecordlist;
	
	private View mTransferingView;
	private View mTransferaView;
	private View mRecordView;
	
	private TransferingAdapter transferingAdapter;
	private TransferableAdapter transferableAdapter;
	private RecordAdapter recordAdapter;
	
	private List<View> views;
	private int typeproject = 1;
	private List<ClaimsInfo> mTransferaList = new ArrayList<ClaimsInfo>();
	private List<ClaimsInfoing> mTransferingList = new ArrayList<ClaimsInfoing>();
	private List<UndertakeInfo> mRecordList = new ArrayList<UndertakeInfo>();
	private boolean clear;
	private final static int mCount = 10;
	private Fragment[] mFragments;
	private RecordFragment mRecordFragment;
	private TransferableFragment mTransferableFragment;
	private TransferingFragment mTransferingFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_debt, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initSlidebar();
		initFragment();
	}
	private void initViews(){
		initTopBarForOnlyTitle(getActivity().getString(R.string.title_debt));
		btn_transferable = (Button) findViewById(R.id.btn_transferable);
		btn_transfering = (Button) findViewById(R.id.btn_transfering);
		btn_record = (Button) findViewById(R.id.btn_record);
		mSlidebar = (ImageView) findViewById(R.id.slide_bar);
		mViewPager = (ViewPager) findViewById(R.id.debtvp);
		// The first button starts selected to match page 0, which the pager shows first.
		btn_transferable.setSelected(true);
		btn_transferable.setOnClickListener(this);
		btn_transfering.setOnClickListener(this);
		btn_record.setOnClickListener(this);
	}

	private void initFragment(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		mTransferableFragment = new TransferableFragment();
		fragments.add(mTransferableFragment);
		mTransferingFragment = new TransferingFragment();
		fragments.add(mTransferingFragment);
		mRecordFragment = new RecordFragment();
		fragments.add(mRecordFragment);
		FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(),
				fragments);
		mViewPager.setAdapter(adapter);

		// Page indexes follow the order the fragments were added above: 0 transferable, 1
		// transferring, 2 record.
		mViewPager.setOnPageChangeListener(new mOnPageChangeListener());

		// A limit equal to the page count keeps all three fragments alive, so switching tabs does
		// not rebuild them.
		mViewPager.setOffscreenPageLimit(fragments.size());
	}

	//初始化游标
	private void initSlidebar(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidebar.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives a 360-pixel underline.
		params.width = mScreenWidth /3;
		mSlidebar.setLayoutParams(params);
		//游标宽度为屏幕宽度的三分之一
		slidebarWidth = mScreenWidth /3;
		mSlidebar.setVisibility(View.VISIBLE);
	}

	// 设置点击界面后文字的颜色
	public void setbtn(Button btn) {
		btn_transferable.setTextColor(getResources().getColor(R.color.home_color_bottom_text_normal));
		btn_transferable.setSelected(false);
		btn_transfering.setTextColor(getResources().getColor(R.color.home_color_bottom_text_normal));
		btn_transfering.setSelected(false);
		btn_record.setTextColor(getResources().getColor(R.color.home_color_bottom_text_normal));
		btn_record.setSelected(false);
		btn.setTextColor(getResources().getColor(R.color.home_color_bottom_text_press1));
		btn.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_transferable:
			// Only the page is changed here; the underline and button styling follow from
			// onPageSelected.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.btn_transfering:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.btn_record:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		
	}
	private class mOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			nowindex = position;
			// Moves from oldindex to the new position in tab-width steps, e.g. page 0 to page 2 at
			// width 360 goes from x=0 to x=720.
			Animation animation = new TranslateAnimation(
					oldindex * (slidebarWidth), position
							* (slidebarWidth), 0, 0);
			// fillAfter keeps the underline at its end point, because the animation does not move
			// the view's layout position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mSlidebar.startAnimation(animation);
			// Saved so the next selection animates from this tab.
			oldindex = nowindex;
			if (position == 0) {
				setbtn(btn_transferable);
			}else if (position == 1) {
				setbtn(btn_transfering);
			}else if (position == 2) {
				setbtn(btn_record);
			} 
		}

	}
}
