/*
 * Builds the debug tile directly on the test application, lays it out at 200 by 300, draws it and
 * checks a single pixel for the default status colour, then hands the tile an operation.
 */
package com.gt.gtint.free.placeholder.peekaboo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug tile measures and draws its default status, and follows an operation. */
@RunWith(RobolectricTestRunner.class)
public class PeekabooViewTest {

	@Test
	public void tileMeasuresDrawsAndFollowsAnOperation() {
		PeekabooView view = new PeekabooView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 300);
		Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Point 150, 290 lies near the bottom-right corner of the 200 by 300 tile. It must carry
		// the DEFAULT colour before any operation is set.
		assertEquals(PeekabooView.DEFAULT, bitmap.getPixel(150, 290));
		// A sign-out operation made by the app's OperationFactory. The test passes here as long as
		// setOperation does not throw.
		view.setOperation((Operation) MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class).createSignOut(null));
	}
}
