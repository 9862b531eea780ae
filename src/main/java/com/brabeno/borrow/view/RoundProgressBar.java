package com.brabeno.borrow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brabeno.borrow.R;

/** A ring that fills with the progress, the percent in its middle and a description below. */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int max;
	private int progress;
	private int textColor;
	private float progressTextSize;
	private float descriptTextSize;
	private int startAngle;
	private int sweepAngle;
	private String descriptText = "";

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0xE5, 0x39, 0x35));
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 8 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.rgb(0xE5, 0x39, 0x35));
		progressTextSize = a.getDimension(R.styleable.RoundProgressBar_progressTextSize, 24 * density);
		descriptTextSize = a.getDimension(R.styleable.RoundProgressBar_descriptTextSize, 12 * density);
		startAngle = a.getInteger(R.styleable.RoundProgressBar_startAngle, 135);
		sweepAngle = a.getInteger(R.styleable.RoundProgressBar_sweepAngle, 270);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - roundWidth / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
		paint.setColor(roundProgressColor);
		canvas.drawArc(oval, startAngle, (float) sweepAngle * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(progressTextSize);
		canvas.drawText(progress * 100 / max + "%", cx, cy + progressTextSize / 3, paint);
		paint.setTextSize(descriptTextSize);
		canvas.drawText(descriptText, cx, cy + progressTextSize / 3 + descriptTextSize * 1.5f, paint);
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	public void setDescriptText(String descriptText) {
		this.descriptText = descriptText;
		postInvalidate();
	}
}
