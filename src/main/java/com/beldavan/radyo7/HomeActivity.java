/*
 * Drives the main radio screen: a play/pause control for the first station, a list of the other
 * stations, a side drawer menu, ads, and now-playing info for station 0. Playback goes through a
 * RadioServiceManager that onResume binds and releasePlayer drops, on exit confirmation or
 * onDestroy. Choosing a station sets application.selectedIndex, starts the radio service and plays
 * that index. Updates arrive through a broadcast receiver registered in onCreate and through
 * EventBus events between onStart and onStop, and the string events end in updateUi. Index 0 is
 * the main channel: only it drives the play button state, the spinner and the WhatsApp button.
 */
package com.beldavan.radyo7;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jaychang.srv.SimpleRecyclerView;
import com.beldavan.radyo7.model.Station;
import com.beldavan.radyo7.player.RadioService;
import com.beldavan.radyo7.player.RadioServiceManager;

import prefs.PreferencesHelper;
import util.BroadcastHelper;
import media.RadioBrowserService;
import cells.StationItem;
import events.ChannelEvent;
import events.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {
    /**
     * Set when playback starts here and cleared only in releasePlayer, so pausing leaves it true.
     * onBackPressed uses it to choose between a plain back and the exit dialog.
     */
    private boolean playing;
    /**
     * Keeps a single interstitial request in flight; the load callback clears it on success or
     * failure.
     */
    private boolean adLoading;
    private ImageView playPauseButton;
    private ImageView whatsappButton;
    private ProgressBar spinner;
    private SimpleRecyclerView stationRecyclerView;
    private TextView songNameView;
    private TextView artistNameView;
    private ImageView artistImageView;
    private MediaBrowserCompat mediaBrowser;
    /**
     * The radio service is started at most once per activity instance, because releasePlayer does
     * not reset this flag.
     */
    private boolean serviceStarted;
    private boolean exiting;
    /**
     * Time of the last accepted tap for isClickAllowed; 0 means no tap has been accepted yet.
     */
    private long lastClickTime;
    private DrawerLayout drawerLayout;
    /**
     * Obtained and bound in onResume whenever it is null, and set back to null by releasePlayer.
     */
    RadioServiceManager playerController;

    private void onSleepTimerMenuClicked(View view) {
        this.drawerLayout.closeDrawer(GravityCompat.START);
        this.openSleepTimerScreen(2);
    }

    private void onContactMenuClicked(View view) {
        this.drawerLayout.closeDrawer(GravityCompat.START);
        this.openContactScreen();
    }

    private void onPlayPauseClicked(View view) {
        this.playTapped();
    }

    private void onWhatsappClicked(View view) {
        this.openWhatsApp();
    }

    private void onExitCancelled(DialogInterface dialog, int which) {
        this.exiting = false;
    }

    private void onSendToBackground(DialogInterface dialog, int which) {
        this.moveTaskToBack(true);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        this.exiting = true;
        this.releasePlayer();
        // releasePlayer has already cleared playing, so this back press takes the plain back path
        // instead of showing the dialog again.
        this.onBackPressed();
    }

    private void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);
        float scale = this.getResources().getDisplayMetrics().density;
        // Dividing by density turns the screen height into dp; for example, 2400 px at density 3.0
        // gives 800 dp, which is above the 667 threshold, so the banner loads.
        float height = getScreenHeight() / scale;

        // The banner is only shown on tall screens
        if (height > 667) {
            Log.d("ADMOB", "load it");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void populateStations() {
        this.stationRecyclerView.removeAllCells();
        this.stationRecyclerView.removeAllViewsInLayout();

        // Starts at 1 because station 0 is the main channel, which the play button controls; list
        // position 0 therefore holds station 1.
        for (int i = 1; i < application.stations.size(); i++) {
            Station station = this.application.stations.get(i);

            StationItem cell = new StationItem(station);
            // Copies i into a local the lambda can capture, so each cell reports its own station
            // index.
            int index = i;

            cell.setOnCellClickListener((stationChanged) -> {
                this.onStationSelected(index, stationChanged);
            });

            this.stationRecyclerView.addCell(cell);
        }
    }

    private void selectChannel(int index) {
        // Only a change of station restarts playback; tapping the current station again just
        // reopens the channel screen.
        if (index != this.application.selectedIndex) {
            this.application.selectedIndex = index;
            this.startRadioService();
        }

        Intent intent = new Intent(this, ChannelActivity.class);
        this.startActivity(intent);
        this.hideWhatsappButton();
    }

    private void openContactScreen() {
        Intent intent = new Intent(this, ContactActivity.class);
        this.startActivity(intent);
    }

    private void openFrequenciesScreen() {
        if(!isClickAllowed()) return;

        Intent intent = new Intent(this, FrequenciesActivity.class);
        this.startActivity(intent);
    }

    private void openYoutubeVideo() {
        if(!isClickAllowed()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=6IxY03GkbCg&list=PLlEe2BWVcU1HJeMXqF0wTSNvxkI84iAM5"));
        this.startActivity(intent);
    }

    private void openSleepTimerScreen(int screenType) {
        if(!isClickAllowed()) return;

        Intent intent = new Intent(this, SleepTimingActivity.class);
        intent.putExtra("screen_type", screenType);
        this.startActivity(intent);
    }

    private void updateUi() {
        this.updateNowPlaying();

        if (this.playerController == null) {
            this.playPauseButton.setSelected(false);
        } else {
            this.application.playing = this.playerController.isPlaying();
            // The button shows as playing only when the controller is playing and station 0 is
            // selected; another station playing leaves it unselected.
            this.playPauseButton.setSelected(this.playerController.isPlaying() && this.application.selectedIndex == 0);
        }

        // A selectedIndex of -1 rebuilds the list from scratch; otherwise the existing cells are
        // updated in place over the range 0 to size-1 with the full stations list.
        if (this.application.selectedIndex == -1) {
            this.populateStations();
        } else {
            this.stationRecyclerView.updateCells(0, this.application.stations.size() - 1, this.application.stations);
        }
    }

    private void setupDrawer() {
        final RelativeLayout homeLayout = findViewById(R.id.home);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener(){
            public void onDrawerOpened(View drawerView) { }
            public void onDrawerClosed(View drawerView) { }
            public void onDrawerStateChanged(int newState) { }

            // Slide the home content along with the drawer
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content moves by the drawer's visible width; for example, a 300 px drawer at
                // offset 0.5 shifts it 150 px.
                float xPos = drawerView.getWidth() * slideOffset;
                homeLayout.setTranslationX(xPos);
            }
        });
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Uygulamadan çıkış yapmak istediğinize emin misiniz?")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setPositiveButton("EVET", (dialog, id) ->{
                    this.onExitConfirmed(dialog, id);
                })
                .setNegativeButton("HAYIR", (dialog, id) ->{
                    this.onExitCancelled(dialog, id);
                })
                .setNeutralButton("ARKA PLANA AL", (dialog, id) ->{
                    this.onSendToBackground(dialog, id);
                })
                .show();
    }

    private void updateNowPlaying() {
        Station channel = this.application.stations.get(0);

        // Without a current track on station 0, placeholder texts and the placeholder image are
        // shown.
        if (channel.track == null) {
            this.songNameView.setText("EXAMPLE FM");
            this.artistNameView.setText("EXAMPLE FM");
            this.artistImageView.setImageResource(R.drawable.singer_placeholder);
        } else {
            // The title is written only when it differs from what is shown, so repeated updates
            // with the same track leave the selected song view untouched.
            if (!this.songNameView.getText().equals(channel.track.title)) {
                this.songNameView.setText(channel.track.title);
            }

            this.artistNameView.setText(channel.track.artist.toUpperCase());

            Glide.with(this).load(channel.track.singer_image).placeholder(R.drawable.singer_placeholder)
                    .transform(new CenterCrop(), new RoundedCorners((int) getResources().getDimension(R.dimen.artist_image_radius)))
                    .into(this.artistImageView);
        }
    }

    private void showWhatsappButton() {
        // Slides the button to +80 dp while fading it in over 500 ms; hideWhatsappButton moves it
        // to -8 dp (80/10) and fades it out.
        this.animateWhatsappButton(this.dpToPx(80));
        this.whatsappButton.setAlpha(0.0F);
        this.whatsappButton.setVisibility(View.VISIBLE);
        this.whatsappButton.animate().alpha(1.0F).setDuration(500).setListener(null);
    }

    private void startRadioService() {
        // Without a bound controller nothing happens, and the playing flag stays as it was.
        if (this.playerController == null) return;

        this.playing = true;

        if (!this.serviceStarted){
            Intent intent = new Intent(this, RadioService.class);

            // From Android O on, a service started from the app is started as a foreground
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }

            this.serviceStarted = true;
        }

        this.playerController.play(application.selectedIndex);

        // A running track timer is kept, so repeated plays do not start a second one.
        if(this.application.trackTimer == null) {
            this.application.startTrackTimer();
        }
    }

    private void animateWhatsappButton(float offset) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(this.whatsappButton, "translationX", offset);
        animation.setDuration(500);
        animation.start();
    }

    private void playTapped() {
        if(this.application.stations.size() == 0) {
            return;
        }

        // A tap while station 0 plays pauses it. If another station is playing, the tap switches
        // to station 0 instead.
        if (this.playerController.isPlaying() && this.application.selectedIndex == 0) {
            this.playPauseButton.setSelected(false);
            this.playerController.pause();
            this.hideWhatsappButton();
            return;
        }

        // Each tap that starts station 0 requests an interstitial, subject to the adLoading guard.
        this.loadInterstitialAd();

        this.application.selectedIndex = 0;
        this.playPauseButton.setSelected(true);
        this.showWhatsappButton();
        this.startRadioService();
    }

    // Ignores taps that follow the previous one within 500 ms
    private boolean isClickAllowed() {
        // For example, with taps at 1000 and 1300 ms, the second is rejected and does not move
        // lastClickTime, so a tap at 1600 ms (600 ms after 1000) is accepted.
        if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime) < 500) {
            return false;
        }

        lastClickTime = System.currentTimeMillis();
        return true;
    }

    private void connectMediaBrowser() {
        // When the browser connects, the callback builds a MediaControllerCompat from the
        // service's session token and attaches it to this activity. Failures and suspensions are
        // only logged.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioBrowserService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                try{
                    MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

                    MediaControllerCompat mediaController = new MediaControllerCompat(HomeActivity.this, token);
                    MediaControllerCompat.setMediaController(HomeActivity.this, mediaController);

                    Log.i("TAGx", token.toString());
                } catch(Exception exception) {
                    Log.e("TAGx", "Error creating controller", exception);
                }
            }

            @Override
            public void onConnectionFailed() {
                Log.e("TAGx", "onConnectionFailed");
            }

            @Override
            public void onConnectionSuspended() {
                Log.e("TAGx", "onConnectionSuspended");
            }
        }, null);

        // The connection is asynchronous; onConnected runs later, after the service answers.
        mediaBrowser.connect();
    }

    private void loadInterstitialAd() {
        if(adLoading) return;

        adLoading = true;

        String adId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, adId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adLoading = false;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The ad is shown as soon as it loads, and then the guard is cleared so a later
                // call can request another.
                ad.show(HomeActivity.this);
                adLoading = false;
            }
        });
    }

    private void hideWhatsappButton() {
        this.animateWhatsappButton(-this.dpToPx(80) / 10.0F);
        this.whatsappButton.setAlpha(1.0F);

        // Visibility becomes GONE only after the 500 ms fade ends.
        this.whatsappButton.animate().alpha(0.0F).setDuration(500).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator a) {
                whatsappButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The controller is nulled so the next onResume binds a fresh instance. This also stops the
     * track timer and clears application.playing.
     */
    private void releasePlayer() {
        if (this.playerController != null) {
            this.playerController.unbind();
            this.playerController.stop();
        }

        this.playerController = null;
        this.playing = false;
        this.application.playing = false;
        this.application.cancelTrackTimer();
        // The receiver was registered only in onCreate, so broadcasts stop reaching this activity
        // even if onResume later binds a new controller.
        BroadcastHelper.unregister(this, this.playbackReceiver);
    }

    private void onStationSelected(int index, Station stationChanged) {
        this.selectChannel(index);
    }

    private void onMenuClicked(View view) {
        this.drawerLayout.openDrawer(GravityCompat.START);
    }

    private void onFrequencyClicked(View view) {
        this.openFrequenciesScreen();
    }

    private void onVideoMenuClicked(View view) {
        this.openYoutubeVideo();
    }

    private void onFrequenciesMenuClicked(View view) {
        this.drawerLayout.closeDrawer(GravityCompat.START);
        this.openFrequenciesScreen();
    }

    /**
     * Acts on the first extra present, checked in the order station, volume, pause, index. For
     * example, an intent with index "2" selects station 2, starts it and hides the WhatsApp
     * button.
     */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("station") != null) {
                HomeActivity.this.updateUi();
                return;
            }

            if (intent.getStringExtra("volume") != null) {
                HomeActivity.this.playerController.toggleMute();
                return;
            }

            if (intent.getStringExtra("pause") != null) {
                HomeActivity.this.playerController.pause();
                return;
            }

            String index = intent.getStringExtra("index");

            if (index != null) {
                int selectedIndex = Integer.parseInt(index);
                HomeActivity.this.application.selectedIndex = selectedIndex;
                HomeActivity.this.startRadioService();

                if (selectedIndex == 0) {
                    HomeActivity.this.showWhatsappButton();
                } else {
                    HomeActivity.this.hideWhatsappButton();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first.
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // While playing, back shows a dialog offering exit, stay, or move to the background.
        if (!this.playing){
            super.onBackPressed();
        } else {
            this.showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        PreferencesHelper.getInstance(this).setFlagOne(false);
        PreferencesHelper.getInstance(this).setFlagTwo(true);

        this.setupDrawer();

        // Registered here and unregistered in releasePlayer.
        BroadcastHelper.register(this, ChannelEvent.ChangeChannel, this.playbackReceiver);

        this.stationRecyclerView = findViewById(R.id.recyclerView);
        this.songNameView = findViewById(R.id.song_name);
        this.artistImageView = findViewById(R.id.artist_image);
        this.artistNameView = findViewById(R.id.artist_name);

        this.playPauseButton = findViewById(R.id.play_pause);
        this.spinner = findViewById(R.id.spinner);
        this.whatsappButton = findViewById(R.id.whatsapp);

        this.songNameView.setSelected(true);

        this.spinner.setVisibility(View.GONE);
        this.songNameView.setText("");
        this.artistNameView.setText("");
        this.whatsappButton.setVisibility(View.GONE);

        findViewById(R.id.menu).setOnClickListener((view) -> {
            this.onMenuClicked(view);
        });

        findViewById(R.id.frequency).setOnClickListener((view) -> {
            this.onFrequencyClicked(view);
        });

        findViewById(R.id.menu1).setOnClickListener((view) -> {
            this.onVideoMenuClicked(view);
        });

        findViewById(R.id.menu2).setOnClickListener((view) -> {
            this.onFrequenciesMenuClicked(view);
        });

        findViewById(R.id.menu3).setOnClickListener((view) -> {
            this.onSleepTimerMenuClicked(view);
        });

        findViewById(R.id.menu4).setOnClickListener((view) -> {
            this.onContactMenuClicked(view);
        });

        TextView version = findViewById(R.id.version);
        version.setText("2.0.6 (21)");

        this.playPauseButton.setOnClickListener((view) -> {
            this.onPlayPauseClicked(view);
        });

        this.whatsappButton.setOnClickListener((view) -> {
            this.onWhatsappClicked(view);
        });

        // Station 0 is selected at startup, so the play button and spinner follow the main channel
        // until another station is picked.
        this.application.selectedIndex = 0;
        this.populateStations();
        this.loadBannerAd();
        this.updateNowPlaying();
        this.connectMediaBrowser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player before disconnecting the media browser that onCreate created.
        this.releasePlayer();
        this.mediaBrowser.disconnect();
    }

    @Subscribe
    public void onEvent(String action) {
        Log.d("ACTIONX home", action);

        // The spinner reacts only while station 0 is selected; for other stations these events
        // change nothing here except the UI refresh below.
        switch (action) {
            case "PlaybackStatus_LOADING":
                if(this.application.selectedIndex == 0) {
                    this.spinner.setVisibility(View.VISIBLE);
                }
                break;
            case "PlaybackStatus_PAUSED":
            case "PlaybackStatus_ERROR":
            case "PlaybackStatus_IDLE":
            case "PlaybackStatus_STOPPED":
                if(this.application.selectedIndex == 0) {
                    this.spinner.setVisibility(View.GONE);
                }
                break;
            case "PlaybackStatus_PLAYING":
                if(this.application.selectedIndex == 0) {
                    this.spinner.setVisibility(View.GONE);
                }
        }

        // Every string event, known or not, ends in a UI refresh.
        this.updateUi();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(PlaybackEvent event) {
        // Any PlaybackEvent requests an interstitial on the main thread, still subject to the
        // adLoading guard.
        this.loadInterstitialAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binds only when no controller is held, which happens on the first resume or after
        // releasePlayer.
        if (this.playerController == null) {
            this.playerController = RadioServiceManager.getInstance(this);
            this.playerController.bind();
        }

        this.updateUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber methods receive events only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
