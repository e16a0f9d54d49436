/*
 * Shows one entry at a time from the tips string array in an inflated panel. Each entry is split
 * into a header, a body and an optional drawable callout, with an "n/total" footer. Clicks on the
 * bubble go to a `TipBubbleClickListener` built with this object. `advancePage` moves to the next
 * entry, wrapping around, and saves the index in the "Tips" preferences, so a new `TipsView`
 * resumes there.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaozhu.tencent.android.pad.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TipsView
{
    public static final String KEY_CURRENT_PAGE = "current_page";
  public static final String TIPS_PREFS = "Tips";
  /**
   * Splits at a newline and absorbs the spaces around it.
   */
  private static final Pattern NEWLINE_PATTERN = Pattern.compile(" *\\n *");
  private static final Pattern CALLOUT_PATTERN = Pattern.compile(" *@(drawable/[a-z0-9_]+) *");
  private Context mContext;
  private CharSequence[] tips;
  private int currentPage;
  public View view;

  public TipsView(Context context)
  {
    this.mContext = context;
    this.view = LayoutInflater.from(this.mContext).inflate(R.layout.desktop_tips, null);
    this.view.findViewById(R.id.tip_bubble).setOnClickListener(new TipBubbleClickListener(this));
    SharedPreferences prefs = this.mContext.getSharedPreferences(TIPS_PREFS, Context.MODE_PRIVATE);

    // Resumes at the page saved by advancePage, or at 0 the first time; a page past a shorter
    // tips array wraps as advancePage does.
    this.currentPage = prefs.getInt(KEY_CURRENT_PAGE, 0);
    this.tips = this.mContext.getResources().getTextArray(R.array.tips);
    // Wraps a saved page past a shorter array: with 7 saved and 5 tips, page 2 is shown. An empty
    // tips array makes this modulo throw `ArithmeticException`.
    this.currentPage %= this.tips.length;

    showPage(this.currentPage);
  }

  /**
   * Fills the header, body, callout and footer for one entry. The footer is 1-based: `pageIndex +
   * 1` is added as numbers before the string join, so page 0 of 5 shows "1/5".
   */
  private void showPage(int pageIndex)
  {
    if (pageIndex < 0) {
      return;
    }
    CharSequence tip = this.tips[pageIndex];

    // First line is the header, the rest is the body with an optional @drawable/... callout
    String[] lines = NEWLINE_PATTERN.split(tip, 2);
    String header = lines[0];
    String body = lines.length > 1 ? lines[1] : "";

    Matcher m = CALLOUT_PATTERN.matcher(body);
    // Only the first callout in the body is used and removed. For example, "Drag it.
    // @drawable/x_1" leaves the body "Drag it.".
    if (m.find()) {
      String iconUri = m.group(1);
      // The resource id is looked up by name in this app's package; it is 0 if no drawable has
      // that name.
      int calloutId = this.mContext.getResources().getIdentifier(iconUri, null, this.mContext.getPackageName());

      ImageView callout = (ImageView)this.view.findViewById(R.id.tip_callout);
      callout.setImageResource(calloutId);
      callout.setVisibility(View.VISIBLE);

      body = m.replaceFirst("");
    }
    else {
      ((ImageView)this.view.findViewById(R.id.tip_callout)).setImageDrawable(null);
    }

    ((TextView)this.view.findViewById(R.id.tip_header)).setText(header);
    TextView tv = (TextView)this.view.findViewById(R.id.tip_message);

    // Long bodies are cut with an ellipsis at the end.
    tv.setEllipsize(TextUtils.TruncateAt.END);
    tv.setText(body);

    ((TextView)this.view.findViewById(R.id.tip_footer)).setText(pageIndex + 1 + "/" + this.tips.length);
  }

  public void advancePage() {
    this.currentPage = nextPageIndex();

    SharedPreferences prefs = this.mContext.getSharedPreferences(TIPS_PREFS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(KEY_CURRENT_PAGE, this.currentPage);
    // `commit` writes the preference synchronously, before the new page is shown.
    editor.commit();

    showPage(this.currentPage);
  }

  private int nextPageIndex() {
    // Wraps to the first tip: with 5 tips, index 4 is followed by 0.
    return (this.currentPage + 1) % this.tips.length;
  }
}
