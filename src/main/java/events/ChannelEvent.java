/*
 * Its one constant's name is the intent action BroadcastHelper sends and registers.
 */
package events;

public enum ChannelEvent {
    ChangeChannel
}
