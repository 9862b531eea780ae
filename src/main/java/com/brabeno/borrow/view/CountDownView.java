/*
 * A Chronometer reused as a countdown. Its once-per-second tick listener decrements the remaining
 * seconds in mNextTime and replaces the text with a day, hour, minute and second breakdown.
 * initTime sets the start value without starting, reStart starts the ticking, and the completion
 * listener fires once when the count reaches zero.
 */
package com.brabeno.borrow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class CountDownView extends Chronometer {

	/**
	 * mTime keeps the last start value for reStart(-1), and mNextTime holds the seconds still to
	 * show.
	 */
	private long mTime, mNextTime;
	private OnTimeCompleteListener mOnTimeCompleteListener;

	public interface OnTimeCompleteListener {
		public void onTimeComplete();
	}

	public CountDownView(Context context) {
		this(context, null);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnChronometerTickListener(listener);
	}

	// -1 restarts from the last initial time
	public void reStart(long time_s) {
		if (time_s == -1) {
			mNextTime = mTime;
		} else {
			mNextTime = time_s;
			mTime = time_s;
		}
		this.start();
	}

	public void reStart() {
		this.reStart(-1);
	}

	public void setTimeFormat(String format) {
	}

	public void initTime(long time_s) {
		mNextTime = time_s;
		mTime = time_s;
		updateTimeText();
	}

	public void initTime(long time_m, long time_s) {
		long time = 60 * time_m + time_s;
		this.initTime(time);
	}

	/**
	 * Folds the hours into minutes and defers, so 1 h 2 m 3 s becomes 62 minutes and then 3723
	 * seconds.
	 */
	public void initTime(long time_h, long time_m, long time_s) {
		long time = 60 * time_h + time_m;
		this.initTime(time, time_s);
	}

	public void initTime(long time_d, long time_h, long time_m, long time_s) {
		long time = 24 * time_d + time_h;
		this.initTime(time, time_m, time_s);
	}

	private void updateTimeText() {
		this.setText(formatTimes(mNextTime));
	}

	private OnChronometerTickListener listener = new OnChronometerTickListener() {

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			// Reaching zero stops the chronometer and notifies once. A negative value, such as one
			// passed to initTime, is clamped to zero without notifying.
			if (mNextTime <= 0) {
				if (mNextTime == 0) {
					stop();
					if (null != mOnTimeCompleteListener)
						mOnTimeCompleteListener.onTimeComplete();
				}
				mNextTime = 0;
				updateTimeText();
			} else {
				mNextTime--;
				updateTimeText();
			}
		}
	};

	/**
	 * For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
	 */
	private static String formatTimes(long time_s) {
		int day = (int) (time_s / (60 * 60 * 24));
		int hour = (int) ((time_s - day * (60 * 60 * 24)) / (3600));
		int minute = (int) ((time_s - day * 60 * 60 * 24 - hour * 3600) / (60));
		int second = (int) (time_s % 60);
		return day + "天" + hour + "小时" + minute + "分钟" + second + "秒";
	}

	public void setOnTimeCompleteListener(
			OnTimeCompleteListener onTimeCompleteListener) {
		mOnTimeCompleteListener = onTimeCompleteListener;
	}

}
