/*
 * Gives media browser clients a session to control: onCreate makes a media session and publishes
 * its token, onDestroy releases it, and browsing offers one root with no children.
 */
package media;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The media browser HomeActivity connects to: it hands out its session's token, one root and no
 * children.
 */
public class RadioBrowserService extends MediaBrowserServiceCompat {

    private MediaSessionCompat session;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "RadioBrowserService");
        // Clients receive this token when they connect; without it they could not build a
        // controller.
        setSessionToken(session.getSessionToken());
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client is accepted, whatever its package or uid.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        session.release();
        super.onDestroy();
    }
}
