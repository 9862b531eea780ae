package com.brabeno.borrow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch drawn as a track with a knob; a tap toggles it and tells the listener. */
public class SwitchButton extends View {

	public interface SwitchChangedListner {
		void switchChanged(Integer viewId, boolean isOn);
	}

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isOn;
	private SwitchChangedListner listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOn(boolean on) {
		isOn = on;
		invalidate();
	}

	public void setOnSwitchListner(SwitchChangedListner listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setOn(!isOn);
		if (listener != null)
			listener.switchChanged(getId(), isOn);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		paint.setColor(isOn ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isOn ? w - r : r, r, r - 3, paint);
	}
}
