package com.gt.gtint.free.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SmartTextView extends TextView {

	public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SmartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmartTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Existing flags are kept; subpixel positioning and anti-aliasing are added on top.
		int flags = getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
		setPaintFlags(flags);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Limit the number of lines to what fits in the given height.

		int h = MeasureSpec.getSize(heightMeasureSpec);

		// The extra spacing is added once because the last line carries none; e.g. height 100,
		// spacing 4, line height 26 gives 104/26 = 4 lines.
		float f = h + getLineSpacingExtra();
		f /= getLineHeight();

		// Exactly one line leaves max lines unchanged.
		if (f > 1.0f) {
			// If we are more than one line high then set the number the lines
			// to the number that fits.
			setMaxLines((int) f);
		} else if (f < 1.0f) {
			// Not even one line fits, so hide the text.
			setVisibility(INVISIBLE);
		}
		if (f >= 1.0f && getVisibility() == INVISIBLE) {
			// A line fits again, so text hidden by an earlier pass shows.
			setVisibility(VISIBLE);
		}

		// this sets the wanted size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);

		// Without text the view takes no space; otherwise it is shown.
		if (text == null || text.length() == 0) {
			// GONE here can override the INVISIBLE set in onMeasure, and VISIBLE undoes it.
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}

		// Visibility and text changes can change the measured size, so a new layout pass is asked
		// for.
		requestLayout();
	}

}
