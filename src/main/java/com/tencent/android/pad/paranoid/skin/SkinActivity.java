/*
 * Base activity that paints the window background from the user's chosen skin once creation is
 * done, unless a subclass clears skinFlag before onPostCreate. The stored index picks a drawable
 * from the skins array resource.
 */
package com.tencent.android.pad.paranoid.skin;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.xiaozhu.tencent.android.pad.R;

/**
 * Applies the user's skin (the "skin" preference) to the window. Mode 1 makes the window a panel:
 * its own background is transparent and the layout draws the panel.
 */
public class SkinActivity extends Activity
{
    /** False leaves the user's skin off this activity. */
    protected boolean skinFlag = true;

    protected void setSkinMode(int mode)
    {
        if (mode == 1)
        {
            // Colour 0 is fully transparent, so the window itself draws nothing behind the layout.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (skinFlag)
        {
            TypedArray skins = getResources().obtainTypedArray(R.array.skins);
            int skin = PreferenceManager.getDefaultSharedPreferences(this).getInt("skin", 0);
            // The modulo keeps a stored index that is past the end inside the array: with 4 skins,
            // a stored 5 shows skin 1.
            getWindow().setBackgroundDrawable(skins.getDrawable(skin % skins.length()));
            skins.recycle();
        }
    }
}
