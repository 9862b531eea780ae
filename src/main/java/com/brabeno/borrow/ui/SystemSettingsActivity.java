/*
 * Lets the user switch push-notification vibration and sound on or off. initViews sets both
 * switches from the values NotificationUtil returns. Each switch's listener then writes its new
 * state straight back through that same NotificationUtil instance.
 */
package com.brabeno.borrow.ui;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.borrow.R;
import com.brabeno.borrow.utils.NotificationUtil;
import com.brabeno.borrow.view.SwitchButton;

public class SystemSettingsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_settings);
		initViews();

	}

	private void initViews() {
		initTopBarForLeft(getString(R.string.system_setting));
		shakeSwithch=(SwitchButton) findViewById(R.id.shakeSwithch);
		shakeSwithch.setOnSwitchListner(new shakeChanged());
		voiceSwitch=(SwitchButton) findViewById(R.id.voiceSwitch);
		voiceSwitch.setOnSwitchListner(new voiceChanged());
		// notificationUtil is created before setOn and before any listener can use it. That order
		// matters because setOn reads from it and both listeners write to it.
		notificationUtil=new NotificationUtil(SystemSettingsActivity.this);
		shakeSwithch.setOn(notificationUtil.getShake());
		voiceSwitch.setOn(notificationUtil.getVoice());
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
	 * 推送震动
	 */
	private class shakeChanged implements SwitchButton.SwitchChangedListner{

		/**
		 * viewId is not used, because each listener class is attached to exactly one switch.
		 */
		@Override
		public void switchChanged(Integer viewId, boolean isOn) {
			notificationUtil.setShake(isOn);
		}
		
	}
	
	/**
	 * 推送声音
	 */
	private class voiceChanged implements SwitchButton.SwitchChangedListner{

		@Override
		public void switchChanged(Integer viewId, boolean isOn) {
			notificationUtil.setVoice(isOn);
		}
		
	}

	private final String mPageName = "SystemSettingsActivity";

	private SwitchButton shakeSwithch;
	private SwitchButton voiceSwitch;
	/**推送设置工具类*/
	private NotificationUtil notificationUtil;

}
