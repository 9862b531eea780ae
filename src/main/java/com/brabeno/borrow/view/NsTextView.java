package com.brabeno.borrow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NsTextView extends TextView {

	public NsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
