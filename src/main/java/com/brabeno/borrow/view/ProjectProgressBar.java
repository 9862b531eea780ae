/*
 * Draws a flat horizontal progress bar with its percentage written over it, styled from XML
 * attributes. The constructor reads the colors, text size and maximum once. setProgress stores a
 * clamped value and requests a redraw. onDraw paints the full track, then the filled share of the
 * width, then the percentage text.
 */
package com.brabeno.borrow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brabeno.borrow.R;

import java.text.DecimalFormat;

public class ProjectProgressBar extends View {

	private Paint paint = new Paint();

	private int projectMax;
	private int projectProgress;
	private int barColor;
	private int barProgressColor;
	private float projectTextSize;
	private int projectTextColor;

	public ProjectProgressBar(Context context) {
		this(context, null);
	}

	public ProjectProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProjectProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ProjectProgressBar);
		barColor = mTypedArray.getColor(R.styleable.ProjectProgressBar_barColor, getResources()
				.getColor(R.color.Gray));
		barProgressColor = mTypedArray.getColor(R.styleable.ProjectProgressBar_barProgressColor,
				getResources().getColor(R.color.base_color_yellow));
		projectTextColor = mTypedArray.getColor(R.styleable.ProjectProgressBar_projectTextColor, Color.WHITE);
		// getDimension returns pixels, so the fallback text size is 5 px, and the maximum defaults
		// to 100 when its attribute is absent.
		projectTextSize = mTypedArray.getDimension(R.styleable.ProjectProgressBar_projectTextSize, 5);
		projectMax = mTypedArray.getInteger(R.styleable.ProjectProgressBar_projectMax, 100);
		mTypedArray.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = this.getWidth();
		int h = this.getHeight();
		paint.setColor(barColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		canvas.drawRect(0, 0, w, h, paint);
		float percent = (float) projectProgress / (float) projectMax;
		// The format shows at most two decimals and no trailing zeros, so progress 1 of 3 prints
		// 33.33 and 50 of 100 prints 50.
		DecimalFormat df = new DecimalFormat("#.##");
		paint.setColor(barProgressColor);
		canvas.drawRect(0, 0, percent * w, h, paint);
		paint.setStrokeWidth(0);
		paint.setColor(projectTextColor);
		paint.setTextSize(projectTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The baseline sits half the text size below the vertical middle, which roughly centers
		// the text, and the text starts 5 px in from the left edge.
		canvas.drawText(df.format(percent * 100)
				+ getResources().getString(R.string.percent_mark), 5, h / 2
				+ projectTextSize / 2, paint);
	}

	/**
	 * Only stores the value, which the bar shows at its next draw, such as the one setProgress
	 * triggers.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.projectMax = max;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above the maximum are clamped, so 150 with a maximum of 100 draws a full bar.
		// postInvalidate lets callers update the bar from a background thread.
		if (progress > projectMax) {
			progress = projectMax;
		}
		if (progress <= projectMax) {
			projectProgress = progress;
			postInvalidate();
		}
	}
}
