/*
 * Runs fling and scrollBy animations for a CoverFlow by posting itself to the view's message queue
 * again and again. Each run step reads the Scroller's current x and turns the change since the
 * previous step into a clamped delta for trackMotionScroll. fling or scrollBy must start an
 * animation before run does useful work. stop cancels pending steps without calling
 * scrollIntoSlots. Normal completion, a shouldStopFling request or an empty flow all end in
 * finishScroll(true).
 */
package com.valtanor.ext.coverflow;

import android.widget.Scroller;

final class CoverFlowScroller implements Runnable {

	Scroller scroller;
	private int lastX;
	private CoverFlow flow;

	public CoverFlowScroller(CoverFlow flow) {
		this.flow = flow;
		this.scroller = new Scroller(flow.getContext());
	}
	private void finishScroll(boolean scrollIntoSlots)
	{
		this.scroller.forceFinished(true);
		if (scrollIntoSlots)
			this.flow.scrollIntoSlots();
	}
	private void cancelCallbacks()
	{
		this.flow.removeCallbacks(this);
	}

	public final void stop()
	{
		this.flow.removeCallbacks(this);
		finishScroll(false);
	}

	public final void fling(int velocityX)
	{
		if (velocityX != 0)
		{
			cancelCallbacks();
			// Start from the far end for leftward flings so the position stays in range.
			int initialX = (velocityX < 0) ? Integer.MAX_VALUE : 0;
			this.lastX = initialX;
			// The bounds span 0 to Integer.MAX_VALUE, so a fling from either end can travel its
			// full distance without being clipped at the start.
			this.scroller.fling(initialX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			this.flow.post(this);
		}
	}

	public final void scrollBy(int distance)
	{
		if (distance != 0)
		{
			cancelCallbacks();
			this.lastX = 0;
			// The target is negated because run computes lastX minus currX; for distance 120,
			// currX moves from 0 to -120, so the summed deltas reach +120.
			this.scroller.startScroll(0, 0, -distance, 0, this.flow.animationDuration);
			this.flow.post(this);
		}
	}

	@Override
	public final void run()
	{
		if (this.flow.itemCount == 0)
		{
			finishScroll(true);
			return;
		}
		this.flow.prepareFling();
		Scroller scroller = this.scroller;
		boolean more = scroller.computeScrollOffset();
		int currX = scroller.getCurrX();
		// A positive delta means x decreased since the last step: lastX 500 and currX 420 give 80.
		int delta = this.lastX - currX;
		// Keep each step narrower than the visible area.
		if (delta > 0)
		{
			this.flow.downTouchPosition = this.flow.firstPosition;
			// Clamps the delta to one pixel less than the inner width: width 300 with 10px padding
			// on each side caps it at 279.
			delta = Math.min(-1 + (this.flow.getWidth() - this.flow.getPaddingLeft() - this.flow.getPaddingRight()), delta);
		}
		else
		{
			int lastIndex = -1 + this.flow.getChildCount();
			this.flow.downTouchPosition = (lastIndex + this.flow.firstPosition);
			delta = Math.max(-(-1 + (this.flow.getWidth() - this.flow.getPaddingRight() - this.flow.getPaddingLeft())), delta);
		}
		this.flow.trackMotionScroll(delta);
		if (more && !this.flow.shouldStopFling)
		{
			// lastX advances only while the animation continues, so the next step measures only
			// the new movement.
			this.lastX = currX;
			this.flow.post(this);
		}
		else
			finishScroll(true);
	}
}
