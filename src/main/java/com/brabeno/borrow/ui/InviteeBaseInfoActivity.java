/*
 * Shows a screen with only the award title bar and reports page start and end to the analytics
 * agent when it resumes and pauses.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;

public class InviteeBaseInfoActivity extends BaseActivity
{
	private final String mPageName = "InviteeBaseInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitee_basicinfo);
		initViews();
	}
	
	private void initViews(){
		initTopBarForLeft(getString(R.string.title_award));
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
}
