package com.beldavan.radyo7;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.beldavan.radyo7.player.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import media.RadioBrowserService;

/** Does the host's part that Robolectric leaves out: creates the app's services, hands their binders to
 *  bindService and delivers the intents started for RadioService. */
public class Host {
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class).create();
    public final ServiceController<RadioBrowserService> browser = Robolectric.buildService(RadioBrowserService.class).create();

    public Host() {
        Intent bind = new Intent(app, RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), radio.get().onBind(bind));
        Intent browse = new Intent("android.media.browse.MediaBrowserService")
                .setComponent(new ComponentName(app, RadioBrowserService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, browse.getComponent(), browser.get().onBind(browse));
    }

    /** Runs the main looper in small real-time steps, delivering started intents, until done or the timeout. */
    public boolean await(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            SystemClock.sleep(0);
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                radio.get().onStartCommand(started, 0, 0);
            }
        }
        return done.getAsBoolean();
    }

    /** The station API on the port of radyo7.api.url: each path answers its body, others 404. */
    public static MockWebServer serve(Map<String, MockResponse> answers) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answers.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start(URI.create(System.getProperty("radyo7.api.url")).getPort());
        return server;
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    public void stop() {
        radio.destroy();
        browser.destroy();
    }
}
