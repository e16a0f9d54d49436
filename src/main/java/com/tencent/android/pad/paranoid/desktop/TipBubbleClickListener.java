/*
 * Click handler on the tip bubble; every tap calls advancePage on the TipsView given at
 * construction, which picks the tip shown next.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.view.View;

/**
 * A tap on the tip bubble shows the next tip.
 */
public class TipBubbleClickListener implements View.OnClickListener
{
    private final TipsView tipsView;

    public TipBubbleClickListener(TipsView tipsView)
    {
        this.tipsView = tipsView;
    }

    @Override
    public void onClick(View v)
    {
        tipsView.advancePage();
    }
}
