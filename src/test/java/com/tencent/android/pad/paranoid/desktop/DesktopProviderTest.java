/*
 * Robolectric tests of the content provider behind DesktopActivity.FAVORITES_URI. Each test starts
 * from the three default workspace rows. The tests check those rows, the rules for a single-row
 * URI, all-or-nothing bulk inserts and suppressing the change notification with notify=false.
 * count queries the whole table and closes its cursor. Counts are checked against 3 after each
 * operation, so any new default row would change these expectations.
 */
package com.tencent.android.pad.paranoid.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesktopProviderTest
{
    /**
     * The resolver belongs to the test's application, so each test's inserts and deletes reach a
     * freshly created provider.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private static final Uri FAVORITES = DesktopActivity.FAVORITES_URI;

    private static ContentValues title(String title)
    {
        ContentValues v = new ContentValues();
        v.put("title", title);
        return v;
    }

    private int count()
    {
        Cursor c = cr.query(FAVORITES, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void defaultPhoneWorkspaceIsThere()
    {
        // Sorting by _id fixes the row order, so first, next and last map to the three defaults in
        // turn.
        Cursor c = cr.query(FAVORITES, new String[] { "itemType", "intent", "container", "x_coordinate", "width" }, null, null, "_id");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        // The first default row has itemType 3, sits in container -100, is 304 wide and starts
        // UserWidget. The last has itemType 5 and no intent.
        assertEquals(3, c.getInt(0));
        assertTrue(c.getString(1).contains("component=com.xiaozhu.tencent.android.pad/com.tencent.android.pad.im.ui.UserWidget"));
        assertEquals(-100, c.getInt(2));
        assertEquals(304.0, c.getDouble(4), 0);
        c.moveToNext();
        assertTrue(c.getString(1).contains("im.ui.QQWidget"));
        c.moveToLast();
        assertEquals(5, c.getInt(0));
        assertNull(c.getString(1));
        c.close();
    }

    @Test
    public void rowUriReachesOneRowAndRefusesWhereAndInsert()
    {
        // The three defaults take ids 1 to 3, so the first insert gets id 4 and a row URI ending
        // in /4.
        Uri row = cr.insert(FAVORITES, title("a"));
        assertEquals(FAVORITES + "/4", row.toString());
        assertEquals(1, cr.update(row, title("b"), null, null));
        Cursor c = cr.query(row, new String[] { "title" }, null, null, null);
        c.moveToFirst();
        assertEquals("b", c.getString(0));
        c.close();
        try
        {
            // A row URI already selects one row, so adding a where clause is refused with
            // UnsupportedOperationException.
            cr.query(row, null, "title=?", new String[] { "b" }, null);
            fail();
        }
        catch (UnsupportedOperationException expected)
        {
        }
        try
        {
            // Inserting into a row URI is refused with IllegalArgumentException instead.
            cr.insert(row, title("c"));
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
        assertEquals(1, cr.delete(row, null, null));
        // The only added row has been deleted, which leaves exactly the three defaults.
        assertEquals(3, count());
    }

    @Test
    public void bulkInsertIsAllOrNothing()
    {
        ContentValues taken = title("dup");
        // _id 1 is already taken by a default row, so this second value fails. The batch result of
        // 0 and the unchanged count of 3 show the first value was rolled back too.
        taken.put("_id", 1);
        assertEquals(0, cr.bulkInsert(FAVORITES, new ContentValues[] { title("x"), taken }));
        assertEquals(3, count());
        assertEquals(2, cr.bulkInsert(FAVORITES, new ContentValues[] { title("x"), title("y") }));
        assertEquals(5, count());
    }

    @Test
    public void notifyFalseSuppressesTheNotification()
    {
        // notify=false is passed as a query parameter of the URI. With it, the insert records no
        // notified URI, while the delete on the plain URI is reported as FAVORITES.
        cr.insert(FAVORITES.buildUpon().appendQueryParameter("notify", "false").build(), title("quiet"));
        assertTrue(shadowOf(cr).getNotifiedUris().isEmpty());
        cr.delete(FAVORITES, "title=?", new String[] { "quiet" });
        assertEquals(FAVORITES, shadowOf(cr).getNotifiedUris().get(0).uri);
    }
}
