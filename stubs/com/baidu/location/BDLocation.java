package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (not on Maven Central), written from the app's
 * callers: one fix, made by LocationClient from Android's own last known location.
 */
public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * The address, or null when none is known or the option did not ask for one.
     */
    public String getAddrStr() {
        return mAddrStr;
    }
}
