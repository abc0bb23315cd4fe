/*
 * Immutable carrier of a badge status for bus subscribers; the value is fixed when the event is
 * built.
 */
package com.lormevio.busevents;

/**
 * A push message arrived; status 1 shows the home page's message badge.
 */
public class MessageEvent {
    private final int status;

    public MessageEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
