/*
 * Process-wide singleton that binds to RadioService and forwards UI calls to it through the
 * LocalBinder. The service reference arrives later through the connection callback, so until then
 * each forwarding method does nothing and isPlaying reports false.
 */
package com.beldavan.radyo7.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

public class RadioServiceManager {

    private static RadioServiceManager instance;
    private static RadioService service;
    private final Context context;
    public boolean bound;

    private RadioServiceManager(Context context) {
        this.context = context;
        bound = false;
    }

    /**
     * The first caller's context is kept for the singleton's life; later contexts are ignored
     * until unbind clears the instance.
     */
    public static synchronized RadioServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new RadioServiceManager(context);
        }
        return instance;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            RadioService.LocalBinder localBinder = (RadioService.LocalBinder) binder;
            service = localBinder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
        }
    };

    public void bind() {
        Intent intent = new Intent(context, RadioService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // bindService returns before the connection callback runs, so this posts a status only
        // from a service stored by an earlier connection; on a first bind it is null and nothing
        // is posted.
        if (service != null) {
            EventBus.getDefault().post(service.getPlaybackStatus());
        }
    }

    public boolean isPlaying() {
        return service == null ? false : service.isPlaying();
    }

    public void toggleMute() {
        if (service != null) {
            service.toggleMute();
        }
    }
    public void pause() {
        if (service != null) {
            service.stopPlayback();
        }
    }
    public void play(int index) {
        if (service != null) {
            service.play(index);
        }
    }

    public void stop() {
        if (service != null) {
            service.stop();
        }
    }

    public void unbind() {
        if (context == null) {
            return;
        }
        // Clearing instance lets the next getInstance build a fresh manager; the static service
        // reference is kept.
        instance = null;
        context.unbindService(connection);
    }
}
