/*
 * Base activity whose window content is always the Frame a subclass builds in createFrame.
 * onCreate creates the statistics reporter and wires the frame's back button before onFrameInit
 * runs. The layout-ID setContentView inflates into the frame, so Frame's redirect puts those views
 * into its content area.
 */
package com.tencent.android.pad.paranoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * An activity shown in a Frame: createFrame() builds it, and setContentView puts the layout in
 * the frame's content.
 */
public abstract class FrameActivity extends Activity {

	/** While true, the activity finishes once it is no longer visible. */
	protected boolean autoFinish = true;

	protected Menu optionsMenu;

	protected StatReporter statReporter;

	private Frame frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statReporter = new StatReporter(this);
		frame = createFrame();
		frame.setOnBackClickListener(new FrameBackClickListener(this));
		super.setContentView(frame);
		onFrameInit();
	}

	protected abstract Frame createFrame();

	protected void onFrameInit() {
	}

	public Frame getFrame() {
		return frame;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with the frame as root attaches the views through Frame.addView; it needs
		// onCreate to have assigned frame first.
		getLayoutInflater().inflate(layoutResID, frame);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A frame detached from its window is shown here again.
		if (frame.getParent() == null) {
			super.setContentView(frame);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen, for example with Home, therefore ends the activity unless a subclass
		// clears autoFinish; isFinishing avoids a second finish when it is already closing.
		if (autoFinish && !isFinishing()) {
			finish();
		}
	}

	/**
	 * Each call adds one to the stored count for this code.
	 */
	public void reportStat(short code) {
		statReporter.report(code);
	}
}
