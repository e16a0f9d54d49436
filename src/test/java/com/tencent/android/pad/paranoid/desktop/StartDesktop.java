package com.tencent.android.pad.paranoid.desktop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The start (not part of the suite): starts the server stand-in, boots the launcher on a tablet-sized screen and saves it to
 * target/desktop.png. Run: mvn -B -q test -Dtest=StartDesktop -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartDesktop
{
    @Test
    public void start() throws Exception
    {
        // The server is started before the desktop is built, so anything the desktop fetches while
        // setting up finds it running.
        StubServer.start();
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        View screen = desktop.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha, and the size matches the decor view laid out for
        // the 1280x800 dp mdpi screen.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so the file lands under target only when
        // run from the project root.
        try (FileOutputStream out = new FileOutputStream("target/desktop.png"))
        {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
