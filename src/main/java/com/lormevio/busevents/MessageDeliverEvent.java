/*
 * Immutable carrier of a push type for bus subscribers; the value is set once in the constructor.
 */
package com.lormevio.busevents;

/**
 * A push message arrived; type 1 shows the dot on the mine tab.
 */
public class MessageDeliverEvent {
    private final int type;

    public MessageDeliverEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
