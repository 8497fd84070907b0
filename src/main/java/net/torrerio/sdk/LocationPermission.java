/*
 * Caches the location permission in static fields that refresh recomputes. Fine location is
 * checked first, so an app holding both permissions gets level 2, and granted is true exactly when
 * level is above 0.
 */
package net.torrerio.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's location permission, refreshed by TorrerioService: level 0 none, 1 coarse, 2 fine.
 */
public final class LocationPermission {
    public static Boolean granted = false;
    public static int level = 0;

    private LocationPermission() {
    }

    static void refresh(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            level = 2;
        } else if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            level = 1;
        } else {
            level = 0;
        }
        granted = level > 0;
    }
}
