/*
 * Shows one project as three swipeable tabs (info, warnings and buy records), with three buttons
 * above them and an indicator bar that slides under the selected tab. onCreate must find the views
 * first, then size the bar from the screen width, then read the "id" extra, and only then build
 * the fragments, which receive that id as "mid". A button click only calls setCurrentItem on the
 * pager. The page-change listener then moves the bar and restyles the buttons, so clicks and
 * swipes share one path.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.adapter.FragmentAdapter;
import com.brabeno.borrow.fragment.BuyRecordFragment;
import com.brabeno.borrow.fragment.InfoFragment;
import com.brabeno.borrow.fragment.WarnFragment;

import java.util.ArrayList;
import java.util.List;

public class InvestActivity extends BaseActivity implements View.OnClickListener{
	
	private String id=null;
	private Button btn_info;
	private Button btn_warn;
	private Button btn_buyrecord;
	private ImageView mSlidebar;
	/**
	 * slidebarWidth is one third of the screen width in pixels. oldindex is the tab the bar
	 * currently sits under, and it is the start point of the next slide.
	 */
	private int slidebarWidth,oldindex,nowindex;
	
	private ViewPager mViewPager;
	private InfoFragment mInfoFragment;
	private WarnFragment mWarnFragment;
	private BuyRecordFragment mBuyRecordFragment;
	private final String mPageName = "InvestActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest);
		initViews();
		initSlidebar();
		// Read before initFragment, which copies it into the fragment arguments.
		id = (String) getIntent().getExtras().get("id");
		initFragment();
	}
	
    /**
     * 方法：初始化控件
     */
	private void initViews(){
		initTopBarForLeft(getString(R.string.title_info_project));
		btn_info = (Button)findViewById(R.id.btn_info);
		btn_warn = (Button)findViewById(R.id.btn_warn);
		btn_buyrecord = (Button)findViewById(R.id.btn_buyrecord);
		mSlidebar = (ImageView) findViewById(R.id.slide_bar);
		mViewPager = (ViewPager) findViewById(R.id.investvp);
		// Only the info button is marked selected here. The pager starts on page 0 and its
		// listener is attached later, so no onPageSelected call sets up the first tab.
		btn_info.setSelected(true);
		btn_info.setOnClickListener(this);
		btn_warn.setOnClickListener(this);
		btn_buyrecord.setOnClickListener(this);
	}

	private void initFragment(){
		// One Bundle is shared by the info and buy-record fragments. The warn fragment gets no
		// arguments.
		Bundle bundle = new Bundle();
		bundle.putString("mid", id);
		List<Fragment> fragments = new ArrayList<Fragment>();
		
		mInfoFragment = new InfoFragment();
		mInfoFragment.setArguments(bundle);
		fragments.add(mInfoFragment);
		mWarnFragment = new WarnFragment();
		fragments.add(mWarnFragment);
		mBuyRecordFragment = new BuyRecordFragment();
		mBuyRecordFragment.setArguments(bundle);
		fragments.add(mBuyRecordFragment);
		
		// With three pages, a limit of 3 keeps every fragment alive, so swiping back and forth
		// never recreates them.
		mViewPager.setOffscreenPageLimit(3);
		
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);	
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new mOnPageChangeListener());
	}
	
    private class mOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			nowindex = position;
			// slide the indicator bar from the previous tab to the selected one
			Animation animation = new TranslateAnimation(oldindex * slidebarWidth, slidebarWidth * position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			mSlidebar.startAnimation(animation);
			// Must run after the animation is built, which still needs the previous index as its
			// start.
			oldindex = nowindex;
			if(position==0){
				setbtn(btn_info);
			}else if(position==1){
				setbtn(btn_warn);
			}else if(position==2){
				setbtn(btn_buyrecord);
			}
		}
    	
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
   
	private void initSlidebar(){
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidebar.getLayoutParams();
	    // Integer division, so 1080 gives 360 and any remainder is dropped. The cast needs the
	    // bar's parent to be a RelativeLayout.
	    params.width = mScreenWidth / 3;
	    mSlidebar.setLayoutParams(params);
		slidebarWidth = mScreenWidth / 3;
		mSlidebar.setVisibility(View.VISIBLE);
	}
    
    /**
     * Resets all three buttons to the normal colour and unselected, then highlights only the
     * button passed in. That leaves exactly one tab active.
     */
    public void setbtn(Button btn){
    	btn_info.setTextColor(getResources().getColor(R.color.home_color_bottom_text_normal));
		btn_info.setSelected(false);
		btn_warn.setTextColor(getResources().getColor(R.color.home_color_bottom_text_normal));
		btn_warn.setSelected(false);
		btn_buyrecord.setTextColor(getResources().getColor(R.color.home_color_bottom_text_normal));
		btn_buyrecord.setSelected(false);
		btn.setTextColor(getResources().getColor(R.color.home_color_bottom_text_press1));
		btn.setSelected(true);
    }

	@Override
	public void onClick(View arg0) {
		// This local id shadows the project id field.
		int id = arg0.getId();
		switch (id) {
			case R.id.btn_info:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.btn_warn:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.btn_buyrecord:
				mViewPager.setCurrentItem(2);
				break;
			default:
				break;
		}
		
	}
}
