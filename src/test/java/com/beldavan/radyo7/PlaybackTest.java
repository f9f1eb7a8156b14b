/*
 * Exercises the radio playback service under Robolectric through three routes: the manager's
 * calls, intents handed straight to the service's onStartCommand, and the media session's
 * transport controls. Each test starts with a mock web server given an empty route map, a Host
 * whose radio supplies the service, and a bound manager. This object is registered on the default
 * EventBus, so the status strings and stop events posted during playback collect in events in
 * posting order. Assertions read app fields such as selectedIndex and playing, the foreground
 * notification through shadows, and the service's private ExoPlayer through reflection; tearDown
 * undoes setUp in reverse.
 */
package com.beldavan.radyo7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;

import com.beldavan.radyo7.player.RadioService;
import com.beldavan.radyo7.player.RadioServiceManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import events.ChannelEvent;
import util.BroadcastHelper;
import events.PlayerStopEvent;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The service's command actions are this prefix plus PLAY, PAUSE, PREVIOUS, NEXT or STOP; the
     * notification test compares its pause button's saved intent against the same string.
     */
    static final String ACTION = "com.beldavan.radyo7.player.ACTION_";
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    MockWebServer server;
    Host host;
    RadioService service;
    RadioServiceManager manager;
    /**
     * Tests compare positions in this list (LOADING before PLAYING) or read its last entry, so
     * order of arrival matters.
     */
    List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.serve(Map.of());
        host = new Host();
        service = host.radio.get();
        // Registering before binding lets statuses posted while binding arrive here; the clear at
        // the end of setUp then drops them, so each test starts from an empty list.
        EventBus.getDefault().register(this);
        manager = RadioServiceManager.getInstance(app);
        manager.bind();
        // Waits up to 1000 ms for the connection; the result is not checked here.
        host.await(() -> manager.bound, 1000);
        events.clear();
    }

    @After
    public void tearDown() throws Exception {
        manager.unbind();
        EventBus.getDefault().unregister(this);
        host.stop();
        server.shutdown();
    }

    /**
     * EventBus picks a subscriber method by the posted object's type, so String statuses and
     * PlayerStopEvent objects both end up in the one list.
     */
    @Subscribe
    public void onEvent(String status) {
        events.add(status);
    }

    @Subscribe
    public void onEvent(PlayerStopEvent event) {
        events.add(event);
    }

    /**
     * Returns what await returns for the manager's isPlaying within 5000 ms, so a test can assert
     * on it directly.
     */
    boolean playing() {
        return host.await(() -> manager.isPlaying(), 5000);
    }

    @Test
    public void playSelectsAStationAndTheSameIndexToggles() {
        // Playing index 2 must select station 2, play it, post LOADING before PLAYING and put the
        // player on media item 2.
        manager.play(2);
        assertEquals(2, app.selectedIndex);
        assertTrue(playing());
        assertTrue(events.indexOf("PlaybackStatus_LOADING") < events.indexOf("PlaybackStatus_PLAYING"));
        assertEquals(2, player().getCurrentMediaItemIndex());

        // A second play of the index already playing pauses; await with a condition that never
        // holds is a plain 100 ms wait for PAUSED to arrive. A third call resumes.
        manager.play(2);
        host.await(() -> false, 100);
        assertEquals("PlaybackStatus_PAUSED", events.get(events.size() - 1));
        manager.play(2);
        assertTrue(playing());
    }

    @Test
    public void notificationShowsTheStationFollowsBroadcastsAndGoesOnStop() {
        // Drives the player listener by hand with STATE_IDLE: no foreground notification appears
        // and IDLE is the first event after the cleared list.
        service.onPlayerStateChanged(false, Player.STATE_IDLE);
        assertNull("IDLE shows none", shadowOf(service).getLastForegroundNotification());
        assertEquals("PlaybackStatus_IDLE", events.get(0));

        manager.play(1);
        assertTrue(playing());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Ornek Pop", shown.extras.getString(Notification.EXTRA_TITLE));
        // While playing, the notification carries four actions and the one at index 1 is PAUSE.
        assertEquals(4, shown.actions.length);
        assertEquals(ACTION + "PAUSE", shadowOf(shown.actions[1].actionIntent).getSavedIntent().getAction());

        // Gives station 1 station 0's track, then broadcasts a channel change naming "pop"; after
        // a 50 ms wait the notification text must show that track as artist, dash, title.
        app.stations.get(1).track = app.stations.get(0).track;
        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("station", "pop"));
        host.await(() -> false, 50);
        assertEquals("Ornek Sanatçı - Yayındaki Şarkı", shadowOf(service).getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());

        // Stop must leave the foreground and reset selectedIndex to -1, the no-station value.
        manager.stop();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(-1, app.selectedIndex);
    }

    @Test
    public void notificationActionsPlayPauseSkipAndStop() throws Exception {
        int last = app.stations.size() - 1;
        // An intent with no action must select station 0.
        service.onStartCommand(new Intent(), 0, 0);
        assertEquals(0, app.selectedIndex);

        service.onStartCommand(new Intent(ACTION + "PLAY"), 0, 0);
        assertTrue(playing());
        service.onStartCommand(new Intent(ACTION + "PAUSE"), 0, 0);
        assertTrue(host.await(() -> events.get(events.size() - 1).equals("PlaybackStatus_PAUSED"), 1000));

        // From station 0, PREVIOUS wraps to the last index. A NEXT sent at once is ignored because
        // skips closer than a second apart are dropped; after the 1000 ms sleep NEXT wraps from
        // last to 0. Only the two accepted skips broadcast, with refreshPager "-1" for previous
        // and "1" for next.
        service.onStartCommand(new Intent(ACTION + "PREVIOUS"), 0, 0);
        assertEquals("wraps below the first", last, app.selectedIndex);
        service.onStartCommand(new Intent(ACTION + "NEXT"), 0, 0);
        assertEquals("dropped within a second", last, app.selectedIndex);
        Thread.sleep(1000);
        service.onStartCommand(new Intent(ACTION + "NEXT"), 0, 0);
        assertEquals("wraps past the last", 0, app.selectedIndex);
        host.await(() -> host.broadcasts.size() == 2, 1000);
        assertEquals("-1", host.broadcasts.get(0).getStringExtra("refreshPager"));
        assertEquals("1", host.broadcasts.get(1).getStringExtra("refreshPager"));

        // playing is forced true so the test can show that STOP clears it, posts a PlayerStopEvent
        // and clears the selection.
        app.playing = true;
        service.onStartCommand(new Intent(ACTION + "STOP"), 0, 0);
        assertTrue(events.stream().anyMatch(event -> event instanceof PlayerStopEvent));
        assertFalse(app.playing);
        assertEquals(-1, app.selectedIndex);
    }

    @Test
    public void withoutAudioFocusAnActionStops() {
        // The shadow AudioManager refuses the next focus request; PLAY then leaves no station
        // selected and the player not set to play.
        shadowOf(service.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service.onStartCommand(new Intent(ACTION + "PLAY"), 0, 0);
        assertEquals(-1, app.selectedIndex);
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void mediaSessionControlsReachTheService() throws Exception {
        // mediaSession is private and read by reflection; commands go through its controller, as
        // an external media button would send them.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        session.getController().getTransportControls().play();
        assertTrue(playing());
        session.getController().getTransportControls().skipToNext();
        // skipToNext from 0 must move both the selection and the player's media item to 1. Stop
        // resets to -1, and the last play restarts the station played last, index 0.
        host.await(() -> app.selectedIndex == 1, 1000);
        assertEquals(1, player().getCurrentMediaItemIndex());
        session.getController().getTransportControls().pause();
        assertTrue(host.await(() -> !player().getPlayWhenReady(), 1000));
        session.getController().getTransportControls().skipToPrevious();
        assertTrue(host.await(() -> app.selectedIndex == 0, 1000));
        session.getController().getTransportControls().stop();
        assertTrue(host.await(() -> app.selectedIndex == -1, 1000));
        session.getController().getTransportControls().play();
        assertTrue("the last station again", playing() && app.selectedIndex == 0);
    }

    @Test
    public void audioFocusNoiseAndMute() {
        manager.play(1);
        assertTrue(playing());
        // Ducking lowers the volume to 0.1 and regaining focus restores 0.8.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player().getVolume(), 0.001);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.8f, player().getVolume(), 0.001);

        // muted is set before each toggleMute, and the volume follows that flag: true gives 0,
        // false gives 1.
        app.muted = true;
        manager.toggleMute();
        assertEquals(0f, player().getVolume(), 0.001);
        app.muted = false;
        manager.toggleMute();
        assertEquals(1f, player().getVolume(), 0.001);

        assertTrue(playing());
        // A transient loss and the noisy broadcast each only pause, keeping the station, so
        // play(1) can resume in between; a permanent loss clears the selection.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().getPlayWhenReady());
        manager.play(1);
        assertTrue(playing());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.await(() -> false, 50);
        assertFalse(player().getPlayWhenReady());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(-1, app.selectedIndex);
    }

    @Test
    public void bindingPostsTheStatusAndUnbindClearsTheInstance() {
        ReflectionHelpers.setStaticField(RadioServiceManager.class, "service", null); // not yet connected
        // With no service reference, toggleMute and pause must return without failing.
        manager.toggleMute();
        manager.pause();
        manager.bind();
        host.await(() -> false, 20);
        assertTrue(manager.bound);
        // Binding again through getInstance must post IDLE as the latest event.
        RadioServiceManager.getInstance(app).bind();
        assertEquals("PlaybackStatus_IDLE", events.get(events.size() - 1));
        // Unbinding drops the singleton, so getInstance afterwards hands out a new manager, which
        // is kept so tearDown unbinds that one.
        manager.unbind();
        assertTrue(RadioServiceManager.getInstance(app) != manager);
        manager = RadioServiceManager.getInstance(app);
    }

    /**
     * Reads the service's private ExoPlayer by reflection, for checks on its volume, media item
     * and play-when-ready flag.
     */
    ExoPlayer player() {
        return ReflectionHelpers.getField(service, "player");
    }
}
