/*
 * Checks how the application builds its station list and now-playing tracks. The bundled asset is
 * copied to stations205.json in the files directory and read back on the next start; a malformed
 * cache gives no stations; a server list replaces the local one and is saved; a server error keeps
 * the bundled one. Now-playing data comes from a per-station and a combined endpoint, and a timer
 * polls them. Network tests start a mock server with a path-to-response map through Host.serve,
 * and tearDown cancels the track timer before stopping the host.
 */
package com.beldavan.radyo7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import data.DataType;
import data.FrequencyLoader;
import events.CancelTrackTimerEvent;
import events.ChannelEvent;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import util.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class StationDataTest {
    /**
     * Three stations in the server's shape; in SONGS the tests expect the second song, "Simdi", to
     * become the current track.
     */
    static final String STATIONS = "[{\"key\":\"radyoyedi\",\"name\":\"Bir\"},{\"key\":\"pop\",\"name\":\"Iki\"},"
            + "{\"key\":\"rock\",\"name\":\"Uc\"}]";
    static final String SONGS = "{\"songs\":[{\"title\":\"Eski\",\"artist\":\"A\"},{\"title\":\"Simdi\",\"artist\":\"B\"}]}";

    Host host = new Host();
    MainApplication app = host.app;
    MockWebServer server;

    @After
    public void tearDown() throws Exception {
        app.cancelTrackTimer();
        host.stop();
        if (server != null) server.shutdown();
    }

    @Test
    public void bundledStationsAreCachedAndTheCacheIsReadOnTheNextStart() {
        assertEquals(5, app.stations.size());
        // At first start the 5 bundled stations load and the cache file equals the asset; a
        // one-station cache written afterwards wins on restart.
        assertEquals(app.readAssetFile("data/stations205.json"), app.readFilesDirFile("stations205.json"));

        app.writeFile("[{\"key\":\"radyoyedi\",\"name\":\"Onbellek\"}]", "stations205.json");
        restart();
        assertEquals(1, app.stations.size());
        assertEquals("Onbellek", app.stations.get(0).name);
    }

    @Test
    public void malformedCacheReachesTheLoaderAsAnErrorAndLeavesNoStations() {
        List<Object> seen = new ArrayList<>();
        // The callback has run by the time the constructor returns, since its results are read
        // straight after. Truncated JSON gives an empty list and a non-null error.
        new FrequencyLoader("[{\"key\":", DataType.STATIONS, app, (list, error, progress) -> {
            seen.add(list);
            seen.add(error);
        });
        assertTrue(((List) seen.get(0)).isEmpty());
        assertNotNull(seen.get(1));

        app.writeFile("[{\"key\":", "stations205.json");
        restart();
        assertTrue(app.stations.isEmpty());
    }

    @Test
    public void serverStationListReplacesTheLocalOneAndIsSaved() throws Exception {
        server = Host.serve(Map.of("/stations", Host.json(STATIONS)));
        app.loadStations();
        // The three served stations replace the local list and the saved file holds them.
        assertTrue(host.await(() -> app.stations.size() == 3, 5000));
        assertEquals("Iki", app.stations.get(1).name);
        assertTrue(app.readFilesDirFile("stations205.json").contains("\"Iki\""));
    }

    @Test
    public void serverErrorKeepsTheBundledList() throws Exception {
        server = Host.serve(Map.of("/stations", new MockResponse().setResponseCode(500)));
        app.loadStations();
        // Waits for the single request, then 200 ms more so a late update would be seen before
        // checking the bundled list is intact.
        assertTrue(host.await(() -> server.getRequestCount() == 1, 5000));
        host.await(() -> false, 200);
        assertEquals(5, app.stations.size());
        assertEquals("Ornek Pop", app.stations.get(1).name);
    }

    @Test
    public void nowPlayingTracksAreSetSavedAndBroadcast() throws Exception {
        // The combined response keys station 1 as "POP", yet it still gets "Simdi", so keys match
        // without regard to case; "rock" has one song and keeps a null track.
        server = Host.serve(Map.of("/tracks/radyoyedi", Host.json(SONGS),
                "/tracks", Host.json("{\"POP\":" + SONGS + ",\"rock\":{\"songs\":[{\"title\":\"Tek\"}]}}")));
        List<String> broadcasts = new ArrayList<>();
        BroadcastHelper.register(app, ChannelEvent.ChangeChannel, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("station"));
            }
        });
        app.loadCurrentTrack();
        assertTrue(host.await(() -> !broadcasts.isEmpty(), 5000));

        // Only station 0, served by its own endpoint, is broadcast as a channel change.
        assertEquals(List.of("radyoyedi"), broadcasts);
        assertEquals("Simdi", app.stations.get(0).track.title);
        assertEquals("Simdi", app.stations.get(1).track.title);
        assertNull("a station with fewer than two songs keeps its track", app.stations.get(2).track);
        assertTrue(app.readFilesDirFile("stations205.json").contains("\"Simdi\""));
    }

    @Test
    public void trackTimerPollsOnceAtATimeUntilCancelledByEvent() throws Exception {
        server = Host.serve(Map.of("/tracks/radyoyedi", Host.json(SONGS), "/tracks", Host.json("{}")));
        // Starting twice must still give one poll per endpoint within the second, two requests in
        // all.
        app.startTrackTimer();
        app.startTrackTimer();
        host.await(() -> false, 1000);
        assertEquals("one poll of each endpoint", 2, server.getRequestCount());

        // The assertion right after the post relies on the event being handled before post
        // returns.
        EventBus.getDefault().post(new CancelTrackTimerEvent());
        assertNull(app.trackTimer);
    }

    /**
     * Unregisters the app first because onCreate registers it again, and clears the stations so
     * the list holds only what onCreate loads.
     */
    private void restart() {
        EventBus.getDefault().unregister(app);
        app.stations.clear();
        app.onCreate();
    }
}
