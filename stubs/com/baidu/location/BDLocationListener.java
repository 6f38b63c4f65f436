package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (not on Maven Central), written from the app's
 * callers: receives each fix that LocationClient finds.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
