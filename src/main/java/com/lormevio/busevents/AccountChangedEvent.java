package com.lormevio.busevents;

/**
 * The stored account list was reloaded.
 */
public class AccountChangedEvent {
}
