package com.brabeno.borrow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brabeno.borrow.R;

/** An ImageView that draws its picture as a circle inside an inner and an outer border ring. */
public class RoundImageView extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderThickness;
	private int borderInsideColor;
	private int borderOutsideColor;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		borderThickness = a.getDimensionPixelSize(R.styleable.RoundImageView_borderThickness, 0);
		borderInsideColor = a.getColor(R.styleable.RoundImageView_borderInsideColor, Color.TRANSPARENT);
		borderOutsideColor = a.getColor(R.styleable.RoundImageView_borderOutsideColor, Color.TRANSPARENT);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0)
			return;
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		if (borderThickness > 0) {
			paint.setColor(borderOutsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setColor(borderInsideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness, paint);
			radius -= 2 * borderThickness;
		}
		int size = (int) (radius * 2);
		if (size <= 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(bitmap));
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(cx - radius, cy - radius);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);
	}
}
