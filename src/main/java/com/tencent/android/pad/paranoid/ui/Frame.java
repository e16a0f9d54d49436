/*
 * Composite panel view: init inflates a fixed layout of bars and a content area as the frame's
 * single direct child, and every later addView is redirected into that content area. Subclasses
 * fill the bars, and updateBars shows or hides them, placing the view kept by setStatusBar.
 * setOnBackClickListener only stores the listener in a protected field for subclasses to use.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.xiaozhu.tencent.android.pad.R;

/**
 * A panel frame: a title bar on top, the content in the middle, then an optional status bar and
 * the bottom bar. Children added to the frame (from XML or with addView) go into the content.
 */
public class Frame extends FrameLayout {

	/** The frame's own layout (R.layout.frame), the only direct child of the frame. */
	protected View frameContainer;

	/** Holds the content: the views added to the frame. */
	protected ViewGroup contentContainer;

	protected FrameLayout titleBar;

	protected FrameLayout bottomBar;

	private FrameLayout statusBarContainer;

	private View statusBar;

	protected OnClickListener backClickListener;

	public Frame(Context context) {
		super(context);
		// Every constructor ends in init, so the bars and the content area exist before any child
		// is added.
		init(context, null, 0);
	}

	public Frame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public Frame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Builds the frame from R.layout.frame. Subclasses fill the bars after calling this and end
	 * with finishInit().
	 */
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// Inflated with attachToRoot false, so the XML's layout params are read but the frame adds
		// the container itself on the next line.
		frameContainer = LayoutInflater.from(context).inflate(R.layout.frame, this, false);
		// Calls the superclass directly so the container always becomes a direct child,
		// independent of the redirect in addView below.
		super.addView(frameContainer, -1, frameContainer.getLayoutParams());
		titleBar = (FrameLayout) frameContainer.findViewById(R.id.title_bar);
		bottomBar = (FrameLayout) frameContainer.findViewById(R.id.bottom_bar);
		statusBarContainer = (FrameLayout) frameContainer.findViewById(R.id.status_bar);
		// Once this is set, addView sends every further child into the content area; children
		// declared in XML are added after the constructor, so they land there too.
		contentContainer = (ViewGroup) frameContainer.findViewById(R.id.frame_content);
	}

	/** Ends a subclass's init: the bars are laid out again with what it put in them. */
	protected void finishInit() {
		updateBars();
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Before init has found the content area, a child goes to the frame itself.
		if (contentContainer == null) {
			super.addView(child, index, params);
		} else {
			contentContainer.addView(child, index, params);
		}
	}

	/** The view shown between the content and the bottom bar; null shows none. */
	public void setStatusBar(View statusBar) {
		// Takes effect only at the next updateBars call.
		this.statusBar = statusBar;
	}

	/** Shows the status bar that is set, and the title bar only when it holds something. */
	public void updateBars() {
		// Clearing first lets updateBars run repeatedly, and lets a newly set status bar replace
		// the old one instead of stacking.
		statusBarContainer.removeAllViews();
		if (statusBar != null) {
			statusBarContainer.addView(statusBar);
		}
		statusBarContainer.setVisibility(statusBar != null ? View.VISIBLE : View.GONE);
		// A title bar that a subclass left empty collapses, so a frame without a title has no
		// blank strip.
		titleBar.setVisibility(titleBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	public View getBottomBar() {
		return bottomBar;
	}

	public void setOnBackClickListener(OnClickListener listener) {
		backClickListener = listener;
	}

	public void setFrameBackground(Drawable background) {
		// Sets the background on the inner container, not on the frame, so the frame's own
		// background is untouched.
		frameContainer.setBackgroundDrawable(background);
	}

	/**
	 * Takes the frame out of the view that shows it. FrameActivity shows a detached frame in its
	 * own window again when it comes to the front.
	 */
	public void detach() {
		ViewParent parent = getParent();
		// A frame with no parent, or with a parent that is not a ViewGroup, is left where it is.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(this);
		}
	}
}
