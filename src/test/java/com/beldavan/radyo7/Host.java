package com.beldavan.radyo7;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import com.beldavan.radyo7.player.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import events.ChannelEvent;
import media.RadioBrowserService;
import okio.Buffer;
import util.BroadcastHelper;

/** Does the host's part that Robolectric leaves out: creates the app's services, hands their binders to
 *  bindService, delivers the intents started for RadioService and routes media controllers' transport
 *  controls to its session. */
public class Host {
    static final String API = System.getProperty("radyo7.api.url");
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final ServiceController<RadioService> radio;
    public final ServiceController<RadioBrowserService> browser = Robolectric.buildService(RadioBrowserService.class).create();
    /** The ChangeChannel broadcasts sent so far. */
    public final List<Intent> broadcasts = new ArrayList<>();

    public Host() {
        for (com.beldavan.radyo7.model.Station station : app.stations) {
            station.hls_url = API + "stream/" + station.key + ".wav"; // the API server's streams
        }
        radio = Robolectric.buildService(RadioService.class).create();
        BroadcastHelper.register(app, ChannelEvent.ChangeChannel, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                broadcasts.add(intent);
            }
        });
        Intent bind = new Intent(app, RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), radio.get().onBind(bind));
        Intent browse = new Intent("android.media.browse.MediaBrowserService")
                .setComponent(new ComponentName(app, RadioBrowserService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, browse.getComponent(), browser.get().onBind(browse));
        MediaSessionCompat session = ReflectionHelpers.getField(radio.get(), "mediaSession");
        SessionRouting.session = (MediaSession) session.getMediaSession();
    }

    /** The system's part of a media controller (Robolectric drops its commands): each transport control
     *  reaches the radio service's session callback, on the session's handler. */
    @Implements(MediaController.TransportControls.class)
    public static class SessionRouting {
        static MediaSession session;

        private static void dispatch(String command) {
            ReflectionHelpers.callInstanceMethod(session, "dispatch" + command, ClassParameter.from(
                    MediaSessionManager.RemoteUserInfo.class,
                    new MediaSessionManager.RemoteUserInfo("com.beldavan.radyo7", Process.myPid(), Process.myUid())));
        }

        @Implementation protected void play() { dispatch("Play"); }
        @Implementation protected void pause() { dispatch("Pause"); }
        @Implementation protected void stop() { dispatch("Stop"); }
        @Implementation protected void skipToNext() { dispatch("Next"); }
        @Implementation protected void skipToPrevious() { dispatch("Previous"); }
    }

    /** Runs the main looper in small real-time steps, delivering started intents, until done or the timeout. */
    public boolean await(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                radio.get().onStartCommand(started, 0, 0);
            }
        }
        return done.getAsBoolean();
    }

    /** The station API on the port of radyo7.api.url: each path answers its body, /stream/* a WAV, others 404. */
    public static MockWebServer serve(Map<String, MockResponse> answers) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/stream/") ? wav()
                        : answers.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start(URI.create(API).getPort());
        return server;
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** The screen the activity opened last: an activity's short name, or the data of an intent such as a link. */
    static String opened(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName()
                : next.getData() != null ? next.getDataString() : next.getAction();
    }

    /** Two seconds of a 440 Hz tone, 16-bit mono PCM at 44.1 kHz. */
    static MockResponse wav() {
        int samples = 88200;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
        return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav.array()));
    }

    public void stop() {
        radio.destroy();
        browser.destroy();
    }
}
