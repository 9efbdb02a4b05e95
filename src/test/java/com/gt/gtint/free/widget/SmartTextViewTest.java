/*
 * Measures one text view twice at the same 200 width, first at zero height and then at 200, and
 * checks that its visibility follows whether a line fits.
 */
package com.gt.gtint.free.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text hidden while not one line fits shows again once one does. */
@RunWith(RobolectricTestRunner.class)
public class SmartTextViewTest {

	@Test
	public void textShowsAgainWhenALineFits() {
		SmartTextView view = new SmartTextView(RuntimeEnvironment.getApplication());
		view.setText("Some text");
		// An exact height of zero leaves no room for any line, so measuring alone must hide the
		// view.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
		assertEquals(View.INVISIBLE, view.getVisibility());
		// At 200 high a line fits, so this measure by itself, with no layout or draw, must make
		// the view visible again.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		assertEquals(View.VISIBLE, view.getVisibility());
	}
}
