/*
 * ViewFlipper that takes horizontal drags away from its pages and turns at most one page per
 * gesture, when the finger lifts. onInterceptTouchEvent records the down point and claims the
 * gesture once it moves sideways past the touch slop; onTouchEvent then measures the horizontal
 * travel on release. showPage is the only place a swipe changes the page, so the notificator and
 * the listener stay in step with it.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.ViewFlipper;

/**
 * A flipper of pages turned by a horizontal swipe: to the left for the next page, to the right for
 * the previous one. The page listener and the bound notificator learn of every turn.
 */
public class PageFlipper extends ViewFlipper {

	private FacePageListener pageListener;

	FlipperNotificator notificator;

	private final int touchSlop;

	private float downX;

	private float downY;

	public PageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The platform's scaled distance a finger may drift before it counts as a drag, so a tap
		// on a page is not taken as a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(FacePageListener listener) {
		pageListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// The first page added is the one shown.
		if (getChildCount() == 1) {
			setDisplayedChild(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded here because the down event usually goes on to a child; onTouchEvent sees
			// the gesture only after interception starts.
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that is mainly horizontal is a swipe; the page's grid gets the rest.
			float dx = Math.abs(ev.getX() - downX);
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Returning true keeps the gesture when no child takes the down, so the up still
			// arrives here.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A negative dx means the finger moved left: with slop 16, a lift 40 px left of the
			// start gives dx -40 and shows the next page, unless the last page is already shown.
			if (dx < -touchSlop && getDisplayedChild() < getChildCount() - 1) {
				showPage(getDisplayedChild() + 1);
			} else if (dx > touchSlop && getDisplayedChild() > 0) {
				showPage(getDisplayedChild() - 1);
			}
			return true;
		}
		// Other actions such as MOVE or CANCEL are consumed without effect, so a cancelled gesture
		// turns no page.
		return true;
	}

	private void showPage(int page) {
		setDisplayedChild(page);
		// The notificator only redraws; its onDraw reads the new page from this flipper.
		if (notificator != null) {
			notificator.invalidate();
		}
		if (pageListener != null) {
			pageListener.onPageChanged(this, page);
		}
	}
}
