/*
 * Carries the newly chosen SupportCity entry to bus subscribers; the entry is fixed when the event
 * is built.
 */
package com.lormevio.busevents;

import com.lormevio.data.SupportCity;

/**
 * The user's city changed.
 */
public class CityChangeEvent {
    private final SupportCity.ListEntity city;

    public CityChangeEvent(SupportCity.ListEntity city) {
        this.city = city;
    }

    public SupportCity.ListEntity getCity() {
        return city;
    }
}
