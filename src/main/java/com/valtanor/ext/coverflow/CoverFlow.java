/*
 * Touch gestures reach the covers in two ways: a drag goes straight to trackMotionScroll, while a
 * fling, a tap or a snap goes through the CoverFlowScroller. The scroll state is selectedPosition
 * together with scrollOffset, and trackMotionScroll keeps the offset within half a step of the
 * selected cover. layoutCovers places every child from that state, and
 * getChildStaticTransformation then tilts each child by where it landed. Covers are built only by
 * initLayout, which runs on a direct call or when the registered adapter reports a change.
 * scrollIntoSlots reports a selection to the listener only once the offset has reached zero.
 */
package com.valtanor.ext.coverflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Adapter;

/**
 * Shows the views of an adapter side by side, the selected one in the middle and the others
 * turned away from it. Scrolls and flings by touch, and snaps the nearest cover into the middle.
 */
public class CoverFlow extends ViewGroup implements GestureDetector.OnGestureListener
{
	/**
	 * Layout size of one cover
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
	}

	/**
	 * Degrees a cover turns when its centre is one cover width or more from the middle.
	 */
	private static final int MAX_ROTATION = 60;
	/**
	 * How far the camera pushes back a cover at that same distance.
	 */
	private static final int MAX_ZOOM = 120;

	int animationDuration = 400;
	int itemCount;
	int firstPosition;
	/**
	 * Cover under the last touch-down, or -1 when the touch fell outside the covers.
	 */
	int downTouchPosition;
	/**
	 * Set when a move runs into either end; prepareFling clears it.
	 */
	boolean shouldStopFling;

	private int selectedPosition;
	/**
	 * Cover last reported to the listener or set by moveTo; it starts at -1, so the first settle
	 * is always reported.
	 */
	private int shownPosition = -1;
	/**
	 * How far the selected cover stands right of the middle
	 */
	private int scrollOffset;

	private Adapter adapter;
	private OnItemSelectedListener listener;
	private final CoverFlowScroller coverScroller;
	private final GestureDetector gestureDetector;
	private Camera camera;

	/**
	 * Rebuilds the covers whenever the adapter's data changes.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged()
		{
			initLayout();
		}
	};

	public CoverFlow(Context context)
	{
		super(context);
		coverScroller = new CoverFlowScroller(this);
		gestureDetector = new GestureDetector(context, this);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setCoverAdapter(Adapter adapter)
	{
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		// Registering does not build any covers; initLayout does that on the adapter's next change
		// or on a direct call.
		adapter.registerDataSetObserver(observer);
	}

	public void setCoverListener(OnItemSelectedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Takes the covers from the adapter again
	 */
	public void initLayout()
	{
		removeAllViews();
		// A null adapter leaves no covers.
		itemCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < itemCount; i++)
			addView(adapter.getView(i, null, this));
		// Keeps the selection inside the new list; with no items, min gives -1 and max lifts it to
		// 0.
		selectedPosition = Math.max(0, Math.min(selectedPosition, itemCount - 1));
		scrollOffset = 0;
	}

	public int getCurrentPosition()
	{
		return selectedPosition;
	}

	/**
	 * Stands on the given cover without telling the listener
	 */
	public void moveTo(int position)
	{
		coverScroller.stop();
		// Clamped the same way as in initLayout, so a position past either end stands on the first
		// or last cover.
		selectedPosition = Math.max(0, Math.min(position, itemCount - 1));
		shownPosition = selectedPosition;
		scrollOffset = 0;
		layoutCovers();
	}

	private int step()
	{
		// Gap between cover centres: three quarters of the first cover's width, so a 200-px cover
		// gives 150. The gap is never below 1.
		return getChildCount() == 0 ? 1 : Math.max(1, getChildAt(0).getMeasuredWidth() * 3 / 4);
	}

	/**
	 * Runs the scroller's next step on the next animation frame
	 */
	@Override
	public boolean post(Runnable action)
	{
		// Returns true whatever happens, because postOnAnimation has no result.
		postOnAnimation(action);
		return true;
	}

	void prepareFling()
	{
		shouldStopFling = false;
	}

	/**
	 * Moves the covers by deltaX pixels, right when positive; stops a fling at either end.
	 */
	void trackMotionScroll(int deltaX)
	{
		if (itemCount == 0)
			return;
		int step = step();
		// A positive deltaX (a drag to the right) lowers the offset and moves the selection toward
		// the start.
		scrollOffset -= deltaX;
		// Moves the selection on by one cover per step while the offset stays past half a step.
		// For example, step 150 and offset 200 become selection +1 and offset 50.
		while (scrollOffset > step / 2 && selectedPosition < itemCount - 1)
		{
			selectedPosition++;
			scrollOffset -= step;
		}
		while (scrollOffset < -step / 2 && selectedPosition > 0)
		{
			selectedPosition--;
			scrollOffset += step;
		}
		// At either end the offset is pinned to 0 and any fling is flagged to stop.
		if ((selectedPosition == 0 && scrollOffset < 0) || (selectedPosition == itemCount - 1 && scrollOffset > 0))
		{
			scrollOffset = 0;
			shouldStopFling = true;
		}
		layoutCovers();
	}

	/**
	 * Brings the selected cover into the middle, then tells the listener about it
	 */
	void scrollIntoSlots()
	{
		if (itemCount == 0)
			return;
		// While the cover is off centre this only animates; the listener hears of the selection
		// when a later call finds the offset already at 0.
		if (scrollOffset != 0)
			coverScroller.scrollBy(scrollOffset);
		else if (shownPosition != selectedPosition)
		{
			shownPosition = selectedPosition;
			if (listener != null)
				listener.onItemSelected(selectedPosition);
		}
	}

	private void layoutCovers()
	{
		int step = step();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// With width 480, step 150, a child 2 covers left of the selection, offset 0 and child
			// width 200, left is 240 - 300 - 0 - 100 = -160.
			int left = getWidth() / 2 + (i - selectedPosition) * step - scrollOffset - width / 2;
			int top = (getHeight() - height) / 2;
			child.layout(left, top, left + width, top + height);
		}
		// Redraws so that the static transformations are worked out again for the new positions.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Width is whatever the spec allows; height is the tallest cover plus padding.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		layoutCovers();
	}

	/**
	 * Draws the selected cover last, and the others from the ends inwards
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i)
	{
		// With 5 covers and selection 2 the order is 0, 1, 4, 3, 2, so the selected cover is
		// painted on top.
		if (i < selectedPosition)
			return i;
		if (i == childCount - 1)
			return selectedPosition;
		return childCount - 1 - i + selectedPosition;
	}

	/**
	 * Turns and sinks each cover by its distance from the middle
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		if (camera == null)
			camera = new Camera();
		int width = child.getWidth();
		int height = child.getHeight();
		// Distance of the cover's centre left of the middle, in cover widths and clamped to ±1. A
		// 200-px cover centred 100 px left of the middle gives 0.5: it turns 30° and is pushed
		// back 60.
		float ratio = (getWidth() / 2 - (child.getLeft() + width / 2)) / (float) Math.max(1, width);
		ratio = Math.max(-1, Math.min(1, ratio));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, Math.abs(ratio) * MAX_ZOOM);
		camera.rotateY(ratio * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		// Together with the postTranslate, this turns the cover about its own centre instead of
		// its corner.
		matrix.preTranslate(-width / 2, -height / 2);
		matrix.postTranslate(width / 2, height / 2);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// Snaps only when no scroller animation is running, so a fling or snap already under way
		// is left to finish.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && coverScroller.scroller.isFinished())
			scrollIntoSlots();
		return handled;
	}

	public boolean onDown(MotionEvent e)
	{
		coverScroller.stop();
		// Maps the touch to a cover by steps from the middle. With step 150, a touch 160 px right
		// of the middle and offset 0 gives the selection + round(1.07), which is the next cover.
		int position = selectedPosition + Math.round((e.getX() - getWidth() / 2 + scrollOffset) / step());
		downTouchPosition = position >= 0 && position < itemCount ? position : -1;
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		if (downTouchPosition < 0)
			return false;
		// Scroll distance is the tapped cover's steps from the selection plus the current offset,
		// which brings the tapped cover to the middle.
		coverScroller.scrollBy((selectedPosition - downTouchPosition) * step() + scrollOffset);
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// The detector's distanceX is positive when the finger moves left, so it is negated to
		// give trackMotionScroll's right-positive delta.
		trackMotionScroll(-(int) distanceX);
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The velocity is negated for the scroller, the same way onScroll negates its distance.
		coverScroller.fling((int) -velocityX);
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public void onLongPress(MotionEvent e)
	{
	}
}
