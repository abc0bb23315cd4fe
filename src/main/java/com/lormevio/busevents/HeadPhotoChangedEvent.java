package com.lormevio.busevents;

/**
 * The user picked another avatar.
 */
public class HeadPhotoChangedEvent {
}
