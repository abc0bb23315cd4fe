/*
 * Immutable carrier of the saved nickname for bus subscribers; the value is fixed when the event
 * is built.
 */
package com.lormevio.busevents;

/**
 * The server saved a new nickname.
 */
public class NickNameChangeEvent {
    private final String nickName;

    public NickNameChangeEvent(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
