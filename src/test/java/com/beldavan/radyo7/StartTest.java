/*
 * Runs the launch path with native graphics, so views measure and draw for real. The splash is
 * checked to ignore back and to start Home only after about a second. Home's header is then
 * awaited until served data replaces station 0's stored title, and its station list is checked
 * against the app's stations. Finally the list names are printed and the window is rendered to a
 * PNG.
 */
package com.beldavan.radyo7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The app's start: splash, then Home with the stations. Also the README's start, which prints what
 *  Home shows and saves target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartTest {
    Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void splashOpensHomeWithTheStations() throws Exception {
        // The bundled list must start with radyoyedi; count is taken before Home can refresh
        // anything.
        assertEquals("radyoyedi", host.app.stations.get(0).key);
        int count = host.app.stations.size();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After back and a 900 ms wait nothing has started yet; within the next 1000 ms the splash
        // finishes and the started activity is Home.
        splash.onBackPressed();
        host.await(() -> false, 900);
        assertTrue("back is ignored, home waits a second", shadowOf(splash).getNextStartedActivity() == null);
        host.await(() -> splash.isFinishing(), 1000);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView song = home.findViewById(R.id.song_name);
        // with the stand-in server running, its answers refresh the header
        host.await(() -> !song.getText().toString().equals(host.app.stations.get(0).track.title), 3000);
        TextView artist = home.findViewById(R.id.artist_name);
        // The header shows station 0's track title and its artist upper-cased.
        assertEquals(host.app.stations.get(0).track.title, song.getText().toString());
        assertEquals(host.app.stations.get(0).track.artist.toUpperCase(), artist.getText().toString());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list holds one item fewer than there are stations.
        assertEquals(host.app.stations.size() - 1, list.getAdapter().getItemCount());

        System.out.println("Home shows: " + song.getText() + " / " + artist.getText() + " (" + count + " stations)");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        }
        // The decor view is drawn at its laid-out size into an ARGB_8888 bitmap and written as
        // PNG; the target directory must already exist or FileOutputStream throws.
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
