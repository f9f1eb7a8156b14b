/*
 * An empty event class; HomeTest posts one on EventBus and checks the interstitial request that
 * follows.
 */
package events;

public class PlaybackEvent {
}
