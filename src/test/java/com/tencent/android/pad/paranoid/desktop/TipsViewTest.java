/*
 * Robolectric tests of TipsView, the pager of start-up tips. Tips have a footer showing the
 * position out of 5 and a header title. Tapping the bubble advances to the next tip, and the
 * current page index is saved under KEY_CURRENT_PAGE in TIPS_PREFS, so a new TipsView opens at the
 * same tip. Past the last tip the view wraps to the first, and a saved index beyond the tip count
 * is reduced back into range.
 */
package com.tencent.android.pad.paranoid.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaozhu.tencent.android.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipsViewTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(TipsView tips, int id)
    {
        return ((TextView)tips.view.findViewById(id)).getText().toString();
    }

    @Test
    public void tapShowsNextTipWithCalloutAndIsRemembered()
    {
        TipsView tips = new TipsView(context);
        assertEquals("1/5", text(tips, R.id.tip_footer));
        assertEquals("欢迎使用", text(tips, R.id.tip_header));
        // Clicking the bubble is what advances the page. The second tip must also show its callout
        // image with a drawable.
        tips.view.findViewById(R.id.tip_bubble).performClick();
        assertEquals("2/5", text(tips, R.id.tip_footer));
        assertEquals("联系人", text(tips, R.id.tip_header));
        ImageView callout = (ImageView)tips.view.findViewById(R.id.tip_callout);
        assertEquals(View.VISIBLE, callout.getVisibility());
        assertNotNull(callout.getDrawable());
        assertFalse(text(tips, R.id.tip_message).contains("@"));
        // A new view opens at 2/5, which proves the advance was saved and is read back on
        // construction.
        assertEquals("2/5", text(new TipsView(context), R.id.tip_footer));
    }

    @Test
    public void lastTipWrapsToTheFirstAndSavesIt()
    {
        // Page indices are zero-based, so a saved 4 is the fifth and last tip, shown as 5/5.
        context.getSharedPreferences(TipsView.TIPS_PREFS, 0).edit().putInt(TipsView.KEY_CURRENT_PAGE, 4).commit();
        TipsView tips = new TipsView(context);
        assertEquals("5/5", text(tips, R.id.tip_footer));
        // Advancing from the last tip wraps to the first one and saves index 0.
        tips.advancePage();
        assertEquals("1/5", text(tips, R.id.tip_footer));
        assertEquals(0, context.getSharedPreferences(TipsView.TIPS_PREFS, 0).getInt(TipsView.KEY_CURRENT_PAGE, -1));
        // a page saved when there were more tips
        context.getSharedPreferences(TipsView.TIPS_PREFS, 0).edit().putInt(TipsView.KEY_CURRENT_PAGE, 6).commit();
        // With five tips, a saved 6 comes out as 2/5, that is, index 1, which matches 6 mod 5 = 1.
        assertEquals("2/5", text(new TipsView(context), R.id.tip_footer));
    }
}
