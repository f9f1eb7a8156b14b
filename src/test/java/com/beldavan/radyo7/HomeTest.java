/*
 * Robolectric tests of HomeActivity on a 360x740 dp screen, with one test at 640 dp high. setUp
 * starts a mock station API, opens the activity and waits for its player controller to bind to
 * RadioService; tests then click views, post EventBus events or send ChangeChannel broadcasts and
 * check views, app state and started activities through Host. tearDown destroys the activity, then
 * Host's services, then the server.
 */
package com.beldavan.radyo7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beldavan.radyo7.model.Track;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import events.ChannelEvent;
import events.PlaybackEvent;
import okhttp3.mockwebserver.MockWebServer;
import util.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HomeTest {
    Host host = new Host();
    MainApplication app = host.app;
    MockWebServer server;
    ActivityController<HomeActivity> controller;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // An empty answer map makes every API path return 404 while stream paths still return
        // Host's WAV tone, so playback works against the stations Host pointed at the server.
        server = Host.serve(Map.of());
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Waits up to 1 s for the bind, which the player-driving tests rely on.
        host.await(() -> home.playerController.bound, 1000);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        host.stop();
        server.shutdown();
    }

    View view(int id) {
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean playing() {
        // Waits up to 5 s for a station to be selected and the player to report playing.
        return host.await(() -> app.selectedIndex >= 0 && home.playerController.isPlaying(), 5000);
    }

    @Test
    public void headerFollowsStation0AndTheMediaBrowserConnects() {
        // A media controller attached to the activity shows that the connection to
        // RadioBrowserService succeeded.
        assertNotNull(MediaControllerCompat.getMediaController(home));
        app.stations.get(0).track = null;
        // With no track the header shows the station name; with a track it shows the title as
        // written and the artist upper-cased.
        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("station", "radyoyedi"));
        host.await(() -> false, 50);
        assertEquals("EXAMPLE FM", text(R.id.song_name));

        app.stations.get(0).track = new Track();
        app.stations.get(0).track.title = "Yeni";
        app.stations.get(0).track.artist = "Sanatçı";
        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("station", "radyoyedi"));
        host.await(() -> false, 50);
        assertEquals("Yeni", text(R.id.song_name));
        assertEquals("SANATÇI", text(R.id.artist_name));
    }

    @Test
    public void tappingAStationPlaysItAndOpensTheChannel() {
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // The second row of the list is station index 2, and tapping it both plays it and opens
        // ChannelActivity.
        list.getChildAt(1).performClick();
        assertEquals(2, app.selectedIndex);
        assertTrue(playing());
        assertEquals(".ChannelActivity", Host.opened(home));
    }

    @Test
    public void playButtonTogglesStation0WithItsSpinnerAndWhatsappButton() {
        // Starting from station 3, play_pause switches to station 0, shows the WhatsApp button and
        // the spinner, then marks itself selected and hides the spinner once playing.
        app.selectedIndex = 3;
        view(R.id.play_pause).performClick();
        assertEquals(0, app.selectedIndex);
        assertEquals(View.VISIBLE, view(R.id.whatsapp).getVisibility());
        assertTrue(host.await(() -> view(R.id.spinner).getVisibility() == View.VISIBLE, 2000));
        assertTrue(playing());
        host.await(() -> false, 50);
        assertTrue(view(R.id.play_pause).isSelected());
        assertEquals(View.GONE, view(R.id.spinner).getVisibility());

        view(R.id.whatsapp).performClick();
        assertTrue(Host.opened(home).startsWith("https://api.whatsapp.com/send"));
        // A second tap pauses: the button is unselected and the WhatsApp button is hidden.
        view(R.id.play_pause).performClick();
        assertFalse(view(R.id.play_pause).isSelected());
        assertTrue(host.await(() -> view(R.id.whatsapp).getVisibility() == View.GONE, 2000));
        assertFalse(home.playerController.isPlaying());

        EventBus.getDefault().post("PlaybackStatus_LOADING");
        app.selectedIndex = 1;
        // PLAYING arrives while station 1 is selected, so the spinner shown for LOADING stays.
        EventBus.getDefault().post("PlaybackStatus_PLAYING");
        assertEquals("only station 0 hides it", View.VISIBLE, view(R.id.spinner).getVisibility());
    }

    @Test
    public void drawerMenusOpenTheirScreensOncePerQuickTap() throws Exception {
        assertEquals("2.0.6 (21)", text(R.id.version));
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        view(R.id.menu).performClick();
        // computeScroll stands in for the frames that slide the drawer
        assertTrue(host.await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.START); }, 2000));
        // Back with the drawer open closes it instead of finishing the activity.
        home.onBackPressed();
        assertTrue(host.await(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.START); }, 2000));
        assertFalse(home.isFinishing());

        // frequency and menu2 clicked back to back start only one screen; the sleeps wait out the
        // quick-tap guard before the next menu click.
        view(R.id.frequency).performClick();
        view(R.id.menu2).performClick();
        assertEquals(".FrequenciesActivity", Host.opened(home));
        assertEquals(null, Host.opened(home));
        Thread.sleep(500);
        view(R.id.menu1).performClick();
        assertTrue(Host.opened(home).startsWith("https://www.youtube.com/"));
        Thread.sleep(500);
        view(R.id.menu3).performClick();
        // peekNextStartedActivity leaves the intent queued, so opened still reads it next.
        assertEquals(2, shadowOf(home).peekNextStartedActivity().getIntExtra("screen_type", 0));
        assertEquals(".SleepTimingActivity", Host.opened(home));
        view(R.id.menu4).performClick();
        assertEquals(".ContactActivity", Host.opened(home));
    }

    @Test
    public void backWhilePlayingAsksBeforeLeaving() {
        view(R.id.play_pause).performClick();
        // Back while playing asks first: the negative button stays, neutral moves the task to the
        // back, and positive finishes the activity and drops its player controller.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.await(() -> false, 20);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.await(() -> false, 20);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await(() -> false, 20);
        assertTrue(home.isFinishing());
        assertEquals(null, home.playerController);
    }

    @Test
    public void broadcastCommandsPlayPauseAndMute() {
        // index selects and plays a station; the WhatsApp button is hidden away from station 0 and
        // shown again on it.
        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("index", "2"));
        host.await(() -> false, 50);
        assertEquals(2, app.selectedIndex);
        assertTrue(playing());
        assertEquals(View.GONE, view(R.id.whatsapp).getVisibility());

        app.muted = true;
        // With app.muted set, the volume command sets the service's ExoPlayer volume to 0, read
        // from RadioService's private player field; pause stops playback.
        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("volume", "mute"));
        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("pause", "pause"));
        host.await(() -> false, 50);
        assertFalse(home.playerController.isPlaying());
        assertEquals(0f, ReflectionHelpers.<com.google.android.exoplayer2.ExoPlayer>getField(host.radio.get(), "player").getVolume(), 0);

        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("index", "0"));
        host.await(() -> false, 50);
        assertEquals(View.VISIBLE, view(R.id.whatsapp).getVisibility());
    }

    @Test
    public void tallScreenShowsTheBannerAndAnInterstitialRequestEndsOnNoFill() {
        // At 740 dp high the banner shows; a PlaybackEvent starts an interstitial request, and
        // adLoading is already false again right after the post.
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        EventBus.getDefault().post(new PlaybackEvent());
        assertFalse(ReflectionHelpers.<Boolean>getField(home, "adLoading"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shortScreenHidesTheBanner() {
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
    }
}
