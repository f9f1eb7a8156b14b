/*
 * Runs radio playback as an Android service around one ExoPlayer whose playlist is built once in
 * onCreate from the application's station list, one media item per station. Commands arrive
 * through start intents with action strings, the media session callback, same-process clients
 * holding the LocalBinder, the noisy-audio receiver and audio focus changes, and they converge on
 * startPlayback, stopPlayback and stop. The station choice is shared with MainApplication through
 * selectedIndex, which startPlayback seeks to, while currentIndex and currentStation keep the
 * service's own copy. Player state changes become one of five status strings, which are posted on
 * EventBus and shown in the station notification. onCreate must run before any control method,
 * since it creates the player, session, lock and notifier they all use.
 */
package com.beldavan.radyo7.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.beldavan.radyo7.MainApplication;
import com.beldavan.radyo7.model.Station;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.video.VideoSize;

import events.ChannelEvent;
import events.PlayerStopEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import notification.MediaNotificationManager;

import util.BroadcastHelper;


import org.greenrobot.eventbus.EventBus;

public class RadioService extends Service implements Player.Listener, AudioManager.OnAudioFocusChangeListener {


    /**
     * Returned from onBind; getService hands same-process clients this very instance, so they call
     * its public methods directly.
     */
    private final IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    private static final String TAG = "MediaCenter";
    private ExoPlayer player;
    private AudioManager audioManager;
    private MediaNotificationManager stationNotifier;

    /**
     * From onCreate on, playbackStatus holds one of these five strings; they are compared with
     * equals and posted as the EventBus event object itself, so subscribers receive plain strings.
     */
    private String PlaybackStatus_IDLE = "PlaybackStatus_IDLE";
    private String PlaybackStatus_LOADING = "PlaybackStatus_LOADING";
    private String PlaybackStatus_PLAYING = "PlaybackStatus_PLAYING";
    private String PlaybackStatus_STOPPED = "PlaybackStatus_STOPPED";
    private String PlaybackStatus_PAUSED = "PlaybackStatus_PAUSED";
    /**
     * Service-side station index, starting at 0; stop() clears only application.selectedIndex, so
     * this value survives and resume() restores the selection from it.
     */
    private int currentIndex;
    private Station currentStation;
    private MainApplication application;
    private MediaControllerCompat.TransportControls transportControls;
    private WifiManager.WifiLock wifiLock;
    private String playbackStatus;
    private MediaSessionCompat mediaSession;
    /**
     * Wall-clock milliseconds of the last accepted next/previous action; 0 means none has been
     * accepted yet.
     */
    private long lastActionTime;

    // Ignores repeated next/previous actions that arrive within one second
    private boolean shouldHandleAction() {
        // Example: last accepted at 5000 ms, new action at 5600 ms, the difference 600 is under
        // 1000, so it is dropped without updating the timestamp; the one-second window counts from
        // the last accepted action, not the last attempt.
        if (lastActionTime != 0 && System.currentTimeMillis() - lastActionTime < 1000) {
            return false;
        }
        lastActionTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Registered in onCreate for the audio-becoming-noisy broadcast, such as headphones being
     * unplugged; it pauses via stopPlayback rather than stop(), so the station stays selected.
     */
    private final BroadcastReceiver audioNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    stopPlayback();
                }
            };
    /**
     * Receives the session's transport commands, including those onStartCommand sends through
     * transportControls. Pause maps to stopPlayback, which keeps the selection, and stop maps to
     * stop(), which clears it; play goes through resume(), so a cleared selection is restored.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback =
            new MediaSessionCompat.Callback() {
                @Override
                public void onPause() {
                    super.onPause();
                    stopPlayback();
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    resume();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    stop();
                }

                @Override
                public void onPlayFromSearch(String command, Bundle extras) {
                    super.onPlayFromSearch(command, extras);
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    skipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    skipToPrevious();
                }
            };

    // Function to handle channel change notifications
    private void notifyChannelChanged(int direction) {
        // The direction travels as text, "1" or "-1", under the refreshPager key of the
        // ChangeChannel broadcast.
        Map<String, String> data = new HashMap<>();
        data.put("refreshPager", String.valueOf(direction));
        BroadcastHelper.send(this, ChannelEvent.ChangeChannel, data);
    }

    // Function to handle skipping to the next station
    private void skipToNext() {
        // With 5 stations and currentIndex 4, the increment gives 5, which wraps to 0.
        currentIndex++;
        if (currentIndex >= application.stations.size()) {
            currentIndex = 0;
        }
        // selectedIndex must be written before startPlayback, which seeks to
        // application.selectedIndex rather than currentIndex; the broadcast goes out only after
        // playback has started.
        application.selectedIndex = currentIndex;
        currentStation = application.getCurrentStation();
        startPlayback();
        notifyChannelChanged(1);
    }
    // Function to handle skipping to the previous station
    private void skipToPrevious() {
        currentIndex--;
        if (currentIndex < 0) {
            // With currentIndex 0 the decrement gives -1, which wraps to the last index, 4 for 5
            // stations.
            currentIndex = application.stations.size() - 1;
        }
        application.selectedIndex = currentIndex;
        currentStation = application.getCurrentStation();
        startPlayback();
        notifyChannelChanged(-1);
    }
    private void releaseWifiLock() {
        // The isHeld check makes this a no-op when the lock was never acquired or was already
        // released, so the stop paths can call it repeatedly.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Player listener callbacks. Most forward to Player.Listener's default or do nothing;
     * onPlayerStateChanged is the only one handled here.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata metadata) {
        Player.Listener.super.onMediaMetadataChanged(metadata);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Player events are dropped while no station is set, leaving playbackStatus and the
        // notification unchanged.
        if (currentStation == null) {
            return;
        }
        // Buffering maps to LOADING, ready to PLAYING or PAUSED by playWhenReady, ended to STOPPED,
        // and anything else to IDLE.
        if (playbackState == Player.STATE_BUFFERING) {
            playbackStatus = PlaybackStatus_LOADING;
        } else if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                playbackStatus = PlaybackStatus_PLAYING;
            } else {
                playbackStatus = PlaybackStatus_PAUSED;
            }
        } else if (playbackState == Player.STATE_ENDED) {
            playbackStatus = PlaybackStatus_STOPPED;
        } else {
            playbackStatus = PlaybackStatus_IDLE;
        }
        // IDLE leaves the last notification in place instead of refreshing it, but every status,
        // IDLE included, is still posted on EventBus. Example: ready with playWhenReady false
        // posts PAUSED and shows it in the notification.
        if (!playbackStatus.equals(PlaybackStatus_IDLE)) {
            stationNotifier.showNotification(playbackStatus, currentStation);
        }
        EventBus.getDefault().post(playbackStatus);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onCues(CueGroup cues) {
        Player.Listener.super.onCues(cues);
    }


    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * Last status string mapped from player events; RadioServiceManager.bind posts it so a newly
     * attached UI can catch up.
     */
    public String getPlaybackStatus() {
        return playbackStatus;
    }

    /**
     * Only PLAYING counts; LOADING and PAUSED return false, which decides whether play() pauses or
     * starts and whether transient focus loss pauses or ducks at all.
     */
    public boolean isPlaying() {
        return playbackStatus.equals(PlaybackStatus_PLAYING);
    }

    // Refreshes the notification when a channel change is broadcast
    final private BroadcastReceiver stationChangeReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (currentStation == null) {
                        return;
                    }
                    // Refreshes only when the intent carries a station extra and the status is not
                    // IDLE; the notification is rebuilt from currentStation, not from the extra's
                    // value.
                    String station = intent.getStringExtra("station");
                    if (station != null) {
                        if (!playbackStatus.equals(PlaybackStatus_IDLE)) {
                            stationNotifier.showNotification(playbackStatus, currentStation);
                        }
                    }
                }
            };

    // Service lifecycle
    @Override
    public void onCreate() {
        super.onCreate();
        // The starting station comes from the shared application object, and its station list is
        // read below to build the playlist only here, so seek indexes line up with
        // application.stations as it stood at creation.
        application = MainApplication.getInstance();
        currentStation = application.getCurrentStation();
        BroadcastHelper.register(this, ChannelEvent.ChangeChannel, stationChangeReceiver);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        stationNotifier = new MediaNotificationManager(this);

        final WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Created once and not acquired here; startPlayback acquires it, and stopPlayback and stop
        // release it.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");
        mediaSession = new MediaSessionCompat(this, "RadioService");
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Controls from the session's own controller; once the callback is set below, they route
        // into mediaSessionCallback, so intents and media buttons take the same path.
        transportControls = mediaSession.getController().getTransportControls();
        MediaMetadataCompat metadata =
                new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "")
                        .build();
        mediaSession.setMetadata(metadata);


        // Created once here and used by every control method, which therefore assumes onCreate has
        // already run.
        player = new ExoPlayer.Builder(this).build();
        player.addListener(this);

        registerReceiver(audioNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Starts as IDLE so isPlaying and onUnbind have a value to compare before the first player
        // event.
        playbackStatus = PlaybackStatus_IDLE;

        // One media item per station in list order, so a station's index is also its playlist
        // index for seekToDefaultPosition; true resets the playback position.
        List<MediaItem> mediaItems = new ArrayList<>();
        for (Station station : application.stations) {
            mediaItems.add(MediaItem.fromUri(station.hls_url));
        }
        player.setMediaItems(mediaItems, true);
        new MediaSessionConnector(mediaSession).setPlayer(player);
        // After the connector, which sets its own callback: transport controls reach this service.
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setActive(true);

    }

    @Override
    public void onDestroy() {
        // Pauses and gives up focus and the Wi-Fi lock before the player and session are released,
        // then unregisters both receivers registered in onCreate.
        stopPlayback();
        player.release();
        player.removeListener(this);

        stopForegroundService();
        mediaSession.release();
        unregisterReceiver(audioNoisyReceiver);
        BroadcastHelper.unregister(this, stationChangeReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // An intent without an action returns before audio focus is requested; START_NOT_STICKY
        // means the system does not recreate the service after killing it unless intents are
        // pending.
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }
        // Request audio focus
        int result = 0;
        // API 26+ builds an AudioFocusRequest, older versions request focus directly; both register
        // this service as the listener, so abandonAudioFocus(this) gives the focus back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);

        } else {
            result =
                    audioManager.requestAudioFocus(
                            this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        Log.d(TAG, "onStartCommand : " + result);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            stop();
        } else {
            // Actions match case-insensitively; an unrecognised action only leaves focus
            // requested.
            if (action.equalsIgnoreCase("com.beldavan.radyo7.player.ACTION_PLAY")) {
                transportControls.play();
            } else if (action.equalsIgnoreCase("com.beldavan.radyo7.player.ACTION_PAUSE")) {

                transportControls.pause();
            } else if (action.equalsIgnoreCase("com.beldavan.radyo7.player.ACTION_STOP")) {
                Log.d("ACTIONX", "ACTION_STOP");
                // Stops playback, posts PlayerStopEvent and clears application.playing, then
                // stop() cancels the notification and clears selectedIndex.
                stopPlayback();
                EventBus.getDefault().post(new PlayerStopEvent());
                application.playing = false;
                stop();
            } else if (action.equalsIgnoreCase("com.beldavan.radyo7.player.ACTION_NEXT")) {
                // Only next and previous pass through the one-second throttle; play, pause and
                // stop act on every intent.
                if (shouldHandleAction()) skipToNext();
            } else if (action.equalsIgnoreCase("com.beldavan.radyo7.player.ACTION_PREVIOUS")) {
                if (shouldHandleAction()) skipToPrevious();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Foreground state is dropped only when IDLE; PAUSED, LOADING or PLAYING keep it after
        // clients unbind. Super returns false, so onRebind is not called on a later bind.
        if (playbackStatus.equals(PlaybackStatus_IDLE)) {
            stopForegroundService();
        }
        return super.onUnbind(intent);
    }

    // AudioManager.OnAudioFocusChangeListener implementation
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onStartCommand");
        // GAIN passes 0.8 and calls resume() whether or not anything was playing. Transient loss
        // pauses only while playing, keeping focus so that GAIN follows, duck passes 0.1 only while
        // playing, and permanent loss calls stop(), which also clears selectedIndex.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                player.setVolume(0.8F);
                resume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    player.setPlayWhenReady(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isPlaying()) {
                    player.setVolume(0.1F);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                stop();
                break;
        }
    }
    public void toggleMute() {
        // Passes 0 when muted is set and 1 otherwise, independent of the current level.
        if (application.muted) {
            player.setVolume(0F);
        } else {
            player.setVolume(1F);
        }
    }
    /**
     * The same index acts as a toggle: PLAYING pauses through stopPlayback, and any other status
     * starts. A new index is selected in the application, any playing stream is paused, then the
     * new item starts. Example: with currentIndex 2 while PLAYING, play(2) pauses and play(3)
     * switches to item 3.
     */
    public void play(int index) {
        if (index == currentIndex) {
            if (isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        } else {
            application.selectedIndex = index;
            currentStation = application.getCurrentStation();
            if (isPlaying()) {
                stopPlayback();
            }
            startPlayback();
        }
        // Updated last so the comparison above sees the previous station.
        currentIndex = index;
    }

    /**
     * Pauses rather than stops: the player keeps its item prepared for startPlayback, while focus
     * and the Wi-Fi lock are given back. The notification and selectedIndex are left alone.
     */
    public void stopPlayback() {
        player.setPlayWhenReady(false);
        audioManager.abandonAudioFocus(this);
        releaseWifiLock();
    }

    public void startPlayback() {
        // Acquired only if not already held, so repeated starts do not stack acquisitions.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        Log.i("TAGx total: ",player.getMediaItemCount() + " - current: " +  application.selectedIndex);
        // Seeks to the default position of the selected item; playWhenReady is set before prepare
        // so playback begins once ready, and prepare brings the player back from idle after
        // player.stop().
        player.seekToDefaultPosition(application.selectedIndex);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    /**
     * On API 26 and up, this leaves foreground state and removes the notification while the
     * service keeps running; below that, it stops the service itself.
     */
    void stopForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    // Player Controls
    public void resume() {
        // After stop() has cleared the selection, the station played last is selected again.
        if (application.selectedIndex == -1) {
            application.selectedIndex = currentIndex;
            currentStation = application.getCurrentStation();
        }
        startPlayback();
    }

    /**
     * Full stop: cancels the notification, clears application.selectedIndex to -1 for resume() to
     * detect, and stops the player so it returns to idle. It then gives up focus, foreground state
     * and the Wi-Fi lock; currentIndex is kept.
     */
    public void stop() {
        stationNotifier.cancelNotification();
        application.selectedIndex = -1;
        player.stop();
        audioManager.abandonAudioFocus(this);
        stopForegroundService();
        releaseWifiLock();
    }
}
