/*
 * Lists, in the order the favorite XML attribute set expects, the attribute ids read for each
 * favorite of the default workspace.
 */
package com.tencent.android.pad;

import com.xiaozhu.tencent.android.pad.R;

/**
 * Attribute sets of the app's own XML files (R lives in another package).
 */
public class AttrRes
{
    public static class Styleable
    {
        /** A favorite of the default workspace: intent, screen, x, y, width, height (R's order). */
        public static final int[] Favorite = { R.attr.intent, R.attr.screen, R.attr.x, R.attr.y, R.attr.width, R.attr.height };
    }
}
