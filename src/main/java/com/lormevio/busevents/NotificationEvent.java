package com.lormevio.busevents;

/**
 * Posted after a login has been handed to its listeners.
 */
public class NotificationEvent {
}
