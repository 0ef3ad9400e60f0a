/*
 * Stand-in for the AMap location SDK interface com.amap.api.location.AMapLocationListener (a
 * location service, not rebuilt).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
