/*
 * An empty event class; its type alone is the message.
 */
package events;

public class PlayerStopEvent {
}
