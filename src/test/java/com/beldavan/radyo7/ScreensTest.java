/*
 * Opens app screens under a 360 by 740 dp xhdpi configuration and drives their views with clicks
 * and text, checking the frequency list's filter and numbering, the sleep timer's clamping and
 * saved deadline, the contact links and call permission, the base screen's back behaviour, and the
 * lock-screen screen. Each test gets its own Host, whose app field is the application under test,
 * and tearDown stops it. open runs an activity through its full setup lifecycle, and text reads a
 * view's text or "-" when it is hidden, which is how the timer's empty hour or minute field shows
 * in the assertions.
 */
package com.beldavan.radyo7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreensTest {
    Host host = new Host();
    MainApplication app = host.app;

    @After
    public void tearDown() {
        host.stop();
    }

    <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The view must be a TextView; "-" marks any visibility other than VISIBLE.
     */
    static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "-";
    }

    @Test
    public void frequenciesAreNumberedColouredAndFilteredByCityOrRegion() {
        // All 8 frequencies show, each numbered by its position from 1 and coloured with a value
        // from R.array.colors.
        FrequenciesActivity screen = open(FrequenciesActivity.class);
        int[] colors = screen.getResources().getIntArray(R.array.colors);
        assertEquals(8, screen.filteredFrequencies.size());
        for (com.beldavan.radyo7.model.Frequency frequency : screen.filteredFrequencies) {
            assertEquals(screen.filteredFrequencies.indexOf(frequency) + 1, frequency.id);
            assertTrue(Arrays.stream(colors).anyMatch(color -> color == frequency.color));
        }
        EditText search = screen.findViewById(R.id.search);
        // The filter ignores case and also matches the region: "mARMARA" leaves two entries,
        // renumbered within the filtered list, so Bursa in second place has id 2. Empty text
        // brings back all 8.
        search.setText("mARMARA");
        assertEquals(2, screen.filteredFrequencies.size());
        assertEquals("Bursa", screen.filteredFrequencies.get(1).city);
        assertEquals(2, screen.filteredFrequencies.get(1).id);
        search.setText("ege");
        assertEquals("İzmir", screen.filteredFrequencies.get(0).city);
        search.setText("");
        assertEquals(8, screen.filteredFrequencies.size());
    }

    @Test
    public void sleepTimerClampsShowsHoursAndMinutesAndStartsOnSubmit() {
        SleepTimingActivity screen = open(SleepTimingActivity.class);
        View left = screen.findViewById(R.id.timing_left), right = screen.findViewById(R.id.timing_right);
        // The timer opens at 15 minutes with the hour hidden; 20 left clicks stop at the lower
        // bound of 1 minute.
        assertEquals("- 15", text(screen, R.id.hour_value) + " " + text(screen, R.id.minute_value));
        for (int i = 0; i < 20; i++) left.performClick();
        assertEquals("- 1", text(screen, R.id.hour_value) + " " + text(screen, R.id.minute_value));
        // 59 right clicks go from 1 to 60 minutes, shown as one hour with minutes hidden; one more
        // gives 1 h 1 min, and 600 more clamp at 600 minutes, shown as 10 hours.
        for (int i = 1; i < 60; i++) right.performClick();
        assertEquals("1 -", text(screen, R.id.hour_value) + " " + text(screen, R.id.minute_value));
        right.performClick();
        assertEquals("1 1", text(screen, R.id.hour_value) + " " + text(screen, R.id.minute_value));
        for (int i = 0; i < 600; i++) right.performClick();
        assertEquals("10 -", text(screen, R.id.hour_value) + " " + text(screen, R.id.minute_value));

        long before = System.currentTimeMillis();
        // Submitting sets sleepTime to at least now plus 600 × 60000 ms, stores the same value
        // under sleep_time and shows a toast starting with the minute count.
        screen.findViewById(R.id.submit).performClick();
        assertTrue(app.sleepTime >= before + 600 * 60000L);
        assertEquals((long) app.sleepTime, app.getSharedPreferences("radyo7_preferences", 0).getLong("sleep_time", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("600 dakika"));
    }

    @Test
    public void aSavedPastDeadlineResumesAtStartThenStopsAndPausesTheRadio() {
        // A saved deadline of 1 ms is long past. The app is unregistered from EventBus first,
        // because EventBus rejects a second registration of the same subscriber. On restart it
        // must clear the time, send the pause broadcast and reset the stored value to 0.
        app.getSharedPreferences("radyo7_preferences", 0).edit().putLong("sleep_time", 1).commit();
        app.playing = true;
        org.greenrobot.eventbus.EventBus.getDefault().unregister(app);
        app.onCreate();
        assertTrue(host.await(() -> app.sleepTime == 0 && !host.broadcasts.isEmpty(), 3000));
        assertEquals("pause", host.broadcasts.get(0).getStringExtra("pause"));
        assertEquals(0, app.getSharedPreferences("radyo7_preferences", 0).getLong("sleep_time", -1));
    }

    @Test
    public void contactCallsWithPermissionAndOpensItsLinks() {
        ContactActivity screen = open(ContactActivity.class);
        // Without CALL_PHONE the first click requests the permission instead of calling; once
        // granted, the same click dials the tel: number.
        screen.findViewById(R.id.phone).performClick();
        assertEquals("no call: android.content.pm.action.REQUEST_PERMISSIONS", "no call: " + Host.opened(screen));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        host.await(() -> false, 20);
        screen.findViewById(R.id.phone).performClick();
        assertEquals("tel:+90 (200) 000 00 02", Host.opened(screen));

        host.await(() -> false, 20);
        // With nothing to handle mail nothing opens; after a ResolveInfo is added for that exact
        // SENDTO intent, the click opens the mailto: address.
        screen.findViewById(R.id.email).performClick();
        assertNull("no mail app", Host.opened(screen));
        Intent mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:info@ornekfm.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "Mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        host.await(() -> false, 20);
        screen.findViewById(R.id.email).performClick();
        assertEquals("mailto:info@ornekfm.example", Host.opened(screen));

        host.await(() -> false, 20);
        screen.findViewById(R.id.whatsapp).performClick();
        assertTrue(Host.opened(screen).startsWith("https://api.whatsapp.com/send"));
        screen.findViewById(R.id.tiktok).performClick();
        assertEquals("https://www.tiktok.com/@ornekfm", Host.opened(screen));
    }

    @Test
    public void baseScreenGoesBackFromBackAndLogoInPortraitWithSwipeBack() {
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
        ContactActivity screen = controller.get();
        // The base screen locks portrait, converts 16 dp to 32 px at xhdpi density 2, and
        // registers a swipe-back page that destroy removes; both the logo and the back view finish
        // the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(32, screen.dpToPx(16));
        assertNotNull(SwipeBackHelper.getCurrentPage(screen));
        screen.findViewById(R.id.logo).performClick();
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertNull(SwipeBackHelper.getCurrentPage(screen));

        SleepTimingActivity other = open(SleepTimingActivity.class);
        other.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void dummyShowsOverTheLockScreenAndFinishes() {
        // The screen must finish as soon as it is set up while its window carries
        // FLAG_SHOW_WHEN_LOCKED.
        DummyActivity screen = open(DummyActivity.class);
        assertTrue(screen.isFinishing());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }
}
