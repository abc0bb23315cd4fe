package com.lormevio.busevents;

/**
 * The user logged in.
 */
public class LoginSuccessEvent {
}
