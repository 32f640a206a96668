/*
 * Child heights follow the parent's constraints minus padding and margins, while widths are left
 * unconstrained. computeScroll then steps the scroll position from a Scroller on each pass.
 */
package tv.zalvetra.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A {@link FrameLayout} that measures its children with an unspecified width
 * so that they can be scrolled horizontally.
 */
public class OuyaHorizontalScrollView extends FrameLayout
{
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec)
	{
		final ViewGroup.LayoutParams lp = child.getLayoutParams();

		// The child height spec is the parent spec minus vertical padding, so a MATCH_PARENT
		// height fills the padded area; parentWidthMeasureSpec is not used.
		final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), lp.height);

		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
										   int parentHeightMeasureSpec, int heightUsed)
	{
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

		final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom() +
						lp.topMargin + lp.bottomMargin + heightUsed, lp.height);

		child.measure(MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin,
				MeasureSpec.UNSPECIFIED), childHeightMeasureSpec);
	}

	private Scroller scroller;

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();

			// Only a real position change calls scrollTo and reports onScrollChanged with the old
			// offsets. If the Scroller is running but has not moved, invalidate requests another
			// frame so computeScroll runs again.
			if (oldX != x || oldY != y) {

				scrollTo(x, y);


				onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
			} else {
				invalidate();
			}
		}
	}

	protected OuyaHorizontalScrollView() {
		super(null);
	}
}
