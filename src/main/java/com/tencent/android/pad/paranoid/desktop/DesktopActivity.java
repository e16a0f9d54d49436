/*
 * At create it queries the favorites table of DesktopProvider, ordered by _id, and places each
 * usable row in a FrameLayout. Each row's x and y offsets, width and height are converted from dp
 * to pixels. A row of itemType 5 becomes a tips view. A row of itemType 3 becomes a tile, whose
 * stored intent URI is parsed and whose label comes from the activity the intent resolves to. Any
 * other type is skipped. The static current field points at the live desktop, so a
 * DesktopWidgetActivity started through openWidget takes it as its host.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

import java.net.URISyntaxException;

/**
 * The launcher: shows the favorites of {@link DesktopProvider} where their rows place them, each
 * tips row as a {@link TipsView} and each desktopWidget row as a tile that opens that widget. The
 * widgets it opens take it as their desktopHost.
 */
public class DesktopActivity extends Activity
{
    static final Uri FAVORITES_URI = Uri.parse("content://" + DesktopProvider.AUTHORITY + "/favorites");

    /** The desktop on screen, null when there is none. */
    static DesktopActivity current;

    /**
     * isAttached reads it, so code holding this desktop can tell whether it is still live.
     */
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before any widget can be opened, so widgets started from here find it.
        current = this;
        attached = true;
        FrameLayout workspace = new FrameLayout(this);
        workspace.setBackgroundResource(R.color.desktop_background);
        // Sorted by _id, so later rows are added later and draw on top where they overlap.
        Cursor c = getContentResolver().query(FAVORITES_URI, null, null, null, "_id");
        try
        {
            // The finally block closes the cursor even if a row throws, e.g. when
            // getColumnIndexOrThrow meets a missing column.
            while (c.moveToNext())
            {
                View item = createItem(c.getInt(c.getColumnIndexOrThrow("itemType")), c.getString(c.getColumnIndexOrThrow("intent")));
                if (item != null)
                {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Width and height are stored in dp: a width of 100 at density 1.5 gives 150
                    // px.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(c, "width", dm), dp(c, "height", dm));
                    lp.leftMargin = dp(c, "x_coordinate", dm);
                    // With default gravity, margins in a FrameLayout act as offsets from the
                    // top-left corner.
                    lp.topMargin = dp(c, "y_coordinate", dm);
                    workspace.addView(item, lp);
                }
            }
        }
        finally
        {
            c.close();
        }
        setContentView(workspace);
    }

    private View createItem(int itemType, String intentUri)
    {
        if (itemType == 5)
        {
            // A tips row ignores its intent column.
            return new TipsView(this).view;
        }
        if (itemType != 3)
        {
            return null;
        }
        try
        {
            Intent intent = Intent.parseUri(intentUri, 0);
            ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
            Button tile = new Button(this);
            tile.setBackgroundResource(R.drawable.desktop_tile);
            tile.setTextColor(0xffffffff);
            // The tile label comes from the activity the intent resolves to.
            tile.setText(info.loadLabel(getPackageManager()));
            tile.setOnClickListener(new WidgetTileClickListener(this, intent));
            return tile;
        }
        catch (URISyntaxException e)
        {
            // A malformed intent string is logged and its row skipped, so one bad row does not
            // stop the desktop.
            Log.w("DesktopActivity", "bad widget intent " + intentUri, e);
            return null;
        }
    }

    private static int dp(Cursor c, String column, DisplayMetrics dm)
    {
        // The cast truncates: 33 dp at density 1.5 is 49.5 px and becomes 49.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, c.getFloat(c.getColumnIndexOrThrow(column)), dm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // With only one item, onOptionsItemSelected need not check which item was chosen.
        menu.add(R.string.about);
        return true;
    }

    /** The one item: the about panel. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        startActivity(new Intent(this, AboutUsActivity.class));
        return true;
    }

    /** Opens a widget with this desktop as its host. */
    void openWidget(Intent intent)
    {
        // Copies the intent so the caller's intent is not changed, then adds the desktopHost extra
        // that DesktopWidgetActivity reads.
        startActivity(new Intent(intent).putExtra(DesktopWidgetActivity.EXTRA_DESKTOP_HOST, true));
    }

    /** True from onCreate until the desktop is destroyed. */
    public boolean isAttached()
    {
        return attached;
    }

    @Override
    protected void onDestroy()
    {
        attached = false;
        // Clears current only if it still points here, so a newer desktop created before this one
        // is destroyed stays registered.
        if (current == this)
        {
            current = null;
        }
        super.onDestroy();
    }
}
