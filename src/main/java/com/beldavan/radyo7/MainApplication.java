/*
 * Keeps the app-wide state: the station list, the sleep-timer deadline, alarm settings, the
 * selected station and the playing flag, shared by all screens through getInstance. onCreate sets
 * up ads and analytics, loads preferences and restarts a pending sleep timer. It then seeds the
 * stations from a cached JSON file, or from the bundled asset on first run, and asks the API for a
 * fresh list. The network results chain: loadStations replaces and caches the list, then calls
 * loadCurrentTrack, which fills the "radyoyedi" track and calls loadStationTracks for every
 * station. startTrackTimer repeats that chain until a CancelTrackTimerEvent or cancelTrackTimer
 * stops it.
 */
package com.beldavan.radyo7;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.beldavan.radyo7.model.Station;
import com.beldavan.radyo7.model.Track;
import com.beldavan.radyo7.model.Tracks;

import util.BroadcastHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import data.ApiClient;
import data.ApiService;
import data.FrequencyLoader;

import data.DataType;

import events.CancelTrackTimerEvent;
import events.ChannelEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint({"NonConstantResourceId", "CheckResult"})
public class MainApplication extends Application {
    //region Properties
    public ArrayList<Station> stations = new ArrayList<>();
    // Every network load below subscribes on the io scheduler and observes on the main thread, so
    // the list is only changed from the UI thread.
    ApiService repository = ApiClient.getService();
    // Stored and loaded with the other preferences; an empty string is the default when nothing is
    // saved.
    public String alarmTime = "";
    public Long sleepTime = 0L;
    public boolean muted;
    public boolean alarmEveryday = false;
    // getCurrentStation treats -1 as "no station selected".
    public int selectedIndex;
    // Non-null only while the periodic track refresh is running; cancelTrackTimer nulls it.
    public Timer trackTimer;
    private SharedPreferences preferences;
    // Non-null while the one-second sleep check runs; onSleepTimerTick nulls it once the deadline
    // passes.
    private Timer sleepTimer;
    public boolean playing;
    private FirebaseAnalytics analytics;
    //endregion

    //region Constructor
    public MainApplication() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {

    }
    //endregion

    //region Methods
    private void onSleepTimerTick(){
        // Runs on the sleep Timer's own background thread, not the main thread.
        Long now = System.currentTimeMillis();
        Log.d("DEBUG_TAG", "" + now);
        // sleepTime is an absolute wall-clock deadline in epoch milliseconds, checked once a
        // second. When it passes, the timer stops and the deadline goes back to 0 and is saved, so
        // onCreate will not restart the timer on the next launch. The pause broadcast is sent only
        // while playing.
        if(now > sleepTime) {
            sleepTimer.cancel();
            sleepTimer = null;
            sleepTime = 0L;
            savePreferences();
            if(playing) sendPauseCommand();
        }
    }

    private void loadStationTracks() {
        // Gets every station's track list in one call, keyed by station key, and applies it to the
        // matching stations.
        repository.getAllTracks().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Map<String, Tracks>>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Map<String, Tracks> data) {
                for(String key : data.keySet()) {
                    // Only the entry at index 1 is used, so a station needs at least two songs;
                    // with one song, its current track stays unchanged.
                    if(data.get(key).songs.size() > 1) {
                        setStationTrack(key, data.get(key).songs.get(1));
                    }
                }
                // Saved after all updates so the cached stations file also holds the new tracks.
                saveStationsFile();
                // Tells the player to switch to "radyoyedi" through the ChangeChannel broadcast.
                sendChangeChannel("radyoyedi");
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }
    //endregion

    //region Singleton
    private static MainApplication instance;
    // Returns the instance stored in onCreate, so it is null before the application has been
    // created.
    public static synchronized MainApplication getInstance() {
        return instance;
    }
    //endregion

    //region Frequencies
    private void onStationsLoaded(List loadedStations, String error, double progress) {
        // Parsed stations are appended only when error is null.
        if(error == null) {
            // Parsed stations are appended to whatever the list already holds; loadStations later
            // clears it.
            stations.addAll(loadedStations);
        }
    }

    private void sendPauseCommand() {
        // Uses the same ChangeChannel broadcast as a station change, told apart by a "pause" key
        // instead of "station".
        HashMap<String, String> hm = new HashMap<>();
        hm.put("pause", "pause");
        BroadcastHelper.send(this, ChannelEvent.ChangeChannel, hm);
    }

    private void sendChangeChannel(String channel){
        HashMap<String, String> hm = new HashMap<>();
        hm.put("station", channel);
        BroadcastHelper.send(this, ChannelEvent.ChangeChannel, hm);
    }

    private void saveStationsFile() {
        // Serialises the whole list with Gson into the files-dir file that onCreate reads at the
        // next start.
        Gson gson = new Gson();
        String json = gson.toJson(stations);
        writeFile(json, "stations205.json");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void setStationTrack(String key, Track track){
        for (Station station : stations) {
            // Keys match case-insensitively and only the first match is updated; a key with no
            // station is ignored.
            if(station.key.equalsIgnoreCase(key)) {
                station.track = track;
                break;
            }
        }
    }

    //endregion

    //region Active Station
    public Station getCurrentStation() {
        // Returns null when no list is loaded yet or nothing is selected.
        if(this.stations.size() == 0 || this.selectedIndex == -1) return null;
        return this.stations.get(this.selectedIndex);
    }

    public void loadCurrentTrack()
    {
        // Loads the fixed "radyoyedi" station first, and only after its result arrives does it
        // refresh the other stations.
        repository.getTracks("radyoyedi").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Tracks>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Tracks data) {
                if(data.songs.size() > 1) {
                    setStationTrack("radyoyedi", data.songs.get(1));
                }
                loadStationTracks();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }
    //endregion

    //region File Operation
    public String readAssetFile(String file_name) {
        // Joins the asset's lines with readLine, which drops the line breaks; that is harmless for
        // a JSON file.
        BufferedReader in = null;
        InputStream f = null;
        InputStreamReader is = null;
        StringBuilder sb = new StringBuilder();
        try{
            f = getResources().getAssets().open(file_name, MODE_PRIVATE);
            is = new InputStreamReader(f);
            in = new BufferedReader(is);
            String line;
            while((line = in.readLine()) != null)
                sb.append(line);

            return sb.toString();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if(is != null)
                    is.close();
                if(f != null)
                    f.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // On a read error, whatever was read so far is returned
        return sb.toString();
    }

    // Returns "" both when the file is missing and when reading fails, which onCreate takes to
    // mean "no cache".
    public String readFilesDirFile(String file_name) {
        File dir = getFilesDir();
        File file = new File(dir, file_name);
        if(!file.exists())
            return "";

        // Reads the whole file into one buffer sized from its length and decodes it with the
        // platform default charset.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try (FileInputStream f = new FileInputStream(file)) {
            f.read(bytes);
            return new String(bytes);
        } catch (Exception e) {

        }
        return "";
    }
    //endregion

    //region Preferences
    public void loadPreferences(){
        // Missing keys give 0, "" and false; a sleepTime of 0 means no sleep timer is pending.
        this.sleepTime = preferences.getLong("sleep_time", 0);
        this.alarmTime = preferences.getString("alarm_time", "");
        this.alarmEveryday = preferences.getBoolean("alarm_everyday", false);
    }
    public void writeFile(String content, String file_name)
    {
        // Replaces any earlier file of that name in the app's private files directory; write
        // errors are only printed.
        try (FileOutputStream outputStream = this.openFileOutput(file_name, Context.MODE_PRIVATE)) {
            outputStream.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void savePreferences(){
        // apply saves asynchronously, so the call returns before the data is on disk.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sleep_time", this.sleepTime);
        editor.putString("alarm_time", this.alarmTime);
        editor.putBoolean("alarm_everyday", this.alarmEveryday);
        editor.apply();
    }
    // Runs the first check at once and then every 1000 ms; an existing Timer is reused rather than
    // replaced.
    public void startSleepTimer() {
        if(sleepTimer == null) {
            sleepTimer = new Timer();
        }
        sleepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onSleepTimerTick();
            }
        }, 0, 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        // Registers a device id for test ads.
        RequestConfiguration configuration = new RequestConfiguration
                .Builder()
                .setTestDeviceIds(Arrays.asList("65A5271426EEA9C99713221025D17B84"))
                .build();
        MobileAds.setRequestConfiguration(configuration);

        analytics = FirebaseAnalytics.getInstance(this);

        // Set before anything else can call getInstance from this point of start-up.
        this.instance = this;
        // preferences must be assigned before loadPreferences, which reads from it.
        preferences = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        this.loadPreferences();

        // Restarts the timer for a saved deadline; if it has already passed, the first tick clears
        // it and pauses playback.
        if(this.sleepTime > 0) this.startSleepTimer();

        String stations_text = this.readFilesDirFile("stations205.json");
        // On first run the bundled asset is copied into the files directory so later starts read
        // the cache.
        if(stations_text.length() == 0) {
            stations_text = this.readAssetFile("data/stations205.json");
            this.writeFile(stations_text, "stations205.json");
        }

        if(stations_text.length() > 0) {
            // The loader hands its parsed result to onStationsLoaded.
            new FrequencyLoader(stations_text, DataType.STATIONS, this, this::onStationsLoaded);
        }

        // The network list replaces the local one when it arrives.
        this.loadStations();

        // Needed so onMessageEvent receives CancelTrackTimerEvent.
        EventBus.getDefault().register(this);
    }

    public void loadStations(){
        repository.getStations().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<ArrayList<Station>>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ArrayList<Station> data) {
                // Cleared first so stations from the cached file are not duplicated.
                stations.clear();
                stations.addAll(data);
                saveStationsFile();
                loadCurrentTrack();
            }

            @Override
            public void onError(Throwable error) {
                // On failure the list loaded from the file stays in place.
                Log.d("stations", String.valueOf(error.getLocalizedMessage()));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CancelTrackTimerEvent event) {
        cancelTrackTimer();
    }

    public void startTrackTimer(){
        // Stops any earlier timer so only one refresh loop runs.
        cancelTrackTimer();
        trackTimer = new Timer();
        // The first run comes after 100 ms and then every 20000 ms; each run reloads the
        // "radyoyedi" track and then every station's track.
        trackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadCurrentTrack();
            }
        }, 100, 20000);
    }

    public void cancelTrackTimer(){
        if(trackTimer != null) {
            trackTimer.cancel();
            trackTimer = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
    //endregion
}
