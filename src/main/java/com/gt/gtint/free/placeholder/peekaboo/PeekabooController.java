/*
 * Lays out up to five PeekabooView slots side by side in one row, from far left to far right, with
 * the centre slot at the middle. onMeasure gives the row one fifth of the offered height and each
 * slot one fifth of the width minus a 2 pixel gap. onLayout then places the slots at matching
 * fifths. setMaxSize passes one size limit to every slot that is set.
 */
package com.gt.gtint.free.placeholder.peekaboo;

import android.view.ViewGroup;

import com.gt.gtint.free.articlemodel.Dimension;

public class PeekabooController extends ViewGroup
{
	/**
	 * The five slots in left-to-right screen order; any of them may be null and is then skipped by
	 * every method.
	 */
	private PeekabooView _farLeft;
	private PeekabooView _nearLeft;
	private PeekabooView _inView;
	private PeekabooView _nearRight;
	private PeekabooView _farRight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// The row takes one fifth of the offered height, e.g. 1000 becomes 200.
		h = h / 5;

		setMeasuredDimension(w, h);

		// Each slot is w/5 - 2 wide, e.g. 198 for w = 1000, leaving 1 pixel of gap on each side
		// that onLayout reproduces with its +1 and -1 insets.
		int wspec = MeasureSpec.makeMeasureSpec(w / 5 - 2, MeasureSpec.EXACTLY); //-2: spacer
		int hspec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

		if (_inView != null)
			_inView.measure(wspec, hspec);

		if (_nearLeft != null)
			_nearLeft.measure(wspec, hspec);

		if (_nearRight != null)
			_nearRight.measure(wspec, hspec);

		if (_farLeft != null)
			_farLeft.measure(wspec, hspec);

		if (_farRight != null)
			_farRight.measure(wspec, hspec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The row is split into fifths by multiplying before dividing; for width 1000 the centre
		// slot spans 401 to 599, which is 198 wide and matches the measured width.
		if (_inView != null)
			_inView.layout(getMeasuredWidth() * 2 / 5 + 1, 0, getMeasuredWidth() * 3 / 5 - 1, getMeasuredHeight());

		if (_nearRight != null)
			_nearRight.layout(getMeasuredWidth() * 3 / 5 + 1, 0, getMeasuredWidth() * 4 / 5 - 1, getMeasuredHeight());

		if (_nearLeft != null)
			_nearLeft.layout(getMeasuredWidth() * 1 / 5 + 1, 0, getMeasuredWidth() * 2 / 5 - 1, getMeasuredHeight());

		// The far-left slot starts at 1 rather than at a fifth boundary, keeping the same 1 pixel
		// inset as the others.
		if (_farLeft != null)
			_farLeft.layout(1, 0, getMeasuredWidth() * 1 / 5 - 1, getMeasuredHeight());

		if (_farRight != null)
			_farRight.layout(getMeasuredWidth() * 4 / 5 + 1, 0, getMeasuredWidth() - 1, getMeasuredHeight());
	}

	/**
	 * Slots that are not set are skipped, as in onMeasure and onLayout.
	 */
	public void setMaxSize(Dimension maxDimension){
		if (_inView != null)
			_inView.setMaxSize(maxDimension);
		if (_nearRight != null)
			_nearRight.setMaxSize(maxDimension);
		if (_nearLeft != null)
			_nearLeft.setMaxSize(maxDimension);
		if (_farRight != null)
			_farRight.setMaxSize(maxDimension);
		if (_farLeft != null)
			_farLeft.setMaxSize(maxDimension);
	}

	protected PeekabooController(){
		super(null);
	}
}
