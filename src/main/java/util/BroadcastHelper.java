/*
 * LocalBroadcastManager keeps these broadcasts inside the app process; register and send match
 * only on the enum constant's name, so every receiver registered for ChangeChannel gets every
 * ChangeChannel send, whatever its extras.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

import events.ChannelEvent;

/**
 * App-local broadcasts: an event's name is the intent action, and each map entry is a String extra.
 */
public class BroadcastHelper {

    public static void register(Context context, ChannelEvent event, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(event.name()));
    }

    public static void send(Context context, ChannelEvent event, Map<String, String> extras) {
        Intent intent = new Intent(event.name());
        // An empty map sends the action with no extras; values are Strings, read back with
        // getStringExtra.
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Removes the receiver from every action it was registered for.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
