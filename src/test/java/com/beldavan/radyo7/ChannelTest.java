/*
 * Robolectric tests of ChannelActivity's station carousel and buttons on a 360x740 dp screen. Each
 * test sets app.selectedIndex, opens the activity through open, and drives it with taps, scrolls,
 * EventBus posts or ChangeChannel broadcasts; Host runs the looper in real time and records each
 * ChangeChannel broadcast, which sent reads back. tearDown destroys the activity before stopping
 * Host's services.
 */
package com.beldavan.radyo7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

import events.ChannelEvent;
import util.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ChannelTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh Host and its own services;
     * app is the application Host holds.
     */
    Host host = new Host();
    MainApplication app = host.app;
    ActivityController<ChannelActivity> controller;
    ChannelActivity channel;
    DiscreteScrollView picker;

    /**
     * selectedIndex is set before setup because the activity reads it while starting; the 50 ms
     * run lets the picker lay out.
     */
    void open(int selected) {
        app.selectedIndex = selected;
        controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        channel = controller.get();
        picker = channel.findViewById(R.id.item_picker);
        host.await(() -> false, 50);
    }

    @After
    public void tearDown() {
        controller.destroy();
        host.stop();
    }

    /**
     * The picker's position can run past the station count, so it is reduced modulo the count;
     * with 4 stations, position 6 is station 2.
     */
    int centred() {
        return picker.getCurrentItem() % app.stations.size();
    }

    /**
     * Runs the looper 20 ms, then reads the extra from the newest recorded ChangeChannel
     * broadcast, or null if none was sent.
     */
    String sent(String extra) {
        host.await(() -> false, 20);
        return host.broadcasts.isEmpty() ? null : host.broadcasts.get(host.broadcasts.size() - 1).getStringExtra(extra);
    }

    void tap(int id) {
        channel.findViewById(id).performClick();
        host.await(() -> false, 20); // ButterKnife takes the next click once the looper has run
    }

    @Test
    public void carouselOpensOnTheSelectionAndNextPreviousMoveOneStation() throws Exception {
        open(2);
        assertEquals(2, centred());
        View item = picker.findViewHolderForAdapterPosition(picker.getCurrentItem()).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.logo).getVisibility());

        tap(R.id.next);
        tap(R.id.next);
        assertTrue(host.await(() -> app.selectedIndex == 3, 2000));
        host.await(() -> false, 300);
        assertEquals("the second tap within 500 ms is ignored", 3, centred());
        assertEquals("3", sent("index"));
        Thread.sleep(500);
        tap(R.id.previous);
        assertTrue(host.await(() -> app.selectedIndex == 2, 2000));
    }

    @Test
    public void withNothingChosenItOpensOnStation0() {
        // -1 means nothing is selected; the activity centres station 0 and stores 0.
        open(-1);
        assertEquals(0, centred());
        assertEquals(0, app.selectedIndex);
    }

    @Test
    public void swipeSelectsTheCentredStationAndHidesTheWayBackOnStation0() {
        open(1);
        assertEquals(View.VISIBLE, channel.backRadyo7.getVisibility());
        picker.scrollBy(-100, 0); // a swipe to the right: a drag, then a fling
        picker.fling(-4000, 0);
        assertTrue(host.await(() -> app.selectedIndex == 0, 3000));
        assertEquals("0", sent("index"));
        assertEquals(View.INVISIBLE, channel.backRadyo7.getVisibility());
    }

    @Test
    public void playShareAndSound() throws Exception {
        open(3);
        tap(R.id.play);
        assertEquals("3", sent("index"));
        // Station 3 stays centred while nothing is selected: sound is ignored but play sends the
        // centred station.
        app.selectedIndex = -1;
        tap(R.id.sound);
        assertEquals("ignored while nothing is selected", false, app.muted);
        tap(R.id.play);
        assertEquals("the centred one", "3", sent("index"));

        Thread.sleep(500);
        tap(R.id.share);
        // The share goes through a chooser, so the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(channel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.ornekfm.example/dinle/jazz", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("Ornek Jazz"));
        // The picker is still on station 3, yet the share now carries station 0's link, so share
        // follows selectedIndex.
        app.selectedIndex = 0;
        Thread.sleep(500);
        tap(R.id.share);
        share = shadowOf(channel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.ornekfm.example/#radyoyedi", share.getStringExtra(Intent.EXTRA_TEXT));

        Thread.sleep(500);
        tap(R.id.sound);
        assertTrue(app.muted);
        assertEquals("mute", sent("volume"));
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertEquals(R.drawable.ic_sound_off,
                shadowOf(((TextView) channel.findViewById(R.id.sound)).getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void backToStation0SendsItAndGoesBack() {
        open(2);
        tap(R.id.back_radyo7);
        assertEquals(0, app.selectedIndex);
        assertEquals("0", sent("index"));
        assertTrue(channel.isFinishing());
    }

    @Test
    public void statusStringsAndThePagerFollowTheService() {
        open(1);
        // Statuses arrive as plain EventBus strings and are asserted straight after posting, so
        // the activity handles them on the posting thread.
        EventBus.getDefault().post("PlaybackStatus_LOADING");
        assertEquals(View.VISIBLE, channel.spinner.getVisibility());
        EventBus.getDefault().post("PlaybackStatus_PLAYING");
        assertEquals(View.GONE, channel.spinner.getVisibility());
        assertEquals(R.drawable.ic_pause_button, shadowOf(((ImageView) channel.playButton).getDrawable()).getCreatedFromResId());
        EventBus.getDefault().post("PlaybackStatus_PAUSED");
        assertEquals(R.drawable.ic_play_button, shadowOf(((ImageView) channel.playButton).getDrawable()).getCreatedFromResId());

        app.selectedIndex = 2;
        // refreshPager makes the activity re-centre the picker on the current selectedIndex.
        BroadcastHelper.send(app, ChannelEvent.ChangeChannel, Map.of("refreshPager", "1"));
        assertTrue(host.await(() -> centred() == 2, 2000));
    }
}
