/*
 * Shows the about panel with the app's version and keeps the panel's width within the screen.
 * `onCreate` sets the skin fields, inflates the layout, fills in the version text and sizes the
 * panel. It then attaches the feedback, close, layout-click and touch listeners, each built with
 * this activity.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.pad.paranoid.AppInfo;
import com.tencent.android.pad.paranoid.skin.SkinActivity;
import com.xiaozhu.tencent.android.pad.R;

public class AboutUsActivity extends SkinActivity {
  private static final String TAG = "paranoid.AboutUsActivity";
  /**
   * Preferred panel width in dp; `setupVersionAndLayout` converts it to pixels and uses it only
   * when it fits the shorter screen side.
   */
  int widthDp = 320;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.skinFlag = false;
    setSkinMode(1);
    setContentView(R.layout.about_us);

    // Must run after `setContentView`, because it finds the panel and its version text in the
    // inflated layout.
    setupVersionAndLayout();

    View feedBackBtn = findViewById(R.id.about_us_feedback_btn);
    ImageButton closeBtn = (ImageButton)findViewById(R.id.close_button);
    feedBackBtn.setOnClickListener(new FeedbackClickListener(this));
    closeBtn.setOnClickListener(new CloseClickListener(this));
    findViewById(R.id.about_us_layout).setOnClickListener(new LayoutClickListener(this));
    findViewById(R.id.about_us).setOnTouchListener(new AboutUsTouchListener(this));
  }

  /**
   * Compares the pixel size of `widthDp` with the smaller of the screen's width and height, then
   * gives the panel a fixed width and a content-driven height.
   */
  private void setupVersionAndLayout() {
    DisplayMetrics dm = getApplication().getResources().getDisplayMetrics();

    // The version string resource is used as a format pattern, with `AppInfo.versionName` as its
    // single argument.
    View aboutUs = findViewById(R.id.about_us);
    ((TextView)aboutUs.findViewById(R.id.about_us_version_detail)).setText(String.format(getResources().getString(R.string.about_us_version_detail), AppInfo.versionName));

    // The panel is widthDp wide, but never wider than the screen's shorter side
    if ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.widthDp, dm) > Math.min(dm.widthPixels, dm.heightPixels)) {
      // The panel is capped to the shorter screen side. At density 2.0, 320 dp is 640 px, so a 600
      // px wide screen gets a 600 px panel. The height follows the content.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.min(dm.widthPixels, dm.heightPixels), RelativeLayout.LayoutParams.WRAP_CONTENT);
      // Both branches use the same 14 dp margins, which is 28 px at density 2.0; only the width
      // differs.
      params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, dm);
      params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, dm);
      aboutUs.setLayoutParams(params);
    } else {
      // The panel fits, so it is exactly `widthDp` wide: 320 dp at density 1.5 gives 480 px.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.widthDp, dm), RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, dm);
      params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, dm);
      aboutUs.setLayoutParams(params);
    }
  }
}
