/*
 * showNotification rebuilds the whole notification on each call and posts it with startForeground
 * under NOTIFICATION_ID; cancelNotification leaves the foreground and cancels that same id. Each
 * button is a PendingIntent built by action, and the play slot swaps between pause and play from
 * the status string.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.beldavan.radyo7.HomeActivity;
import com.beldavan.radyo7.R;
import com.beldavan.radyo7.model.Station;
import com.beldavan.radyo7.player.RadioService;

/**
 * The playback notification: the station's name and track, previous / pause-or-play / next / stop
 * actions for RadioService.onStartCommand, and a tap that opens HomeActivity. Showing it puts the
 * service in the foreground.
 */
public class MediaNotificationManager {

    public static final int NOTIFICATION_ID = 555;
    private static final String CHANNEL_ID = "playback";

    private final RadioService service;

    public MediaNotificationManager(RadioService service) {
        this.service = service;
    }

    public void showNotification(String playbackStatus, Station station) {
        // Notification channels exist from Android 8 on; creating one with an existing id again is
        // allowed, so each call may repeat it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Only this exact status string counts as playing; any other, such as a paused status,
        // shows the Play action and lets the user swipe the notification away.
        boolean playing = playbackStatus.equals("PlaybackStatus_PLAYING");
        PendingIntent open = PendingIntent.getActivity(service, 0,
                new Intent(service, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(station.name)
                .setContentText(station.track == null ? "" : station.track.artist + " - " + station.track.title)
                .setContentIntent(open)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "Önceki", action("ACTION_PREVIOUS"))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Duraklat" : "Çal", action(playing ? "ACTION_PAUSE" : "ACTION_PLAY"))
                .addAction(android.R.drawable.ic_media_next, "Sonraki", action("ACTION_NEXT"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Durdur", action("ACTION_STOP"))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2));
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        // stopForeground(true) removes the notification along with the foreground state; the
        // explicit cancel removes it by id as well.
        service.stopForeground(true);
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
    }

    private PendingIntent action(String name) {
        Intent intent = new Intent(service, RadioService.class).setAction("com.beldavan.radyo7.player." + name);
        // Each action name gets its own request code from its hash, e.g. ACTION_STOP becomes the
        // action com.beldavan.radyo7.player.ACTION_STOP aimed at RadioService.
        return PendingIntent.getService(service, name.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
