// Stand-in for the Baidu location SDK's fix (not served by any registry): one position and its city.
package com.baidu.location;

public class BDLocation {

    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;

    /**
     * Package-private, taking every value at once with no setters, unlike the SDK's BDLocation,
     * which has a public no-argument constructor and setters.
     */
    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    /** TypeGpsLocation or TypeNetWorkLocation for a fix, TypeNone when there is none. */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city name, or null when it is unknown. */
    public String getCity() {
        return city;
    }
}
