package com.lormevio.busevents;

/**
 * The user logged out.
 */
public class LogoutEvent {
}
